/*
 * SeekBar drawn and driven along the vertical axis, with the bottom as 0 and the top as the
 * maximum. Measuring and size changes hand the base class a swapped width and height so it lays
 * itself out as a horizontal bar, and onDraw turns that drawing upright. onTouchEvent turns the
 * touch's Y into progress and calls the listener held here.
 */
package com.pelroria.meteoservislib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar
        extends SeekBar
{
    /**
     * Held only here and never given to the base class, so it hears only the calls this class
     * makes. It must be set before the bar is touched, because the touch cases call it without a
     * null check.
     */
    private OnSeekBarChangeListener seekBarListener;
    private int lastProgress = 0;

    public VerticalSeekBar(Context context)
    {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // rotate so the horizontal bar is drawn vertically
        canvas.rotate(-90f);
        // After the -90 turn, the shift by the height maps a base x of 0 to the bottom edge and an
        // x equal to the height to the top edge.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled()) return false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // The progress set below replaces whatever the base class's own unrotated handling
                // set.
                super.onTouchEvent(event);
                // For example, max 100, height 200 and touch Y 50 give 100 - 25 = 75; touches past
                // either end are clamped to 0 or to max.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                if (progress < 0) progress = 0;
                if (progress > getMax()) progress = getMax();
                setProgress(progress);
                // The listener hears a change here only when progress differs from the last value
                // reported.
                if (progress != lastProgress)
                {
                    lastProgress = progress;
                    seekBarListener.onProgressChanged(this, progress, true);
                }
                // Re-runs the swapped size pass with the current size.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // The listener hears the clamped value again after the layout pass.
                seekBarListener.onProgressChanged(this, progress, true);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_DOWN:
                seekBarListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                seekBarListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Every event is claimed while the bar is enabled, so the whole gesture comes here.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener)
    {
        this.seekBarListener = onSeekBarChangeListener;
    }
}
