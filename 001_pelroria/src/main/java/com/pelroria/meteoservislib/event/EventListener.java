package com.pelroria.meteoservislib.event;

public interface EventListener
{

	/**
	 * Called synchronously from EventBus.post on the caller's thread.
	 */
	void onEvent(Event event);
}
