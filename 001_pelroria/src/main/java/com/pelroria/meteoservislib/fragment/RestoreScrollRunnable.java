/*
 * onResume posts this to the scroll view, so the offset saved in onPause is applied only after
 * layout.
 */
package com.pelroria.meteoservislib.fragment;

/**
 * Runnable responsible for restoring the scroll position.
 */
final class RestoreScrollRunnable implements Runnable {
	private CurrentSituationFragment fragment;
	
	RestoreScrollRunnable(CurrentSituationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.scrollView.scrollTo(0, fragment.savedScrollY);
	}
}
