/*
 * Accepts directory entries whose names start with the owning overlay's frame prefix and end in
 * ".png", so the overlay can pick out its own frame files from the shared data directory.
 */
package com.pelroria.meteoservislib.model;

import java.io.File;
import java.io.FilenameFilter;

final class OverlayFileFilter implements FilenameFilter {
	private RadarOverlay overlay;


	OverlayFileFilter(RadarOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith(overlay.framePrefix())
				&& filename.endsWith(".png");
	}

}
