/*
 * Asks the animation's renderer to refresh on each event, but ignores events that arrive while no
 * image set is loaded.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventListener;

final class ControllerUpdateListener implements EventListener {
  private ImageAnimation animation;

  ControllerUpdateListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onEvent(Event evt) {
    if (this.animation.imageSet != null) {
      this.animation.renderer.refresh();
    }
  }
}
