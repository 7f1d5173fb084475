/*
 * Restarts the animation's display task when an image-loaded event fires, but only while an image
 * set is present.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventListener;

final class ImageLoadedListener implements EventListener {
  private ImageAnimation animation;

  ImageLoadedListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onEvent(Event evt) {
    if (this.animation.imageSet != null) {
      this.animation.startDisplayTask();
    }
  }
}
