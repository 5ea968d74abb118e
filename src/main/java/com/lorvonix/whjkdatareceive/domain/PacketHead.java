/*
 * A serializable packet header with a description array, a data length, a type, a reserve array
 * and a check byte. The no-argument constructor fills in zeroed arrays of 4 and 7 bytes. Both
 * arrays are kept and returned by reference. A caller that changes a returned array changes this
 * header.
 */
package com.lorvonix.whjkdatareceive.domain;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public class PacketHead implements Serializable {
    /**
     * Fixed at 1 so that serialized headers stay compatible while this value is unchanged.
     */
    public static final long serialVersionUID = 1L;
    public static final Companion Companion = new Companion(null);
    private byte[] describe;//4 head
    private int dataLength;//4 len
    private int type;//4
    private byte[] reserve;//7
    private byte dataCheck;//1
    //静态内部类
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    //构造函数
    public PacketHead() {
        this(new byte[4], 0, 0, new byte[7],(byte)0);
    }
    /**
     * Null arrays are rejected with an exception. Array lengths are not checked, so any size is
     * accepted.
     */
    public PacketHead(byte[] describe, int dataLength, int type, byte[] reserve, byte dataCheck) {
        Intrinsics.checkParameterIsNotNull(describe, "describe");
        Intrinsics.checkParameterIsNotNull(reserve, "reserve");
        this.describe = describe;
        this.dataLength = dataLength;
        this.type = type;
        this.reserve = reserve;
        this.dataCheck = dataCheck;
    }

    /**
     * 描述段
     */
    public byte[] getDescribe() {
        return this.describe;
    }
    /**
     * 数据长度
     */
    public int getDataLength() {
        return this.dataLength;
    }
    /**
     * 数据类型
     */
    public int getType() {
        return this.type;
    }
    /**
     * 保留块
     */
    public byte[] getReserve() {
        return this.reserve;
    }
    /**
     * 数据校验位
     */
    public byte getDataCheck() {
        return this.dataCheck;
    }

    /**
     * Like the constructor, this rejects null but accepts an array of any length.
     */
    public void setDescribe(byte[] describe) {
        Intrinsics.checkParameterIsNotNull(describe, "<set-?>");
        this.describe = describe;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReserve(byte[] reserve) {
        Intrinsics.checkParameterIsNotNull(reserve, "<set-?>");
        this.reserve = reserve;
    }

    public void setDataCheck(byte dataCheck) {
        this.dataCheck = dataCheck;
    }
}
