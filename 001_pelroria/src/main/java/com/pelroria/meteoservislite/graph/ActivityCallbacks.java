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

/**
 * Graph page for this build: binds the layout views into the fields GraphFragment uses, then hides
 * the icon slots, rows and plots this page does not show.
 */
public final class ActivityCallbacks extends GraphFragment
{
	@Override
	protected final void inflateLayout(LayoutInflater inflater, ViewGroup group)
	{
		// attachToRoot is false, so the view is not added to group here and the caller places
		// rootView.
		this.rootView = inflater.inflate(R.layout.layout_page_graph, group, false);
		this.iconLayout1 = ((RelativeLayout)this.rootView.findViewById(R.id.l1));
		this.icon1 = ((ImageView)this.rootView.findViewById(R.id.ivIcon1));
		// Every icon, including the ...n variants, shares the one modeClickListener.
		this.icon1.setOnClickListener(this.modeClickListener);
		this.icon1n = ((ImageView)this.rootView.findViewById(R.id.ivIcon1n));
		this.icon1n.setOnClickListener(this.modeClickListener);
		this.iconLayout2 = ((RelativeLayout)this.rootView.findViewById(R.id.l2));
		this.icon2 = ((ImageView)this.rootView.findViewById(R.id.ivIcon2));
		this.icon2.setOnClickListener(this.modeClickListener);
		this.icon2n = ((ImageView)this.rootView.findViewById(R.id.ivIcon2n));
		this.icon2n.setOnClickListener(this.modeClickListener);
		this.iconLayout3 = ((RelativeLayout)this.rootView.findViewById(R.id.l3));
		this.icon3 = ((ImageView)this.rootView.findViewById(R.id.ivIcon3));
		this.icon3.setOnClickListener(this.modeClickListener);
		this.icon3n = ((ImageView)this.rootView.findViewById(R.id.ivIcon3n));
		this.icon3n.setOnClickListener(this.modeClickListener);
		this.iconLayout4 = ((RelativeLayout)this.rootView.findViewById(R.id.l4));
		this.icon4 = ((ImageView)this.rootView.findViewById(R.id.ivIcon4));
		this.icon4.setOnClickListener(this.modeClickListener);
		this.icon4n = ((ImageView)this.rootView.findViewById(R.id.ivIcon4n));
		this.icon4n.setOnClickListener(this.modeClickListener);
		this.iconLayout5 = ((RelativeLayout)this.rootView.findViewById(R.id.l5));
		this.icon5 = ((ImageView)this.rootView.findViewById(R.id.ivIcon5));
		this.icon5.setOnClickListener(this.modeClickListener);
		this.rootView.findViewById(R.id.rlIcons);
		this.temperaturePlot = ((SIPlot)this.rootView.findViewById(R.id.graphTemperature));
		this.precipPlot = ((SIPlot)this.rootView.findViewById(R.id.graphPrecip));
		this.pressurePlot = ((SIPlot)this.rootView.findViewById(R.id.graphPressure));
		this.windStrengthPlot = ((SIPlot)this.rootView.findViewById(R.id.graphWindStrength));
		this.editionInfo = ((TextView)this.rootView.findViewById(R.id.tvEditionInfo));
		this.rootView.findViewById(R.id.tvGraphTemperature);
		this.rootView.findViewById(R.id.tvGraphPrecip);
		this.pressureLabel = ((TextView)this.rootView.findViewById(R.id.tvGraphPressure));
		this.windStrengthLabel = ((TextView)this.rootView.findViewById(R.id.tvGraphWindStrength));
		this.tempPlotSwitch = ((ImageView)this.rootView.findViewById(R.id.ivTempPlotSwitch));
		this.timeLine = ((TimeLineView)this.rootView.findViewById(R.id.timeLine));
	    // The edition text is built from an HTML string resource. LinkMovementMethod is needed for
	    // its links to respond to taps.
	    this.editionInfo.setVisibility(View.VISIBLE);
	    String lt = this.getString(R.string.lbl_edition_info1);
	    this.editionInfo.setText(Html.fromHtml(lt));
	    this.editionInfo.setMovementMethod(LinkMovementMethod.getInstance());
		// Icon slots 4 and 5 and rows 2 and 3 are hidden. rowAt must return a view for indexes 2
		// and 3, or this call throws.
		this.iconLayout4.setVisibility(View.GONE);
		this.iconLayout5.setVisibility(View.GONE);
		this.rowAt(2).setVisibility(View.GONE);
		this.rowAt(3).setVisibility(View.GONE);
	}
	
	@Override
	protected final void updateContent()
	{
		// Data is reset before the rows are refilled and the plots redrawn, so nothing from the
		// previous update is left behind.
		this.resetData();
		this.fillTemperatureRows();
		this.fillPressureRows();	
	    this.drawTemperaturePlots();
	    this.drawCloudPlot();
	    // These are set after the draw calls, so the four views end up GONE on every update
	    // whatever those calls set.
	    this.windStrengthPlot.setVisibility(View.GONE);
	    this.windStrengthLabel.setVisibility(View.GONE);
	    this.pressurePlot.setVisibility(View.GONE);
	    this.pressureLabel.setVisibility(View.GONE);
	}

}
