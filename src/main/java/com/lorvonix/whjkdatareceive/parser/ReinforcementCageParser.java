/*
 * Decodes a reinforcement-cage upload: a 66-byte header followed by 2-byte magnetic-induction
 * samples. parse checks the length and hands the header bytes to parseCageParam. When a tail
 * exists, it passes the tail and the header's sample distance to parseCageData, then writes both
 * to an Excel file through FileHelper. Only the header object is returned; the sample list goes
 * only to the writer.
 */
package com.lorvonix.whjkdatareceive.parser;

import com.lorvonix.whjkdatareceive.domain.reinforcement_cage.ReinforcementCageData;
import com.lorvonix.whjkdatareceive.domain.reinforcement_cage.ReinforcementCageParam;
import com.lorvonix.whjkdatareceive.exception.StorageException;
import com.lorvonix.whjkdatareceive.utils.ByteUtils;
import com.lorvonix.whjkdatareceive.utils.FileHelper;
import com.lorvonix.whjkdatareceive.utils.StringUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 钢筋笼解析类
 */
public final class ReinforcementCageParser {
    /**
     * Sum of the header fields: three 18-byte strings plus three 4-byte floats, 54 + 12 = 66.
     */
    private final int headerLength = 66;


    /**
     * Each sample takes 2 bytes, and an odd trailing byte is dropped, so 7 bytes give 3 samples.
     * Depth is the 1-based index times sampleDistance, so with 0.25 the third sample sits at 0.75.
     */
    private List<ReinforcementCageData> parseCageData(byte[] data, float sampleDistance) {

        List list = new ArrayList();
        int remainLength = data.length;
        // One 2-byte buffer serves every sample and is overwritten before each read.
        byte[] bytes = new byte[2];
        int len = remainLength / 2;
        for (int i = 0; i < len; i++) {
            System.arraycopy(data, i * 2, bytes, 0, 2);
            ReinforcementCageData cageData = new ReinforcementCageData();
            cageData.setDeep((i + 1) * sampleDistance);
            cageData.setMagneticInduction(ByteUtils.readShort(bytes, 0));
            list.add(cageData);
        }
        // A copy of the list is returned.
        return CollectionsKt.toList(list);
    }

    /**
     * Needs at least 66 bytes. Fields sit back to back at offsets 0, 18, 36, 54, 58 and 62.
     */
    private ReinforcementCageParam parseCageParam(byte[] data) {
        byte[] projectNameArr = new byte[18];
        byte[] stakeNameArr = new byte[18];
        byte[] dateStrArr = new byte[18];
        byte[] stakeDepthArr = new byte[4];
        byte[] sampleDistanceArr = new byte[4];
        byte[] cageLengthArr = new byte[4];
        System.arraycopy(data, 0, projectNameArr, 0, 18);
        System.arraycopy(data, 18, stakeNameArr, 0, 18);
        System.arraycopy(data, 36, dateStrArr, 0, 18);
        System.arraycopy(data, 54, stakeDepthArr, 0, 4);
        System.arraycopy(data, 58, sampleDistanceArr, 0, 4);
        System.arraycopy(data, 62, cageLengthArr, 0, 4);

        ReinforcementCageParam cageParam = new ReinforcementCageParam();
        // The three text fields pass through ByteUtils.readNullTerminated and are decoded as GBK
        // rather than the platform charset.
        String projectNameStr = StringUtils.decodeGbk(ByteUtils.readNullTerminated(projectNameArr, 0));
        cageParam.setProjectName(projectNameStr);
        String stakeNameStr = StringUtils.decodeGbk(ByteUtils.readNullTerminated(stakeNameArr, 0));
        cageParam.setStakeName(stakeNameStr);
        String dateStr = StringUtils.decodeGbk(ByteUtils.readNullTerminated(dateStrArr, 0));
        cageParam.setDateStr(dateStr);

        float stakeDepthVal = ByteUtils.readFloat(stakeDepthArr, 0);
        cageParam.setStakeDepth(stakeDepthVal);
        float sampleDistanceVal = ByteUtils.readFloat(sampleDistanceArr, 0);
        cageParam.setSampleDistance(sampleDistanceVal);
        float cageLengthVal = ByteUtils.readFloat(cageLengthArr, 0);
        cageParam.setReinforcementCageLength(cageLengthVal);
        return cageParam;
    }

    public final ReinforcementCageParam parse(byte[] data) throws StorageException {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int length = data.length;
        // Shorter input cannot hold the header and is rejected with StorageException.
        if (length < this.headerLength) {
            throw new StorageException("传递过来的钢筋笼数据的长度小于66");
        } else if (length == this.headerLength) {
            // Header only: it is parsed and returned, and no file is written.
            return parseCageParam(data);
        } else {
            // The header is copied out so parseCageParam sees exactly 66 bytes; everything after
            // it becomes the sample block.
            byte[] parmArr = new byte[this.headerLength];
            System.arraycopy(data, 0, parmArr, 0, this.headerLength);
            ReinforcementCageParam reinforcementCageParam = parseCageParam(parmArr);
            int remainLength = length - this.headerLength;
            byte[] remainArr = new byte[remainLength];
            System.arraycopy(data, this.headerLength, remainArr, 0, remainLength);
            // Sample depths depend on the sample distance, so the header must be decoded before
            // the samples.
            List<ReinforcementCageData> cageData = parseCageData(remainArr, reinforcementCageParam.getSampleDistance());
            FileHelper.Companion.writeReinforcementCageExcel(reinforcementCageParam, cageData);
            return reinforcementCageParam;
        }
    }
}
