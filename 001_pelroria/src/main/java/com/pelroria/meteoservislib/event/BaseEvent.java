/*
 * Holds the event type string, fixed at construction and returned by getType.
 */
package com.pelroria.meteoservislib.event;

public class BaseEvent
	implements Event
{

	private String type;

	public BaseEvent(String eventType)
	{
		type = eventType;
	}

	@Override
	public final String getType()
	{
		return type;
	}
}
