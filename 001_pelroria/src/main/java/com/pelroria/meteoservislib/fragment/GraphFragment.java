package com.pelroria.meteoservislib.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.MainActivity;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislib.plot.LineStyle;
import com.pelroria.meteoservislib.plot.PlotSeries;
import com.pelroria.meteoservislib.plot.PlotStyle;
import com.pelroria.meteoservislib.plot.SIPlot;
import com.pelroria.meteoservislib.widget.TimeLineView;
import com.pelroria.meteoservislite.R;

import java.util.Calendar;

/**
 * Base class for implementing both portrait and landscape mode graphs.
 */
public abstract class GraphFragment extends Fragment {
	protected MeteoservisApplication			app;
	protected MainActivity 								activity;
	protected GraphFragmentHandler				handler;
	protected boolean 										windInMps;
	protected int 												screenWidth;
	protected int 												screenHeight;
	
	/**
	 * Number of hourly slots on the graphs, eight per column, with at most five columns.
	 */
	private int 													maxSlots;
	private float 												minRowHeight;
	private int 													columnCount;
	private String 												logTag = this.getClass().getSimpleName();
	/**
	 * Index of the last temperature row holding a noon forecast; fillNightRows shows
	 * alternative rows only below it.
	 */
	private int 													lastFilledRow = 0;
	private Paint 												gridPaint;
	private Paint 												axisPaint;
	/**
	 * Guards the check of activity against posting layout work after it is cleared.
	 */
	private Object 												lock = new Object();
	
	protected View 												rootView;
	protected TextView 										editionInfo;
	protected TextView 										pressureLabel;
	protected TextView 										windStrengthLabel;
	
	protected RelativeLayout 							rowTemp1;
	protected ImageView 									iconRow1;
	protected ImageView										iconRow1Alt;
	protected RelativeLayout 							rowTemp2;
	protected ImageView 									iconRow2;
	protected ImageView										iconRow2Alt;
	protected RelativeLayout 							rowTemp3;
	protected ImageView 									iconRow3;
	protected ImageView										iconRow3Alt;
	protected RelativeLayout 							rowTemp4;
	protected ImageView 									iconRow4;
	protected ImageView										iconRow4Alt;
	protected RelativeLayout 							rowTemp5;
	protected ImageView 									iconRow5;
	
	protected SIPlot 											temperaturePlot;
	protected SIPlot 											precipitationPlot;
	protected SIPlot  										windPlot;
	protected SIPlot  										pressurePlot;
	
	protected TimeLineView 								timeLine;
	
	protected ImageView 									modeToggle;
	
	protected int 												temperaturePlotHeight;
	protected int 												precipitationPlotHeight;
	protected int 												windPlotHeight;
	protected int 												pressurePlotHeight;

	/**
	 * Gets the layout height of a visible view.
	 * @param v Reference to the view to measure.
	 * @return Layout height of the view, or 0 if it is missing or not visible.
	 */
	private static int heightOf(View v) {
		// Reads the declared layout height, not the measured one, so it can be taken right after
		// inflation.
		if (v != null && v.getVisibility() == View.VISIBLE) return v.getLayoutParams().height;
		return 0;
	}
	
	/**
	 * Adds the markers at the positions 7.9, 15.9, 23.9 and 31.9.
	 * @param plot Reference to the plot to add the markers to.
	 */
	private static void addDayMarkers(SIPlot plot) {
		plot.addGridLine(7.9f);
		plot.addGridLine(15.9f);
		plot.addGridLine(23.9f);
		plot.addGridLine(31.9f);
	}
	
  /**
   * Recycles the children views of <i>view</i> to free memory.
   * @param view View to be recycled.
   */
  private void recycleViews(View view) {
    if (view == null) return;
    if (view.getBackground() != null) view.getBackground().setCallback(null);
    if (view instanceof ImageView) ((ImageView)view).setImageBitmap(null);
    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
    for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) recycleViews(((ViewGroup)view).getChildAt(i));
    	((ViewGroup)view).removeAllViews();
    }
  }

  /**
   * Gets the layout holding the alternative icon of the given row.
   * @param row Row number to get layout for (0-based index).
   * @return RelativeLayout referenced by the index, or null. 
   */
  protected final RelativeLayout rowAt(int row) {
  	// Rows outside 0 to 3 return null; the fifth row has no alternative icon.
  	RelativeLayout result = null;
  	
  	switch (row) {
  		case 0:
  			result = (RelativeLayout) iconRow1Alt.getParent();
  			break;
  		case 1:
  			result = (RelativeLayout) iconRow2Alt.getParent();
  			break;
  		case 2:
  			result = (RelativeLayout) iconRow3Alt.getParent();
  			break;
  		case 3:
  			result = (RelativeLayout) iconRow4Alt.getParent();
  			break;
  		default:
  			break;
  	}
  	
  	return result;
  }
  
  /**
   * Applies the layout and updates the content on the UI thread.
   */
  public final void refreshAsync() {
  	synchronized (lock) {
    	// Layout params and plots may only be touched on the UI thread, so the work is posted
    	// there.
    	if (activity != null) activity.runOnUiThread(new ApplyLayoutRunnable(this));
		}
  }
  
  /**
   * Implement layout inflater.
   */
  protected abstract void inflateLayout(final LayoutInflater inflater, final ViewGroup container);
  
  /**
   * Updates the displayed content.
   */
  protected abstract void updateContent();
	
	/**
	 * Resets the cached graph data.
	 */
	protected final void resetData() {
		ForecastCache cache = (ForecastCache)app.pageSet.getSituation(1);
		cache.pruneOldEntries();
	}
  
  /**
   * Redraws temperature plots using the latest information available.
   */
  protected final void drawTemperaturePlots() {
  	temperaturePlot.clearSeries();
		addDayMarkers(temperaturePlot);
		
		boolean showTemp850 = PrefsHelper.getBoolean2("show_graph_temp850", false, activity);
		int tempMode = Integer.parseInt(PrefsHelper.getString2("temp_graph_mode", "0", activity));
		
		PlotSeries temp = new PlotSeries(), temp850 = new PlotSeries(), noonTemp = new PlotSeries(), nightTemp = new PlotSeries();
		ForecastCache cache = (ForecastCache)app.pageSet.getSituation(1);
		
		// Reset the cache
		cache.pruneOldEntries();

		// Get the actual forecast
		ForecastDay day = null;
		if (cache.getForecasts().size() > 0) day = cache.getForecasts().get(0);
		if (day != null) {
			// Leading slots already past are padded with the current forecast so the series spans
			// the whole graph width.
			for (int i = 0; i < cache.getSlotsLeft(); i++) {
				temp.addValue(day.getCelsius());
				temp850.addValue(day.getTemp850());
			}
		}

		int slotsForPoint = 0;
		slotsForPoint = this.maxSlots - cache.getSlotsLeft();
		// Never reads beyond the forecasts available, even if maxSlots would allow more.
		if (slotsForPoint > cache.getForecasts().size()) slotsForPoint = cache.getForecasts().size();
		
		// Draw remaining slots
		day = null;
		int noonIndex = 0, nightIndex = 0;
		
		// Get noon & night temps for the actual day
		if (cache.getNoonForecasts().size() > 0) day = cache.getNoonForecasts().get(0);
		// A passed noon of today is null: start with tomorrow's.
		if (day == null && cache.getNoonForecasts().size() > 1) day = cache.getNoonForecasts().get(++noonIndex);
		// Noon and night series start at x 0 with the first forecast so the lines begin at the
		// graph's left edge.
		if (day != null) noonTemp.addPoint(0, day.getCelsius());
		
		day = null;
		if (cache.getNightForecasts().size() > 0) day = cache.getNightForecasts().get(0);
		if (day != null) nightTemp.addPoint(0, day.getCelsius());
		
		for (int i = 0; i < slotsForPoint; i++) {
			day = cache.getForecasts().get(i);
			if (day == null) break;
			temp.addValue(day.getCelsius());
			temp850.addValue(day.getTemp850());
			
			// Draw noon temperature
			if ((day.getUtcTime().get(Calendar.HOUR_OF_DAY) == 12 && i + cache.getSlotsLeft() > 0) || i == slotsForPoint - 1) {
				ForecastDay noonDay = null;
				if (cache.getNoonForecasts().size() > 0) noonDay = cache.getNoonForecasts().get(noonIndex);
				if (noonDay != null) noonTemp.addPoint(cache.getSlotsLeft() + i, noonDay.getCelsius());
				// The index stops at the last entry; later points repeat it rather than going out
				// of range.
				if (noonIndex < cache.getNoonForecasts().size() - 1) noonIndex++;
			}
			
			// Build night temperature
			if ((day.getUtcTime().get(Calendar.HOUR_OF_DAY) == 0 && i + cache.getSlotsLeft() > 0) || i == slotsForPoint - 1) {
				ForecastDay nightDay = null;
				if (cache.getNightForecasts().size() > 0) nightDay = cache.getNightForecasts().get(nightIndex);
				if (nightDay != null) nightTemp.addPoint(cache.getSlotsLeft() + i, nightDay.getCelsius());
				if (nightIndex < cache.getNightForecasts().size() - 1) nightIndex++;
			}
		}

		// Create first plot's style
		int startAlpha, endAlpha, color;
		startAlpha = endAlpha = 0x80;
		color = Color.argb(startAlpha, 0xf5, 0xa7, 0xa7);
		
		// Create plot style based on graph style mode
		PlotStyle style = new PlotStyle(color, color);
		// Mode 0 draws filled areas with noon and night lines; any other value draws plain curves
		// only.
		if (tempMode == 0) {
			style.setBarWidth(0.3f);
			style.setStyle(LineStyle.BAR);
		} else {
			style.setStrokeWidth(3.0f);
			style.setStyle(LineStyle.SMOOTH);
		}
		
		// Add 'actual temperature' plot to graph
  	temperaturePlot.addSeries(temp, style);
		
		// Add 'temperature 850' plot to graph
  	if (showTemp850) {
			startAlpha = 0xff;
			endAlpha = 0x00;
			
			int startColor = Color.argb(startAlpha, 0xf5, 0xa7, 0xa7);
			int endColor = Color.argb(endAlpha, 0xf5, 0xa7, 0xa7);
			if (tempMode == 0) {
				// Colours are reversed here so the area fades from opaque to transparent.
				style = new PlotStyle(endColor, startColor);
				style.setBarWidth(0.3f);
				style.setStyle(LineStyle.BAR);
			} else {
				style = new PlotStyle(startColor);
				style.setStrokeWidth(3.0f);
				style.setStyle(LineStyle.SMOOTH);
			}
			
    	temperaturePlot.addSeries(temp850, style);
    }
  	
  	// Add 'noon/night temperatures' plot to graph
  	if (tempMode == 0) {
			// Day temp style
			style = new PlotStyle(Color.rgb(0xf7, 0x69, 0x6b));
			style.setStrokeWidth(3.0f);
			style.setStyle(LineStyle.LINE);
			
			// Add noon temperature plot to graph
			temperaturePlot.addSeries(noonTemp, style);
			
			// Night temp style
			style = new PlotStyle(Color.rgb(0x8c, 0xb6, 0xff));
			style.setStrokeWidth(3.0f);
			style.setStyle(LineStyle.LINE);
	  	
	    // Add night temperature plot to graph
	  	temperaturePlot.addSeries(nightTemp, style);
  	}
  	
  	temperaturePlot.setPadding(1.0f, 1.0f);
  	
  	// Invalidate graph to force re-draw
  	temperaturePlot.invalidate();
  }
  
  /**
   * Draws the precipitation plot using the latest information available.
   */
  protected final void drawPrecipitationPlot() {
  	precipitationPlot.clearSeries();
		addDayMarkers(precipitationPlot);
		ForecastCache data = (ForecastCache)app.pageSet.getSituation(1);
		PlotSeries series = new PlotSeries();
		
  	// Add empty slots
		for (int i = 0; i < data.getSlotsLeft(); i++) series.addValue(0);

		// Plot precipitation
		int slotsForPoint = this.maxSlots;
		if (slotsForPoint > data.getForecasts().size()) slotsForPoint = data.getForecasts().size();
		// Here the past slots are subtracted after capping to the list size; e.g. 40 slots, 30
		// forecasts, 6 past gives 24 points.
		slotsForPoint = slotsForPoint - data.getSlotsLeft();

		ForecastDay day = null;
		for (int i = 0; i < slotsForPoint; i++) {
			day = data.getForecasts().get(i);
			if (day == null) break;
			double precipitation = day.getPrecipitation();
			// Values above 6 are clipped to match the fixed 0 to 6 y range set below.
			if (precipitation > 6.0) precipitation = 6.0;
			series.addValue(precipitation);
		}

  	PlotStyle style = new PlotStyle(Color.argb(0x80, 0x21, 0x92, 0xff), Color.argb(0x80, 0x21, 0x92, 0xff));
  	style.setStrokeWidth(3.0f);
  	style.setBarWidth(0.3f);
  	style.setStyle(LineStyle.BAR);

  	precipitationPlot.addSeries(series, style);
  	precipitationPlot.setYRange(0.0f, 6.0f);
  	precipitationPlot.invalidate();
  }
  
	/**
	 * Applies the noon forecasts on the temperature rows.
	 */
	protected final void fillTemperatureRows() {
		ForecastCache cache = (ForecastCache)app.pageSet.getSituation(1);
		int count;

		count = cache.getSettingValue(0);
		
		// Only five row layouts exist, so larger settings are capped.
		if (count > 5) count = 5;
		for (int i = 0; i < count; i++) {
			RelativeLayout layout = null;
			
			switch (i) {
				case 0:
					layout = rowTemp1;
					break;
				case 1:
					layout = rowTemp2;
					break;
				case 2:
					layout = rowTemp3;
					break;
				case 3:
					layout = rowTemp4;
					break;
				case 4:
					layout = rowTemp5;
					break;
				default:
					break;
			}
			
			RelativeLayout weatherLayout = (RelativeLayout)layout.getChildAt(1);
			
			if (layout == null) continue;
			ForecastDay day = null;
			if (i < cache.getNoonForecasts().size()) day = cache.getNoonForecasts().get(i);
			
			boolean showEmpty = false;
			// A missing day still keeps its row visible when a later noon forecast exists, so rows
			// do not collapse in the middle.
			if (i + 1 < cache.getNoonForecasts().size()) {
				if (cache.getNoonForecasts().get(i + 1) != null) showEmpty = true;
			}
			
			// Get the values to display
			String dayString = "", tempString = "";
			Bitmap bitmap = null;
			
			if (day != null) {
				dayString = day.getLocalTime().getDayName() + "\n";
				dayString = dayString + day.getLocalTime().getDateText();
				tempString = Integer.toString(day.getCelsius()) + "\u00B0 ";
				
				
				// Icon
				bitmap = BitmapFactory.decodeResource(getResources(), day.getIcon());
				lastFilledRow = i;
			} else {
				dayString = "Chyb\u00ED\ndata";
			}
			
			// Get element references
			TextView dayTextView = (TextView)layout.getChildAt(0);
			TextView valueTextView = (TextView)weatherLayout.getChildAt(0);
			ImageView iconImageView = (ImageView)weatherLayout.getChildAt(1);
			
			// Apply content
			dayTextView.setText(dayString);
			iconImageView.setImageBitmap(bitmap);
			valueTextView.setText(tempString);
			iconImageView.setTag(day);
			
			// Decide whether to display the row
			if (day != null || showEmpty) {
				layout.setVisibility(View.VISIBLE);
			} else {
				layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Applies the night forecasts on the rows returned by {@link #rowAt(int)}.
	 */
	protected final void fillNightRows() {
		ForecastCache cache = (ForecastCache)app.pageSet.getSituation(1);
		int count;
		count = cache.getSettingValue(0);
		
		// One fewer row than the temperature rows, matching the four alternative rows rowAt can
		// return.
		for (int i = 0; i < count - 1; i++) {
			RelativeLayout layout = null;
			layout = rowAt(i);
			if (layout == null) continue;
			ForecastDay day = null;
			if (i < cache.getNightForecasts().size()) day = cache.getNightForecasts().get(i);
			
			// Get the values to display
			String tempString = "";
			Bitmap bitmap = null;
			
			if (day != null) {
				tempString = Integer.toString(day.getCelsius()) + "\u00B0 ";
				
				// Icon
				bitmap = BitmapFactory.decodeResource(getResources(), day.getIcon());
			}
			
			// Get element references
			TextView valueTextView = (TextView)layout.getChildAt(0);
			ImageView iconImageView = (ImageView)layout.getChildAt(1);
			
			// Apply content
			iconImageView.setImageBitmap(bitmap);
			iconImageView.setTag(day);
			valueTextView.setText(tempString);
			
			// Decide whether to display the row
			if (i >= lastFilledRow) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
    	// A host activity without the interface leaves handler null; the listeners check for that
    	// before calling it.
    	handler = (GraphFragmentHandler)getActivity();
    } catch (ClassCastException e) {
      Log.i(logTag, "Activity " + getActivity().getClass().getSimpleName() + " does not implement the GraphFragmentHandler interface!");
    }
  }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
  public void onCreate(Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
  	app = (MeteoservisApplication) activity.getApplication();
  	
    Resources r = getResources();
    
    // Setup grid paints
    gridPaint = new Paint();
    gridPaint.setColor(r.getColor(R.color.black));
    
    axisPaint = new Paint();
    axisPaint.setColor(Color.rgb(0, 0, 0));

		super.onCreate(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = null;
    
    ForecastCache data = (ForecastCache)app.pageSet.getSituation(1);
    
    // Subclasses must set rootView and all plot, row, timeline and toggle fields here; the lines
    // below dereference them.
    inflateLayout(inflater, container);

    // Heights are captured once from the layout so ApplyLayoutRunnable scales from the base and
    // not from an already scaled value.
    temperaturePlotHeight = heightOf(temperaturePlot);
    precipitationPlotHeight = heightOf(precipitationPlot);
    windPlotHeight = heightOf(windPlot);
    pressurePlotHeight = heightOf(pressurePlot);
    
    // Set click listener
    modeToggle.setOnClickListener(new TempModeClickListener(this));
    
    // Cursor listener
    temperaturePlot.setScaleListener(new PlotCursorListener(this));
    
		columnCount = data.getSettingValue(0);
		columnCount = columnCount > 5 ? 5 : columnCount;
		// Eight slots per column; e.g. five columns give 40 slots.
		maxSlots = columnCount << 3;

    MiscUtils.dpToPx(activity, 11.0f);
    MiscUtils.dpToPx(activity, 13.0f);
    MiscUtils.dpToPx(activity, 40.0f);
    MiscUtils.dpToPx(activity, 0.0f);
    MiscUtils.dpToPx(activity, 5.0f);
    MiscUtils.dpToPx(activity, 0.0f);
    MiscUtils.dpToPx(activity, 0.0f);
    MiscUtils.dpToPx(activity, 20.0f);
    minRowHeight = MiscUtils.dpToPx(activity, 35.0f);
    MiscUtils.dpToPx(activity, 3.0f);
    
  	// Draw graphs
    refreshAsync();
   
    // Return root view
    return rootView;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Recycling needs rootView, so it runs before the references are cleared.
		recycleViews(rootView.findViewById(R.id.root));
		app = null;
		
		rowTemp1 = null;
		iconRow1 = null;
		iconRow1Alt = null;
		rowTemp2 = null;
		iconRow2 = null;
		iconRow2Alt = null;
		rowTemp3 = null;
		iconRow3 = null;
		iconRow3Alt = null;
		rowTemp4 = null;
		iconRow4 = null;
		iconRow4Alt = null;
		rowTemp5 = null;
		iconRow5 = null;
		
		temperaturePlot = null;
		precipitationPlot = null;
		windPlot = null;
		pressurePlot = null;
		
		modeToggle = null;
		
		rootView = null;
		
		handler = null;
		
		super.onDestroy();
	}
	
	/**
	 * Click listener for the forecast icons; selects the time slot of the clicked forecast.
	 */
	protected View.OnClickListener iconClickListener = new TimeItemClickListener(this);
}
