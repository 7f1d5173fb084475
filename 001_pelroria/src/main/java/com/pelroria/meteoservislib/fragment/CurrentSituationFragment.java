package com.pelroria.meteoservislib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.MainActivity;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.widget.ImageView;
import com.pelroria.meteoservislib.widget.SituationItemView;
import com.pelroria.meteoservislite.R;

import java.util.ArrayList;

/**
 * Fragment used to display the current situation pages.
 * 
 */
public final class CurrentSituationFragment extends Fragment {
	private MainActivity						activity;

	private MeteoservisApplication 	app;
	
	/**
	 * Holds SituationItemView instances in container order; slots may be null between release and
	 * clear, so readers skip nulls.
	 */
	private ArrayList 							widgets;
	
	private LinearLayout 						container;
	
	private View										rootView;
	
	ScrollView 											scrollView;
	
	int															savedScrollY;
	
	/**
	 * Monitor object handed to every SituationItemView created here, so all items of this fragment
	 * share one lock.
	 */
	private Object 									lock;

	/**
	 * Constructor.
	 */
	public CurrentSituationFragment() {
		getClass().getSimpleName();
		// Created in the constructor so the lock exists before onCreateView first builds the
		// widgets.
		lock = new Object();
	}
	
	/**
	 * Recycles the children views of 'view' to free memory.
	 * @param view View to be recycled.
	 */
	private void recycleViews(View view) {
    // Walks the tree depth first; detaching drawable callbacks and bitmaps lets them be collected
    // while the view tree is dropped.
    if (view == null) return;
    if (view.getBackground() != null) view.getBackground().setCallback(null);
    if (view instanceof ImageView) ((ImageView)view).setImageBitmap(null);
    // AdapterView is skipped because its children belong to its adapter and removeAllViews is not
    // supported on it.
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
    	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) recycleViews(((ViewGroup)view).getChildAt(i));
    	((ViewGroup)view).removeAllViews();
    }
  }
	
	/**
	 * Recycles the loaded situation item widgets.
	 */
	private void releaseWidgets() {
		// Each item is released before the list is cleared, so no widget stays referenced after a
		// rebuild.
		for (int i = 0; i < widgets.size(); i++) {
			((SituationItemView)widgets.get(i)).release();
			widgets.set(i, null);
		}
		widgets.clear();
	}
	
	/**
	 * Adds a widget for each enabled and visible day page to the widget list and the container.
	 */
	private void addWidgets() {
		for (PageDescriptor page : app.pages) {
   		// Null, disabled or hidden pages get no widget, so the widget list can be shorter than
   		// app.pages.
   		if (page == null || !page.isEnabled() || !page.isVisible()) continue;
   		SituationItemView item = new SituationItemView(activity, app, page.getSituationId(), lock);
   		widgets.add(item);
   		container.addView(item);
		}
	}
	
	/**
	 * Refreshes the content by rebuilding the widgets of the day pages.
	 */
	public final void refresh() {
		// Before onCreate or after onDestroy there is no activity to build views with, so the call
		// does nothing.
		if (activity == null) return;

		// Refresh layout and content
    recycleViews(container);
    // Views are emptied first, then widgets released, then rebuilt; adding without releasing would
    // duplicate every item.
    releaseWidgets();
    addWidgets();
	}
	
	/**
	 * Reloads the data of the widget with the given situation ID.
	 * @param id ID of the situation to load data for, 0 for all.
	 */
	public final void refreshSituation(int id) {
		if (widgets == null) return;
		for (Object o : widgets) {
			if (o == null) continue;
			SituationItemView item = (SituationItemView)o;
			// An id of 0 matches every widget, so one call reloads all of them.
			if (id == 0 || id == item.getSituation().getId()) item.loadData();
		}
	}
	
	/**
	 * Displays/hides the progress state of the widget with the given situation ID.
	 * @param id Situation ID to change state for.
	 * @param show Indicates whether the progress should be shown or hidden.
	 */
	public final void setSituationProgress(int id, boolean show) {
		if (widgets == null) return;
		for (Object o : widgets) {
			if (o == null) continue;
			SituationItemView item = (SituationItemView)o;
			// Several widgets may share an id; each matching one changes state.
			if (id != item.getSituation().getId()) continue;
			if (show) {
				item.showProgress(true);
			} else {
				item.hideProgress(true);
			}
		}
	}
	
	/**
	 * Reloads the data of all widgets.
	 */
	public final void refreshAll() {
		if (widgets == null) return;
		for (Object o : widgets) {
			if (o == null) continue;
			SituationItemView item = (SituationItemView)o;
			item.loadData();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
  public final void onCreate(Bundle savedInstanceState) {
  	activity = (MainActivity) getActivity();
  	app = (MeteoservisApplication) activity.getApplication();
  	// Scroll starts at the top until the first onPause stores a position.
  	savedScrollY = 0;
  	widgets = new ArrayList();
    // Fields are set before the super call because onCreateView reads activity and app.
    super.onCreate(savedInstanceState);
  }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reset first so a failed inflate does not leave the previous root view in place.
    rootView = null;
    
    // Get the root view
    rootView = inflater.inflate(R.layout.layout_page_current_situation, container, false);
    
    // Find the element containing the items
    this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
    
    // Find the scroll view
    scrollView = (ScrollView) rootView.findViewById(R.id.ScrollView01);
    
    // Add the forecast widgets, releasing those of an earlier view first
    releaseWidgets();
    addWidgets();
    
    // Return root view
    return rootView;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public final void onDestroy() {
		// Recycle the loaded widgets
		releaseWidgets();
		
		// Clear the references
		activity = null;
		// After this refresh() returns early, since activity is null.
		app = null;
		
		// Recycle the views
		recycleViews(rootView.findViewById(R.id.root));
		
		// Pass-over the destroy signal to the super class
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public final void onPause() {
		// Save the current scroll state
		savedScrollY = scrollView.getScrollY();
		// Stored on pause so onResume can restore the same offset.
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public final void onResume() {
		// Restore the scroll state
		scrollView.post(new RestoreScrollRunnable(this));
		// Posted rather than applied directly, because scrolling before layout of the restored
		// content has no effect.
		super.onResume();
	}
}
