package com.pelroria.zoomableimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image the user zooms with two fingers and pans with one. The image is drawn
 * through the base matrix, which fits it into the view, followed by the zoom and pan matrix. Each
 * step the user makes is applied here and then reported to the {@link OnTransformListener};
 * scrollBy and zoomTo called by code apply a step without reporting it.
 */
public class ImageViewTouch extends ImageView
{
	/** Smallest zoom: the image fitted to the view. */
	private static final float MIN_ZOOM = 1.0F;
	/** Largest zoom, relative to the fitted image. */
	private static final float MAX_ZOOM = 4.0F;

	/** Fits the image into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The zoom and pan on top of the fitted image. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private OnTransformListener touchListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		gestureDetector = new GestureDetector(getContext(), new PanListener());
	}

	/**
	 * Sets the listener told of the user's zoom and pan steps.
	 */
	public void setTouchListener(OnTransformListener listener)
	{
		this.touchListener = listener;
	}

	/**
	 * Shows the bitmap fitted to the view. The zoom and pan are kept, so frames shown one after
	 * another stay where the user zoomed. rotation and reset are not used (callers pass 0 and
	 * false).
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset)
	{
		super.setImageBitmap(bitmap);
		// Only the base matrix is rebuilt for the new bitmap. suppMatrix stays, and center pulls
		// the image back inside if the new size needs it.
		updateBaseMatrix();
		center();
		applyMatrix();
	}

	/**
	 * Moves the image by x, y pixels at once; animate is not used (callers pass false). Not
	 * reported to the listener.
	 */
	public void scrollBy(float x, float y, boolean animate)
	{
		applyScroll(x, y);
	}

	/**
	 * Zooms the image to scale (1 = fitted) around the view point focusX, focusY at once; animate
	 * is not used (callers pass false). Not reported to the listener.
	 */
	public void zoomTo(float scale, float focusX, float focusY, boolean animate)
	{
		applyZoom(scale, focusX, focusY);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The fitting depends on the view size.
		if (changed)
		{
			updateBaseMatrix();
			center();
			applyMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Both detectors see every event, so the pan detector follows the fingers through a pinch.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumed, so the view receives the whole gesture, moves and release included.
		return true;
	}

	private float getScale()
	{
		suppMatrix.getValues(matrixValues);
		// suppMatrix only ever gets uniform scales and translations, so its x scale is the zoom
		// relative to the fitted image.
		return matrixValues[Matrix.MSCALE_X];
	}

	private void applyScroll(float x, float y)
	{
		suppMatrix.postTranslate(x, y);
		center();
		applyMatrix();
	}

	private void applyZoom(float scale, float focusX, float focusY)
	{
		// Clamped to 1..4 first; the step posted is the ratio to the current zoom. At zoom 2, a
		// request of 3 posts 1.5 and a request of 6 posts 2.
		scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
		final float delta = scale / getScale();
		// The matrix works inside the padding, the focus is in view coordinates.
		suppMatrix.postScale(delta, delta, focusX - getPaddingLeft(), focusY - getPaddingTop());
		// Zooming out can open a gap at an edge; center closes it.
		center();
		applyMatrix();
	}

	private int getContentWidth()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight()
	{
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Scales the image to fit the view, centred.
	 */
	private void updateBaseMatrix()
	{
		baseMatrix.reset();
		final Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		// Example: a 400 x 300 image in a 200 x 200 content area scales by min(0.5, 0.667) = 0.5
		// to 200 x 150 and sits 25 px from the top and the bottom.
		final float scale = Math.min(getContentWidth() / (float) width, getContentHeight() / (float) height);
		// The image's centre is moved to the origin, scaled there, then placed at the content
		// centre.
		baseMatrix.postTranslate(-width / 2.0F, -height / 2.0F);
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate(getContentWidth() / 2.0F, getContentHeight() / 2.0F);
	}

	/**
	 * Keeps the image in the view: a side smaller than the view is centred, a larger one may not
	 * leave a gap at either edge.
	 */
	private void center()
	{
		final Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		// Mapped through the base and supp matrices, so rect is where the image lies inside the
		// padding.
		final RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDisplayMatrix().mapRect(rect);
		suppMatrix.postTranslate(centerShift(rect.left, rect.right, getContentWidth()),
				centerShift(rect.top, rect.bottom, getContentHeight()));
	}

	/**
	 * The shift that brings an image side running from start to end into a view side of size.
	 */
	private static float centerShift(float start, float end, int size)
	{
		// Example for a 200 px side: an image from 10 to 160 shifts by (200 - 160 - 10) / 2 = 15,
		// to 25..175. One from 20 to 420 shifts by -20, so its left edge meets the view's.
		if (end - start <= size)
			return (size - end - start) / 2.0F;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}

	private Matrix getDisplayMatrix()
	{
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	private void applyMatrix()
	{
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Drag with one finger: pans the image and reports the step.
	 */
	private final class PanListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// A pinch moves the image through its focus only.
			if (scaleDetector.isInProgress() || (e2.getPointerCount() > 1))
				return false;
			// The distances run from the new point to the old one.
			final float x = -distanceX;
			final float y = -distanceY;
			applyScroll(x, y);
			if (touchListener != null)
				touchListener.onScroll(x, y);
			return true;
		}
	}

	/**
	 * Pinch: zooms the image around the fingers' focus and reports the new zoom.
	 */
	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			final float focusX = detector.getFocusX();
			final float focusY = detector.getFocusY();
			applyZoom(getScale() * detector.getScaleFactor(), focusX, focusY);
			// The detector's factor is relative to the last event, so it multiplies the current
			// zoom. The zoom reported is read after clamping.
			if (touchListener != null)
				touchListener.onZoom(getScale(), focusX, focusY);
			return true;
		}
	}
}
