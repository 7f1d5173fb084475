/*
 * Holds one series' stroke colour and width, optional fill colour, drawing mode and bar width,
 * which the plot view reads when it renders that series. The mode takes the LineStyle values LINE,
 * SMOOTH or BAR, and LINE is the default.
 */
package com.pelroria.meteoservislib.plot;

public final class PlotStyle
{
    /**
     * Sentinel fill colour meaning the area under the series is not filled.
     */
    public static final int NO_FILL = -1;

    private int color;

    private int fillColor;

    private float strokeWidth = 0;

    private int style = LineStyle.LINE;

    private int barOffset = 0;

    private float barWidth = 0;

    public PlotStyle(int color)
    {
        this.color = color;
        this.fillColor = NO_FILL;
    }

    public PlotStyle(int color, int fillColor)
    {
        this.color = color;
        this.fillColor = fillColor;
    }

    public final int getColor()
    {
        return color;
    }

    public final void setStrokeWidth(float width)
    {
        this.strokeWidth = width;
    }

    public final void setStyle(int lineOrPointStyle)
    {
        this.style = lineOrPointStyle;
    }

    public final int getFillColor()
    {
        return fillColor;
    }

    /**
     * Bar width is in x data units; the plot multiplies it by its x scale to get pixels.
     */
    public final void setBarWidth(float barWidth)
    {
        this.barWidth = barWidth;
        this.barOffset = 0;
    }

    public final float getStrokeWidth()
    {
        return strokeWidth;
    }

    public final int getStyle()
    {
        return style;
    }

    public final float getBarWidth()
    {
        return barWidth;
    }
}
