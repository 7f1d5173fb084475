/*
 * Builds a graph page from layout_page_graph. inflateLayout looks up rows, icons, plots, labels
 * and a time line and stores them in fields inherited from GraphFragment, and updateContent then
 * fills and draws them. Because updateContent reads views such as windPlot and pressureLabel that
 * inflateLayout stores, inflateLayout has to run first. The edition info text is shown as HTML
 * with clickable links, some rows are hidden, and only the temperature and precipitation graphs
 * are drawn.
 */
package com.pelroria.meteoservislite.graph;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.fragment.GraphFragment;
import com.pelroria.meteoservislib.plot.SIPlot;
import com.pelroria.meteoservislib.widget.TimeLineView;
import com.pelroria.meteoservislite.R;

public final class ActivityCallbacks extends GraphFragment
{
	@Override
	protected final void inflateLayout(LayoutInflater inflater, ViewGroup group)
	{
		// attachToRoot is false, so group only supplies layout parameters; the inflated tree is
		// kept in rootView and is not added to group.
		this.rootView = inflater.inflate(R.layout.layout_page_graph, group, false);
		this.rowTemp1 = ((RelativeLayout)this.rootView.findViewById(R.id.l1));
		this.iconRow1 = ((ImageView)this.rootView.findViewById(R.id.ivIcon1));
		// Every icon, including the ...n variants, shares the one iconClickListener.
		this.iconRow1.setOnClickListener(this.iconClickListener);
		this.iconRow1Alt = ((ImageView)this.rootView.findViewById(R.id.ivIcon1n));
		this.iconRow1Alt.setOnClickListener(this.iconClickListener);
		this.rowTemp2 = ((RelativeLayout)this.rootView.findViewById(R.id.l2));
		this.iconRow2 = ((ImageView)this.rootView.findViewById(R.id.ivIcon2));
		this.iconRow2.setOnClickListener(this.iconClickListener);
		this.iconRow2Alt = ((ImageView)this.rootView.findViewById(R.id.ivIcon2n));
		this.iconRow2Alt.setOnClickListener(this.iconClickListener);
		this.rowTemp3 = ((RelativeLayout)this.rootView.findViewById(R.id.l3));
		this.iconRow3 = ((ImageView)this.rootView.findViewById(R.id.ivIcon3));
		this.iconRow3.setOnClickListener(this.iconClickListener);
		this.iconRow3Alt = ((ImageView)this.rootView.findViewById(R.id.ivIcon3n));
		this.iconRow3Alt.setOnClickListener(this.iconClickListener);
		this.rowTemp4 = ((RelativeLayout)this.rootView.findViewById(R.id.l4));
		this.iconRow4 = ((ImageView)this.rootView.findViewById(R.id.ivIcon4));
		this.iconRow4.setOnClickListener(this.iconClickListener);
		this.iconRow4Alt = ((ImageView)this.rootView.findViewById(R.id.ivIcon4n));
		this.iconRow4Alt.setOnClickListener(this.iconClickListener);
		this.rowTemp5 = ((RelativeLayout)this.rootView.findViewById(R.id.l5));
		// Row 5 gets a single icon; unlike rows 1 to 4, no ivIcon5n view is looked up for it.
		this.iconRow5 = ((ImageView)this.rootView.findViewById(R.id.ivIcon5));
		this.iconRow5.setOnClickListener(this.iconClickListener);
		this.rootView.findViewById(R.id.rlIcons);
		this.temperaturePlot = ((SIPlot)this.rootView.findViewById(R.id.graphTemperature));
		this.precipitationPlot = ((SIPlot)this.rootView.findViewById(R.id.graphPrecip));
		this.pressurePlot = ((SIPlot)this.rootView.findViewById(R.id.graphPressure));
		this.windPlot = ((SIPlot)this.rootView.findViewById(R.id.graphWindStrength));
		this.editionInfo = ((TextView)this.rootView.findViewById(R.id.tvEditionInfo));
		this.rootView.findViewById(R.id.tvGraphTemperature);
		this.rootView.findViewById(R.id.tvGraphPrecip);
		this.pressureLabel = ((TextView)this.rootView.findViewById(R.id.tvGraphPressure));
		this.windStrengthLabel = ((TextView)this.rootView.findViewById(R.id.tvGraphWindStrength));
		this.modeToggle = ((ImageView)this.rootView.findViewById(R.id.ivTempPlotSwitch));
		this.timeLine = ((TimeLineView)this.rootView.findViewById(R.id.timeLine));
	    // The text is parsed from HTML and given LinkMovementMethod. Without the movement method,
	    // links in it would show but would not respond to taps.
	    this.editionInfo.setVisibility(View.VISIBLE);
	    String lt = this.getString(R.string.lbl_edition_info1);
	    this.editionInfo.setText(Html.fromHtml(lt));
	    this.editionInfo.setMovementMethod(LinkMovementMethod.getInstance());
		// Rows 4 and 5 and the two views that rowAt returns for 2 and 3 are hidden once, at
		// inflation.
		this.rowTemp4.setVisibility(View.GONE);
		this.rowTemp5.setVisibility(View.GONE);
		this.rowAt(2).setVisibility(View.GONE);
		this.rowAt(3).setVisibility(View.GONE);
	}
	
	@Override
	protected final void updateContent()
	{
		this.resetData();
		this.fillTemperatureRows();
		this.fillNightRows();	
	    this.drawTemperaturePlots();
	    this.drawPrecipitationPlot();
	    // Wind and pressure plots and their labels are hidden on every update, after drawing, so
	    // only the temperature and precipitation graphs stay visible.
	    this.windPlot.setVisibility(View.GONE);
	    this.windStrengthLabel.setVisibility(View.GONE);
	    this.pressurePlot.setVisibility(View.GONE);
	    this.pressureLabel.setVisibility(View.GONE);
	}

}
