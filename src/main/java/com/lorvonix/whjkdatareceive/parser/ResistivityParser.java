/*
 * Decodes a resistivity upload: a 72-byte header followed by 4-byte integer samples. parse
 * validates the length and decodes the header with parseParam. It then converts the tail with
 * parseResistivityData using the header's sample distance, and writes both to an Excel file
 * through FileHelper. Only the header object is returned. Header-only input is logged and answered
 * with a fresh ResistivityParam, so in that case no header value is decoded.
 */
package com.lorvonix.whjkdatareceive.parser;

import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityBean;
import com.lorvonix.whjkdatareceive.domain.resistivity.ResistivityParam;
import com.lorvonix.whjkdatareceive.exception.ValidationException;
import com.lorvonix.whjkdatareceive.utils.ByteUtils;
import com.lorvonix.whjkdatareceive.utils.FileHelper;
import com.lorvonix.whjkdatareceive.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 电阻率的解析类
 * <p>
 * 72+data
 */
public final class ResistivityParser {
    private final String logTag;
    /**
     * Header size; parseParam also uses it to locate the last header byte, the test type at offset
     * 71.
     */
    private final int headerLength;

    public ResistivityParser() {
        this.logTag = ResistivityParser.class.getName();
        this.headerLength = 72;
    }

    /**
     * Every 4 bytes form one reading stored in hundredths, so raw 12345 becomes 123.45, and 1 to 3
     * leftover bytes at the end are ignored. Depth is (i+1)*sampDist, so with 0.5 the fourth
     * reading is at 2.0.
     */
    private List<ResistivityBean> parseResistivityData(byte[] data, float sampDist) {
        List<ResistivityBean> list = new ArrayList();
        int count = data.length / 4;

        for (int i = 0; i < count; i++) {
            float resis = ByteUtils.readInt(data, i * 4) / 100f;
            list.add(new ResistivityBean((float) (i + 1) * sampDist, resis));
        }
        return list;
    }

    /**
     * Layout: project name at 0-19 and well number at 20-39. From offset 40 come an int test time,
     * one direction byte at 44, four floats at 45, 49, 53 and 57, and a 10-byte machine id at
     * 61-70, which ends just before byte 71.
     */
    private ResistivityParam parseParam(byte[] data) {
        int projectNameLength = 20;
        int wellNumLength = 20;

        ResistivityParam param = new ResistivityParam();
        byte[] projectName = new byte[projectNameLength];
        System.arraycopy(data, 0, projectName, 0, projectNameLength);

        byte[] projectNameByte = ByteUtils.readNullTerminated(projectName, 0);
        // Text fields are decoded as GBK, not with the platform default charset.
        Charset gbkCharSet = Charset.forName("GBK");
        param.setProjectName(new String(projectNameByte, gbkCharSet));

        byte[] wellNum = new byte[wellNumLength];
        System.arraycopy(data, projectNameLength, wellNum, 0, wellNumLength);

        byte[] wellNumByte = ByteUtils.readNullTerminated(wellNum, 0);
        Charset gbkCharSet2 = Charset.forName("GBK");
        param.setWellNum(new String(wellNumByte, gbkCharSet2));


        int startNum = 40;

        int testTime = ByteUtils.readInt(data, startNum);
        param.setTestTime(testTime);
        byte measDirec = data[startNum + 4];

        param.setMeasDirec(measDirec);
        // The floats start at odd offsets, so the header is packed with no alignment padding.
        float deviceK = ByteUtils.readFloat(data, startNum + 5);

        param.setDeviceK(deviceK);
        param.setElectDist(ByteUtils.readFloat(data, startNum + 9));
        param.setSampDist(ByteUtils.readFloat(data, startNum + 13));
        param.setWellDepth(ByteUtils.readFloat(data, startNum + 17));

        byte[] machineIdArr = new byte[10];
        System.arraycopy(data, startNum + 21, machineIdArr, 0, 10);

        byte[] machineIdByte = ByteUtils.readNullTerminated(machineIdArr, 0);
        Charset gbkCharSet3 = Charset.forName("GBK");
        param.setMachineId(new String(machineIdByte, gbkCharSet3));
        param.setTestType(data[this.headerLength - 1]);
        return param;
    }

    public final ResistivityParam parse(byte[] data) throws ValidationException {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int dataLength = data.length;

        // Input shorter than the header cannot be parsed and raises ValidationException.
        if (dataLength < this.headerLength) {
            throw new ValidationException("数据总长度小于72");
        } else if (dataLength == this.headerLength) {
            // Returns a default object instead of decoding the header, and writes no file.
            Logger.Companion.log(this.logTag, "数据总长度等于72, 只有参数，没有实际数据");
            return new ResistivityParam();
        } else {
            byte[] paramByte = new byte[this.headerLength];
            System.arraycopy(data, 0, paramByte, 0, this.headerLength);
            int dataByteLen = dataLength - this.headerLength;
            byte[] dataByte = new byte[dataByteLen];
            System.arraycopy(data, this.headerLength, dataByte, 0, dataByteLen);
            ResistivityParam resistivityParam = parseParam(paramByte);

            // The header must be parsed first because each sample's depth depends on its sampDist.
            List<ResistivityBean> sampleData = parseResistivityData(dataByte, resistivityParam.getSampDist());
            FileHelper.Companion.writeResistivityExcel(resistivityParam, sampleData);

            return resistivityParam;
        }
    }
}
