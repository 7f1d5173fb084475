/*
 * Lite-edition application object that plugs its own widget service, page list and forecast cache
 * into the shared base application. Widget notifications become intents for AppWidgetUpdateService
 * that carry an action and, for a single widget, its type and id. refreshWidgets does the one-time
 * set-up under setupLock: it builds the page set, restores pages, loads the forecast file, arms
 * the first background update and listens for city changes. Later calls only reload an empty city
 * list and then load or prune the forecast cache. onCreate sets the preferences name and edition
 * fields before the base start-up runs.
 */
package com.pelroria.meteoservislite;

import android.content.Intent;

import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.tasks.ForecastCacheLite;

public class MeteoservisApp extends MeteoservisApplication
{
/*** Overrides / Implements */
	@Override
	public final void notifyWidget(String action)
	{
		// No widget type or id extras are added, so the service receives only the action.
		Intent updateIntent = new Intent(this, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction(action);

		this.startService(updateIntent);
	}
	
	@Override
	public final void notifyWidgetUpdate(String action, int widgetType, int widgetId) {
		Intent updateIntent = new Intent(this, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction(action);
		updateIntent.putExtra("widgetTypeId", widgetType);
		// The single id is wrapped in an array under the same widgetIdArr key that the widget
		// providers fill with several ids.
		updateIntent.putExtra("widgetIdArr", new int[]{widgetId});
		
		this.startService(updateIntent);
	}
	
	@Override
	public final void refreshWidgets()
	{
		// All set-up and refresh work runs under setupLock so two callers cannot build the page set
		// twice.
		synchronized (setupLock)
		{
			try {
				// A storage failure is only logged, and set-up or refresh carries on regardless.
				prepareStorage();
			} catch (Exception e) {
				logException(e);
			}

			if (!started) {
				try {
					geoGrid = new com.pelroria.meteoservislib.location.GeoGrid(this);
					cityManager = new com.pelroria.meteoservislib.location.CityManager(this);
					countryList = new com.pelroria.meteoservislib.location.CountryList(this);

					ForecastCacheLite forecast = new ForecastCacheLite(this);
					forecast.initSettings(52172800);

					pageSet = new com.pelroria.meteoservislib.model.SituationList();
					// ForecastCacheLite goes first in the page set; the later branch fetches it
					// back with getSituation(1) and casts it.
					pageSet.add(forecast);
					pageSet.add(new com.pelroria.meteoservislite.tasks.RadarCzLite(this, true));
					pageSet.add(new com.pelroria.meteoservislite.tasks.RadarSkLite(this, true));
					pageSet.add(new com.pelroria.meteoservislite.tasks.SatEuLite(this, true));
					pageSet.add(new com.pelroria.meteoservislite.tasks.SatCzLite(this, true));
					pageSet.add(new com.pelroria.meteoservislite.tasks.RadarDeLite(this, false));
					pageSet.add(new com.pelroria.meteoservislite.tasks.SynopEuLite(this, false));
					pageSet.add(new com.pelroria.meteoservislite.tasks.TempCsLite(this, false));
					pageSet.add(new com.pelroria.meteoservislite.tasks.LightEuOverlayLite(this, false));

					// Pages are restored before started is set, so an exception here leaves
					// the flag false and the next call retries the whole set-up.
					loadPages();
					started = true;
					// The forecast file is read after started is set, so set-up does not retry if
					// this read throws. The else branch below then loads the cache on the next
					// call, because isLoaded() is still false.
					forecast.loadFile();
					forecast.setValid(true);
					// A fresh install has never stored an alarm time: arm the first background update.
					if (!PrefsHelper.contains2("autoupd_alarm_millis", this)) {
						alarmScheduler.scheduleNextUpdate();
					}

					// The listener is added inside the one-time branch, so each successful set-up
					// registers it once.
					cityManager.addListener("city_changed", cityChangeListener);
					updateLocationService();
				} catch (Exception e) {
					throw e; // rethrow for caller handling!
				}
			} else {
				if (cityManager != null) {
					// An empty city list is read from storage again on every later refresh. A
					// failed read stays silent and leaves the count at zero for the next try.
					if (cityManager.getCityCount() == 0) {
						try {
							cityManager.loadCities();
						} catch (Exception e) {
							// ignored
						}
					}
				}

				ForecastCacheLite forecast = (ForecastCacheLite)pageSet.getSituation(1);

				if (!forecast.isLoaded()) {
					forecast.loadFile();
				} else {
					forecast.pruneOldEntries();
				}
			}
		}
	}
	
	@Override
	public final int getPageCount() {
		// The count comes from the static AppState field, not from the size of pageSet.
		return AppState.pageCount;
	}

	@Override
	public final String getSignature()
	{
		return "308202c7308201afa003020102020421cde004300d06092a864886f70d01010b0500301431123010060355040a1309536f6674696d616765301e170d3133313231313133333632315a170d3338313230353133333632315a301431123010060355040a1309536f6674696d61676530820122300d06092a864886f70d01010105000382010f003082010a0282010100b384eee73cd3ba31307adaa4214fdf4d9e2d9088547f419a53007381dc93196312b1955f14f347b2a1a8089bdc8c430e2f3292b67ab8944fedd71e3333d1d736b76b10f26ce808c86bbebc00b48f1f672680aa6592106996a34eecb37f4640e6ced0a9f0c7ac8b4e28e71e84f291f0dc56c042a873078e2789b8da7ffe68a9bc1aaf463f0b155581d1d2b4362e0406a5f361bf37291fd0662da7bdb4e976f40e48c123256a353633fe5cb7f87034782fdd838cb69f45475c4074b893970f9a16ae896fe40bb1aea10d774ec54042812618acb76cb624aa32425028d81a350f0290ea2b1149c46e70f7fd4de0bc660e6488a3832dc7eba707d965cfbbbb04e3ab0203010001a321301f301d0603551d0e041604148894bc6f7cf2120787db4e59183968d27d837565300d06092a864886f70d01010b05000382010100af8fb09f2a7d20a581d996c737affda62c5af15418d194d6f6622b4ae860ed42a8c177c43890b60b9c2fca08fabd889e993c7fde06ab4772b428d3b049c3854feed04c1697ae9819b0a9e9f0ce3a539fd27f313a86ab2fbedf5c5db88bdbefb84222892a760f732c490b08521ff1c2c17ce5a266c79881afdb8d10c2eedf5b84b1379df4ff9656b500c081247b4722020ad1cda7674db09c10631f8394d7656d5a97e5abf0c2e0de94fc97a0374ed570f260498b1c98cfe45e2c0758fa0631f7f95eeb1a2d5a1f9f1f38f24c174c0674dc8c7e3e4b1689310e001c2989a52f1e2cc0c9a65eea483fbf5bfc42a53954dc89a4a22329646d59b8751535b579b17e";
	}
	
	@Override
	public final String getPackageSignature() {
		return "https://play.google.com/store/apps/details?id=com.pelroria.meteoservislite";
	}

/*** Events / Messages */
	@Override
	public void onCreate() {
		// This is set first, so any preference access during super.onCreate() already uses this
		// name.
		com.pelroria.meteoservislib.common.PrefsHelper.setPrefsName("com.pelroria.meteoservislite_preferences");

		logoResId = R.drawable.ic_about_logo;
		apiKey = "";
		payload = null;

		// Base start-up runs last, after the logo, key and payload fields are assigned.
		super.onCreate();
	}
}
