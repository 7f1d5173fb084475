/*
 * Mirrors a scroll or zoom gesture onto both the background view and the main image view, so the
 * two layers move together. A view with no drawable is skipped.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.zoomableimageview.ImageViewTouch;
import com.pelroria.zoomableimageview.OnTransformListener;

final class DualImageTouchListener implements OnTransformListener {
  private ImageAnimation animation;

  DualImageTouchListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onScroll(float x, float y) {
    // Both views get the same offsets, so they stay aligned only if they started aligned.
    if (this.animation.backgroundView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.backgroundView).scrollBy(x, y, false);
    }
    if (this.animation.imageView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.imageView).scrollBy(x, y, false);
    }
  }

  /**
   * Both views get the same scale and centre point, so neither drifts from the other.
   */
  @Override
  public final void onZoom(float scale, float scrollX, float scrollY) {
    if (this.animation.backgroundView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.backgroundView).zoomTo(scale, scrollX, scrollY, false);
    }
    if (this.animation.imageView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.imageView).zoomTo(scale, scrollX, scrollY, false);
    }
  }
}
