/*
 * Pairs a construction site name with a pile number. The constructor and both setters pass each
 * value through the Kotlin null check before storing it, so neither field can become null, and a
 * null argument throws an exception.
 */
package com.lorvonix.whjkdatareceive.domain.vo;

import kotlin.jvm.internal.Intrinsics;

public final class PileVo {
    private String constructSiteName;

    private String pileNum;

    public PileVo(String constructSiteName, String pileNum) {
        Intrinsics.checkParameterIsNotNull(constructSiteName, "constructSiteName");

        Intrinsics.checkParameterIsNotNull(pileNum, "pileNum");

        this.constructSiteName = constructSiteName;
        this.pileNum = pileNum;
    }

    public final String getConstructSiteName() {
        return this.constructSiteName;
    }

    public final String getPileNum() {
        return this.pileNum;
    }

    public final void setConstructSiteName(String constructSiteName) {
        Intrinsics.checkParameterIsNotNull(constructSiteName, "<set-?>");

        this.constructSiteName = constructSiteName;
    }

    public final void setPileNum(String pileNum) {
        Intrinsics.checkParameterIsNotNull(pileNum, "<set-?>");

        this.pileNum = pileNum;
    }
}
