/*
 * Keeps one animated radar overlay: a frame list (a ".pnl" file of frame times), an OverlayFrame
 * per time whose PNG sits in the data dir, and the bitmaps used to draw the current frame.
 * downloadPnl fetches and stores the list and stamps pnlUpdateKey; loadFrames parses it into a
 * fresh list that replaces frames; setFrameCount, under listLock, downloads missing images,
 * deletes orphaned ones, stamps lastUpdateKey and posts events. The active HttpFetcher is kept in
 * a field guarded by downloaderLock, so clearData can disconnect a running fetch from another
 * thread. Frame access through frameAt yields null unless the scheduler state is 0 and the app is
 * licensed.
 */
package com.pelroria.meteoservislib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.event.ForecastEvent;
import com.pelroria.meteoservislib.event.ValueEvent;
import com.pelroria.meteoservislib.service.LocationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class RadarOverlay extends Situation {

    private final String tag = this.getClass().getSimpleName();
    protected boolean hasLegend;
    public MercatorProjection projection;
    public LatLng center;
    public boolean available;
    private String variant;
    private String region;
    /**
     * -1 means the size is not yet known; renderFrame measures it once from the first frame it
     * decodes and then assumes every frame has that size.
     */
    private int imageWidth = -1, imageHeight = -1;
    public Rect bounds;
    public Bitmap iconBitmap = null;
    public Bitmap frameBitmap = null;
    public Bitmap overlayBitmap = null;
    public int iconResId;
    private boolean cancelled;
    private String pnlUpdateKey;
    private String lastUpdateKey;
    /**
     * Fully transparent pixels covering the bounds rectangle; they are copied over rendered
     * bitmaps to hide the area inside bounds.
     */
    private int[] pixels = null;
    protected String countKey;
    protected int storedCount;
    public int pixelOffset;
    /**
     * Location for which overlayBitmap was last drawn; used to skip redrawing the crosshair for
     * small moves.
     */
    private Location lastLocation = null;
    private FilenameFilter fileFilter = new OverlayFileFilter(this);
    /**
     * Serialises setFrameCount runs so two download passes never work on the same frames at once.
     */
    private Object listLock = new Object();
    /**
     * Guards only the downloader field, not the fetch itself, so clearData can reach the current
     * fetcher while a download blocks.
     */
    private Object downloaderLock = new Object();
    private int currentIndex;
    /**
     * Replaced as a whole by loadFrames, never changed in place. When the list file was read, it
     * has getFrameLimit() entries, and any entry may be null.
     */
    private ArrayList frames = new ArrayList();
    private HttpFetcher downloader;

    /**
     * For example region "lighteu" and variant "a" give "lighteua.pnl" in the app's files dir.
     */
    private String pnlFileName() {
        return region + variant + ".pnl";
    }

    /**
     * Returns null rather than a File for a missing list, so callers treat absence as "no list
     * yet".
     */
    private File pnlFile() {
        String name = pnlFileName();
        File fd = new File(app.getFilesDir(), name);
        if (!fd.exists()) {
            fd = null;
        }
        return fd;
    }

    /**
     * A zero stamp fails the timeL > 0 test in isPnlOutdated, so the list is then reported
     * outdated and downloaded again.
     */
    private void resetPnlUpdate() {
        PrefsHelper.putLong(pnlUpdateKey, 0L, app);
    }

    /**
     * Lists this overlay's PNGs in the data dir and deletes each one that no current frame names.
     * A ".png.part" file does not end in ".png", so a frame still being written is never matched
     * here.
     */
    private void deleteStaleFrames() {
        try {
            File dir = new File(MeteoservisApplication.dataDir);
            // get this overlay's .png files in the data dir
            String[] frames = dir.list(fileFilter);
            if (frames != null) {
                for (String framePath : frames) {
                    if (indexOfFrame(framePath) == -1) {
                        // orphaned frame file, delete it
                        File frameFile = new File(MeteoservisApplication.dataDir + "/"
                                + framePath);
                        try {
                            frameFile.delete();
                        } catch (Exception ce) {
                            app.logException(ce);
                        }
                    }
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    public final int getFrameCount() {
        return frames.size();
    }

    /**
     * Expects exactly five comma-separated integers: year, month 1–12, day, hour, minute. Month 3
     * becomes Calendar index 2, and seconds and milliseconds are zeroed. A wrong field count or a
     * bad number yields null.
     */
    static LocalCalendar parseFrameTime(String line) {
        LocalCalendar time = null;
        String[] fields = line.split(",");
        if (fields.length == 5) {
            try {
                time = new LocalCalendar();
                time.setDateTime(Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]) - 1,
                        Integer.parseInt(fields[2]),
                        Integer.parseInt(fields[3]),
                        Integer.parseInt(fields[4]), 0, 0);
            } catch (Exception e) {
                time = null;
            }
        }
        return time;
    }

    /**
     * Overwrites the named file in the app's private files dir, using the platform default
     * charset. Any failure, including a null content string, returns false instead of throwing.
     */
    private boolean writeFile(String contentStr, String path) {
        boolean ok = true;

        try (FileOutputStream fos = app.openFileOutput(path,
                    Context.MODE_PRIVATE)) {
            fos.write(contentStr.getBytes());
            fos.flush();
        } catch (Exception e) {
            ok = false;
        }

        return ok;
    }

    /**
     * Matches case-insensitively and skips null frames or names. Returns -1 for a null or empty
     * path or when nothing matches.
     */
    private int indexOfFrame(String path) {
        if (path == null || TextUtils.isEmpty(path))
            return -1;
        String cmpName = path.toLowerCase(Locale.getDefault());
        for (int i = 0; i < frames.size(); i++) {
            OverlayFrame frame = (OverlayFrame) frames.get(i);
            if (frame == null)
                continue;
            String fName = frame.getFileName();
            if (fName == null)
                continue;
            if (fName.toLowerCase(Locale.getDefault()).equals(cmpName))
                return i;
        }
        return -1;
    }

    /**
     * Callers get null when the scheduler is not in state 0, the app is unlicensed, or the index
     * is out of range; they cannot tell these cases apart.
     */
    private OverlayFrame frameAt(int index) {
        return app.scheduler.getState() == 0
                && app.isLicensed() && index >= 0 && index < frames.size()
                ? (OverlayFrame) frames.get(index) : null;
    }

    /**
     * Scans in list order and returns the first frame whose PNG exists, or null when none do.
     */
    public final OverlayFrame firstAvailableFrame(boolean refresh) {
        OverlayFrame frame = null;
        for (int i = 0; i < frames.size(); i++) {
            frame = frameAt(i);
            if (frame != null && frame.fileExists()) {
                break;
            }
            frame = null;
        }
        return frame;
    }

    /**
     * Persists the count so the constructor can restore it at the next start.
     */
    public final void setStoredCount(int count) {
        storedCount = count;
        PrefsHelper.putInt(countKey, storedCount, app);
    }

    /**
     * Decodes the frame's PNG into frameBitmap and may rebuild overlayBitmap with a crosshair at
     * the device location. Both bitmaps get the transparency mask over bounds. Returns false when
     * the frame is null, when decoding fails (the unreadable file is then deleted so it is fetched
     * again), or when an exception is logged during decoding.
     */
    public final boolean renderFrame(OverlayFrame frame) {
        boolean result = false;
        if (frame != null) {
            String path = MeteoservisApplication.dataDir + "/" + frame.fileName;
            try {
                // Decodes the header only, so the first frame's size is learned without loading
                // its pixels.
                if (imageWidth == -1) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // decode image size
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(path, options);
                        imageHeight = options.outHeight;
                        imageWidth = options.outWidth;
                    } catch (Exception e) {
                    }
                }
                Location loc = app.getLastLocation();

                if (projection != null && loc != null && imageWidth > 0
                        && imageHeight > 0) {
                    boolean renewOverlay = false;
                    // The crosshair is redrawn on the first call, or when the location object
                    // changed and moved more than 5000 metres (distanceTo returns metres); smaller
                    // moves reuse the old overlayBitmap.
                    if (lastLocation == null
                            || (lastLocation != loc && loc
                            .distanceTo(lastLocation) > 5000F)) {
                        renewOverlay = true;
                        lastLocation = loc;
                    }
                    if (renewOverlay) {
                        Paint strokePaint = new Paint();
                        strokePaint.setColor(0xfff600ff);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeWidth(2);
                        strokePaint.setAntiAlias(false);
                        strokePaint.setDither(false);
                        strokePaint.setAlpha(app.imageAlpha);

                        // Draw location lines, if available
                        overlayBitmap = Bitmap.createBitmap(imageWidth,
                                imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(overlayBitmap);
                        // Location Service started and have location

                        LatLng ll = LocationService.toLatLng(loc);
                        if (ll != null && projection != null
                                && projection.contains(ll)) {
                            // Crosshair position; for example, a point halfway between west and
                            // east on a 400-pixel-wide image gives x = 200.
                            int x = projection.lngToX(ll.longitude, imageWidth);
                            int y = projection.latToY(ll.latitude, imageHeight);
                            canvas.drawLine(0, y, imageWidth, y, strokePaint);
                            canvas.drawLine(x, 0, x, imageHeight, strokePaint);
                        }
                        // apply mask to overlayBitmap
                        if (overlayBitmap != null
                                && overlayBitmap.isMutable()
                                && bounds != null) {
                            // make each pixel out of visible bounds transparent
                            int bW = bounds.width();
                            int bH = bounds.height();
                            // Copies the transparent mask row by row into the bounds rectangle;
                            // pixels was sized from bounds in the constructor, so bounds must keep
                            // that size.
                            overlayBitmap.setPixels(pixels, 0, bW, bounds.left,
                                    bounds.top, bW, bH);
                        }
                    }
                }
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // inBitmap reuses the previous frame's memory; that requires a mutable target and
                // the same size, which the single imageWidth/imageHeight already assumes.
                if (com.google.android.gms.PlayServices.isMutableBitmapSupported()) {
                    options.inMutable = true;
                    if (frameBitmap != null) {
                        options.inBitmap = frameBitmap;
                    }
                } else {
                    // no bitmap reuse
                    if (frameBitmap != null) {
                        // notify GC that bitmap is not needed
                        frameBitmap = null;
                    }
                }
                frameBitmap = BitmapFactory.decodeFile(path, options);
                // apply mask to frameBitmap
                if (frameBitmap != null && frameBitmap.isMutable()
                        && bounds != null) {
                    // make each pixel out of visible bounds transparent
                    int bW = bounds.width();
                    int bH = bounds.height();
                    frameBitmap.setPixels(pixels, 0, bW, bounds.left,
                            bounds.top, bW, bH);
                }
                result = true;
                if (frameBitmap == null) {
                    File file = new File(path);
                    if (file.exists())
                        file.delete();
                    result = false;
                }
            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Formats the first count frame times as local "HH:mm" and stores them in reverse order. With
     * count 3, frame 0 goes to result[2] and frame 2 to result[0]. A null frame or time gives
     * "--", and count is first capped at the list size.
     */
    public final String[] getFrameTimes(int count) {
        // limit count of results
        if (frames.size() < count)
            count = frames.size();

        String[] result = new String[count];
        LocalCalendar cal = null;
        OverlayFrame frame = null;
        if (frames != null) {
            for (int i = 0; i < count; i++) {
                frame = (OverlayFrame) frames.get(i);
                if (frame != null) {
                    cal = frame.getLocalTime();
                } else {
                    cal = null;
                }
                if (cal != null) {
                    String sHr = "";
                    String sMn = "";
                    String sSc = "";
                    int hr = cal.get(Calendar.HOUR_OF_DAY);
                    int mn = cal.get(Calendar.MINUTE);
                    int sc = cal.get(Calendar.SECOND);
                    if (hr < 10) {
                        sHr = "0" + Integer.toString(hr);
                    } else {
                        sHr = Integer.toString(hr);
                    }
                    if (mn < 10) {
                        sMn = "0" + Integer.toString(mn);
                    } else {
                        sMn = Integer.toString(mn);
                    }
                    if (sc < 10) {
                        sSc = "0" + Integer.toString(sc);
                    } else {
                        sSc = Integer.toString(sc);
                    }
                    // Seconds are formatted but then cut off, because substring(0, 5) keeps only
                    // "HH:mm".
                    result[count - 1 - i] = (sHr + ":" + sMn + ":" + sSc)
                            .substring(0, 5);
                } else {
                    result[count - 1 - i] = "--";
                }
            }
        }
        return result;
    }

    public abstract int getFrameLimit();

    /**
     * Fetches the list over the network and reloads it before checking, so this call blocks. Only
     * the first count entries are checked, and a null entry counts as missing. On an exception,
     * the result found so far is returned.
     */
    public final boolean hasMissingFrames(int count) {
        boolean missing = false;
        try {
            downloadPnl();
            loadFrames();
            if (count > getFrameCount())
                count = getFrameCount();
            OverlayFrame frame;
            for (int i = 0; i < count; i++) {
                frame = (OverlayFrame) frames.get(i);
                if (frame == null || !frame.fileExists()) {
                    missing = true;
                    break;
                }
            }
        } catch (Exception e) {
            app.logException(e);
        }
        return missing;
    }

    /**
     * Parses the list file into a new list and returns availability flags in reverse order: frame
     * i sets slot getFrameLimit() - 1 - i. With a limit of 4, frame 0 fills slot 3. When the
     * overlay is hidden, both lists are empty; when the file is missing or access is gated, frames
     * becomes a list of nulls.
     */
    public final ArrayList loadFrames() {
        String line;
        int i = 0;
        boolean invalidLine = false;
        // filled aside: readers keep the old list until it is whole
        ArrayList loadedFrames = new ArrayList();
        ArrayList availableList = new ArrayList();
        if (isVisible()) {
            // Pre-filling keeps getFrameLimit() slots so loadedFrames.set(i, ...) never goes out of
            // range, even when the file is short.
            for (i = 0; i < getFrameLimit(); i++) {
                // pre-fill the array
                loadedFrames.add(null);
                // set availability of the frames as unavailable
                availableList.add(false);
            }
            if (app.scheduler.getState() == 0
                    && app.isLicensed()) {
                final File file = pnlFile();
                if (file != null) {
                    FileInputStream stream = null;
                    InputStreamReader inputStreamReader = null;
                    BufferedReader reader = null;
                    OverlayFrame frame;
                    String fName;
                    try {
                        stream = new FileInputStream(file);
                        inputStreamReader = new InputStreamReader(stream,
                                "UTF8");
                        reader = new BufferedReader(inputStreamReader, 8000);
                        i = 0;
                        while ((line = reader.readLine()) != null) {
                            LocalCalendar time = parseFrameTime(line);
                            frame = null;
                            fName = framePrefix();
                            if (time != null) {
                                frame = new OverlayFrame(this, fName, time);
                            } else {
                                // invalid line, force the pnl file to be downloaded again
                                invalidLine = true;
                            }
                            // An unparsable line still takes its slot as null, so later frames
                            // keep their positions.
                            loadedFrames.set(i, frame);

                            // Update availability list
                            if (frame != null) {
                                availableList.set(getFrameLimit() - i - 1,
                                        frame.fileExists());
                            } else {
                                availableList.set(getFrameLimit() - i - 1, false);
                            }

                            // Stops after getFrameLimit() lines, so extra lines in the file are
                            // ignored and i never passes the pre-filled range.
                            if (i == getFrameLimit() - 1) {
                                break;
                            }
                            i++;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                            if (inputStreamReader != null) {
                                inputStreamReader.close();
                            }
                            if (stream != null)
                                stream.close();
                        } catch (IOException e) {

                        }
                        // Runs after closing even if reading failed, so one bad line forces the
                        // next isPnlOutdated check to request a fresh list.
                        if (invalidLine) {
                            resetPnlUpdate();
                        }
                    }
                }
            }
        }

        // Swapped in only at the end, so readers keep the old list until the new one is complete.
        this.frames = loadedFrames;
        return availableList;
    }

    /**
     * Downloads images for the first frameCount frames (capped at getFrameLimit()), skipping
     * frames already on disk. Returns early when hidden, unlicensed or the scheduler is not in
     * state 0. A failure in downloadPnl or loadFrames resets loading and is rethrown; a failure on
     * one frame is logged, sets the next try and moves on to the next frame.
     */
    @Override
    public final void setFrameCount(int frameCount) {
        if (app.scheduler.getState() != 0
                || !app.isLicensed() || !isVisible())
            return;
        synchronized (listLock) {
            try {
                loading = true;
                // Cleared on entry, so a clearData call made before this run does not stop it;
                // only a cancel made during the loop does.
                cancelled = false;

                resetNextTry();
                downloadPnl();
                OverlayFrame frame;
                int i = 0;
                boolean success = false;
                ArrayList availableList = loadFrames();
                if (frameCount > getFrameLimit())
                    frameCount = getFrameLimit();
                for (i = 0; (i < frameCount) && !cancelled; i++) {
                    frame = (OverlayFrame) frames.get(i);
                    if (frame == null)
                        continue;
                    synchronized (frame) {
                        if (frame.fileExists()) {
                            // we already have such frame, no need to
                            // re-download
                            setNextTry();
                        } else {
                            try {
                                // The image URL uses the frame's position in the list, not its
                                // time; with region "lighteu", variant "a" and i = 2, the remote
                                // name is "lighteua2.png". It is then saved under the time-based
                                // name from OverlayFrame.
                                String imgUrl = "http://radar-data.example/data/"
                                        + String.format(region + variant
                                        + "%d.png", i);
                                Bitmap groundBitmap;

                                {
                                    // The fetcher is published before the blocking fetch and
                                    // cleared after it, so clearData can disconnect it meanwhile.
                                    synchronized (downloaderLock) {
                                        downloader = new HttpFetcher();
                                    }
                                    groundBitmap = downloader.fetchBitmap(imgUrl,
                                            null);
                                    synchronized (downloaderLock) {
                                        downloader = null;
                                    }
                                }
                                frame.saveBitmap(groundBitmap);
                                availableList.set(getFrameLimit() - i - 1,
                                        frame.fileExists());
                                success = true;
                            } catch (Exception e) {
                                app.logException(e);
                                setNextTry();
                            }
                        }
                    }
                }

                // Orphan cleanup runs after downloads, against the list just loaded.
                deleteStaleFrames();
                try {
                    LocalCalendar cal = new LocalCalendar(
                            TimeZone.getDefault());
                    long time = cal.getTimeInMillis();
                    // The last-update stamp is written even when nothing was downloaded; only a
                    // successful download resets the view to frame 0 and notifies the widget.
                    PrefsHelper.putLong(lastUpdateKey, time, app);
                    if (success) {
                        resetToFirstFrame();
                        // notify widget
                        app.notifyWidget("UPDATE_WIDGET");
                    }
                } catch (Exception e) {
                    app.logException(e);
                } finally {
                    loading = false;
                    // always notify observer
                    this.postEvent(new ValueEvent("data_changed", getId()));
                }
            } catch (Exception e) {
                loading = false;
                throw e;
            }
        }
    }

    /**
     * Out-of-range indexes are ignored without an event, but the current frame is still returned.
     */
    public final OverlayFrame selectFrame(int index) {
        if (index >= 0 && index < frames.size()) {
            currentIndex = index;
            this.postEvent(new ForecastEvent("current_image_changed",
                    getCurrentFrame()));
        }
        return getCurrentFrame();
    }

    /**
     * Fetches the list, overwrites the local file and stamps pnlUpdateKey with the current time.
     * The stamp is written whether or not writeFile succeeded.
     */
    public final void downloadPnl() {
        String name = pnlFileName();
        String pnlUrl = "http://radar-data.example/data/" + name;

        String contentStr;

        {
            synchronized (downloaderLock) {
                downloader = new HttpFetcher();
            }
            contentStr = downloader.fetchString(pnlUrl);
            synchronized (downloaderLock) {
                downloader = null;
            }
        }
        writeFile(contentStr, name);
        LocalCalendar cal = new LocalCalendar(TimeZone.getDefault());
        long time = cal.getTimeInMillis();
        PrefsHelper.putLong(pnlUpdateKey, time, app);
    }

    /**
     * Outdated when no list file exists, when there is no stamp, or when the stamp is before
     * getWindowStart(). If getWindowStart() returns null while a file exists, the list counts as
     * current.
     */
    public final boolean isPnlOutdated() {
        boolean outdated = false;
        LocalCalendar refreshLimit;
        if (pnlFile() != null) {
            // check if should refresh frames
            refreshLimit = getWindowStart();
            if (refreshLimit != null) {
                LocalCalendar lastUpdate = null;
                long timeL;
                timeL = PrefsHelper.getLong2(pnlUpdateKey, 0L, app);
                if (timeL > 0) {
                    lastUpdate = new LocalCalendar();
                    lastUpdate.setTimeInMillis(timeL);
                }
                if (lastUpdate == null || lastUpdate.before(refreshLimit)) {
                    outdated = true;
                }
            }
        } else {
            outdated = true;
        }

        return outdated;
    }

    /**
     * Restores the stored frame count (default 4), capped at getFrameLimit(). It decodes the icon
     * only if iconResId is already positive, and builds the transparency mask only if bounds is
     * already set.
     */
    protected RadarOverlay(MeteoservisApplication app, String region,
                           String variant, String lastUpdateKey,
                           String pnlUpdateKey, String nextTryMinutesKey,
                           String autoUpdatePreferenceKey,
                           String storedCountKey, boolean visible) {
        super(app, nextTryMinutesKey, autoUpdatePreferenceKey, true, visible);
        this.region = region;
        this.variant = variant;
        this.lastUpdateKey = lastUpdateKey;
        this.pnlUpdateKey = pnlUpdateKey;
        this.countKey = storedCountKey;
        cancelled = false;
        currentIndex = 0;
        storedCount = PrefsHelper.getInt2(countKey,
                4, app);
        if (storedCount > getFrameLimit())
            storedCount = getFrameLimit();
        if (iconResId > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            iconBitmap = BitmapFactory.decodeResource(app.getResources(),
                    iconResId, options);
        }

        if (bounds != null) {
            int maskWidth = bounds.width();
            int maskHeight = bounds.height();
            // prepare pixels for transparency mask applied to bitmap
            pixels = new int[maskWidth * maskHeight];
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = Color.argb(0, 255, 255, 255);
        }
    }

    /**
     * Shared by frame file names, the file filter and the list name, so all three must agree.
     */
    protected final String framePrefix() {
        return region + variant;
    }

    @Override
    public final void load() {
        if (isVisible())
            loadFrames();
    }

    public final PageDescriptor getLegend() {
        return info;
    }

    public final int getStoredCount() {
        return storedCount;
    }

    public final boolean hasLegend() {
        return hasLegend;
    }

    /**
     * Downloads only the newest list entry, frame 0.
     */
    @Override
    public final void prepare() {
        if (isVisible())
            setFrameCount(1);
    }

    /**
     * Returns the stamp written by setFrameCount in the default time zone, or null when none was
     * stored.
     */
    @Override
    public final LocalCalendar getUpdateTime() {
        LocalCalendar ret = null;
        long timeL = PrefsHelper.getLong2(lastUpdateKey, 0L, app);
        if (timeL > 0) {
            ret = new LocalCalendar(TimeZone.getDefault());
            ret.setTimeInMillis(timeL);
        }
        return ret;
    }

    /**
     * Same stored instant as getUpdateTime but built with the no-argument LocalCalendar; null when
     * no stamp exists.
     */
    @Override
    public final LocalCalendar getLastUpdateUtc() {
        LocalCalendar ret = null;
        long timeL = PrefsHelper.getLong2(lastUpdateKey, 0L, app);
        if (timeL > 0) {
            ret = new LocalCalendar();
            ret.setTimeInMillis(timeL);
        }
        return ret;
    }

    public final boolean isDownloading() {
        return loading;
    }

    /**
     * Time of the first frame, in list order, whose file exists; null if none do.
     */
    @Override
    public final LocalCalendar getLatestUpdate() {
        LocalCalendar cal = null;
        OverlayFrame frame = firstAvailableFrame(true);
        if (frame != null) {
            cal = frame.getTime();
        }
        return cal;
    }

    /**
     * Only stops the download pass and disconnects the active fetch; files and the frame list are
     * kept.
     */
    @Override
    public final void clearData() {
        cancelled = true;
        synchronized (downloaderLock) {
            if (downloader != null) {
                downloader.disconnect();
            }
        }
    }

    /**
     * Blocks on a list download and reload. Returns true only when frame 0's PNG exists; any
     * exception, including an empty list, gives false.
     */
    @Override
    public final boolean hasData() {
        try {
            downloadPnl();
            loadFrames();
            OverlayFrame frame = (OverlayFrame) frames.get(0);
            if (frame != null && frame.fileExists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Null until renderFrame has produced a frameBitmap.
     */
    public final Bitmap createSnapshot() {
        Bitmap bmp = null;
        if (frameBitmap != null)
            bmp = MiscUtils.drawLocationMap(app, imageWidth, imageHeight,
                    frameBitmap, iconBitmap, projection,
                    app.getLastLocation(), true, true, bounds, pixels);
        return bmp;
    }

    public final OverlayFrame getCurrentFrame() {
        return frameAt(currentIndex);
    }

    /**
     * Always posts the change event, even if the index was already 0.
     */
    public final OverlayFrame resetToFirstFrame() {
        currentIndex = 0;

        this.postEvent(new ForecastEvent("current_image_changed",
                getCurrentFrame()));

        return getCurrentFrame();
    }

}
