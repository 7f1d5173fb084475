/*
 * Host activity callback that receives the forecast slot index the user selected.
 */
package com.pelroria.meteoservislib.fragment;

public interface GraphFragmentHandler {
	public void onTimeSelected(int position);
}
