/*
 * Checks that the event bus hands a posted event only to the listeners added for its type, in the
 * order they were added, and that a removed listener hears nothing more. Each listener records
 * name:type into one shared list, which the assertions compare.
 */
package com.pelroria.meteoservislib.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    private final List<String> heard = new ArrayList<>();

    private EventListener listener(final String name) {
        return new EventListener() {
            @Override
            public void onEvent(Event event) {
                heard.add(name + ":" + event.getType());
            }
        };
    }

    @Test
    public void deliversByTypeInSubscriptionOrderUntilRemoved() {
        EventBus bus = new EventBus();
        EventListener first = listener("first");
        bus.addListener("data_changed", first);
        bus.addListener("data_changed", listener("second"));
        bus.addListener("city_changed", listener("third"));

        bus.postEvent(new ValueEvent("data_changed", 1));
        assertEquals(List.of("first:data_changed", "second:data_changed"), heard);

        // Cleared so the second check sees only the events posted after the removal.
        heard.clear();
        bus.removeListener("data_changed", first);
        bus.postEvent(new ValueEvent("data_changed", 1));
        // No listener was added for this type, so this event adds nothing to the list.
        bus.postEvent(new StatusEvent("update_started"));
        assertEquals(List.of("second:data_changed"), heard);
    }
}
