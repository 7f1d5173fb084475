/*
 * Backs a four-page pager. Pages 0 to 3 are the current forecast, a CityPage, the GraphFragment
 * passed in and the current situation fragment, and getItem returns these constructor-made
 * instances rather than new ones. The same fields serve the refresh methods, which forward calls
 * only to fragments that are still set. destroyItem nulls the field for a page that is being
 * removed and strips its view, so later refreshes skip that page. clearFragments drops every
 * reference and makes getCount report zero pages.
 */
package com.pelroria.meteoservislib.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelroria.meteoservislib.fragment.CityPage;
import com.pelroria.meteoservislib.fragment.CurrentForecastFragment;
import com.pelroria.meteoservislib.fragment.CurrentSituationFragment;
import com.pelroria.meteoservislib.fragment.GraphFragment;
import com.pelroria.meteoservislib.widget.ImageView;
import com.pelroria.meteoservislite.R;

public final class ForecastPagerAdapter extends FragmentPagerAdapter {
	private Context               context           = null;
	private CurrentForecastFragment currentForecast = null;
	private CityPage             graphicsForecast  = null;
	private GraphFragment           graph             = null;
	private CurrentSituationFragment currentSituation = null;

	/**
	 * getCount reports this value: 4 after construction and 0 after clearFragments.
	 */
	private int            pageCount         = 0;
	
	public ForecastPagerAdapter(Context ctx, FragmentManager fm, GraphFragment graph) {
		super(fm);
		
		context                         = ctx;
		currentForecast  = new CurrentForecastFragment();
		graphicsForecast = new CityPage();
		this.graph                      = graph;
		currentSituation = new CurrentSituationFragment();
		pageCount                       = 4;
	}
	
	/**
	 * Walks the view tree depth first. It detaches background drawable callbacks and clears
	 * bitmaps on this package's ImageView widget. It recurses into each child before removing the
	 * children from their group. A null view is ignored.
	 */
	private void recycleView(View v) {
		if (v == null)
			return;
		
		if (v.getBackground() != null)
			v.getBackground().setCallback(null);

	    if (v instanceof ImageView)
			((ImageView) v).setImageBitmap(null);

		if (v instanceof ViewGroup) {
			// The children are removed only after this loop, so the indices stay valid while it
			// recurses.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { 
				recycleView(((ViewGroup) v).getChildAt(i)); 
			} 

			((ViewGroup) v).removeAllViews();
	    } 
	}
	
	public final void refreshAll() {
		if (currentForecast != null)
			currentForecast.refresh();
		
		if (graphicsForecast != null)
		    graphicsForecast.refresh();
		
		if (graph != null)
			graph.refreshAsync();
		
		if (currentSituation != null)
			currentSituation.refreshAll();
	}
	
	/**
	 * Id 1 refreshes the three forecast pages. Ids 2 through 9 go to the situation fragment with
	 * the same id. Any other id does nothing.
	 */
	public final void updateFragment(int situationId) {
		switch (situationId) {
		case 1:
			if (currentForecast != null)
				currentForecast.refresh();
			
			if (graphicsForecast != null)
			    graphicsForecast.refresh();
			
			if (graph != null)
				graph.refreshAsync();

			break;
			
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			if (currentSituation != null) 
				currentSituation.refreshSituation(situationId);
			break;
			
		default:
			break;
		}
	}
	
	public final void setSituationProgress(int situationId, boolean show) {
        if (currentSituation != null) 
			currentSituation.setSituationProgress(situationId, show);
	}
	
    public final void refreshSituation() {
        if (currentSituation != null) 
			currentSituation.refresh();
    }
    
    public final void refreshGraph(int position) {
    	if (graph != null)
    		graph.refreshAsync();
    }
    	
    /**
     * Only situation items 2, 3, 8 and 9 are refreshed. The other ids that updateFragment accepts
     * are left as they are.
     */
    public final void resetSituationItems() {
        if (currentSituation != null) { 
			currentSituation.refreshSituation(2);
			currentSituation.refreshSituation(3);
			currentSituation.refreshSituation(8);
			currentSituation.refreshSituation(9);
        }
    }

	/**
	 * Drops every reference the adapter holds. getCount then returns 0, so the pager has no pages
	 * to show.
	 */
	public final void clearFragments() {
		context          = null;
		currentForecast  = null;
		graphicsForecast = null;
        graph     = null;
		currentSituation = null;
		pageCount        = 0;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		switch (position) {
		case 0:
			currentForecast = null;
			break;
			
		case 1:
			graphicsForecast = null;
			break;
			
		case 2:
			graph = null;
			break;
			
		case 3:
			currentSituation = null;
			break;
			
		default:
			break;
		}
		
		// The view is recycled after the field is cleared but before the superclass detaches the
		// fragment. Positions above 3 keep their fields but are still recycled.
		this.recycleView(((Fragment) object).getView());
		super.destroyItem(container, position, object);
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment f = null;
		
		switch (position) {
		case 0:
			f = currentForecast;
			break;
			
		case 1:
			f = graphicsForecast;
			break;
			
		case 2:
			f = graph;
			break;
			
		case 3:
			f = currentSituation;
			break;
		}
		
		return f;
	}
	
	@Override
	public final CharSequence getPageTitle(int position) {
		String title = null;
		
		switch (position) {
		case 0:
			title = context.getString(R.string.tab_current_forecast);
			break;
			
		case 1:
			title = context.getString(R.string.tab_graphics_forecast);
			break;
			
		case 2:
			title = context.getString(R.string.tab_graph);
			break;
			
		case 3:
			title = context.getString(R.string.tab_current_situation);
			break;
		}
		
		return title;
	}
}
