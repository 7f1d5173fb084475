/*
 * Callback that is handed a new float value whenever the caller reports one.
 */
package com.pelroria.meteoservislib.widget;

public interface FloatListener
{
    void onValueChanged(float value);
}
