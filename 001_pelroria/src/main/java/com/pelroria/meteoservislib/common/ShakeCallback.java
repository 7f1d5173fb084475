/*
 * A callback pair that fires when strong motion begins and again after it has settled.
 */
package com.pelroria.meteoservislib.common;

public interface ShakeCallback {
	public abstract void onShakeStarted();
	public abstract void onShakeEnded();
}
