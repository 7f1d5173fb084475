/*
 * Runs on the handler's thread after a load ends. It re-enables the renderer's controls and hides
 * both the renderer's progress indicator and the progress view.
 */
package com.pelroria.meteoservislib.activity;

import android.view.View;

final class LoadEndRunnable implements Runnable {
  private LoadEndListener parentListener;

  LoadEndRunnable(LoadEndListener parentListener) {
    this.parentListener = parentListener;
  }

  @Override
  public void run() {
    // 동적갱신이 완료되였다는 표식을 해준다.
    this.parentListener.animation.renderer.enableControls();
    this.parentListener.animation.renderer.hideProgress();
    this.parentListener.animation.progressView.setVisibility(View.INVISIBLE);
  }
}
