/*
 * ImageView that measures itself again so that, with adjust-view-bounds on, a side its parent
 * doesn't fix follows the drawable's width-to-height ratio. The three overridden setters copy
 * adjust-view-bounds, max width and max height into fields here. onMeasure reads those copies
 * after the base class has measured. Without a drawable the base class's result stands.
 */
package com.pelroria.meteoservislib.widget;

import android.content.Context;
import android.util.AttributeSet;

// Image view that keeps the drawable's aspect ratio when adjusting its bounds
public class ImageView extends android.widget.ImageView {

    /**
     * Copies of what the setters were last given; max width and max height stay 0 until their
     * setters are called.
     */
    private boolean adjustViewBounds;
    private int maxWidth;
    private int maxHeight;
    /**
     * The drawable's intrinsic size, read again on every measure.
     */
    private int intrinsicWidth;
    private int  intrinsicHeight;
    public ImageView(final Context context) {
        super(context);
    }

    public ImageView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView(final Context context, final AttributeSet attributeSet, final int i) {
        super(context, attributeSet, i);
    }

    /**
     * Picks one side's size. Under UNSPECIFIED it is the padded content size capped by maxSize,
     * under AT_MOST it is also capped by the parent's limit, and under EXACTLY it is the parent's
     * size. For example desired 120, max 100 and AT_MOST 150 give 100, while EXACTLY 200 gives 200
     * whatever the max.
     */
    private static int resolveAdjustedSize(final int desiredSize, final int maxSize, final int measureSpec)
    {
        int result = desiredSize;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode)
        {
            case MeasureSpec.UNSPECIFIED:
                result = Math.min(desiredSize, maxSize);
                break;

            case MeasureSpec.AT_MOST:
                result = Math.min(Math.min(desiredSize, specSize), maxSize);
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // The base class measures first, so a measured size exists even when there is no drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() != null)
        {
            this.intrinsicWidth = getDrawable().getIntrinsicWidth();
            this.intrinsicHeight = getDrawable().getIntrinsicHeight();
            int i = 0;
            int j = 0;
            float widthHeightRatio = 0.0F;
            boolean widthWildcard = false;
            boolean heightWildcard = false;
            // A drawable with no positive intrinsic width keeps i, j and the ratio at 0, so it
            // always takes the else branch below.
            if (this.intrinsicWidth > 0)
            {
                i = this.intrinsicWidth;
                j = this.intrinsicHeight;
                if (i <= 0) {
                    i = 1;
                }
                // A missing height counts as 1, so the ratio below never divides by zero.
                if (j <= 0) {
                    j = 1;
                }
                if (this.adjustViewBounds)
                {
                    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
                    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                    // Any mode other than MeasureSpec.EXACTLY leaves that axis free to follow the
                    // aspect ratio.
                    widthWildcard = widthMode != MeasureSpec.EXACTLY;
                    heightWildcard = heightMode != MeasureSpec.EXACTLY;
                    widthHeightRatio = (float) i / j;
                }
            }
            int pl = getPaddingLeft();
            int pr = getPaddingRight();
            int pt = getPaddingTop();
            int pb = getPaddingBottom();
            int finalWidth;
            int finalHeight;
            // Both sides are resolved, and then, if the inner box's ratio is off the drawable's, a
            // free width is narrowed first, otherwise a free height is set. For example, a 200x100
            // drawable with width EXACTLY 300, height AT_MOST 500, no padding and max height 1000
            // gives sizes 300 and 100. That is ratio 3 against 2, and the width isn't free, so the
            // height becomes 300 / 2 = 150.
            if ((widthWildcard) || (heightWildcard))
            {
                int widthSize = resolveAdjustedSize(i + pl + pr, this.maxWidth, widthMeasureSpec);
                int heightSize = resolveAdjustedSize(j + pt + pb, this.maxHeight, heightMeasureSpec);
                finalWidth = widthSize;
                finalHeight = heightSize;
                if (widthHeightRatio != 0.0F)
                {
                    float viewAspectRatio = (float)(widthSize - pl - pr) / (heightSize - pt - pb);
                    // The 1e-7 tolerance treats ratios that differ only by float rounding as
                    // equal.
                    if (Math.abs(viewAspectRatio - widthHeightRatio) > 1.0E-007D)
                    {
                        boolean widthAdjusted = false;
                        if (widthWildcard)
                        {
                            int w = ((int)((heightSize - pt - pb) * widthHeightRatio)) + pl + pr;
                            // Width is only ever narrowed within what its spec allowed; if it
                            // would have to grow, the height is adjusted instead when it is free.
                            if (w <= widthSize)
                            {
                                finalWidth = w;
                                widthAdjusted = true;
                            }
                        }
                        if ((!widthAdjusted) && (heightWildcard))
                        {
                            finalHeight = ((int)((widthSize - pl - pr) / widthHeightRatio)) + pt + pb;
                        }
                    }
                }
            }
            else
            {
                // With both sides fixed, or adjust-view-bounds off, the padded intrinsic size,
                // raised to the suggested minimum, is resolved against each spec by
                // View.resolveSize.
                i = Math.max(i + pl + pr, getSuggestedMinimumWidth());
                j = Math.max(j + pt + pb, getSuggestedMinimumHeight());
                finalWidth = resolveSize(i, widthMeasureSpec);
                finalHeight = resolveSize(j, heightMeasureSpec);
            }
            // Replaces the size the base class set, but only when there is a drawable.
            setMeasuredDimension(finalWidth, finalHeight);
        }
    }

    @Override
    public void setAdjustViewBounds(final boolean flag)
    {
        super.setAdjustViewBounds(flag);
        // Kept here because onMeasure needs the flag.
        this.adjustViewBounds = flag;
    }

    @Override
    public void setMaxHeight(final int i)
    {
        super.setMaxHeight(i);
        this.maxHeight = i;
    }

    @Override
    public void setMaxWidth(final int i)
    {
        super.setMaxWidth(i);
        this.maxWidth = i;
    }
}
