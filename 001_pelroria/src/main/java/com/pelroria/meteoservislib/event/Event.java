package com.pelroria.meteoservislib.event;

public interface Event
{

	/**
	 * The returned string is the key EventBus matches against addListener(); events with no
	 * subscribers for it are dropped silently.
	 */
	String getType();

}
