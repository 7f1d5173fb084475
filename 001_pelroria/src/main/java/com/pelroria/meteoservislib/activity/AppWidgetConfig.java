/*
 * Settings screen for one home-screen widget, opened with an array of widget ids and a widget type
 * number in its intent extras. onCreate takes the first id and the type, asks createSettings for
 * the matching ConfigItemList, and stacks each item's own view with a divider in the container.
 * When the activity stops, every item is applied and the application is asked to update the widget
 * of that type and id.
 */
package com.pelroria.meteoservislib.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.appwidgetconfig.AlternateIconCountConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.BasicConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.CompactIconConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.ConfigItem;
import com.pelroria.meteoservislib.appwidgetconfig.ConfigItemList;
import com.pelroria.meteoservislib.appwidgetconfig.DetailIconConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.HeaderConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.MinimalConfigList;
import com.pelroria.meteoservislib.appwidgetconfig.SingleIconCountConfigList;
import com.pelroria.meteoservislite.R;

public class AppWidgetConfig extends FragmentActivity
{
	private int widgetId;
	private int widgetType;
	private TextView widgetIdView;
	private TextView widgetTypeView;
	private LinearLayout container;
	
	private ActionBar actionBar;
	
	/**
	 * Built in onCreate and used again in onStop, so both depend on createSettings having matched
	 * the type.
	 */
	private ConfigItemList widgetSettings;
	private MeteoservisApplication app;
	
	/**
	 * The settings list of a widget type, shown here and read by the widget service (which gives
	 * no activity); null for an unknown type.
	 */
	public static ConfigItemList createSettings( MeteoservisApplication app, FragmentActivity activity, int widgetType, int widgetId )
	{
		// Each type number picks one list class, e.g. type 3 builds a CompactIconConfigList; every
		// list gets the same app, activity and widget id.
		switch( widgetType )
		{
			case 1:
				return new BasicConfigList( app, activity, widgetId );
			case 2:
				return new DetailIconConfigList( app, activity, widgetId );
			case 3:
				return new CompactIconConfigList( app, activity, widgetId );
			case 4:
				return new HeaderConfigList( app, activity, widgetId );
			case 5:
				return new SingleIconCountConfigList( app, activity, widgetId );
			case 6:
				return new AlternateIconCountConfigList( app, activity, widgetId );
			case 7:
				return new MinimalConfigList( app, activity, widgetId );
			default:
				return null;
		}
	}

	public AppWidgetConfig()
	{
		// -1 means no widget or type was given; type -1 matches no case of createSettings.
		widgetId = -1;
		widgetType = -1;
	}
	
	
	// activity callbacks
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Kept for onStop, which sends the widget update through it.
		app = (MeteoservisApplication) getApplication();
		setContentView( R.layout.activity_appwidget_config );
		
		// set the subtitle if supported
		if( com.google.android.gms.PlayServices.hasActionBar() )
		{
			// getActionBar can return null when the theme has no action bar, so the subtitle is
			// set only on a non-null bar.
			actionBar = getActionBar();
			if( actionBar != null )
				actionBar.setSubtitle( R.string.lbl_appwidget_config );
		}
		
		widgetIdView = (TextView) findViewById( R.id.tvWidgetId );
		widgetTypeView = (TextView) findViewById( R.id.tvWidgetTypeId );
		container = (LinearLayout) findViewById( R.id.llContainer );
		
		final Intent intent = getIntent();
		// A missing intent and an intent without extras both leave the id and type at -1.
		final Bundle extras = ( intent != null ) ? intent.getExtras() : null;
		
		if( extras != null )
		{
			// Only the first id of the array is used. An absent key keeps the constructor's -1,
			// and a null or empty array sets -1 again.
			if( extras.containsKey( "widgetIdArr" ) )
			{
				final int[] widgetIds = extras.getIntArray( "widgetIdArr" );
				if ( ( widgetIds != null ) && ( widgetIds.length > 0 ) )
				    widgetId = widgetIds[0];
				else
					widgetId = -1;
			}
			
			// A missing type key yields -1, which matches no case in createSettings.
			widgetType = extras.getInt(
					"widgetTypeId", 
					-1 );
			
			// The id and type are shown on screen only when extras were present.
			widgetIdView.setText( Integer.toString( widgetId ) );
			widgetTypeView.setText( Integer.toString(widgetType) );
		}

		widgetSettings = createSettings( app, this, widgetType, widgetId );
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// A divider follows every item, so the last item also ends with one; three items give six
		// child views.
		for( ConfigItem iterator : widgetSettings.getItems() )
		{
			final View view = iterator.createView(); 
			container.addView( view );
			// add a divider
			final View divider = inflater.inflate( R.layout.appwidget_div_h, null);
			container.addView( divider );
		}
	}
	
	@Override 
	protected void onStop() 
	{
		super.onStop();
		
		// The settings are applied with true before the update is requested. This runs on every
		// stop, not only when the screen is left for good.
		widgetSettings.applyAll( true );
		app.notifyWidgetUpdate( "UPDATE_WIDGET", widgetType, widgetId );
	}
}
