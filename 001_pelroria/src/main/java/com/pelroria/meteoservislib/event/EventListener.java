package com.pelroria.meteoservislib.event;

public interface EventListener
{

	/**
	 * Called synchronously from EventBus.postEvent on the caller's thread.
	 */
	void onEvent(Event event);
}
