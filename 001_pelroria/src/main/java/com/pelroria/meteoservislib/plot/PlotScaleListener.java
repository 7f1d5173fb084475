/*
 * Callback receiving the plot's left pixel offset, usable width and pixels per x unit.
 */
package com.pelroria.meteoservislib.plot;

public interface PlotScaleListener
{
    void onScaleChanged(float originX, float width, float scale);
}
