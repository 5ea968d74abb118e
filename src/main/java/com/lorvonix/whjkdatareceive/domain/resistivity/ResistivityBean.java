/*
 * Pairs one depth value with the resistivity measured there, both as floats; a reading holds
 * nothing else and can be changed after creation.
 */
package com.lorvonix.whjkdatareceive.domain.resistivity;

public final class ResistivityBean {

    private float deep;
    private float resistivity;

    public ResistivityBean(float deep, float resistivity) {
        this.deep = deep;
        this.resistivity = resistivity;
    }

    public final float getDeep() {
        return deep;
    }

    public final float getResistivity() {
        return resistivity;
    }

    public final void setDeep(float deep) {
        this.deep = deep;
    }

    public final void setResistivity(float resistivity) {
        this.resistivity = resistivity;
    }
}
