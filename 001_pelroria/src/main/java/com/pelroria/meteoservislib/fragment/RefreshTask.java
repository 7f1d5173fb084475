/*
 * Refills CurrentForecastFragment's views on the UI thread. It reloads the selected city and
 * wind-unit setting into the fragment and blanks the forecast views. It then fills them from days
 * 0 and 1 of the cached situation and adds an inversion warning. Next it computes sunrise and
 * sunset for the city and writes the last-update and model-calculation lines. describeForecast
 * reads the fragment fields written first, so that step must come before any text is built.
 */
package com.pelroria.meteoservislib.fragment;

import android.content.res.Resources;
import android.view.View;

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
		// Stored before any describe call so the wind phrases use the current unit setting.
		owner.location = owner.app.cityManager.getSelectedCity();
		owner.windUnitsMps = PrefsHelper.getBoolean2("wind_units_mps", false, owner.app);
		// Blanks every view first, so a previous run's content doesn't remain when the new data
		// lacks a day.
		if (owner.firstContainer != null)
			owner.firstContainer.removeAllViews();
		if (owner.cityView != null)
			owner.cityView.setText("");
		if (owner.firstDescription != null)
			owner.firstDescription.setText("");
		if (owner.warningView != null)
		{
			owner.warningView.setText("");
			// GONE hides the view and frees its space; VISIBLE below shows it.
			owner.warningView.setVisibility(View.GONE);
		}
		if (owner.secondIcon != null)
			owner.secondIcon.setImageResource(0);
		if (owner.secondDescription != null)
			owner.secondDescription.setText("");
		// The situation at index 1 must be a ForecastCache, or the cast throws.
		ForecastCache cache = (ForecastCache)owner.app.pageSet.getSituation(1);
		ForecastDay current = cache.getDay(0);
		ForecastDay next = cache.getDay(1);
		if (current != null)
		{
			ForecastItemView itemView = new ForecastItemView(owner.activity, current, 2, owner.windUnitsMps);
			if (owner.firstContainer != null)
				owner.firstContainer.addView(itemView);
			if (owner.location != null && owner.cityView != null)
				owner.cityView.setText(owner.location.name);
			if (owner.firstDescription != null)
				owner.firstDescription.setText(owner.describeForecast(current, null));
			String warning = "";
			// A warning needs both days, with current inversion strength above 1 and next above 0.
			// For example, 2 and 1 warn, while 1 and 3 don't.
			if (current != null && next != null)
			{
				int currentInversion = ForecastCache.inversionStrength(current);
				int nextInversion = ForecastCache.inversionStrength(next);
				if (currentInversion > 1 && nextInversion > 0)
					warning = "Vzhledem k inverzní situaci se může vytvořit mlha nebo nízká oblačnost. Rozptylové podmínky budou zhoršené.";
			}
			if (owner.warningView != null)
			{
				owner.warningView.setText(warning);
				// Shown only when non-empty, so the view takes no space otherwise.
				if (warning.length() > 0)
					owner.warningView.setVisibility(View.VISIBLE);
				else
					owner.warningView.setVisibility(View.GONE);
			}
			// Without day 1, the second icon and text stay blank from the reset above.
			if (next != null)
			{
				if (owner.secondIcon != null)
					owner.secondIcon.setImageResource(next.getIcon());
				if (owner.secondDescription != null)
					owner.secondDescription.setText(owner.describeForecast(current, next));
			}
		}
		LocalCalendar lc = new LocalCalendar();
		LocalCalendar sunrise = null;
		LocalCalendar sunset = null;
		if (owner.location != null)
		{
			SunriseSunset data = new SunriseSunset();
			// Computes for the date held by lc.
			SunCalculator.computeSunriseSunset(owner.location.latitude, owner.location.longitude, lc, data);
			LocalCalendar utcSunrise = data.getSunrise();
			LocalCalendar utcSunset = data.getSunset();
			// Each result is copied by instant into a calendar in the default time zone, so
			// formatTime shows the device's clock time.
			if (utcSunrise != null)
			{
				sunrise = new LocalCalendar(TimeZone.getDefault());
				sunrise.setTimeInMillis(utcSunrise.getTimeInMillis());
			}
			if (utcSunset != null)
			{
				sunset = new LocalCalendar(TimeZone.getDefault());
				sunset.setTimeInMillis(utcSunset.getTimeInMillis());
			}
		}
		// Left empty when no city is selected or a time is missing.
		if (sunrise != null)
			owner.sunriseView.setText(sunrise.formatTime());
		else
			owner.sunriseView.setText("");
		if (sunset != null)
			owner.sunsetView.setText(sunset.formatTime());
		else
			owner.sunsetView.setText("");
		ForecastCache forecast = (ForecastCache)owner.app.pageSet.getSituation(1);
		Resources resources = owner.getResources();
		String lastUpdatePrefix = resources.getString(R.string.lbl_last_update);
		String calculationPrefix = resources.getString(R.string.lbl_model_calculation);
		// The empty-string concatenation turns the interval into a String.
		String lastUpdateSuffix = forecast.formatInterval(false) + "";
		String calculationText = calculationPrefix;
		// Without a calculation time, only the label is shown.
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
