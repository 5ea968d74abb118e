/*
 * Mutable holder for a static-touch test's header values: pile number, site name, test type, three
 * scaling coefficients, alarm limits, depths, date, time and a reserved byte block.
 * StaticTouchParser.parseParam fills number, name, test_type and the three coefficients from the
 * 128-byte header. parse then reads these back to choose the sample decoder and scale its raw
 * values. The string and array setters reject null through the Kotlin intrinsic check, and their
 * fields start non-null, so those fields never hold null. Numeric fields start at zero except
 * test_type.
 */
package com.lorvonix.whjkdatareceive.domain.staticTouch;

import kotlin.jvm.internal.Intrinsics;

public final class StaticTouchParam {
    /**
     * Empty by default; parseParam stores the GBK-decoded construction site name here, and parse
     * passes it to the file writers.
     */
    private String name = "";

    /**
     * Empty by default; parseParam stores the GBK-decoded pile number here.
     */
    private String number = "";


    /**
     * Multiplies each raw double-bridge fs short in StaticTouchParser.
     */
    private double coefficient_fs;

    /**
     * Multiplies raw single-bridge ps and double-bridge qc shorts; for example, raw 250 times 0.01
     * gives 2.5.
     */
    private double coefficient_qc;

    /**
     * Multiplies each raw cross-board jql short.
     */
    private double coefficient_vs;

    private int depth;

    private int id;

    private int szb_time_cnt;

    private int t_date;

    private int t_time;

    private int alarm_fs;
    private int alarm_jql;

    private short true_depth;


    /**
     * 1:单桥 2:双桥 3:十字板
     */
    private short test_type = 1;

    private int alarm_max_depth;

    private int alarm_ps;

    private int alarm_qc;


    /**
     * Starts as a 44-byte block, but setReserve accepts an array of any length. getReserve returns
     * this same array, so writes through it change the object.
     */
    private byte[] reserve = new byte[44];

    public final int getAlarm_fs() {
        return this.alarm_fs;
    }

    public final int getAlarm_jql() {
        return this.alarm_jql;
    }

    public final int getAlarm_max_depth() {
        return this.alarm_max_depth;
    }

    public final int getAlarm_ps() {
        return this.alarm_ps;
    }

    public final int getAlarm_qc() {
        return this.alarm_qc;
    }

    public final double getCoefficient_fs() {
        return this.coefficient_fs;
    }

    public final double getCoefficient_qc() {
        return this.coefficient_qc;
    }

    public final double getCoefficient_vs() {
        return this.coefficient_vs;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNumber() {
        return this.number;
    }

    public final byte[] getReserve() {
        return this.reserve;
    }

    public final int getSzb_time_cnt() {
        return this.szb_time_cnt;
    }

    public final int getT_date() {
        return this.t_date;
    }

    public final int getT_time() {
        return this.t_time;
    }

    public final short getTest_type() {
        return this.test_type;
    }

    public final short getTrue_depth() {
        return this.true_depth;
    }

    public final void setAlarm_fs(int alarm_fs) {
        this.alarm_fs = alarm_fs;
    }

    public final void setAlarm_jql(int alarm_jql) {
        this.alarm_jql = alarm_jql;
    }

    public final void setAlarm_max_depth(int alarm_max_depth) {
        this.alarm_max_depth = alarm_max_depth;
    }

    public final void setAlarm_ps(int alarm_ps) {
        this.alarm_ps = alarm_ps;
    }

    public final void setAlarm_qc(int alarm_qc) {
        this.alarm_qc = alarm_qc;
    }

    public final void setCoefficient_fs(double coefficient_fs) {
        this.coefficient_fs = coefficient_fs;
    }

    public final void setCoefficient_qc(double coefficient_qc) {
        this.coefficient_qc = coefficient_qc;
    }

    public final void setCoefficient_vs(double coefficient_vs) {
        this.coefficient_vs = coefficient_vs;
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        // Throws before assigning if name is null, so the field stays non-null.
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setNumber(String number) {
        Intrinsics.checkParameterIsNotNull(number, "<set-?>");
        this.number = number;
    }

    public final void setReserve(byte[] reserve) {
        Intrinsics.checkParameterIsNotNull(reserve, "<set-?>");
        this.reserve = reserve;
    }

    public final void setSzb_time_cnt(int szb_time_cnt) {
        this.szb_time_cnt = szb_time_cnt;
    }

    public final void setT_date(int t_date) {
        this.t_date = t_date;
    }

    public final void setT_time(int t_time) {
        this.t_time = t_time;
    }

    /**
     * Only 1, 2 and 3 make StaticTouchParser decode samples; any other value leaves the sample
     * bytes unread.
     */
    public final void setTest_type(short test_type) {
        this.test_type = test_type;
    }

    public final void setTrue_depth(short true_depth) {
        this.true_depth = true_depth;
    }
}
