/*
 * Main screen that hosts a ViewPager of forecast pages from a subclass's adapter and connects the
 * shared application object to the UI. Lifecycle methods work in pairs: onResume attaches
 * listeners to the data store, app, city manager and visible sources and starts shake detection,
 * and onPause removes them; onStart binds the location service and onStop unbinds it. Menu items,
 * a long shake and page selection become DataRequest posts on app.dataStore, and list dialogs pick
 * image counts through the companion listener classes. Progress and subtitle changes reach the UI
 * thread through a Handler and the info text view.
 */
package com.pelroria.meteoservislib.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.PlayServices;
import com.google.android.gms.location.e;
import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.ForecastPagerAdapter;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.common.ShakeCallback;
import com.pelroria.meteoservislib.common.ShakeDetector;
import com.pelroria.meteoservislib.event.EventListener;
import com.pelroria.meteoservislib.fragment.CityPage;
import com.pelroria.meteoservislib.fragment.GraphFragmentHandler;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislib.service.LicenseCheckService;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislib.request.DataRequest;
import com.pelroria.meteoservislib.widget.CityListDialog;
import com.pelroria.meteoservislib.widget.ImageView;
import com.pelroria.meteoservislite.R;

/**
 * Implements the page-change, shake and graph callbacks itself, so the pager, the ShakeDetector
 * and graph fragments call back into this one instance.
 */
public abstract class MainActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, ShakeCallback, GraphFragmentHandler {

    /**
     * Intent extra key for the page to open; readStartPage reads it, and a value of -1 keeps the
     * saved default page.
     */
    public static String KEY_START_PAGE = "start_page";

    /**
     * Handed to locationService; onStop removes it from the service before unbinding.
     */
    protected e locationListener = new LocationUpdateListener(this);

    /**
     * One listener per image source for the count dialogs; each maps the chosen list position to a
     * count and posts a request for its own source, numbered 2, 3, 8, 7, 4 and 9 in the order
     * declared here.
     */
    private DialogInterface.OnClickListener radarCzListener = new RadarCzUpdateCountListener(this);
    private DialogInterface.OnClickListener radarSkListener = new RadarSkUpdateCountListener(this);
    private DialogInterface.OnClickListener radarDeListener = new RadarDeUpdateCountListener(this);
    private DialogInterface.OnClickListener lightEuListener = new LightEuUpdateCountListener(this);
    private DialogInterface.OnClickListener satelliteListener = new SatelliteUpdateCountListener(this);
    private DialogInterface.OnClickListener satCzListener = new SatCzUpdateCountListener(this);

    /**
     * onResume attaches these and onPause detaches them, passing the same instances to both calls.
     */
    private EventListener cityChangedListener = new CityChangedListener(this);
    private EventListener dataChangedListener = new ValueChangeListener(this);
    private EventListener updateStartedListener = new ShowProgressListener(this);
    private EventListener allUpdatesFinishedListener = new HideProgressListener(this);

    private EventListener sourceUpdateStartedListener = new SourceUpdateStartedListener(this);
    private EventListener sourceUpdateFinishedListener = new SourceUpdateFinishedListener(this);

    /**
     * Registered with app.broadcastManager in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver currentSituationReceiver = new SituationPageChangedReceiver(this);
    /**
     * Passed to bindService in onStart and to unbindService in onStop.
     */
    private ServiceConnection locationConnection = new LocationServiceConnection(this);

    RelativeLayout downloadLayout;

    private RelativeLayout mainLayout;

    /**
     * Written by SubtitleUpdater with the selected city's name.
     */
    TextView infoText;

    /**
     * Shared application object; the count listeners and SubtitleUpdater reach the data store and
     * city manager through it. It is set to null in onDestroy.
     */
    MeteoservisApplication app;
    ForecastPagerAdapter pagerAdapter;

    /**
     * Cleared to null in onStop, which removes the location listener only when this is non-null.
     */
    LocationService locationService;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run on that thread.
     */
    private Handler handler;
    private ViewPager pager;
    /**
     * Stored by onCreateOptionsMenu; it is null before the menu exists and after onDestroy, and
     * updateProgressIndicator checks for that.
     */
    private Menu menu;

    /**
     * Set when a shake starts and read when it ends, to measure how long it lasted.
     */
    private LocalCalendar shakeStartTime;
    private ShakeDetector shakeDetector;
    /**
     * Page shown on create and on each new intent; readStartPage fills it.
     */
    private int defaultPage = 0;
    /**
     * Holds -1 until the first configuration change records an orientation.
     */
    private int orientation = -1;

    ActionBar actionBar;
    private RelativeLayout headerLayout;

    // ********************************* Private methods ********************************

    private void readStartPage(Intent intent) {
        // The saved default_page preference (0 if unset) is read first, and a start_page extra
        // overrides it unless the extra is -1. Example: saved page 2 with extra 3 gives 3; extra
        // -1 keeps 2; no extras keeps 2.
        Bundle extras = intent.getExtras();
        this.defaultPage = PrefsHelper.getInt2("default_page", 0, this);
        if (extras != null) {
            if (extras.containsKey(KEY_START_PAGE)) {
                int page = extras.getInt(KEY_START_PAGE, defaultPage);
                if (page != -1) {
                    this.defaultPage = page;
                }
            }
        }
    }

    /**
     * Walks a view tree depth-first, detaching background drawable callbacks and clearing bitmaps
     * on the imported ImageView widget, then empties each ViewGroup. AdapterView subclasses are
     * not emptied because AdapterView does not support removeAllViews.
     */
    private void recycleView(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            }
            // Children are recycled before removeAllViews, since getChildCount is zero once they
            // are removed.
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    recycleView(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * The progress item is looked up only when a menu exists and the platform is Honeycomb or
     * later; otherwise the runnable gets a null item. The change is posted through handler so it
     * runs on the main thread whatever thread calls this.
     */
    final void updateProgressIndicator(boolean visible) {
        final MenuItem item;
        if (menu == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            item = null;
        } else {
            item = menu.findItem(R.id.mnuProgress);
        }

        handler.post(new ProgressVisibilityRunnable(this, visible, item));
    }

    /**
     * Posts a request for source 1 with no count. Then, for sources 2 to 9, it posts a count-1
     * request only for visible sources whose page info is pending or loading. Nothing happens if
     * app, its data store or its page set is null, as after onDestroy.
     */
    private void refreshAllData() {
        if (app != null && app.dataStore != null && app.pageSet != null) {
            app.dataStore.post(new DataRequest(app, 1));
            // Example: if only source 4 is visible and pending, the posts are DataRequest(app, 1)
            // and DataRequest(app, 4, 1).
            for (int i = 2; i <= 9; i++) {
                Situation currentSituation = app.pageSet.getSituation(i);
                if (currentSituation != null) {
                    if (currentSituation.isVisible()) {
                        PageDescriptor day = currentSituation.getInfo();
                        if (day != null) {
                            if (day.isPending() || day.isLoading()) {
                                app.dataStore.post(new DataRequest(app, i, 1));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs SubtitleUpdater through the info text view's message queue, so the text is set on the
     * UI thread.
     */
    final void refreshLocationSubtitle() {
        infoText.post(new SubtitleUpdater(this));
    }

    // **************************************** Protected methods ****************************************

    protected abstract ForecastPagerAdapter createPagerAdapter();

    // ********************************* Public methods ********************************

    // Passes the selected time to the city page and switches to it.
    @Override
    public final void onTimeSelected(int timeIndex) {
        ((CityPage) pagerAdapter.getItem(1)).onTimeSelected(timeIndex);
        // The adapter's item 1 must be a CityPage, or the cast above throws ClassCastException.
        pager.setCurrentItem(1);
    }

    @Override
    public final void onShakeStarted() {
        shakeStartTime = new LocalCalendar();
    }

    @Override
    public final void onShakeEnded() {
        // Nothing happens while the enable_shake_update preference is off; that preference
        // defaults to PrefsHelper.ENABLED.
        if (PrefsHelper.getBoolean2("enable_shake_update", PrefsHelper.ENABLED, this)) {
            LocalCalendar now = new LocalCalendar();
            // Only a shake lasting more than 1200 ms triggers a refresh. For example, a start at
            // t=0 and an end at t=1500 refreshes, while an end at t=1000 does not. This relies on
            // onShakeStarted having run first, since otherwise shakeStartTime is null.
            if (now.getTimeInMillis() - shakeStartTime.getTimeInMillis() > 1200) {
                refreshAllData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With confirm_finish set (default false), back opens a non-cancelable dialog whose
        // positive button uses FinishActivityListener and whose negative button uses
        // CancelDialogListener; otherwise the activity finishes at once.
        if (PrefsHelper.getBoolean2("confirm_finish", false, this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Ukončit Meteoservis?").setCancelable(false).setPositiveButton("Ano", new FinishActivityListener(this)).setNegativeButton("Ne",
                    new CancelDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        if (newOrientation != orientation) {
            orientation = newOrientation;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MeteoservisApplication) this.getApplicationContext();
        this.handler = new Handler();
        // The detector calls onShakeStarted and onShakeEnded on this activity; onResume starts it
        // and onPause stops it.
        this.shakeDetector = new ShakeDetector(getBaseContext(), 1.4, 500, this);
        this.setContentView(R.layout.activity_main);
        // getActionBar is called only when PlayServices.hasActionBar is true; otherwise actionBar
        // stays null and the header layout is shown instead, as below.
        if (PlayServices.hasActionBar()) {
            actionBar = getActionBar();
        }
        pagerAdapter = createPagerAdapter();

        pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps every page alive once it is created,
        // instead of destroying pages that are swiped away.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());

        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
        tabStrip.setDrawFullUnderline(true);

        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        headerLayout = (RelativeLayout) findViewById(R.id.rlHeader);
        downloadLayout = (RelativeLayout) findViewById(R.id.rlDownload);
        infoText = (TextView) findViewById(R.id.tvInfo);

        if (actionBar == null) {
            headerLayout.setVisibility(View.VISIBLE);
        }

        readStartPage(getIntent());
        // If refreshing widgets fails, an error dialog shows the exception message; the finally
        // block still sets the subtitle and opens the start page.
        try {
            app.refreshWidgets();
        } catch (Exception e) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Chyba");
            alert.setMessage(e.getMessage());
            alert.setButton("OK", new DownloadNoOpListener(this));
            alert.show();
        } finally {
            refreshLocationSubtitle();
            pager.setCurrentItem(defaultPage);
        }
        // Listens for the current-situation page-changed broadcast until onDestroy unregisters it.
        app.broadcastManager.registerReceiver(currentSituationReceiver,
                new IntentFilter("com.pelroria.meteoservislib.action.CURRENT_SITUATION_PAGE_CHANGED"));

        ((ForecastCache) app.pageSet.getSituation(1)).pruneOldEntries();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateProgressIndicator can find the progress item.
        this.menu = menu;
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first because app is nulled further down, after which
        // app.broadcastManager cannot be reached.
        app.broadcastManager.unregisterReceiver(currentSituationReceiver);
        recycleView(mainLayout);

        // Pages and fragments are dropped and references nulled, so this instance holds no views
        // or app object; System.gc only requests a collection.
        pager.removeAllViews();
        pagerAdapter.clearFragments();

        pagerAdapter = null;
        pager = null;
        actionBar = null;
        menu = null;

        app = null;
        infoText = null;
        mainLayout = null;
        downloadLayout = null;
        headerLayout = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The start page of the new intent is shown at once.
        readStartPage(intent);
        pager.setCurrentItem(defaultPage);
    }

    /**
     * Dispatches on item id and always returns true, marking the item as handled. Six image
     * branches open a list dialog from R.array.image_update_count, and the chosen listener picks
     * the count; mnuUpdatesSynopEu and mnuUpdatesTempCs post a count-1 request directly. Each of
     * these eight branches shows a no-op OK alert when PlayServices.isNetworkAvailable is false.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuLocation) {
            CityListDialog dialog = new CityListDialog(this);
            dialog.show(getSupportFragmentManager(), "FAV_CITY_DIALOG");
        } else if (item.getItemId() == R.id.mnuShowTemp850) {
            // The stored preference is inverted, as the title in onPrepareOptionsMenu follows it
            // (the item's checked state is not kept across menus); page 2 holds the graph that is
            // redrawn.
            boolean show = !PrefsHelper.getBoolean2("show_graph_temp850", false, this);
            item.setChecked(show);
            PrefsHelper.putBoolean("show_graph_temp850", show, this);
            pagerAdapter.refreshGraph(2);
        } else if (item.getItemId() == R.id.mnuPreferences) {
            final Intent preferencesIntent = new Intent(this, AppPreferences.class);
            startActivity(preferencesIntent);
        } else if (item.getItemId() == R.id.mnuUpdatesData) {
            // Requests source 1 with no count and, unlike the image branches, without a network
            // check.
            app.dataStore.post(new DataRequest(app, 1));
        } else if (item.getItemId() == R.id.mnuUpdatesRadarCz) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, radarCzListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new RadarCzNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesRadarSk) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, radarSkListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new RadarSkNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesSatellite) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, satelliteListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new SatelliteNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesSynopEu) {
            if (PlayServices.isNetworkAvailable(this)) {
                app.dataStore.post(new DataRequest(app, 5, 1));
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new SynopEuNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesTempCs) {
            if (PlayServices.isNetworkAvailable(this)) {
                app.pageSet.getSituation(6);
                app.dataStore.post(new DataRequest(app, 6, 1));
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new TempCsNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesLightEu) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, lightEuListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new LightEuNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesRadarDe) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, radarDeListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new RadarDeNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesSatCz) {
            if (PlayServices.isNetworkAvailable(this)) {
                new AlertDialog.Builder(this).setTitle("Aktualizace dat").setItems(R.array.image_update_count, satCzListener).create().show();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("Meteoservis");
                alert.setMessage("Připojení k internetu není k dispozici!");
                alert.setButton("OK", new SatCzNoOpListener(this));
                alert.show();
            }
        } else if (item.getItemId() == R.id.mnuUpdatesAll) {
            refreshAllData();
        } else if (item.getItemId() == R.id.mnuServerStatus) {
            final Intent statusIntent = new Intent(this, Status.class);
            startActivity(statusIntent);
        } else if (item.getItemId() == R.id.mnuAbout) {
            final Intent aboutIntent = new Intent(this, AboutPage.class);
            startActivity(aboutIntent);
        } else if (item.getItemId() == R.id.mnuDefaultPage) {
            // Saves the page now showing as default_page; readStartPage reads it back, and
            // onPrepareOptionsMenu hides this item while the current page matches it.
            PrefsHelper.putInt("default_page", pager.getCurrentItem(), this);
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pages 0 to 2 ask source 1, cast to ForecastCache, to update if needed; other page numbers
     * besides 3 do nothing. onResume also calls this for the current page.
     */
    @Override
    public void onPageSelected(int pageNum) {
        switch (pageNum) {
            case 0:
            case 1:
            case 2:
                ((ForecastCache) app.pageSet.getSituation(1)).requestUpdateIfNeeded(false);
                break;
            case 3:
                // refresh radar overlays
                for (int i = 2; i <= 9; i++) {
                    // Each of sources 2 to 9 is cast to RadarOverlay, so the page set must return
                    // a RadarOverlay or null for those numbers. An overlay is updated only if it
                    // exists, has a loaded legend and is both enabled and visible.
                    RadarOverlay ro = (RadarOverlay) app.pageSet.getSituation(i);
                    if (ro != null) {
                        if (ro.getLegend() != null) {
                            if (ro.getLegend().isLoaded()) {
                                if (ro.isEnabled() && ro.isVisible()) {
                                    ro.requestUpdateIfNeeded(false);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {

        // Passing null stops page-change callbacks while the activity is paused.
        pager.setOnPageChangeListener(null);

        app.cityManager.removeListener("city_changed", cityChangedListener);

        app.dataStore.removeListener("update_started", updateStartedListener);
        app.dataStore.removeListener("all_updates_finished", allUpdatesFinishedListener);

        app.removeListener("update_started", updateStartedListener);
        app.removeListener("all_updates_finished", allUpdatesFinishedListener);

        // Only sources visible at this moment are detached, matching the visibility test that
        // onResume uses when attaching.
        for (Situation source : app.pageSet) {
            if (source.isVisible()) {
                source.removeListener("data_changed", dataChangedListener);
                source.removeListener("update_started", sourceUpdateStartedListener);
                source.removeListener("update_finished", sourceUpdateFinishedListener);
            }
        }

        shakeDetector.stop();

        super.onPause();
    }

    /**
     * The temp850 toggle shows only on page 2 when app.getPageCount() equals AppState.READY, and
     * its title follows the stored preference. The set-default item is hidden when the current
     * page is already the saved default: saved 0 with current 0 hides it, while current 3 shows
     * it. Update items for sources 5 to 8 are hidden when the source is missing or not visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.mnuShowTemp850);
        MenuItem defaultPageItem = menu.findItem(R.id.mnuDefaultPage);
        int defaultPageNumber = PrefsHelper.getInt2("default_page", 0, this);
        if (pager.getCurrentItem() == 2 && app.getPageCount() == AppState.READY) {
            boolean show = PrefsHelper.getBoolean2("show_graph_temp850", false, this);
            item.setVisible(true);
            if (show) {
                item.setTitle(R.string.mnu_hide_temp850);
            } else {
                item.setTitle(R.string.mnu_show_temp850);
            }
        } else {
            item.setVisible(false);
        }

        if (defaultPageNumber == pager.getCurrentItem()) {
            defaultPageItem.setVisible(false);
        } else {
            defaultPageItem.setVisible(true);
        }
        Situation se = app.pageSet.getSituation(5);
        if (se == null || !se.isVisible()) {
            menu.findItem(R.id.mnuUpdatesSynopEu).setVisible(false);
        }
        Situation tc = app.pageSet.getSituation(6);
        if (tc == null || !tc.isVisible()) {
            menu.findItem(R.id.mnuUpdatesTempCs).setVisible(false);
        }
        Situation le = app.pageSet.getSituation(7);
        if (le == null || !le.isVisible()) {
            menu.findItem(R.id.mnuUpdatesLightEu).setVisible(false);
        }
        Situation ro = app.pageSet.getSituation(8);
        if (ro == null || !ro.isVisible()) {
            menu.findItem(R.id.mnuUpdatesRadarDe).setVisible(false);
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {

        Log.i("Main", "onResume - check license");
        // Whenever getPageCount is not AppState.LICENSED, the license check service is started
        // with DISPLAY_MESSAGE true.
        if (app.getPageCount() != AppState.LICENSED) {
            final Intent licenseCheckService = new Intent(app, LicenseCheckService.class);
            Boolean displayMessage = true;
            licenseCheckService.putExtra("DISPLAY_MESSAGE", displayMessage);
            app.startService(licenseCheckService);
        }

        pager.setOnPageChangeListener(this);

        app.dataStore.addListener("update_started", updateStartedListener);
        app.dataStore.addListener("all_updates_finished", allUpdatesFinishedListener);

        app.addListener("update_started", updateStartedListener);
        app.addListener("all_updates_finished", allUpdatesFinishedListener);

        app.cityManager.addListener("city_changed", cityChangedListener);

        // Only sources visible now get listeners; onPause detaches them using the same test.
        for (Situation source : app.pageSet) {
            if (source.isVisible()) {
                source.addListener("data_changed", dataChangedListener);
                source.addListener("update_started", sourceUpdateStartedListener);
                source.addListener("update_finished", sourceUpdateFinishedListener);
            }
        }

        shakeDetector.start();

        // short pause before the update state is read
        try {
            // The sleep runs on the main thread, so resuming is delayed by 200 ms; any exception,
            // including an interrupt, is ignored.
            Thread.sleep(200);
        } catch (Exception e) {
            // ignored
        }

        // The indicator shows if the data store is busy or the app flags an update, so resuming
        // during a refresh restores it.
        if (app.dataStore.isBusy() || app.updateInProgress) {
            updateProgressIndicator(true);
        } else {
            updateProgressIndicator(false);
        }

        refreshLocationSubtitle();

        // Every page is refreshed, then onPageSelected runs for the current page so stale data is
        // requested without the user swiping.
        pagerAdapter.refreshAll();
        onPageSelected(pager.getCurrentItem());

        super.onResume();

    }

    @Override
    protected void onStart() {
        // Binds the location service and creates it if needed; locationConnection receives the
        // binding.
        Intent locationServiceIntent = new Intent(this, LocationService.class);
        bindService(locationServiceIntent, locationConnection, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The listener is removed while the service reference is still held, then the service is
        // unbound. Any exception, such as unbinding a connection that is not bound, is ignored,
        // and the reference is cleared either way.
        try {
            if (locationService != null) {
                locationService.removeLocationListener(locationListener);
            }
            unbindService(locationConnection);
        } catch (Exception e) {
            // ignored
        } finally {
            locationService = null;
        }
        super.onStop();
    }

}
