/*
 * Holds one cross-board sample: StaticTouchParser sets time to (i+1)*10 and jql to the raw short
 * times coefficient_vs, so the second sample has time 20.
 */
package com.lorvonix.whjkdatareceive.domain.staticTouch;

/**
 * 十字板
 */
public final class CrossBoard {
    private int time;
    private float jql;

    public CrossBoard(int time, float jql) {
        this.time = time;
        this.jql = jql;
    }

    public final float getJql() {
        return this.jql;
    }

    public final int getTime() {
        return this.time;
    }

    public final void setJql(float jql) {
        this.jql = jql;
    }

    public final void setTime(int time) {
        this.time = time;
    }
}
