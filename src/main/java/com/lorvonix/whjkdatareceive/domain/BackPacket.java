/*
 * Defines the header of a packet and a reply packet that adds a return value. `PacketHead` holds
 * five header fields. The field notes give byte sizes 4, 4, 4, 7 and 1, which add up to 20.
 * `BackPacket` keeps its own copies of those five fields plus `reValue`, and overrides every
 * header getter and setter to use those copies.
 */
package com.lorvonix.whjkdatareceive.domain;

import kotlin.jvm.internal.Intrinsics;

/**
 * The superclass receives the same header values at construction. After that, setters change only
 * this class's copies, so the private fields in `PacketHead` keep their constructor values.
 */
public final class BackPacket extends PacketHead {
    private byte[] describe;//4 head
    private int dataLength;//4 len
    private int type;//4
    private byte[] reserve;//7
    private byte dataCheck;//1
    /**
     * Not passed to `PacketHead`; it belongs only to the reply.
     */
    private int reValue;

    public BackPacket(){
        // Defaults to a zero-filled 4-byte description, a zero-filled 7-byte reserve and zero for
        // all the numbers.
        this(new byte[4],0,0,new byte[7],(byte)0,0);
    }

    public BackPacket(byte[] describe, int dataLength, int type, byte[] reserve, byte dataCheck, int reValue) {
        // `super` runs first, so a null `describe` or `reserve` is rejected there before the
        // checks below.
        super(describe, dataLength, type, reserve, dataCheck);
        Intrinsics.checkParameterIsNotNull(describe, "describe");
        Intrinsics.checkParameterIsNotNull(reserve, "reserve");
        this.describe = describe;
        this.dataLength = dataLength;
        this.type = type;
        this.reserve = reserve;
        this.dataCheck = dataCheck;
        this.reValue = reValue;
    }



    /**
     * 描述段
     */
    @Override
    public byte[] getDescribe() {
        return this.describe;
    }
    /**
     * 数据长度
     */
    @Override
    public int getDataLength() {
        return this.dataLength;
    }
    /**
     * 数据类型
     */
    @Override
    public int getType() {
        return this.type;
    }
    /**
     * 保留块
     */
    @Override
    public byte[] getReserve() {
        return this.reserve;
    }
    /**
     * 数据校验位
     */
    @Override
    public byte getDataCheck() {
        return this.dataCheck;
    }

    /**
     * `final` and not part of the header, so this value is never read through a `PacketHead`
     * reference.
     */
    public final int getReValue() {
        return this.reValue;
    }

    @Override
    public void setDescribe(byte[] describe) {
        Intrinsics.checkParameterIsNotNull(describe, "<set-?>");
        this.describe = describe;
    }

    @Override
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setReserve(byte[] reserve) {
        Intrinsics.checkParameterIsNotNull(reserve, "<set-?>");
        this.reserve = reserve;
    }

    @Override
    public void setDataCheck(byte dataCheck) {
        this.dataCheck = dataCheck;
    }

    public final void setReValue(int reValue) {
        this.reValue = reValue;
    }
}
