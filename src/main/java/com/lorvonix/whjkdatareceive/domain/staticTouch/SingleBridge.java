/*
 * Holds one single-bridge sample: StaticTouchParser sets depth to (i+1)*0.1 and ps to the raw
 * 2-byte short times coefficient_qc.
 */
package com.lorvonix.whjkdatareceive.domain.staticTouch;

/**
 * 单桥 deep ps
 */
public final class SingleBridge {
    private float deep;
    private float ps;

    public SingleBridge(float deep, float ps) {
        this.deep = deep;
        this.ps = ps;
    }

    public final float getDeep() {
        return this.deep;
    }

    public final float getPs() {
        return this.ps;
    }

    public final void setDeep(float deep) {
        this.deep = deep;
    }

    public final void setPs(float ps) {
        this.ps = ps;
    }
}
