/*
 * An event that carries nothing but its type string.
 */
package com.pelroria.meteoservislib.event;

public final class StatusEvent extends BaseEvent
{

	public StatusEvent(String type)
	{
		super(type);
	}

}
