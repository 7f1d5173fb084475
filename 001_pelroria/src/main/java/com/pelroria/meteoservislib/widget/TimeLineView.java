/*
 * Custom view showing a forecast timeline: a strip along the bottom with tick marks, an arrow
 * cursor and a time label. While a finger is on the strip, it also shows a dashed line at the
 * finger and a header panel with the chosen entry's icon, temperatures, precipitation, wind and
 * pressure. The owner supplies geometry and data through setStepWidth, setLeftMargin,
 * setTimelineWidth and setForecast; none of these redraws, so they take effect on the next draw.
 * onTouchEvent snaps the finger to a step and stores touchX, cursorX and selectedIndex, which
 * onDraw then reads.
 */
package com.pelroria.meteoservislib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislite.R;

public class TimeLineView
        extends View
{
    /**
     * Vertical centres of the header's three rows, in px from the top of the view; icons are
     * centred on them and text baselines sit just below.
     */
    private float rowOffset1;
    private float rowOffset2;
    private float rowOffset3;
    private float smallTextSize;
    private float largeTextSize;
    private Bitmap arrowBitmap;
    /**
     * Where the timeline starts and how long it is, in px; ticks are drawn and touches snapped
     * only between leftMargin and leftMargin + timelineWidth.
     */
    private int leftMargin;
    private int timelineWidth;
    /**
     * Snapped x of the active touch, or 0 when no touch is in progress; a value above 0 switches
     * on the header, the dashed line and the bright paints.
     */
    private int touchX;
    /**
     * The arrow's x; unlike touchX, it keeps the last snapped position after the finger lifts.
     */
    private int cursorX;
    /**
     * Pixels per timeline step; at 0 no ticks are drawn and every touch snaps to step 0.
     */
    private float stepWidth = 0.0f;
    private Paint headerPaint;
    private Paint arrowPaint;
    private Paint textPaint;
    private Paint largeTextPaint;
    private Paint mutedTextPaint;
    private Paint dashPaint;
    private String precipitationUnit;
    private String pressureUnit;
    private String temperatureUnit;
    private String windUnit;
    private int viewHeight;
    private int viewWidth;
    private float headerHeight;
    private float arrowHeight;
    private float textPadding;
    private float arrowWidth;
    private float column1X;
    private float column2X;
    private float minorTickLength;
    private float majorTickLength;
    /**
     * The step under the cursor; -1 only until the first draw sets it to 0.
     */
    private int selectedIndex = -1;
    /**
     * Set by reloadUnits; chooses between the m/s and km/h speed and label.
     */
    private boolean windUnitsMps;
    private ForecastCache forecast;
    private float largeIconSize;
    private float smallIconSize;
    private float iconSize;


    public TimeLineView(Context context)
    {
        super(context);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Fills rect with its left edge at left and its vertical centre at centerY, with height given
     * before width. For example height 25, width 25, left 80 and centerY 40 give left 80, top
     * 27.5, right 105 and bottom 52.5.
     */
    private static void layoutRect(float height, float width, float left, float centerY, RectF rect)
    {
        rect.left = left;
        rect.right = left + width;
        rect.top = centerY - (height / 2f);
        rect.bottom = centerY + height / 2f;
    }


    /**
     * Ticks hang down from the top edge of the bottom strip at each step from leftMargin up to and
     * including leftMargin + timelineWidth. For example stepWidth 10, leftMargin 20 and
     * timelineWidth 100 give 11 ticks at 20 to 120, the long ones at 20 and 100.
     */
    private void drawTicks(Canvas canvas)
    {
        Paint paint = touchX > 0 ? textPaint : mutedTextPaint;
        if (stepWidth > 0f)
        {
            for (int tickOffset = 0; ; tickOffset++)
            {
                // Each x comes from tickOffset * stepWidth rather than a running sum, so rounding
                // error doesn't build up across steps.
                int xPos = (int)(tickOffset * stepWidth) + leftMargin;
                if (xPos > leftMargin + timelineWidth) return;
                // every eighth tick is drawn longer
                float tickLength = tickOffset % 8 == 0 ? majorTickLength : minorTickLength;
                canvas.drawLine(xPos, viewHeight - arrowHeight, xPos, viewHeight - arrowHeight + tickLength, paint);
            }
        }
    }

    /**
     * Converts dp to px with the current display metrics.
     */
    private float dpToPx(float dp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private void init()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_time_line_arrow);
        arrowHeight = getResources().getDimension(R.dimen.timeLineArrowHeight);
        // Every size is a fixed dp or sp value turned into px once here, using the density at
        // construction.
        headerHeight = dpToPx(85f);
        arrowWidth = dpToPx(10f);
        textPadding = dpToPx(5f);
        minorTickLength = dpToPx(5f);
        majorTickLength = dpToPx(8f);
        iconSize = dpToPx(60f);
        smallIconSize = dpToPx(25f);
        largeIconSize = dpToPx(25f);
        column1X = dpToPx(80f);
        column2X = dpToPx(180f);
        rowOffset1 = dpToPx(15f);
        rowOffset2 = dpToPx(40f);
        rowOffset3 = dpToPx(65f);
        smallTextSize = spToPx(13f);
        largeTextSize = spToPx(25f);
        setWillNotDraw(false);
        dashPaint = new Paint();
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(0f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{2f, 2f}, 0f));
        dashPaint.setAntiAlias(true);
        dashPaint.setFilterBitmap(true);
        dashPaint.setDither(true);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(smallTextSize);
        textPaint.setStrokeWidth(0f);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setDither(true);
        mutedTextPaint = new Paint();
        // The muted paint is white at alpha 90 of 255, used for ticks, arrow and time when no
        // touch is active.
        mutedTextPaint.setColor(Color.argb(90, 255, 255, 255));
        mutedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mutedTextPaint.setTextSize(smallTextSize);
        mutedTextPaint.setStrokeWidth(0f);
        mutedTextPaint.setAntiAlias(true);
        mutedTextPaint.setFilterBitmap(true);
        mutedTextPaint.setDither(true);
        largeTextPaint = new Paint();
        largeTextPaint.setColor(Color.WHITE);
        largeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        largeTextPaint.setTextSize(largeTextSize);
        largeTextPaint.setStrokeWidth(0f);
        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setFilterBitmap(true);
        largeTextPaint.setDither(true);
        headerPaint = new Paint();
        headerPaint.setColor(Color.BLACK);
        headerPaint.setStyle(Paint.Style.FILL);
        // The header fill fades from grey 17 to grey 34 over headerHeight; the strip's gradient
        // below runs from 34 to 17 over arrowHeight and is mirror-tiled beyond it.
        headerPaint.setShader(new LinearGradient(0f, 0f, 0f, headerHeight, Color.argb(255, 17, 17, 17),
                Color.argb(255, 34, 34, 34), Shader.TileMode.REPEAT));
        arrowPaint = new Paint();
        arrowPaint.setColor(Color.GREEN);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setShader(new LinearGradient(0f, 0f, 0f, arrowHeight, Color.argb(255, 34, 34, 34),
                Color.argb(255, 17, 17, 17), Shader.TileMode.MIRROR));
        temperatureUnit = getResources().getString(R.string.lbl_temperatureUnitFull);
        pressureUnit = getResources().getString(R.string.lbl_pressureUnit);
        precipitationUnit = getResources().getString(R.string.lbl_precipitationUnit);
        // Temperature, pressure and precipitation labels are fixed here, while the wind label
        // comes from the preference via reloadUnits.
        reloadUnits();
        getParent();
    }

    private float spToPx(float sp)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Uses scaledDensity, so text sizes follow the user's font-size setting.
        return displayMetrics.scaledDensity * sp;
    }

    /**
     * Public so the owner can call it after the wind-units preference changes; the preference
     * defaults to false, meaning the km/h label, and the view redraws.
     */
    public final void reloadUnits()
    {
        windUnitsMps = PrefsHelper.getBoolean2("wind_units_mps", false, getContext());
        if (windUnitsMps)
            windUnit = getResources().getString(R.string.lbl_windUnitMPS);
        else
            windUnit = getResources().getString(R.string.lbl_windUnit);
        invalidate();
    }

    public final void setStepWidth(float stepWidth)
    {
        this.stepWidth = stepWidth;
    }

    public final void setLeftMargin(int leftMargin)
    {
        this.leftMargin = leftMargin;
    }

    public final void setForecast(ForecastCache forecast)
    {
        this.forecast = forecast;
    }

    public final void setTimelineWidth(int timelineWidth)
    {
        this.timelineWidth = timelineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        String time = "";
        // On the first draw the cursor starts at the timeline's start, on step 0, with no touch.
        if (selectedIndex == -1)
        {
            touchX = 0;
            cursorX = leftMargin;
            selectedIndex = 0;
        }
        // Dashed vertical line at the finger, over the full height.
        if (touchX > 0) canvas.drawLine(touchX, 0, touchX, viewHeight, dashPaint);
        if (touchX > 0)
        {

            canvas.drawRect(0, 0, viewWidth, headerHeight, headerPaint);
            // Because selectedIndex is at least 0 and below the list size, df = selectedIndex -
            // slotsLeft is also below the size, so get(df) is in range when df >= 0. Steps at 40
            // or beyond show no header whatever the list size.
            if ((forecast != null) && (selectedIndex >= 0) && (selectedIndex < 40)
                && (selectedIndex < forecast.getForecasts().size()))
            {
                // selectedIndex counts from the timeline start, and entries begin at
                // getSlotsLeft, so a negative offset has no entry of its own and the header is
                // skipped.
                int df = selectedIndex - forecast.getSlotsLeft();
                ForecastDay d;
                if (df >= 0)
                {
                    d = forecast.getForecasts().get(df);
                }
                else
                {
                    d = null;
                }
                if (d != null)
                {
                    Matrix m = new Matrix();
                    Rect bounds = new Rect();
                    // The height of one tall accented capital in the small paint, and of a digit
                    // in the large paint, puts each baseline half a glyph below its row centre so
                    // the text sits level with its icon.
                    textPaint.getTextBounds("Č", 0, 1, bounds);
                    int avgHeight = bounds.height();
                    bounds = new Rect();
                    largeTextPaint.getTextBounds("0", 0, 1, bounds);
                    int largeAvgHeight = bounds.height();
                    // Each icon is decoded, fitted with CENTER scaling into its box, drawn and
                    // recycled within this draw, so every header draw decodes six bitmaps.
                    Bitmap b = BitmapFactory.decodeResource(getResources(), d.getIcon());
                    RectF src = new RectF(0, 0, b.getWidth(), b.getHeight());
                    float xPos = dpToPx(5f);
                    // The main icon sits at the header's left, its bottom 5 dp above the header's
                    // bottom edge.
                    float yPos = headerHeight - iconSize - dpToPx(5f);
                    RectF dest = new RectF(xPos, yPos, xPos + iconSize, yPos + iconSize);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_temp);
                    src.set(0, 0, b.getWidth(), b.getHeight());
                    // Column 1 holds temperature in row 2 and feels-like in row 3; column 2 holds
                    // precipitation, wind and pressure in rows 1 to 3.
                    layoutRect(largeIconSize, largeIconSize, column1X, rowOffset2, dest);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wtemp);
                    src.set(0, 0, b.getWidth(), b.getHeight());
                    layoutRect(smallIconSize, largeIconSize, column1X, rowOffset3, dest);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_precip);
                    src.set(0, 0, b.getWidth(), b.getHeight());
                    layoutRect(smallIconSize, smallIconSize, column2X, rowOffset1, dest);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wind);
                    src.set(0, 0, b.getWidth(), b.getHeight());
                    layoutRect(smallIconSize, smallIconSize, column2X, rowOffset2, dest);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_presure);
                    src.set(0, 0, b.getWidth(), b.getHeight());
                    layoutRect(smallIconSize, smallIconSize, column2X, rowOffset3, dest);
                    m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(b, m, textPaint);
                    b.recycle();
                    String t = d.formatTime();
                    // The entry's time goes at the top left, its baseline one glyph height plus 3
                    // dp down.
                    canvas.drawText(t, dpToPx(5f), avgHeight + dpToPx(3f), textPaint);
                    String temp = String.valueOf(d.getCelsius()) + temperatureUnit;
                    // Each value starts right after its icon box, at the column x plus the icon
                    // width.
                    canvas.drawText(temp, column1X + largeIconSize, rowOffset2 + (largeAvgHeight / 2f),
                            largeTextPaint);
                    temp = String.valueOf(d.getFeelsLike()) + temperatureUnit;
                    canvas.drawText(temp, column1X + largeIconSize, rowOffset3 + (avgHeight / 2f), textPaint);
                    temp = String.valueOf(d.getPrecipitation()) + precipitationUnit;
                    canvas.drawText(temp, column2X + smallIconSize, rowOffset1 + (avgHeight / 2f), textPaint);
                    // The speed source follows the preference; either way it is an int.
                    int speed = windUnitsMps ? d.getWindSpeedMps() : d.getWindSpeedKmh();
                    temp = d.getWindCompass() + " " + speed + windUnit;
                    canvas.drawText(temp, column2X + smallIconSize, rowOffset2 + (avgHeight / 2f), textPaint);
                    temp = String.valueOf(d.getPressure()) + pressureUnit;
                    canvas.drawText(temp, column2X + smallIconSize, rowOffset3 + (avgHeight / 2f), textPaint);
                }
            }
        }
        // The strip and the arrow are drawn on every pass, touched or not; the arrow bitmap is
        // fitted into an arrowWidth-wide box centred on cursorX.
        canvas.drawRect(0, viewHeight - arrowHeight, viewWidth, viewHeight, arrowPaint);
        Paint cursorPaint = touchX > 0 ? this.textPaint : mutedTextPaint;
        int arrowLeftX = cursorX - (int)(arrowWidth / 2f);
        int arrowRightX = cursorX + (int)(arrowWidth / 2f);
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
        RectF dest = new RectF(arrowLeftX, viewHeight - arrowHeight, arrowRightX, viewHeight);
        m.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(arrowBitmap, m, cursorPaint);
        if (forecast != null && selectedIndex >= 0 && selectedIndex < 40
                && selectedIndex < forecast.getForecasts().size())
        {
            // An index of at least 0 and below the size means the list has at least one entry, so
            // get(0) is in range; it is the base for steps before the data.
            ForecastDay d = forecast.getForecasts().get(0);
            // For example, with slotsLeft 2, index 0 gives df -2 and an offset of -6 from the
            // first entry, while index 3 gives entry 1.
            int df = selectedIndex - forecast.getSlotsLeft();
            if (df >= 0)
            {
                d = forecast.getForecasts().get(df);
                // A null entry leaves time empty, so no label is drawn.
                if (d != null) time = d.formatTimeNow(true);
            }
            else
            {
                // entries before the first one are derived from it in 3 hour steps
                time = d.formatTimeOffset(true, df * 3);
            }
        }
        if (time.length() > 0)
        {
            Paint timePaint = (touchX > 0) ? cursorPaint : mutedTextPaint;
            Rect bounds = new Rect();
            this.textPaint.getTextBounds(time, 0, time.length(), bounds);
            // The label goes right of the arrow when it fits inside the view width with 10 px to
            // spare; otherwise it goes left of the arrow, ending textPadding before it.
            if (arrowRightX + 10 + bounds.width() < viewWidth)
                canvas.drawText(time, arrowRightX + (int)(textPadding), viewHeight - (int)(textPadding), timePaint);
            else
                canvas.drawText(time, arrowLeftX - (int)(textPadding) - bounds.width(), viewHeight - (int)(textPadding),
                        timePaint);
        }
        // Ticks are drawn last so they sit over the strip.
        drawTicks(canvas);
        canvas.restore();
        // The base class draws after the canvas is restored, so it is not shifted by anything done
        // here.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is cached for onDraw and onTouchEvent.
        viewWidth = w;
        viewHeight = h;
        getPaddingLeft();
        getPaddingRight();
        getPaddingTop();
        getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        ViewParent parent = getParent();
        int x = (int) event.getX();
        int y;
        if (action == MotionEvent.ACTION_DOWN)
        {
            touchX = x;
            y = (int)event.getY();
            // A press counts only within 50 px of the bottom edge and at or right of leftMargin;
            // the parent is then asked not to intercept, so a scrolling parent doesn't take over
            // the drag.
            if ((y > viewHeight - 50) && (touchX >= leftMargin))
            {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            else
            {
                // Any other press clears touchX, so this method returns false and, under the usual
                // Android rule, later events of that gesture skip this view.
                touchX = 0;
            }
        }
        else if ((action == MotionEvent.ACTION_MOVE) && (x >= leftMargin))
        {
            // A move left of leftMargin leaves touchX where it was.
            touchX = x;
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            // The touch ends: the cursor keeps its slot, the header and dashed line go.
            parent.requestDisallowInterceptTouchEvent(false);
            touchX = 0;
        }
        boolean found = false;
        if (touchX > 0)
        {
            // For example, with stepWidth 12.5, leftMargin 20 and a touch at 60, the index is 40 /
            // 12.5 = 3 and x is ceil(37.5) + 20 = 58.
            found = true;
            // snap the cursor to a step of the timeline
            int index = stepWidth == 0 ? 0 : (int) ((touchX - leftMargin) / stepWidth);
            // Rounded up, so that snapping a snapped position gives the same step again.
            touchX = (int)Math.ceil(index * stepWidth) + leftMargin;
            // Past the end, the cursor pins to the last position. For example, with timelineWidth
            // 100, a touch at 150 gives index 10 and x 145, so x becomes 120 and the index becomes
            // 8.
            if (touchX > leftMargin + timelineWidth)
            {
                touchX = leftMargin + timelineWidth;
                index = (int)((touchX - leftMargin) / stepWidth);
            }
            cursorX = touchX;
            selectedIndex = index;
        }
        invalidate();
        // Returns true only while a touch is active, so the view keeps a gesture that started on
        // the strip.
        return found;
    }
}
