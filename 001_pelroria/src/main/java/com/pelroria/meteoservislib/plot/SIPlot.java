/*
 * Draws any number of data series on one Android View, each paired by index with a style that
 * selects straight lines, cubic Bezier curves or filled bars. Callers add series, styles, vertical
 * grid lines, Y padding and an optional fixed Y range. onDraw then merges the bounds of all series
 * and derives pixels-per-unit scales from the size cached in onSizeChanged. It passes the x scale
 * to the listener and renders each series. toX and toY map data to pixels, with Y flipped so minY
 * sits on the bottom edge. Labels and grid lines appear only when some series has points, and the
 * axes are drawn last.
 */
package com.pelroria.meteoservislib.plot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.a_2;

import java.util.ArrayList;

/**
 * SIPlot
 *
 * Chart view that draws line, smooth-curve and bar series together with
 * dashed grid lines, Y axis labels and the X/Y axis lines.
 */
public class SIPlot extends View
{
    /**
     * Pixel size cached by onSizeChanged; it stays 0 until the first layout, which makes both
     * scales 0 in onDraw.
     */
    private int width;

    private int height;

    private Paint labelPaint;

    private Paint gridPaint;

    /**
     * Parallel lists: series i is drawn with seriesStyles i, so addSeries keeps them in step and
     * clearSeries empties both.
     */
    private ArrayList series;

    private ArrayList seriesStyles;

    /**
     * Data x values, boxed as Float, at which drawGridLines draws vertical dashed lines.
     */
    private ArrayList gridLines;

    private Paint axisPaint, textPaint;

    private Path diagonalPath;

    /**
     * Horizontal margins in pixels; toX starts the data at paddingLeft, and onDraw removes both
     * margins from the width before scaling.
     */
    private int paddingLeft = 5, paddingRight = 20;

    /**
     * Pixel gap between stacked Y labels, used by drawLabels when it counts how many labels fit.
     */
    private int labelSpacing = 10;

    /**
     * Pixels between a grid line and the baseline of its label text.
     */
    private int labelOffset = 2;

    /**
     * Combined data bounds, recomputed on every onDraw from all series, the fixed Y range and the
     * Y padding.
     */
    private float minX = 0, maxX = 0, minY = 0, maxY = 0;

    /**
     * Pixels per data unit on each axis; each is 0 when its range is 0.
     */
    private float scaleX = 0, scaleY = 0;

    /**
     * Extra data units added below minY and above maxY, not pixels.
     */
    private float paddingTop = 0, paddingBottom = 0;

    /**
     * Fixed Y range, applied only when hasYRange is set; it can widen the data bounds but never
     * narrow them.
     */
    private float clampMinY = 0, clampMaxY = 0;

    private boolean hasYRange = false;

    private PlotScaleListener scaleListener = null;

    public SIPlot(Context context)
    {
        super(context);
        this.initPaints();
    }

    public SIPlot(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initPaints();
    }

    public SIPlot(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initPaints();
    }

    /**
     * Pixel column of x = 0; for example, minX -2 and scaleX 40 give 5 + 80 = 85, and bar series
     * start their first bar here.
     */
    private int zeroX(int unused)
    {
        return paddingLeft + (int) ((0 - minX) * this.scaleX);
    }

    /**
     * Places integer Y labels and dashed horizontal lines at even value steps, sized so that the
     * labels do not overlap.
     */
    private void drawLabels(Canvas canvas)
    {
        int textWidth, textHeight, labelStep, labelCount;

        // horizontal labels
        Paint textRenderer = this.labelPaint;
        Rect textBounds = new Rect();
        // The height of "0" stands for every label's height; adding bounds.bottom includes the
        // part below the baseline.
        textRenderer.getTextBounds("0", 0, "0".length(), textBounds);

        textHeight = textBounds.height() + textBounds.bottom;

        // Number of labels that fit into the plot height (integer division).
        float scaleStep = (this.height + labelSpacing) / (textHeight + labelSpacing);

        float yRange = this.yRange();

        // Value step between two neighbouring labels.
        labelStep = (scaleStep == 0) ? 0 : (int) (yRange / scaleStep);

        // If the current scale is not divisible into readable intervals, then
        // add one to align to the next reference.
        if (yRange % scaleStep != 0)
        {
            // Rounding up keeps labelStep times scaleStep at or above the range, so the label
            // count never exceeds what fits.
            labelStep++;
        }

        // Example: height 300 and textHeight 16 give scaleStep 310 / 26 = 11; a yRange of 30 gives
        // labelStep 2, the remainder 8 raises it to 3, and labelCount becomes 30 / 3 = 10 labels
        // at minY, minY + 3, up to minY + 27.
        labelCount = (labelStep == 0) ? 0 : (int) (yRange / labelStep);

        for (int i = 0; i < labelCount; i++)
        {
            // Values are truncated to int for both the text and the row, so labels land on whole
            // numbers.
            float interval = minY + i * labelStep;

            int yPos = labelY((int) interval);

            String label = String.valueOf((int) interval);

            Paint textRenderer3 = this.labelPaint;
            Rect textBounds3 = new Rect();
            textRenderer3.getTextBounds(label, 0, label.length(), textBounds3);
            // Adding bounds.left keeps the right-aligned text inside the view's right edge.
            textWidth = textBounds3.width() + textBounds3.left;

            // The first label sits on the bottom axis, so it gets no grid line of its own.
            if (i != 0)
            {
                canvas.drawLine(0, yPos, width, yPos, gridPaint);
            }
            // DRAW TEXT
            canvas.drawText(label, width - textWidth, yPos - labelOffset,
                    this.labelPaint);

        }
    }

    /**
     * Strokes a cubic Bezier curve through the points and optionally fills the area under it down
     * to minY.
     */
    private void drawSmoothSeries(Canvas canvas, PlotSeries plotSeries,
                                  PlotStyle style)
    {
        // Draw the series.
        Path path = new Path();
        Paint paint_stroke = new Paint();
        paint_stroke.setColor(style.getColor());
        paint_stroke.setStyle(Paint.Style.STROKE);
        paint_stroke.setAntiAlias(true);
        paint_stroke.setStrokeWidth(style.getStrokeWidth());

        float x, y;

        if (plotSeries.points.size() > 0)
        {
            x = toX(plotSeries.pointAt(0).x.floatValue());
            y = toY(plotSeries.pointAt(0).y.floatValue());

            path.moveTo(x, y);
        }

        try
        {
            // Compute the control points.
            a_2.a(plotSeries);
        }
        catch(Exception e)
        {
            // Do nothing.
        }
        // The segment from point i - 1 to point i uses upperControls[i - 1] and lowerControls[i -
        // 1] as its two control points, so both lists need at least points.size() - 1 entries.
        for (int i = 1; i < plotSeries.points.size(); i++)
        {
            x = toX(plotSeries.pointAt(i).x.floatValue());
            y = toY(plotSeries.pointAt(i).y.floatValue());

            float controlX1 = toX(((DataPoint) plotSeries.upperControls.get(i - 1)).x.floatValue());
            float controlY1 = toY(((DataPoint) plotSeries.upperControls.get(i - 1)).y.floatValue());
            float controlX2 = toX(((DataPoint) plotSeries.lowerControls.get(i - 1)).x.floatValue());
            float controlY2 = toY(((DataPoint) plotSeries.lowerControls.get(i - 1)).y.floatValue());

            // Points get Bezier Curved.
            path.cubicTo(controlX1, controlY1, controlX2, controlY2, x, y);
        }
        canvas.drawPath(path, paint_stroke);
        // The fill is drawn after the stroke, so it paints over the curve where the two overlap.
        if (style.getFillColor() != PlotStyle.NO_FILL)
        {
            Path path_fill = new Path();
            x = 0;
            Paint paint_fill = new Paint();
            paint_fill.setColor(style.getFillColor());
            paint_fill.setStyle(Paint.Style.FILL);
            paint_fill.setAntiAlias(true);
            // The fill outline starts at the plot's bottom-left corner, using the minX of all
            // series, and follows the same curve; drawPath closes it back to this start.
            path_fill.moveTo(toX(minX), toY(minY));
            if (plotSeries.points.size() > 0)
            {
                x = toX(plotSeries.pointAt(0).x.floatValue());
                y = toY(plotSeries.pointAt(0).y.floatValue());

                path_fill.lineTo(x, y);
            }

            for (int i = 1; i < plotSeries.points.size(); i++)
            {
                x = toX(plotSeries.pointAt(i).x.floatValue());
                y = toY(plotSeries.pointAt(i).y.floatValue());

                float controlX1 = toX(((DataPoint) plotSeries.upperControls.get(i - 1)).x.floatValue());
                float controlY1 = toY(((DataPoint) plotSeries.upperControls.get(i - 1)).y.floatValue());
                float controlX2 = toX(((DataPoint) plotSeries.lowerControls.get(i - 1)).x.floatValue());
                float controlY2 = toY(((DataPoint) plotSeries.lowerControls.get(i - 1)).y.floatValue());

                // Points get Bezier Curved.
                path_fill.cubicTo(controlX1, controlY1, controlX2, controlY2, x,
                        y);
            }
            // x still holds the last point's pixel column here, or 0 when there are no points, so
            // the outline drops straight to the bottom under the last point.
            path_fill.lineTo(x, toY(minY));
            canvas.drawPath(path_fill, paint_fill);
        }
    }

    /**
     * Maps a data x to pixels; for example, paddingLeft 5, minX 0 and scaleX 40 give toX(2.5) = 5
     * + 100 = 105.
     */
    private float toX(float x)
    {
        return paddingLeft + (x - minX) * this.scaleX;
    }

    /**
     * Integer form of toY used for label rows; it truncates the scaled offset before flipping.
     */
    private int labelY(int y)
    {
        int updatedY = (int) ((y - minY) * this.scaleY);
        return height - updatedY;
    }

    /**
     * Setup shared by all three constructors: it enables drawing, allocates the lists and builds
     * the axis, label and grid paints.
     */
    private void initPaints()
    {
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        this.setWillNotDraw(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Renders this view in a software layer on API 11 and later.
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        this.series = new ArrayList();
        this.seriesStyles = new ArrayList();
        this.gridLines = new ArrayList();

        this.diagonalPath = new Path();
        this.diagonalPath.moveTo(0, 0);
        this.diagonalPath.lineTo(400, 400);

        this.axisPaint = new Paint();
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(2);

        this.textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(22);
        textPaint.setStrokeWidth(0);

        this.labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(20);
        labelPaint.setAntiAlias(true);

        this.gridPaint = new Paint();
        // Dashes of 2 pixels on and 2 off in white at alpha 64 keep the grid lines faint behind
        // the series.
        gridPaint.setPathEffect(new DashPathEffect(new float[]
                { 2, 2 }, 0));
        gridPaint.setColor(Color.argb(64, 255, 255, 255));
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Each grid value becomes a vertical line over the full height; values outside minX..maxX land
     * outside the plot area.
     */
    private void drawGridLines(Canvas canvas)
    {
        for (int i = 0; i < this.gridLines.size(); i++)
        {
            float x = ((Float) this.gridLines.get(i)).floatValue();
            int endPos = (int) this.toX(x);
            canvas.drawLine(endPos, 0, endPos, this.height, this.gridPaint);
        }
    }

    /**
     * Each bar spans one x unit of scaleX pixels, narrowed by the style's bar width; for example,
     * scaleX 40 and bar width 0.25 make bars 40 - 10 = 30 pixels wide.
     */
    private void drawBarSeries(Canvas canvas, PlotSeries plotSeries,
                               PlotStyle style)
    {
        float barPixels = 0;

        if (barPixels == 0)
        {
            // Scale the style's bar width to pixels.
            barPixels = style.getBarWidth();
            if (barPixels > 0)
            {
                // The product of bar width and scale is truncated to whole pixels.
                barPixels = (int) (barPixels * scaleX);
            }
        }
        Path path = new Path();
        float x, y;
        path.moveTo(zeroX(0), toY(minY));

        Paint paint = new Paint();
        paint.setColor(style.getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(style.getStrokeWidth());

        Path fillPath = null;
        Paint fillPaint = null;
        if (style.getFillColor() != PlotStyle.NO_FILL)
        {
            fillPath = new Path();
            fillPaint = new Paint();
            fillPaint.setColor(style.getFillColor());
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }

        if (plotSeries.points.size() > 0)
        {
            x = toX(plotSeries.pointAt(0).x.floatValue());
            y = toY(plotSeries.pointAt(0).y.floatValue());

            if (fillPath != null)
            {
                // The first bar starts at the x = 0 column rather than at its own x, but it ends
                // like the others.
                fillPath.addRect(zeroX(0), y, x + scaleX - barPixels, toY(minY),
                        Path.Direction.CW);
            }
            path.moveTo(zeroX(0), toY(minY));
            path.lineTo(zeroX(0), y);
            path.lineTo(x + scaleX - barPixels, y);
            path.lineTo(x + scaleX - barPixels, toY(minY));
        }

        for (int i = 1; i < plotSeries.points.size(); i++)
        {
            x = toX(plotSeries.pointAt(i).x.floatValue());
            y = toY(plotSeries.pointAt(i).y.floatValue());

            if (fillPath != null)
            {
                // Each bar is a rectangle from the point's value down to the bottom edge at
                // toY(minY).
                fillPath.addRect(x, y, x + scaleX - barPixels, toY(minY),
                        Path.Direction.CW);
            }
            path.moveTo(x, labelY(0));
            path.lineTo(x, y);
            path.lineTo(x + scaleX - barPixels, y);
            path.lineTo(x + scaleX - barPixels, toY(minY));
        }
        if (fillPath != null)
        {
            canvas.drawPath(fillPath, fillPaint);
        }
    }

    private float yRange()
    {
        // Used to compute the intermediate labels of the Y Axis.
        return Math.abs(maxY - minY);
    }

    /**
     * Maps a data y to pixels, flipped so minY lands on the bottom edge; for example, height 300,
     * minY -5 and scaleY 10 give toY(10) = 300 - 150 = 150.
     */
    private float toY(float y)
    {
        float updatedY = (y - minY) * this.scaleY;
        return height - updatedY;
    }

    /**
     * Removes every series, style and grid line; the fixed Y range and the padding stay set.
     */
    public final void clearSeries()
    {
        series.clear();
        seriesStyles.clear();
        gridLines.clear();
    }

    /**
     * The value is autoboxed to Float, which matches the cast in drawGridLines.
     */
    public final void addGridLine(float value)
    {
        gridLines.add(value);
    }

    /**
     * Takes data units: onDraw subtracts bottom from minY and adds top to maxY on every draw.
     */
    public final void setPadding(float top, float bottom)
    {
        paddingBottom = bottom;
        paddingTop = top;
    }

    /**
     * The listener is called on every onDraw, not only when the scale changes.
     */
    public final void setScaleListener(PlotScaleListener l)
    {
        this.scaleListener = l;
    }

    /**
     * A null style leaves the series out of the drawing, but its points still count toward the
     * bounds and the label check.
     */
    public final void addSeries(PlotSeries plotSeries, PlotStyle style)
    {
        series.add(plotSeries);
        seriesStyles.add(style);
    }

    /**
     * onDraw widens the data's Y bounds to include this range; a range narrower than the data has
     * no effect.
     */
    public final void setYRange(float minimum, float maximum)
    {
        hasYRange = true;
        clampMinY = minimum;
        clampMaxY = maximum;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        // First pass: index 0 replaces the bounds left from the previous draw, and each later
        // non-null series only widens them.
        for (int i = 0; i < series.size(); i++)
        {
            PlotSeries plotSeries = (PlotSeries) series.get(i);
            if (plotSeries != null)
            {
                float seriesMinY = 0;
                float seriesMaxY = 0;
                float seriesMinX = plotSeries.getMinX().floatValue();
                float seriesMaxX = plotSeries.getMaxX().floatValue();
                seriesMinY = plotSeries.getMinY().floatValue();
                seriesMaxY = plotSeries.getMaxY().floatValue();

                if (i == 0)
                {
                    minX = seriesMinX;
                    maxX = seriesMaxX;
                    minY = seriesMinY;
                    maxY = seriesMaxY;
                }
                else
                {
                    minX = (seriesMinX < minX) ? seriesMinX : minX;
                    maxX = (seriesMaxX > maxX) ? seriesMaxX : maxX;
                    minY = (seriesMinY < minY) ? seriesMinY : minY;
                    maxY = (seriesMaxY > maxY) ? seriesMaxY : maxY;
                }
            }
        }
        // Extend the Y range to the fixed range if one was set.
        if (hasYRange)
        {
            minY = (clampMinY < minY) ? clampMinY : minY;
            maxY = (clampMaxY > maxY) ? clampMaxY : maxY;
        }
        // Padding is applied after the fixed range, so it extends past that range as well.
        minY -= paddingBottom;
        maxY += paddingTop;
        float xRange = Math.abs(maxX - minX);
        float yRange = this.yRange();
        // Example: a width of 425 leaves 425 - 5 - 20 = 400 pixels, and an x range of 10 then
        // gives scaleX 40.
        float adjustedWidth = ((float) width) - paddingLeft - paddingRight;
        // Update scaleX & scaleY scale factors.
        this.scaleX = (xRange == 0) ? 0 : (adjustedWidth / xRange);
        this.scaleY = (yRange == 0) ? 0 : (height / yRange);
        if (scaleListener != null)
        {
            scaleListener.onScaleChanged(paddingLeft, adjustedWidth,
                    this.scaleX);
        }
        boolean seriesPresent = false;
        for (int i = 0; i < series.size(); i++)
        {
            PlotSeries plotSeries = (PlotSeries) series.get(i);
            // Styles are read by the same index as the series, so seriesStyles must be at least as
            // long as series.
            PlotStyle plotStyle = (PlotStyle) seriesStyles.get(i);
            if (plotStyle != null)
            {
                switch (plotStyle.getStyle())
                {
                    case LineStyle.LINE:
                        // Draw the series using straight lines.
                        Path path = new Path();
                        Paint paint_stroke = new Paint();
                        paint_stroke.setColor(plotStyle.getColor());
                        paint_stroke.setStyle(Paint.Style.STROKE);
                        paint_stroke.setAntiAlias(true);
                        paint_stroke.setStrokeWidth(plotStyle.getStrokeWidth());
                        float x, y;
                        if (plotSeries.points.size() > 0)
                        {
                            x = toX(plotSeries.pointAt(0).x.floatValue());
                            y = toY(plotSeries.pointAt(0).y.floatValue());
                            path.moveTo(x, y);
                        }
                        for (int j = 1; j < plotSeries.points.size(); j++)
                        {
                            x = toX(plotSeries.pointAt(j).x.floatValue());
                            y = toY(plotSeries.pointAt(j).y.floatValue());
                            path.lineTo(x, y);
                        }
                        canvas.drawPath(path, paint_stroke);

                        // Fill the area below the line unless no fill colour is set.
                        if (plotStyle.getFillColor() != PlotStyle.NO_FILL)
                        {
                            Path path_fill = new Path();
                            Paint paint_fill = new Paint();
                            paint_fill.setStrokeWidth(plotStyle.getStrokeWidth());
                            paint_fill.setColor(plotStyle.getFillColor());
                            paint_fill.setStyle(Paint.Style.FILL);
                            paint_fill.setAntiAlias(true);
                            // The fill outline runs from the bottom-left corner through every
                            // point and down under the last one; drawPath closes it back to the
                            // start.
                            path_fill.moveTo(toX(minX), toY(minY));
                            x = 0;
                            y = 0;
                            for (int j = 0; j < plotSeries.points.size(); j++)
                            {
                                x = toX(plotSeries.pointAt(j).x.floatValue());
                                y = toY(plotSeries.pointAt(j).y.floatValue());
                                path_fill.lineTo(x, y);
                            }
                            path_fill.lineTo(x, toY(minY));
                            canvas.drawPath(path_fill, paint_fill);
                        }
                        break;
                    case LineStyle.SMOOTH:
                        // Draw the series using smooth curves.
                        this.drawSmoothSeries(canvas, plotSeries, plotStyle);
                        break;
                    case LineStyle.BAR:
                        // Draw the series using bars.
                        this.drawBarSeries(canvas, plotSeries, plotStyle);
                        break;
                    // Unknown style values draw nothing for that series.
                    default:
                        // Do nothing.
                        break;
                }
            }

            // Remember whether at least one series has points.
            seriesPresent |= plotSeries.points.size() > 0;
        }
        // Labels and grid lines are skipped when no series has any points.
        if (seriesPresent)
        {
            // Draw the labels next.
            drawLabels(canvas);
            // Draw the grid lines next.
            drawGridLines(canvas);
        }
        // Draw the graph's X/Y axis last.
        canvas.drawLine(0, height, width, height, axisPaint);
        // The axes run along the bottom and left edges of the view, on top of everything else.
        canvas.drawLine(0, height, 0, 0, axisPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        // The cached size drives the scales on the next onDraw.
        this.width = w;
        this.height = h;
    }
}
