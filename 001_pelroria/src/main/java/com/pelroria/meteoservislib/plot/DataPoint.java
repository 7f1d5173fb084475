/*
 * Mutable pair of Number coordinates for one plotted point or Bezier control point.
 */
package com.pelroria.meteoservislib.plot;

public final class DataPoint
{
    public DataPoint(Number pointX, Number pointY)
    {
        this.x = pointX;
        this.y = pointY;
    }

    public Number x;

    public Number y;
}
