/*
 * Reacts to an event by reloading the forecast cache held as situation 1 in the page set: it loads
 * the file, parses it and marks the cache valid. Any failure is logged through the application
 * instead of being passed on.
 */
package com.pelroria.meteoservislib;

import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventListener;
import com.pelroria.meteoservislib.model.ForecastCache;

final class CityChangeListener implements EventListener {
    private MeteoservisApplication app;
    CityChangeListener(MeteoservisApplication application) {
        this.app = application;
    }

    @Override
    public final void onEvent(Event event) {
        try {
            ForecastCache cache = (ForecastCache) app.pageSet.getSituation(1);
            cache.loadFile();
            cache.parse();
            // Validity is set only after loading and parsing both succeed; an exception leaves the
            // flag as it was.
            cache.setValid(true);
        } catch (Exception ex) {
            app.logException(ex);
        }
    }
}
