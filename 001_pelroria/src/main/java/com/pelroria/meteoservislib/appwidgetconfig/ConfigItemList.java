package com.pelroria.meteoservislib.appwidgetconfig;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds a widget's config items in order plus a lookup by preference key; subclasses add their own
 * items after the common two.
 */
public class ConfigItemList {
	/** Cache for configuration items. */
	private ArrayList<ConfigItem> items;
	
	/**
	 * Maps keys to configuration items. 
	 */
	private Hashtable itemsByKey; 
	
	protected ConfigItemList(MeteoservisApplication application, FragmentActivity activity, int appwidgetId) {
		// Both collections are filled only through addItem, so they always hold the same items.
		this.items = new ArrayList<ConfigItem>();
		this.itemsByKey = new Hashtable();
		
		// Opacity from 0 to 100 in steps of 10, default 0, shown with a percent sign.
		this.addItem(new SeekBarConfigItem(application, "view_appwidget_opacity", true, 
		                                   appwidgetId, R.string.lbl_opacity, true, 
		                                   0, 10, 100, 0, "%"));
		this.addItem(new ColorConfigItem(application, activity, "view_appwidget_font_color", true, 
              appwidgetId, R.string.lbl_font_color, true, Color.WHITE));
	}
	
	/**
	 * Gets the item of configuration by key.
	 * @param	key: The key of the configuration item.
	 */
	public final ConfigItem findItem(String key) {
		// Returns null for an unknown key.
		return this.itemsByKey.containsKey(key) ? (ConfigItem)this.itemsByKey.get(key) : null;
	}
	
	/**
	 * Gets all configuration items in the group.
	 * @return	The list of configuration items.
	 */
	public final ArrayList<ConfigItem> getItems() {
		// Returns the list itself, so callers that change it change this list.
		return this.items;
	}
	
	protected final void addItem(ConfigItem item) {
		String key = item.getKey();
		// A second item with the same key replaces the first in the map but both stay in the list.
		this.itemsByKey.put(key, item);
		this.items.add(item);
	}
	
	/**
	 * Writes the value of each configuration item to the preferences. */
	public final void applyAll(boolean writeGlobal) {
		// A failing item is skipped so the rest are still written.
		for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ) {
			try {
				((ConfigItem)iterator.next()).applyValue(writeGlobal);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Removes the appwidget-specific value of each configuration item. */
	public final void removeWidgetValues() {
		// Failures are ignored per item, as in applyAll.
		for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ) {
			try {
				((ConfigItem)iterator.next()).removeWidgetValue();
			} catch (Exception e) {
			}
		}
	}
}
