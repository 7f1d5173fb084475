/*
 * Builds an event typed by the given name via BaseEvent.
 */
package com.pelroria.meteoservislib.event;

import com.pelroria.meteoservislib.location.City;

public final class LocationEvent extends BaseEvent
{

	public LocationEvent(String name, City loc)
	{
		super(name);
	}

}
