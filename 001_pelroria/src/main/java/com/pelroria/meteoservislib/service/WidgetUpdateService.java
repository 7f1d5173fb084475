package com.pelroria.meteoservislib.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.AppWidgetConfig;
import com.pelroria.meteoservislib.activity.MainActivity;
import com.pelroria.meteoservislib.appwidgetconfig.ConfigItem;
import com.pelroria.meteoservislib.appwidgetconfig.ConfigItemList;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislib.model.OverlayFrame;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislite.R;

import java.util.TimeZone;

/**
 * Draws the home screen widgets, one intent at a time. Widget types: 1 = 2x1 (current forecast),
 * 2 = 4x1 (forecast slots), 3 = 4x1 with clock, 4 = 4x1 with header, 5 = 4x2 with clock,
 * 6 = 4x2 with clock and the alternate icons, 7 = radar snapshot. Per-widget settings are read
 * through the same config lists AppWidgetConfig edits. While auto location is on, it stays bound to
 * LocationService so that new fixes reach the application.
 */
public abstract class WidgetUpdateService
		extends IntentService {

	/* Fields */
	MeteoservisApplication app;
	LocationService locationService;
	LocationRelayListener relayListener = new LocationRelayListener(this);
	private ServiceConnection connection = new LocationConnection(this);
	/**
	 * True only between a successful bindService and unbindService; unbinding a connection that is
	 * not bound throws.
	 */
	private boolean bound;
	private AppWidgetManager widgetManager;

	public WidgetUpdateService() {
		super("WidgetUpdateService");
	}

	/** An explicit intent that starts this service again. */
	protected abstract Intent getServiceIntent();

	/** The intent of the main screen, opened by a tap on a widget. */
	protected abstract Intent getLaunchIntent();

	/** The provider of a widget type, or null for an unknown type. */
	protected abstract ComponentName getWidgetComponent(int widgetType);

	/**
	 * With auto location on, selects the city nearest to the last fix. When the city changed and
	 * redraw is set, the widgets are drawn again through a new start of this service.
	 */
	final void updateLocation(final boolean redraw) {
		// The preference is read on every call, so turning auto location off stops city changes at
		// once.
		if (app == null || app.cityManager == null
				|| !PrefsHelper.getBoolean2("auto_location", PrefsHelper.FALSE.booleanValue(), app)) {
			return;
		}
		final Location loc = app.getLastLocation();
		if (loc != null) {
			final City city = app.cityManager.findNearestCity(loc.getLatitude(), loc.getLongitude());
			// Identity comparison: only a different City object changes the selection and triggers
			// a redraw.
			if (city != null && city != app.cityManager.getSelectedCity()) {
				app.cityManager.setSelectedCity(city);
				if (redraw) {
					// Starting the service again queues the redraw behind the current intent, as
					// intents are handled one at a time.
					final Intent intent = getServiceIntent();
					intent.setAction("UPDATE_WIDGET");
					startService(intent);
				}
			}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Not bindable: the service only works through started intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MeteoservisApplication) this.getApplicationContext();
		widgetManager = AppWidgetManager.getInstance(this);
		// Bound only if auto location is on at creation; a later change takes effect when the
		// service is created again.
		if (PrefsHelper.getBoolean2("auto_location", PrefsHelper.FALSE.booleanValue(), app)) {
			bound = bindService(new Intent(this, LocationService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the flag first keeps a second pass from unbinding twice.
		if (bound) {
			bound = false;
			if (locationService != null) {
				// The relay listener is detached before unbinding so no further fixes reach this
				// service.
				locationService.removeLocationListener(relayListener);
				locationService = null;
			}
			unbindService(connection);
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null) {
			return;
		}
		// Sets the application up on a fresh start and keeps the forecast entries current.
		try {
			app.refreshWidgets();
		} catch (Exception e) {
			// A failed refresh is only logged; the widgets are still drawn below.
			app.logException(e);
		}
		try {
			final String action = intent.getAction();
			// -1 means no type was given: UPDATE_WIDGET then draws all seven types.
			final int widgetType = intent.getIntExtra("widgetTypeId", -1);
			final int[] widgetIds = intent.getIntArrayExtra("widgetIdArr");
			if ("DELETE_WIDGET".equals(action)) {
				if (widgetIds != null) {
					for (final int widgetId : widgetIds) {
						final ConfigItemList settings = AppWidgetConfig.createSettings(app, null, widgetType, widgetId);
						// A widget without settings has nothing to remove.
						if (settings != null) {
							// removes the per-widget values
							settings.removeWidgetValues();
						}
					}
				}
			} else if ("UPDATE_CLOCK_WIDGET".equals(action)) {
				// Only the clock layouts 3, 5 and 6 show the time, so only they are redrawn for a
				// clock tick.
				updateWidgets(3, null);
				updateWidgets(5, null);
				updateWidgets(6, null);
			} else if ("UPDATE_WIDGET".equals(action)) {
				// false: this intent draws the widgets right after, so a second start would only
				// draw them twice.
				updateLocation(false);
				if (widgetType != -1) {
					updateWidgets(widgetType, widgetIds);
				} else {
					// Types 1 to 7; keep this range in step with getLayout and getWidgetComponent.
					for (int type = 1; type <= 7; type++) {
						updateWidgets(type, null);
					}
				}
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}

	/**
	 * Draws the given widgets of a type; without ids, every placed widget of that type.
	 */
	private void updateWidgets(final int widgetType, int[] widgetIds) {
		if (widgetIds == null) {
			final ComponentName component = getWidgetComponent(widgetType);
			// A type without a provider gives no ids, so nothing is drawn.
			widgetIds = (component != null) ? widgetManager.getAppWidgetIds(component) : new int[0];
		}
		for (final int widgetId : widgetIds) {
			final RemoteViews views = drawWidget(widgetType, widgetId);
			if (views != null) {
				// A null result (unknown type) leaves the placed widget as it is.
				widgetManager.updateAppWidget(widgetId, views);
			}
		}
	}

	/**
	 * 0 is never a valid resource id, so it marks an unknown type for drawWidget.
	 */
	private static int getLayout(final int widgetType) {
		switch (widgetType) {
		case 1:
			return R.layout.appwidget_2x1;
		case 2:
			return R.layout.appwidget_4x1;
		case 3:
			return R.layout.appwidget_4x1_clock;
		case 4:
			return R.layout.appwidget_4x1b;
		case 5:
			return R.layout.appwidget_4x2a;
		case 6:
			return R.layout.appwidget_4x2;
		case 7:
			return R.layout.appwidget_radar;
		default:
			return 0;
		}
	}

	private RemoteViews drawWidget(final int widgetType, final int widgetId) {
		final int layout = getLayout(widgetType);
		if (layout == 0) {
			return null;
		}
		final ConfigItemList settings = AppWidgetConfig.createSettings(app, null, widgetType, widgetId);
		// Opacity and font color are read without null checks: every type's settings must hold
		// them. Icon count and header are optional.
		final int opacity = ((Integer) settings.findItem("view_appwidget_opacity").getValue()).intValue();
		final int fontColor = ((Integer) settings.findItem("view_appwidget_font_color").getValue()).intValue();
		final ConfigItem countItem = settings.findItem("appwidget_icon_count");
		final int iconCount = (countItem != null) ? ((Integer) countItem.getValue()).intValue() : 0;
		final ConfigItem headerItem = settings.findItem("appwidget_show_header");
		final boolean showHeader = (headerItem != null) && ((Boolean) headerItem.getValue()).booleanValue();

		// Below, opacity 40 gives alpha 40 * 255 / 100 = 102 with integer division; 100 gives 255.
		final RemoteViews views = new RemoteViews(getPackageName(), layout);
		// opacity in percent of the background
		views.setInt(R.id.ivWidgetBackground, "setAlpha", opacity * 255 / 100);

		// A tap opens the main screen: the radar widget on the current situation page, the others
		// on the current forecast. Each widget has its own request code, so the extras stay apart.
		final Intent launchIntent = getLaunchIntent();
		launchIntent.putExtra(MainActivity.KEY_START_PAGE, (widgetType == 7) ? 3 : 0);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code.
		views.setOnClickPendingIntent(R.id.rlWidget, PendingIntent.getActivity(this, widgetId, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		final Intent configIntent = new Intent(this, AppWidgetConfig.class);
		configIntent.putExtra("widgetTypeId", widgetType);
		// An array even for a single id, matching the int[] form onHandleIntent reads.
		configIntent.putExtra("widgetIdArr", new int[] { widgetId });
		// Same request code as the launch intent; the different target component keeps the two
		// PendingIntents apart.
		views.setOnClickPendingIntent(R.id.ivWidgetSettings, PendingIntent.getActivity(this, widgetId, configIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		// The radar widget has no city, clock or forecast views.
		if (widgetType == 7) {
			drawRadar(views, fontColor);
			return views;
		}

		City city = null;
		if (app.cityManager != null) {
			city = app.cityManager.getSelectedCity();
			if (city == null) {
				// Falls back to the default city; with neither, the name is empty.
				city = app.cityManager.getDefaultCity();
			}
		}
		final String cityName = (city != null) ? city.name : "";
		if (widgetType == 4) {
			setText(views, R.id.tvWidgetHeader, cityName, fontColor);
			views.setViewVisibility(R.id.tvWidgetHeader, showHeader ? View.VISIBLE : View.GONE);
		} else {
			setText(views, R.id.tvWidgetCity, cityName, fontColor);
		}

		if (widgetType == 3 || widgetType == 5 || widgetType == 6) {
			final LocalCalendar now = new LocalCalendar(TimeZone.getDefault());
			setText(views, R.id.tvWidgetTime, now.formatTime(), fontColor);
			setText(views, R.id.tvWidgetDate, now.formatDayAndDate(), fontColor);
		}

		// Situation 1 must be a ForecastCache; any other type throws, and the rest of this intent
		// is only logged.
		final ForecastCache forecast = (app.pageSet != null) ? (ForecastCache) app.pageSet.getSituation(1) : null;
		final boolean alternate = (widgetType == 6);
		// Entry 0 is the current slot: shown large where the layout has room, the slots follow it.
		int first = 0;
		if (widgetType == 1 || widgetType == 5 || widgetType == 6) {
			final ForecastDay current = (forecast != null) ? forecast.getDay(0) : null;
			views.setImageViewResource(R.id.ivWidgetIcon, (current != null) ? getIcon(current, alternate) : R.drawable.img_w0);
			setText(views, R.id.tvWidgetTemperature, (current != null) ? formatTemperature(current) : "--", fontColor);
			first = 1;
		}
		// The host reapplies an update onto the views it shows: the slots of the last drawing go first.
		views.removeAllViews(R.id.llWidgetIcons);
		// With first 1 and iconCount 4, entries 1 to 4 fill the slots; the loop stops at the first
		// missing entry.
		for (int i = 0; i < iconCount && forecast != null; i++) {
			final ForecastDay day = forecast.getDay(first + i);
			if (day == null) {
				break;
			}
			final RemoteViews item = new RemoteViews(getPackageName(), R.layout.appwidget_icon_item);
			setText(item, R.id.tvItemTime, day.getLocalTime().formatTime(), fontColor);
			item.setImageViewResource(R.id.ivItemIcon, getIcon(day, alternate));
			setText(item, R.id.tvItemTemperature, formatTemperature(day), fontColor);
			views.addView(R.id.llWidgetIcons, item);
		}
		return views;
	}

	/**
	 * The latest frame of the source shown in widgets, drawn like the current situation page; the
	 * placeholder when there is none (no source chosen, no frame, or data gated off).
	 */
	private void drawRadar(final RemoteViews views, final int fontColor) {
		RadarOverlay overlay = null;
		String title = "";
		if (app.pages != null && app.pageSet != null) {
			// The first page marked for widgets whose situation is a RadarOverlay wins; other
			// situations are skipped.
			for (final com.pelroria.meteoservislib.common.PageDescriptor descriptor : app.pages) {
				if (descriptor.isShowInWidget()) {
					final Situation situation = app.pageSet.getSituation(descriptor.getSituationId());
					if (situation instanceof RadarOverlay) {
						overlay = (RadarOverlay) situation;
						title = descriptor.getTitle();
						break;
					}
				}
			}
		}
		Bitmap snapshot = null;
		String time = "";
		if (overlay != null) {
			final OverlayFrame frame = overlay.firstAvailableFrame(true);
			if (overlay.renderFrame(frame)) {
				snapshot = overlay.createSnapshot();
				// The time is set only together with a snapshot, so the placeholder always shows
				// an empty time.
				time = frame.getLocalTime().formatTime();
			}
		}
		setText(views, R.id.tvWidgetTitle, title, fontColor);
		setText(views, R.id.tvWidgetRadarTime, time, fontColor);
		if (snapshot != null) {
			// Half size: a full frame (640 x 400 ARGB) alone fills the binder's 1 MB.
			views.setImageViewBitmap(R.id.ivWidgetRadar, Bitmap.createScaledBitmap(snapshot,
					snapshot.getWidth() / 2, snapshot.getHeight() / 2, true));
		} else {
			views.setImageViewResource(R.id.ivWidgetRadar, R.drawable.img_radar);
		}
	}

	private static int getIcon(final ForecastDay day, final boolean alternate) {
		return alternate ? day.getIconAlt() : day.getIcon();
	}

	private String formatTemperature(final ForecastDay day) {
		// getCelsius yields an int, so the temperature shows no decimal places.
		return Integer.toString(day.getCelsius()) + getString(R.string.lbl_temperatureUnit);
	}

	private static void setText(final RemoteViews views, final int viewId, final String text, final int color) {
		views.setTextViewText(viewId, text);
		views.setTextColor(viewId, color);
	}
}
