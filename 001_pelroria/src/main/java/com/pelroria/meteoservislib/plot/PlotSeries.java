/*
 * Keeps an ordered list of DataPoint values and tracks the running minimum and maximum of x and y
 * as points are added, so the plot can read a series' bounds without scanning it. All bounds read
 * 0 until the first point arrives. The two control lists start as null and hold the Bezier control
 * points that the smooth renderer reads, one pair per segment.
 */
package com.pelroria.meteoservislib.plot;

import java.util.ArrayList;

public final class PlotSeries
{
    private Number minX = 0;

    private Number maxX = 0;

    private Number minY = 0;

    private Number maxY = 0;

    public ArrayList points = new ArrayList();

    public ArrayList upperControls = null;

    public ArrayList lowerControls = null;

    public final DataPoint pointAt(int position)
    {
        return (DataPoint) points.get(position);
    }

    public final Number getMinX()
    {
        return minX;
    }

    /**
     * Uses the current count as x, so successive values sit at x = 0, 1, 2 and so on.
     */
    public final void addValue(Number value)
    {
        addPoint(points.size(), value);
    }

    public final void addPoint(Number pointX, Number pointY)
    {
        points.add(new DataPoint(pointX, pointY));
        // The first point seeds all four bounds; after that each new point can only widen them.
        if (points.size() == 1)
        {
            minX = pointX;
            minY = pointY;
            maxX = pointX;
            maxY = pointY;
        }
        else
        {
            if (pointX.doubleValue() < minX.doubleValue())
            {
                minX = pointX;
            }
            else if (pointX.doubleValue() > maxX.doubleValue())
            {
                maxX = pointX;
            }
            if (pointY.doubleValue() < minY.doubleValue())
            {
                minY = pointY;
            }
            else if (pointY.doubleValue() > maxY.doubleValue())
            {
                maxY = pointY;
            }
        }
    }

    public final Number getMaxX()
    {
        return maxX;
    }

    public final Number getMinY()
    {
        return minY;
    }

    public final Number getMaxY()
    {
        return maxY;
    }
}
