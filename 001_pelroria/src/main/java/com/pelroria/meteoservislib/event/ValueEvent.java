/*
 * An event carrying an integer payload alongside its type, both fixed at construction.
 */
package com.pelroria.meteoservislib.event;

public final class ValueEvent extends BaseEvent
{

	public final int getValue()
	{
		return value;
	}

	private int value;

	public ValueEvent(String type, int eventValue)
	{
		super(type);
		value = eventValue;
	}
}
