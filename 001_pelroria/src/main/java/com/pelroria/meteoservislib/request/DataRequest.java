package com.pelroria.meteoservislib.request;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.event.ValueEvent;
import com.pelroria.meteoservislib.model.Situation;

/**
 * One update of one source, run by the data store's worker: (app, id) runs the source's prepare(),
 * (app, id, frames) its setFrameCount(frames). The source's descriptor (getInfo()) follows the
 * request: pending while queued, loading while it runs, loaded once it has run.
 */
public class DataRequest implements Runnable {
    protected MeteoservisApplication app;
    protected int id;
    protected int frames;
    /**
     * Tells the two constructors apart, so an explicit count of 0 still calls setFrameCount(0)
     * rather than prepare().
     */
    private boolean hasFrameCount;

    public DataRequest(MeteoservisApplication app, int id) {
        this.app = app;
        this.id = id;
        this.frames = 0;
        this.hasFrameCount = false;
    }

    public DataRequest(MeteoservisApplication app, int id, int frames) {
        this.app = app;
        this.id = id;
        this.frames = frames;
        this.hasFrameCount = true;
    }

    protected final Situation getSource() {
        return app.pageSet.getSituation(id);
    }

    /**
     * Called by the data store when the request enters (true) or leaves (false) its queue without
     * running.
     */
    public final void setQueued(boolean queued) {
        Situation source = getSource();
        if (source != null) {
            source.getInfo().setPending(queued);
        }
    }

    /**
     * Runs on the data store's worker. update_started and update_finished are posted on the
     * source as a pair, also when loading fails; a failure is only logged.
     */
    @Override
    public final void run() {
        Situation source = getSource();
        // The source may be gone by the time the worker runs this; then no flag changes and no
        // event is posted.
        if (source == null) {
            return;
        }
        // Pending is cleared before loading is set: a running request no longer counts as queued.
        source.getInfo().setPending(false);
        source.getInfo().setLoading(true);
        source.postEvent(new ValueEvent("update_started", id));
        try {
            load(source);
        } catch (Exception e) {
            app.logException(e);
        } finally {
            source.getInfo().setLoading(false);
            // Loaded is set even after a failed load, so it marks an attempt, not a success.
            source.getInfo().setLoaded(true);
            source.postEvent(new ValueEvent("update_finished", id));
        }
    }

    /**
     * Stops a running request: the source drops its download in progress.
     */
    public final void cancel() {
        Situation source = getSource();
        if (source != null) {
            source.clearData();
        }
    }

    /**
     * Subclasses override only this step; run() keeps the flags and the event pair around it.
     */
    protected void load(Situation source) {
        if (hasFrameCount) {
            source.setFrameCount(frames);
        } else {
            source.prepare();
        }
    }
}
