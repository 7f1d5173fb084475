/*
 * A list of pages with lookup by id: getSituation scans in order and returns the first page whose
 * getId matches, or null when none does, so with duplicate ids the later entries are never found.
 */
package com.pelroria.meteoservislib.model;

import java.util.ArrayList;
import java.util.Iterator;

public final class SituationList extends ArrayList<Situation> {
    private Object lock = new Object();

    public SituationList() {
        super();
    }

    public final Situation getSituation(int id) {
        Situation result = null;
        Iterator<Situation> iterator = iterator();
        while (iterator.hasNext()) {
            Situation situation = iterator.next();
            if (situation.getId() == id) {
                result = situation;
                break;
            }
        }
        return result;
    }
}
