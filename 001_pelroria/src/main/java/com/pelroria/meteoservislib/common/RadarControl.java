package com.pelroria.meteoservislib.common;

/**
 * What the image screens offer to their control panel (ImageRenderer): loading the overlay's frames
 * and playing them.
 */
public interface RadarControl {
	/** Requests the frames that are missing or outdated. */
	void startLoading();

	/** Starts playing the frames, or stops the running playback. */
	void toggleLoadTask();

	/** Cancels the running download, or starts a new one when none runs. */
	void stopOrLoad();
}
