/*
 * Immutable serializable holder of four doubles, passed in x, y, z, w order; only w has a getter,
 * and the others are read from the public fields.
 */
package com.gallevo.sdk.internal;

import java.io.Serializable;

public final class Vector4 implements Serializable {
    public static final double ROUNDING_CONSTANT = Double.longBitsToDouble(4503599627370496L);
    public final double wValue;
    public final double xValue;
    public final double yValue;
    public final double zValue;

    public Vector4(double xVal, double yVal, double zVal, double wVal) {
        this.xValue = xVal;
        this.yValue = yVal;
        this.zValue = zVal;
        this.wValue = wVal;
    }

    public double getWValue() {
        return this.wValue;
    }
}
