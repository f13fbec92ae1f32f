/*
 * A mutable x, y pair that the tools update in place while a finger moves.
 */
package com.selnotec.imageeditor.modules.cutout;

public class CutoutPoint {
    public float x;
    public float y;

    public CutoutPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
