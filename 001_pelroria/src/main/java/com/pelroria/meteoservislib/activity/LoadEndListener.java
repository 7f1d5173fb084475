package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventListener;

/**
 * Clears the downloading flag under the shared lock and posts the UI restore to the handler.
 */
final class LoadEndListener implements EventListener {
  final ImageAnimation animation;

  LoadEndListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onEvent(Event evt) {
    synchronized (this.animation.lock) {
      this.animation.downloading = false;
    }

    this.animation.handler.post(new LoadEndRunnable(this));
  }
}
