/*
 * Receives the opaque color that ColorOkListener builds when the picker is confirmed.
 */
package com.pelroria.meteoservislib.widget;

public interface ColorSelectListener
{
	void onColorSelected(int newColor);
}
