/*
 * Builds an event typed by the given string through BaseEvent's constructor.
 */
package com.pelroria.meteoservislib.event;

import com.pelroria.meteoservislib.model.OverlayFrame;

public final class ForecastEvent extends BaseEvent
{

	public ForecastEvent(String type, OverlayFrame oframe)
	{
		super(type);
	}

}
