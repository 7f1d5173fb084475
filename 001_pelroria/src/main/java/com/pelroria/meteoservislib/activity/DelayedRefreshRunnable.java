/*
 * Waits half a second, normally on a background thread, and then asks the animation to post a UI
 * refresh if the screen still has its handler.
 */
package com.pelroria.meteoservislib.activity;

final class DelayedRefreshRunnable implements Runnable {
  private ImageAnimation animation;

  private DelayedRefreshRunnable(ImageAnimation animation) {
    this.animation = animation;
  }

  /**
   * The byte argument is ignored; it only selects this package-visible constructor.
   */
  DelayedRefreshRunnable(ImageAnimation animation, byte unused) {
    this(animation);
  }

  @Override
  public final void run() {
    try {
      // An interrupted sleep is swallowed, so the handler check still runs.
      Thread.sleep(500);
    } catch (Exception ex) {
    }
    // onDestroy clears the handler under destroyLock; a destroyed screen is not refreshed.
    synchronized (this.animation.destroyLock) {
      if (this.animation.handler != null) {
        this.animation.postRefreshUi();
      }
    }
  }
}
