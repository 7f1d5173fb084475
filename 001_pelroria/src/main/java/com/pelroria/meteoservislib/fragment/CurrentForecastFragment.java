/*
 * Shows the current forecast page. onCreateView inflates the layout, keeps its views in
 * package-visible fields and calls refresh, which posts a RefreshTask to the UI thread to fill
 * them. The task uses describeForecast to build Czech sentences from ForecastDay values by joining
 * sky, temperature and wind phrases. Those phrases read temperatureUnit, windUnitsMps and app, so
 * onCreate and onCreateView must run before any describe call. After onDestroy clears activity,
 * refresh does nothing.
 */
package com.pelroria.meteoservislib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.MainActivity;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislite.R;

public final class CurrentForecastFragment
	extends Fragment
{

	/**
	 * Returns an empty string for a null day. Exactly zero precipitation takes the dry branch,
	 * where cloud cover picks one of five bands (≤12, ≤25, ≤50, <88, ≥88) that together cover
	 * every int, so a phrase is always set before ", beze srážek" is appended. For example, cloud
	 * 30 and precipitation 0 gives "polojasno, beze srážek".
	 */
	private static String describeSky(ForecastDay fday)
	{
		String text = "";
		if (fday != null)
			if (fday.getPrecipitation() == 0.0D)
			{
				int cloudAmount = fday.getCloudCover();
				if (cloudAmount <= 12)
					text = "jasno";
				else
				if (cloudAmount > 12 && cloudAmount <= 25)
					text = "skoro jasno";
				else
				if (cloudAmount > 25 && cloudAmount <= 50)
					text = "polojasno";
				else
				if (cloudAmount > 50 && cloudAmount < 88)
					text = "oblačno";
				else
				if (cloudAmount >= 88)
					text = "zataženo";
				text = text + ", beze srážek";
			} else
			{
				// Any non-zero precipitation lands here, and the two lowest dry bands merge into a
				// single ≤50 band.
				int cloudAmount = fday.getCloudCover();
				// The snow flag only swaps each phrase for its snow variant; the banding is the
				// same either way.
				Boolean snow = ForecastCache.isSnow(fday);
				if (cloudAmount <= 50)
				{
					text = "polojasno ";
					if (fday.getPrecipitation() <= 0.5D)
					{
						if (snow.booleanValue())
							text = text + "s možností slabých sněhových přeháněk";
						else
							text = text + "s možností slabých přeháněk";
					} else
					if (fday.getPrecipitation() > 0.5D)
					{
						if (snow.booleanValue())
							text = text + "se sněhovými přeháňkami";
						else
							text = text + "s přeháňkami";
					}
				} else
				if (cloudAmount > 50 && cloudAmount < 88)
				{
					text = "oblačno ";
					if (fday.getPrecipitation() <= 0.5D)
					{
						if (snow.booleanValue())
							text = text + "s možností slabých sněhových přeháněk";
						else
							text = text + "s možností slabých přeháněk";
					} else
					if (fday.getPrecipitation() > 0.5D)
					{
						if (snow.booleanValue())
							text = text + "se sněhovými přeháňkami";
						else
							text = text + "s přeháňkami";
					}
				} else
				if (cloudAmount >= 88)
				{
					// Only overcast days split precipitation into four levels (≤0.5, ≤1.5, <5,
					// ≥5). For example, cloud 95 and precipitation 3.0 without snow gives
					// "zataženo s deštěm".
					text = "zataženo ";
					if (fday.getPrecipitation() <= 0.5D)
					{
						if (snow.booleanValue())
							text = text + "s možností slabých sněhových přeháněk nebo sněžení";
						else
							text = text + "s možností slabých přeháněk nebo deště";
					} else
					if (fday.getPrecipitation() > 0.5D && fday.getPrecipitation() <= 1.5D)
					{
						if (snow.booleanValue())
							text = text + "se slabým sněžením či sněhovými přeháňkami";
						else
							text = text + "se slabým deštěm či přeháňkami";
					} else
					if (fday.getPrecipitation() > 1.5D && fday.getPrecipitation() < 5D)
					{
						if (snow.booleanValue())
							text = text + "se sněžením";
						else
							text = text + "s deštěm";
					} else
					if (fday.getPrecipitation() >= 5D)
					{
						if (snow.booleanValue())
							text = text + "s vydatným sněžením";
						else
							text = text + "s vydatným deštěm";
					}
				}
			}
		return text;
	}

	/**
	 * With no future day, describes the current day alone. Otherwise it uses the future day's sky
	 * and wind and compares its temperature with the current one. A null current day yields an
	 * empty string even when futureDay is set.
	 */
	final String describeForecast(ForecastDay currentDay, ForecastDay futureDay)
	{
		String text = "";
		if (currentDay != null)
			if (futureDay == null)
				text = "Mělo by být většinou " + describeSky(currentDay) + ". " + describeTemperature(currentDay, null) + ". " + describeWind(currentDay);
			else
				text = "Později bude " + describeSky(futureDay) + ". " + describeTemperature(currentDay, futureDay) + ". " + describeWind(futureDay);
		return text;
	}

	/**
	 * Walks the view tree depth first, detaching background drawable callbacks and clearing
	 * ImageView bitmaps. Children are visited before each ViewGroup's removeAllViews so every
	 * descendant is released first. AdapterView is skipped because its removeAllViews is
	 * unsupported.
	 */
	private void recycleViews(View view)
	{
		if (view != null)
		{
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ImageView)
				((ImageView)view).setImageBitmap(null);
			if ((view instanceof ViewGroup) && !(view instanceof AdapterView))
			{
				for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
					recycleViews(((ViewGroup)view).getChildAt(i));

				((ViewGroup)view).removeAllViews();
			}
		}
	}

	/**
	 * Maps the eight compass abbreviations to adjectives; any other value leaves the direction
	 * empty.
	 */
	private String describeWind(ForecastDay targetDay)
	{
		String wdir = targetDay.getWindCompass();
		String direction = "";
		if (wdir.equals("V"))
			direction = "východní";
		else
		if (wdir.equals("JV"))
			direction = "jihovýchodní";
		else
		if (wdir.equals("J"))
			direction = "jižní";
		else
		if (wdir.equals("JZ"))
			direction = "jihozápadní";
		else
		if (wdir.equals("Z"))
			direction = "západní";
		else
		if (wdir.equals("SZ"))
			direction = "severozápadní";
		else
		if (wdir.equals("S"))
			direction = "severní";
		else
		if (wdir.equals("SV"))
			direction = "severovýchodní";
		Boolean weakWindDay = Boolean.valueOf(false);
		String windphrase = "";
		// Speed bands are always in km/h: ≤15 is weak and opens with "Povane", then ≤21, <30 and
		// ≥30. For example, "JZ" at 18 km/h gives "Foukat bude mírný jihozápadní vítr o průměrné
		// rychlosti 18" plus the unit label.
		int windSpeed = targetDay.getWindSpeedKmh();
		if (windSpeed <= 15)
		{
			windphrase = "slabý";
			weakWindDay = Boolean.valueOf(true);
		} else
		if (windSpeed > 15 && windSpeed <= 21)
			windphrase = "mírný";
		else
		if (windSpeed > 21 && windSpeed < 30)
			windphrase = "čerstvý";
		else
		if (windSpeed >= 30)
			windphrase = "silný";
		// Only the displayed number and unit label follow windUnitsMps, and both labels come from
		// app, so app must still be set.
		return (!weakWindDay.booleanValue() ? "Foukat bude " : "Povane ") + windphrase + " " + direction + " vítr o průměrné rychlosti " + (windUnitsMps ? Integer.toString(targetDay.getWindSpeedMps()) + " " + app.getString(R.string.lbl_windUnitMPS) : Integer.toString(targetDay.getWindSpeedKmh()) + " " + app.getString(R.string.lbl_windUnit));
	}

	/**
	 * Without a future day, reports the current temperature. Otherwise a lower future value gives
	 * "poklesne na", a higher one "vystoupí na" and an equal one keeps "okolo", and each is
	 * followed by the future value. For example, current 10 and future 7 gives "Teplota poklesne
	 * na 7" plus temperatureUnit.
	 */
	private String describeTemperature(ForecastDay currentDay, ForecastDay futureDay)
	{
		String result;
		if (futureDay == null)
			result = "Teplota se bude pohybovat okolo " + currentDay.getCelsius() + temperatureUnit;
		else
			result = ((futureDay.getCelsius() <= currentDay.getCelsius()) ? ((futureDay.getCelsius() >= currentDay.getCelsius()) ? "Teplota se bude pohybovat okolo " : "Teplota poklesne na ") : "Teplota vystoupí na ") + futureDay.getCelsius() + temperatureUnit;
		return result;
	}

	public final void refresh()
	{
		// Does nothing until onCreate sets activity; the task runs later on the UI thread and
		// reads the fields as they are then.
		synchronized (lock)
		{
			if (activity != null)
				activity.runOnUiThread(new RefreshTask(this));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Both casts assume the host is a MainActivity inside a MeteoservisApplication, and they
		// throw ClassCastException otherwise.
		activity = (MainActivity)getActivity();
		app = (MeteoservisApplication)activity.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = null;
		rootView = inflater.inflate(R.layout.layout_page_current_forecast, container, false);
		// describeTemperature appends this to every temperature, so it must be set before the
		// refresh below.
		temperatureUnit = activity.getString(R.string.lbl_temperatureUnit) + "C";
		cityView = (TextView)rootView.findViewById(R.id.tvCity);
		firstContainer = (LinearLayout)rootView.findViewById(R.id.llFirst);
		firstDescription = (TextView)rootView.findViewById(R.id.tvDescrFirst);
		secondIcon = (ImageView)rootView.findViewById(R.id.ivIconSecond);
		warningView = (TextView)rootView.findViewById(R.id.tvWarning);
		secondDescription = (TextView)rootView.findViewById(R.id.tvDescrSecond);
		sunriseView = (TextView)rootView.findViewById(R.id.tvSunriseTime);
		sunsetView = (TextView)rootView.findViewById(R.id.tvSunsetTime);
		lastUpdateView = (TextView)rootView.findViewById(R.id.tvLastUpdate);
		modelCalculationView = (TextView)rootView.findViewById(R.id.tvModelCalculation);
		// Called after every view lookup, so the posted task finds the fields assigned.
		refresh();
		return rootView;
	}

	@Override
	public final void onDestroy()
	{
		activity = null;
		app = null;
		// Releases drawable callbacks and bitmaps under the root view once the fragment is
		// destroyed.
		recycleViews(rootView.findViewById(R.id.root));
		super.onDestroy();
	}

	/**
	 * Package-visible so RefreshTask can fill these views and store location and windUnitsMps on
	 * each run.
	 */
	MainActivity activity;
	LinearLayout firstContainer;
	TextView cityView;
	TextView firstDescription;
	ImageView secondIcon;
	TextView warningView;
	TextView secondDescription;
	City location;
	TextView sunriseView;
	TextView sunsetView;
	TextView lastUpdateView;
	TextView modelCalculationView;
	boolean windUnitsMps;
	private String temperatureUnit;
	private View rootView;
	/**
	 * Guards refresh's check of activity together with the post.
	 */
	private Object lock;
	MeteoservisApplication app;

	public CurrentForecastFragment()
	{
		lock = new Object();
	}
}
