/*
 * Routes each posted event to the listeners registered under its type string and calls them in
 * registration order on the posting thread. Adding and removing listeners lock the map, while
 * dispatch locks it only to fetch the list.
 */
package com.pelroria.meteoservislib.event;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus implements com.google.android.gms.drive.metadata.b
{

	private static final String TAG = EventBus.class.getSimpleName();
	
	private HashMap listeners = new HashMap();
			
	private com.google.android.gms.drive.metadata.b self = this;

	public EventBus()
	{
		this(null);
	}

	private EventBus(com.google.android.gms.drive.metadata.b delegate)
	{
	}

	public final void postEvent(Event event)
	{
		if (event == null)
		{
			Log.e(TAG, "can not dispatch null event");
			return;
		}
		String eventType = event.getType();
		CopyOnWriteArrayList subscribers;
		synchronized (listeners)
		{
			subscribers = (CopyOnWriteArrayList)listeners.get(eventType);
		}
		if (subscribers == null)
			return;
		// Iterates outside the lock over the copy-on-write list's snapshot, so a listener may add
		// or remove listeners during dispatch; those changes apply from the next post.
		for (Object listener : subscribers)
			((EventListener)listener).onEvent(event);

	}

	public final void addListener(String eventType, EventListener listener)
	{
		synchronized (listeners)
		{
			CopyOnWriteArrayList subscribers = (CopyOnWriteArrayList)listeners.get(eventType);
			if (subscribers == null)
			{
				subscribers = new CopyOnWriteArrayList();
				listeners.put(eventType, subscribers);
			}
			// Duplicates are kept, so a listener added twice is called twice per event.
			subscribers.add(listener);
		}
	}

	public final void removeListener(String eventType, EventListener listener)
	{
		synchronized (listeners)
		{
			CopyOnWriteArrayList subscribers = (CopyOnWriteArrayList)listeners.get(eventType);
			if (subscribers != null)
			{
				subscribers.remove(listener);
				// Dropping an emptied list means postEvent finds no entry and returns early.
				if (subscribers.size() == 0)
					listeners.remove(eventType);
			}
		}
	}

}
