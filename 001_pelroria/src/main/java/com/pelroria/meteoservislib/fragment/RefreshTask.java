package com.pelroria.meteoservislib.fragment;

import android.content.res.Resources;

import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.common.SunCalculator;
import com.pelroria.meteoservislib.common.SunriseSunset;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislib.model.ForecastItemView;
import com.pelroria.meteoservislite.R;

import java.util.TimeZone;

final class RefreshTask
	implements Runnable
{

	RefreshTask(CurrentForecastFragment todayForecastFragment)
	{
		owner = todayForecastFragment;
	}

	public final void run()
	{
		// Runs on the UI thread; reads preferences each time so unit changes appear on the next
		// refresh.
		owner.location = owner.app.cityManager.getSelectedCity();
		owner.windUnitsMps = PrefsHelper.getBoolean2("wind_units_mps", false, owner.app);
		if (owner.firstContainer != null)
			owner.firstContainer.removeAllViews();
		if (owner.cityView != null)
			owner.cityView.setText("");
		if (owner.firstDescription != null)
			owner.firstDescription.setText("");
		if (owner.warningView != null)
		{
			owner.warningView.setText("");
			// 8 hides the view and frees its space; 0 below shows it.
			owner.warningView.setVisibility(8);
		}
		if (owner.secondIcon != null)
			owner.secondIcon.setImageResource(0);
		if (owner.secondDescription != null)
			owner.secondDescription.setText("");
		// Page 1 must be a ForecastCache, or the cast fails.
		ForecastCache cache = (ForecastCache)owner.app.pageSet.getSituation(1);
		ForecastDay grow0 = cache.getDay(0);
		ForecastDay grow1 = cache.getDay(1);
		if (grow0 != null)
		{
			ForecastItemView itemView = new ForecastItemView(owner.activity, grow0, 2, owner.windUnitsMps);
			if (owner.firstContainer != null)
				owner.firstContainer.addView(itemView);
			if (owner.location != null && owner.cityView != null)
				owner.cityView.setText(owner.location.name);
			if (owner.firstDescription != null)
				owner.firstDescription.setText(owner.describeForecast(grow0, null));
			String warning = "";
			if (grow0 != null && grow1 != null)
			{
				int start = ForecastCache.windowSpan(grow0);
				int end = ForecastCache.windowSpan(grow1);
				// Warning needs span above 1 today and above 0 tomorrow, for example 2 and 1.
				if (start > 1 && end > 0)
					warning = "Vzhledem k inverzní situaci se může vytvořit mlha nebo nízká oblačnost. Rozptylové podmínky budou zhoršené.";
			}
			if (owner.warningView != null)
			{
				owner.warningView.setText(warning);
				if (warning.length() > 0)
					owner.warningView.setVisibility(0);
				else
					owner.warningView.setVisibility(8);
			}
			if (grow1 != null)
			{
				if (owner.secondIcon != null)
					owner.secondIcon.setImageResource(grow1.getIcon());
				if (owner.secondDescription != null)
					owner.secondDescription.setText(owner.describeForecast(grow0, grow1));
			}
		}
		LocalCalendar lc = new LocalCalendar();
		LocalCalendar sunrise = null;
		LocalCalendar osunrise = null;
		if (owner.location != null)
		{
			SunriseSunset data = new SunriseSunset();
			SunCalculator.computeSunriseSunset(owner.location.latitude, owner.location.longitude, lc, data);
			LocalCalendar utcSunrise = data.getSunrise();
			LocalCalendar utcSunset = data.getSunset();
			if (utcSunrise != null)
			{
				// Converts the UTC result to the device zone by copying epoch millis.
				sunrise = new LocalCalendar(TimeZone.getDefault());
				sunrise.setTimeInMillis(utcSunrise.getTimeInMillis());
			}
			if (utcSunset != null)
			{
				osunrise = new LocalCalendar(TimeZone.getDefault());
				osunrise.setTimeInMillis(utcSunset.getTimeInMillis());
			}
		}
		if (sunrise != null)
			owner.sunriseView.setText(sunrise.formatTime());
		else
			owner.sunriseView.setText("");
		if (osunrise != null)
			owner.sunsetView.setText(osunrise.formatTime());
		else
			owner.sunsetView.setText("");
		ForecastCache forecast = (ForecastCache)owner.app.pageSet.getSituation(1);
		Resources resources = owner.getResources();
		String lastUpdatePrefix = resources.getString(R.string.lbl_last_update);
		String calculationPrefix = resources.getString(R.string.lbl_model_calculation);
		String lastUpdateSuffix = forecast.formatInterval(false) + "";
		// Without a calculation time only the bare label is shown.
		String calculationText = calculationPrefix;
		if (forecast.getModelCalculationTime() != null)
		{
			LocalCalendar calculation = forecast.getModelCalculationTime();
			calculationText = calculationPrefix + " " + calculation.formatDate() + " " + calculation.formatTime();
		}
		owner.lastUpdateView.setText(lastUpdatePrefix + " " + lastUpdateSuffix);
		owner.modelCalculationView.setText(calculationText);
	}

	private CurrentForecastFragment owner;
}
