/*
 * Holds one double-bridge sample of depth, qc and fs. StaticTouchParser builds one from each
 * 4-byte record, with depth (i+1)*0.1, qc as the raw short times coefficient_qc and fs as the raw
 * short times coefficient_fs.
 */
package com.lorvonix.whjkdatareceive.domain.staticTouch;

/**
 * 双桥 deep qc fs
 */
public final class DoubleBridge {
    private float deep;

    /**
     * 锥尖阻力 qc
     */
    private float qc;
    /**
     * 侧壁摩擦力
     */
    private float fs;

    public DoubleBridge(float deep, float qc, float fs) {
        this.deep = deep;
        this.qc = qc;
        this.fs = fs;
    }

    public final float getDeep() {
        return this.deep;
    }

    public final float getFs() {
        return this.fs;
    }

    public final float getQc() {
        return this.qc;
    }

    public final void setDeep(float deep) {
        this.deep = deep;
    }

    public final void setFs(float fs) {
        this.fs = fs;
    }

    public final void setQc(float qc) {
        this.qc = qc;
    }
}
