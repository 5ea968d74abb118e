/*
 * Decodes a static-touch upload: a 128-byte header followed by raw 16-bit samples. parse splits
 * the buffer, decodes the header with parseParam, then uses its test type to pick one decoder: 1
 * single bridge, 2 double bridge, 3 cross board. Each decoder scales the raw shorts by a header
 * coefficient. The resulting list goes to the matching FileHelper writer along with the site name
 * and pile number. Only the header object is returned, and any other test type decodes and writes
 * nothing.
 */
package com.lorvonix.whjkdatareceive.parser;

import com.lorvonix.whjkdatareceive.domain.staticTouch.CrossBoard;
import com.lorvonix.whjkdatareceive.domain.staticTouch.DoubleBridge;
import com.lorvonix.whjkdatareceive.domain.staticTouch.SingleBridge;
import com.lorvonix.whjkdatareceive.domain.staticTouch.StaticTouchParam;
import com.lorvonix.whjkdatareceive.exception.ConfigException;
import com.lorvonix.whjkdatareceive.utils.ByteUtils;
import com.lorvonix.whjkdatareceive.utils.FileHelper;
import com.lorvonix.whjkdatareceive.utils.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 静力触探解析类
 * 1.param:128B
 */
public final class StaticTouchParser {
    /**
     * Class name, used as the log tag.
     */
    private final String logTag;

    public StaticTouchParser() {
        this.logTag = StaticTouchParser.class.getName();
    }

    /**
     * Sets only number, test_type, name and the three coefficients, so every other
     * StaticTouchParam field keeps its default. Text is decoded as GBK and the coefficients are
     * read as doubles.
     */
    private StaticTouchParam parseParam(byte[] data) {
//        4-11:桩号
//        16-17:测试类型(1:单桥 2:双桥 3:十字板)
//        32-39:施工工地
//        40-47:锥尖系数
//        48-55:侧壁系数
//        56-63:十字板系数(十字板)


        StaticTouchParam staticTouchParam = new StaticTouchParam();
        byte[] pileNumArray = new byte[8];
        System.arraycopy(data, 4, pileNumArray, 0, 8);

        byte[] pileNumByte = ByteUtils.readNullTerminated(pileNumArray, 0);
        Charset gbkCharset = Charset.forName("GBK");
        staticTouchParam.setNumber(new String(pileNumByte, gbkCharset));

        // A value outside 1 to 3 makes parse skip sample decoding.
        short testType = ByteUtils.readShort(data, 16);
        staticTouchParam.setTest_type(testType);

        byte[] constructSiteNameArray = new byte[8];
        System.arraycopy(data, 32, constructSiteNameArray, 0, 8);

        byte[] constructSiteNameByte = ByteUtils.readNullTerminated(constructSiteNameArray, 0);
        Charset gbkCharset2 = Charset.forName("GBK");
        staticTouchParam.setName(new String(constructSiteNameByte, gbkCharset2));

        double coefficient_qc = ByteUtils.readDouble(data, 40);
        staticTouchParam.setCoefficient_qc(coefficient_qc);

        double coefficient_fs = ByteUtils.readDouble(data, 48);
        staticTouchParam.setCoefficient_fs(coefficient_fs);

        double coefficient_vs = ByteUtils.readDouble(data, 56);
        staticTouchParam.setCoefficient_vs(coefficient_vs);
        return staticTouchParam;
    }

    /**
     * 解析出单桥数据
     */
    private List<SingleBridge> parseSingleBridges(byte[] data, double coefficient_qc) {
        // Depth starts at 0.1 and steps by 0.1. Raw 250 with coefficient_qc 0.01 gives ps 2.5, and
        // an odd trailing byte is ignored.
        List<SingleBridge> singleBridgeList = new ArrayList();
        // 两个字节一组

        int howMuch = data.length / 2;

        for (int i = 0; i < howMuch; i++) {
            short ps = ByteUtils.readShort(data, i * 2);
            singleBridgeList.add(new SingleBridge((float) (i + 1) * 0.1f, (float) (ps * coefficient_qc)));
        }

        return singleBridgeList;
    }


    /**
     * Each 4-byte record holds qc at offset 0 and fs at offset 2, so 10 bytes give 2 records and
     * the last 2 bytes are dropped. Depth steps by 0.1 as in the single bridge.
     */
    private List<DoubleBridge> parseDoubleBridges(byte[] data, double coefficient_qc, double coefficient_fs) {
        List<DoubleBridge> doubleBridgeList = new ArrayList();
        // 4个字节一组
        int howMuch = data.length / 4;
        for (int i = 0; i < howMuch; i++) {
            short qc = ByteUtils.readShort(data, i * 4);
            short fs = ByteUtils.readShort(data, i * 4 + 2);
            // Each product is computed in double, then narrowed to float for storage.
            doubleBridgeList.add(new DoubleBridge((float) (i + 1) * 0.1f, (float) (qc * coefficient_qc), (float) (fs * coefficient_fs)));
        }

        return doubleBridgeList;
    }

    /**
     * Time rises by 10 per sample: the third short gives time 30, with its jql scaled by
     * coefficient_vs.
     */
    private List<CrossBoard> parseCrossBoards(byte[] data, double coefficient_vs) {
        List<CrossBoard> crossBoardList = new ArrayList();
        //  两个字节一组
        for (int i = 0; i < data.length / 2; i++) {
            short jql = ByteUtils.readShort(data, i * 2);
            crossBoardList.add(new CrossBoard((i + 1) * 10, (float) (jql * coefficient_vs)));
        }
        return crossBoardList;
    }

    public final StaticTouchParam parse(byte[] data) throws ConfigException, IOException {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int dataLength = data.length;

        // Shorter input cannot hold the 128-byte header, so ConfigException is thrown.
        if (dataLength < 128) {
            throw new ConfigException("数据总长度小于128");
        } else if (dataLength == 128) {
            // Header-only input returns a default object (test type 1, empty name and number)
            // without decoding the header or writing a file.
            Logger.Companion.log(this.logTag, "数据总长度等于128，没有数据,只有参数");
            return new StaticTouchParam();
        } else {
            int paramLen = 128;
            byte[] paramByte = new byte[paramLen];
            // 参数的数据
            System.arraycopy(data, 0, paramByte, 0, paramLen);

            // Everything after the header is the sample block; its record size depends on the test
            // type.
            byte[] dataByte = new byte[dataLength - paramLen];
            System.arraycopy(data, paramLen, dataByte, 0, dataByte.length);

            // Parsed before the dispatch below, because the test type and the coefficients come
            // from it.
            StaticTouchParam staticTouchParam = parseParam(paramByte);

            if (staticTouchParam.getTest_type() == 1) {
                List<SingleBridge> sampleData = this.parseSingleBridges(dataByte, staticTouchParam.getCoefficient_qc());
                FileHelper.Companion.writeSingleBridgeFile(sampleData, staticTouchParam.getName(), staticTouchParam.getNumber());
            } else if (staticTouchParam.getTest_type() == 2) {
                List<DoubleBridge> sampleData = this.parseDoubleBridges(dataByte, staticTouchParam.getCoefficient_qc(), staticTouchParam.getCoefficient_fs());
                FileHelper.Companion.writeDoubleBridgeFile(sampleData, staticTouchParam.getName(), staticTouchParam.getNumber());
            } else if (staticTouchParam.getTest_type() == 3) {
                List<CrossBoard> sampleData = this.parseCrossBoards(dataByte, staticTouchParam.getCoefficient_vs());
                FileHelper.Companion.writeCrossBoardFile(sampleData, staticTouchParam.getName(), staticTouchParam.getNumber());
            }
            // The param is returned whether or not a test type matched.
            return staticTouchParam;
        }
    }
}
