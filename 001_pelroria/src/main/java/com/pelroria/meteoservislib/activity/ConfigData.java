/*
 * Screen where the user enables and reorders the situation pages. onCreate lists the situations
 * with ids below 2 first, then one situation per entry of app.pages in that order, syncing each
 * one's info enabled flag. The rows sit in a SortableListView, with ConfigDataAdapter as the drop
 * listener and SituationDragController handling drag and touch. onStop saves each item's enabled
 * state, rebuilds app.pages from the items, asks enabled items to update if needed, saves the
 * pages and broadcasts a page change.
 */
package com.pelroria.meteoservislib.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislite.R;
import com.pelroria.slv.SortableListView;

import java.util.ArrayList;
import java.util.List;

public class ConfigData extends ListActivity
{
	private TextView editionInfoView;
	/**
	 * Holds the rows in display order; onStop walks it to rebuild app.pages.
	 */
	List<Situation> items; 
		
	private MeteoservisApplication app;

	
	// activity callbacks
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		app = (MeteoservisApplication) getApplicationContext();
		
		setContentView( R.layout.activity_config_data );
		editionInfoView = (TextView) findViewById( R.id.tvEditionInfo );

		// handle the limited edition text view
		if( app.getPageCount() == AppState.LIMITED_EDITION )
		{
			// The limited edition note is HTML, and LinkMovementMethod makes its links clickable.
			editionInfoView.setVisibility( View.VISIBLE );  
			final String text = getString( R.string.lbl_edition_info1 );
			editionInfoView.setText( Html.fromHtml( text ) );
			editionInfoView.setMovementMethod( LinkMovementMethod.getInstance() );
		}
		else
			editionInfoView.setVisibility( View.GONE );

	    final SortableListView slv = (SortableListView) getListView();
	    
		
		items = new ArrayList<Situation>();
		
		int situationId;
		int headerPosition = 0;
		// Situations with id below 2 lead the list, counted in headerPosition, so the adapter can tell
		// them from the sortable pages after them. The loop stops at the first id of 2 or more,
		// which assumes pageSet holds the low ids first.
		for( Situation iterator : app.pageSet )
		{
			situationId = iterator.getId();
			
			if( situationId >= 2 )
				break;

			iterator.getInfo().setEnabled( iterator.isEnabled() );
			items.add( iterator );
			headerPosition++;
		}
		
		for( PageDescriptor iterator : app.pages )
		{
			// An invisible situation is shown disabled in its info, whatever its own enabled flag
			// is.
			Situation situation = app.pageSet.getSituation(iterator.getSituationId());
			
			if( situation.isVisible() )
				situation.getInfo().setEnabled( situation.isEnabled() );
			else
				situation.getInfo().setEnabled( false );

			items.add( situation );
		}

	    // headerPosition counts the leading rows; e.g. situations 0 and 1 first give 2, so the
	    // sortable rows start at position 2.
	    final ConfigDataAdapter configDataAdapter = new ConfigDataAdapter( this, this, headerPosition );
		slv.setDropListener(configDataAdapter);

		SituationDragController controller = new SituationDragController(this, slv, configDataAdapter);
		slv.setDragListener(controller);
		slv.setOnTouchListener(controller);
	    
		setListAdapter( configDataAdapter );
	}
	
	@Override 
	public void onStop()
	{
		// app.pages is emptied and refilled in list order. Items with ids below 2 are saved but
		// never put into pages.
		app.pages.clear();
		for ( Situation item : items )
		{
			item.saveEnabled();
			if( item.getId() >= 2 )
				app.pages.add( item.getInfo() );
			
			if( item.isEnabled() )
				item.requestUpdateIfNeeded( false );
		}

		// Pages are saved before the broadcast. sendBroadcastSync runs the receivers before it
		// returns, so all of this finishes before super.onStop.
		app.savePages();
		
		final Intent intent = new Intent( "com.pelroria.meteoservislib.action.CURRENT_SITUATION_PAGE_CHANGED" );
		app.broadcastManager.sendBroadcastSync( intent );
		
		super.onStop();
	}
}
