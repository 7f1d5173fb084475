/*
 * Turns the seek bar position into the radar overlay alpha. While the user drags, it updates the
 * alpha on the shared app object and posts an overlay reload to the map handler. When dragging
 * ends, the value is also saved to preferences under image_alpha.
 */
package com.pelroria.meteoservislib.activity;

final class AlphaSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final RadarOverlayOnMap map;

    AlphaSeekBarListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onProgressChanged(android.widget.SeekBar seekBar, int progress,
                                            boolean fromUser) {
        // Changes made by code rather than the user are ignored here.
        if (!fromUser) return;
        // Alpha is 255 minus the distance from the bar's maximum, so with max 100 and progress 40
        // it is 195.
        this.map.app.imageAlpha = 255 - (seekBar.getMax() - seekBar.getProgress());
        this.map.handler.post(new AlphaUpdateRunnable(this));
    }

    @Override public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        // alpha se ulozi az po skonceni tazeni
        this.map.app.imageAlpha = 255 - (seekBar.getMax() - seekBar.getProgress());
        com.pelroria.meteoservislib.common.PrefsHelper.putInt("image_alpha", this.map.app.imageAlpha,
                this.map.app);
    }
}
