package com.pelroria.meteoservislib.plot;

/**
 * How SIPlot draws a series: straight segments, a smooth curve or bars.
 */
public final class LineStyle
{
    /**
     * Plain int codes: SMOOTH and BAR must keep values distinct from LINE.
     */
    public static final int LINE = 0;
    public static final int SMOOTH = 1;
    public static final int BAR = 2;
}
