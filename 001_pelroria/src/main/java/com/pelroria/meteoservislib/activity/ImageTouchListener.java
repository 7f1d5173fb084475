/*
 * Forwards a scroll or zoom gesture only to the background view, so it follows the view this
 * listener is attached to. The main image view is left alone, unlike in the dual listener.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.zoomableimageview.ImageViewTouch;
import com.pelroria.zoomableimageview.OnTransformListener;

final class ImageTouchListener implements OnTransformListener {
  private ImageAnimation animation;

  ImageTouchListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onScroll(float x, float y) {
    if (this.animation.backgroundView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.backgroundView).scrollBy(x, y, false);
    }
  }

  @Override
  public final void onZoom(float scale, float scrollX, float scrollY) {
    if (this.animation.backgroundView.getDrawable() != null) {
      ((ImageViewTouch) this.animation.backgroundView).zoomTo(scale, scrollX, scrollY, false);
    }
  }
}
