/*
 * Main screen that keeps all the behaviour of the shared main activity and only supplies a pager
 * adapter built with this edition's graph callbacks.
 */
package com.pelroria.meteoservislite.activity;

public class Main extends com.pelroria.meteoservislib.activity.MainActivity
{
	@Override
	protected final com.pelroria.meteoservislib.common.ForecastPagerAdapter createPagerAdapter() {
		return new com.pelroria.meteoservislib.common.ForecastPagerAdapter(this, getSupportFragmentManager(),
			new com.pelroria.meteoservislite.graph.ActivityCallbacks());
	}
}
