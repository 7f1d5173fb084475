/*
 * Plays the radar frames once as an AsyncTask animation. Before starting, it marks the map busy
 * and switches the controls to a stop state. The background loop publishes frame indices from the
 * last down to zero every half second, and each index selects that frame on the UI thread.
 * Finishing or cancelling re-enables the controls and shows the play button.
 */
package com.pelroria.meteoservislib.activity;

final class RadarFrameAnimationTask extends android.os.AsyncTask {
    private RadarOverlayOnMap map;
    private int lastFrame;

    RadarFrameAnimationTask(final RadarOverlayOnMap m) {
        this.map = m;
        // Fixed at construction and needs a non-null model; with 6 frames it is 5.
        this.lastFrame = this.map.model.getFrameCount() - 1;
    }

    /**
     * The byte argument is ignored.
     */
    RadarFrameAnimationTask(final RadarOverlayOnMap m, final byte dummy) {
        this(m);
    }

    @Override protected final void onPreExecute() {
        this.map.taskRunning = true;
        this.map.controller.disableControls();
        this.map.controller.showStopButton();
        this.map.controller.disableSeekBar();
    }

    private Void runAnimation() {
        // snimky se prehravaji od posledniho k prvnimu
        for (int i=this.lastFrame; i>=0; i--) {
            // Cancellation is checked before each frame, so a stop takes effect within one
            // half-second step.
            if (this.isCancelled()) break;
            this.publishProgress(new Integer[]{i});
            // An interrupted sleep is swallowed and the loop goes on to the next frame.
            try { Thread.sleep(500); }
            catch (Exception ex) { }
        }
        return null;
    }

    @Override protected final Object doInBackground(Object[] params) {
        return this.runAnimation();
    }

    @Override protected final void onProgressUpdate(Object[] values) {
        Integer[] iValues = (Integer[])values;
        // The model may have been cleared while the task ran, so late frames are dropped.
        if (this.map.model==null)
            return;
        if (iValues.length != 1)
            return;
        int frameImageIndex = iValues[0];
        this.map.model.selectFrame(frameImageIndex);
        // The first published frame (the last index) reports no change; every later frame
        // reports a step on.
        if (frameImageIndex == this.lastFrame)
            this.map.controller.setFrameChanged(false);
        else
            this.map.controller.setFrameChanged(true);
    }

    @Override protected final void onPostExecute(Object object) {
        if (this.map.controller == null) return;
        this.map.taskRunning = false;
        this.map.controller.enableControls();
        this.map.controller.showPlayButton();
        this.map.controller.enableSeekBar();
    }

    /**
     * Cancelling restores the same control state as a normal finish.
     */
    @Override protected final void onCancelled() {
        if (this.map.controller == null) return;
        this.map.taskRunning = false;
        this.map.controller.enableControls();
        this.map.controller.showPlayButton();
        this.map.controller.enableSeekBar();
    }
}
