package com.pelroria.meteoservislib.request;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislib.model.Situation;

/**
 * Frame download for the animation and map screens. A user's request (auto false) always
 * downloads; an automatic one only when the overlay's index is outdated or one of the first frames
 * is missing.
 */
public final class ImageRequest extends DataRequest {
    private boolean auto;

    public ImageRequest(MeteoservisApplication app, int id, int frames, boolean auto) {
        super(app, id, frames);
        this.auto = auto;
    }

    @Override
    protected final void load(Situation source) {
        // A source that is not a RadarOverlay throws ClassCastException here, which run() only
        // logs.
        RadarOverlay overlay = (RadarOverlay) source;
        // A user request skips both checks and always downloads.
        if (!auto || overlay.isPnlOutdated() || overlay.hasMissingFrames(frames)) {
            overlay.setFrameCount(frames);
        }
    }
}
