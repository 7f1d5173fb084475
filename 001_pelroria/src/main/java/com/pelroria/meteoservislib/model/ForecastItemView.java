/*
 * Builds one row of the forecast list from a ForecastDay. The constructor inflates the row layout,
 * looks up its child views once and keeps them in fields, then calls bindForecast to fill them.
 * When the adapter reuses a row, it calls bindForecast again with a new forecast and position, so
 * each bind rewrites every view it touches. Wind speed is shown in m/s or km/h according to the
 * flag given at construction.
 */
package com.pelroria.meteoservislib.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public final class ForecastItemView extends RelativeLayout
{
	private TextView dayView;
	private TextView sunTimeView;
	private ImageView sunIconView;

	private ImageView weatherIconView;
	private TextView temperatureView;
	private TextView feelsLikeView;
	private TextView precipView;
	private TextView windView;
	private TextView pressureView;

	private RelativeLayout container;

	/**
	 * Set only in the constructor, so a reused row keeps the unit it was built with.
	 */
	private boolean useMetersPerSecond;

	public ForecastItemView(Context context, ForecastDay forecast, int position, boolean mps)
	{
		super(context);

		this.useMetersPerSecond = mps;

		// Inflated without a parent so that addView below can attach it with match-parent width
		// and wrap-content height.
		View rootView = inflate(context, R.layout.layout_forecast_item, null);

		dayView = (TextView) rootView.findViewById(R.id.tvDay);

		sunTimeView = (TextView) rootView.findViewById(R.id.tvSunRiseSet);
		sunIconView = (ImageView) rootView.findViewById(R.id.ivSunRiseSet);

		weatherIconView = (ImageView) rootView.findViewById(R.id.ivForecastIcon);
		temperatureView = (TextView) rootView.findViewById(R.id.tvTemperature1);
		feelsLikeView = (TextView) rootView.findViewById(R.id.tvTemperature2);
		precipView = (TextView) rootView.findViewById(R.id.tvPrecipitation);
		windView = (TextView) rootView.findViewById(R.id.tvWind);
		pressureView = (TextView) rootView.findViewById(R.id.tvPressure);

		container = (RelativeLayout) rootView.findViewById(R.id.rlContainer);

		// Runs before addView, so the row already holds data when it joins this layout.
		bindForecast(forecast, position);

		this.addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Updates the items in this view according to the given forecast and the position of
	 * the item in the list. ListView reuses already instantiated Views and only binds them
	 * to new data.
	 * @param forecast is the ForecastDay object to show
	 * @param position is the position of the item (ForecastDay object) in the ListView (list line)
	 */
	public final void bindForecast(ForecastDay forecast, int position)
	{
		// Time with day as the parameter
		String day = forecast.formatTime();
		if (dayView != null)
		{
			dayView.setText(day);
		}

		// Sunrise / sunset
		sunTimeView.setText("");
		// Cleared first so that a reused row whose new forecast has neither sunrise nor sunset
		// shows no leftover time or icon.
		sunIconView.setImageBitmap(null); // clear the sunrise / sunset icon

		LocalCalendar sunrise = forecast.getSunriseLocal();
		if (sunrise != null)
		{
			sunTimeView.setText(sunrise.formatTime());
			sunIconView.setImageResource(R.drawable.ic_sunrise);
		}

		LocalCalendar sunset = forecast.getSunsetLocal();
		if (sunset != null)
		{
			// If a forecast has both sunrise and sunset, this runs last and the sunset text and
			// icon replace the sunrise ones.
			sunTimeView.setText(sunset.formatTime());
			sunIconView.setImageResource(R.drawable.ic_sunset);
		}

		// Weather conditions icon
		Drawable icon = getResources().getDrawable(forecast.getIcon());
		if (weatherIconView != null)
		{
			weatherIconView.setImageDrawable(icon);
		}

		// Temperature
		String temperatureText = Integer.toString(forecast.getCelsius()) + getContext().getString(R.string.lbl_temperatureUnit);
		if (temperatureView != null)
		{
			temperatureView.setText(temperatureText);
		}

		String feelsLikeText = Integer.toString(forecast.getFeelsLike()) + getContext().getString(R.string.lbl_temperatureUnit);
		if (feelsLikeView != null)
		{
			feelsLikeView.setText(feelsLikeText);
		}

		// Precipitation
		String precipitationText = Double.toString(forecast.getPrecipitation()).replace('.', ',') + " " + getContext().getString(R.string.lbl_precipitationUnit);
		// The decimal point is swapped for a comma, so a precipitation of 2.5 shows as "2,5"
		// followed by a space and the unit label.
		if (precipView != null)
		{
			precipView.setText(precipitationText);
		}

		// Wind
		String windText;
		if (useMetersPerSecond)
		{
			windText = forecast.getWindCompass() + " " + Integer.toString(forecast.getWindSpeedMps()) + " " + getContext().getString(R.string.lbl_windUnitMPS);
		}
		else
		{
			windText = forecast.getWindCompass() + " " + Integer.toString(forecast.getWindSpeedKmh()) + " " + getContext().getString(R.string.lbl_windUnit);
		}
		if (windView != null)
		{
			windView.setText(windText);
		}

		// Pressure
		String pressureText = Integer.toString(forecast.getPressure()) + " " + getContext().getString(R.string.lbl_pressureUnit);
		if (pressureView != null)
		{
			pressureView.setText(pressureText);
		}

		// Beautify list
		if (container != null)
		{
			// Odd positions get the alternate colour and even ones get no background. For example,
			// position 3 is shaded and position 4 is plain. The else branch matters when a reused
			// row moves from an odd position to an even one.
			if (position % 2 > 0)
			{
				container.setBackgroundResource(R.color.alternateColor);
			}
			else
			{
				container.setBackgroundDrawable(null);
			}
		}
	}
}
