package com.pelroria.meteoservislib.common;

/**
 * Posted to the UI thread by ImageRenderer: puts its state on the buttons, or its frame on the seek
 * bar and the label.
 */
final class RendererUpdateTask implements Runnable {
	private ImageRenderer renderer;
	private boolean info;

	RendererUpdateTask(ImageRenderer renderer, boolean info) {
		this.renderer = renderer;
		this.info = info;
	}

	@Override
	public final void run() {
		// info is fixed at construction: true puts the frame on the seek bar and label, false
		// updates the buttons.
		if (info)
			renderer.applyInfo();
		else
			renderer.applyButtons();
	}
}
