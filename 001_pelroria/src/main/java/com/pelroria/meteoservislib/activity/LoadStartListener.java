/*
 * Sets the animation's downloading flag when a load starts, then posts a LoadStartRunnable so the
 * UI changes run on the handler's thread.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventListener;

final class LoadStartListener implements EventListener {
  final ImageAnimation animation;

  LoadStartListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onEvent(Event evt) {
    // The load-end listener clears this flag under the same lock, so both writes are serialized.
    synchronized (this.animation.lock) {
      this.animation.downloading = true;
    }

    this.animation.handler.post(new LoadStartRunnable(this));
  }
}
