/*
 * Runs on the handler's thread when a load starts. It disables the renderer's controls and shows
 * both the renderer's progress indicator and the progress view.
 */
package com.pelroria.meteoservislib.activity;

import android.view.View;

final class LoadStartRunnable implements Runnable {
  private LoadStartListener parentListener;

  LoadStartRunnable(LoadStartListener parentListener) {
    this.parentListener = parentListener;
  }

  @Override
  public void run() {
    // 동적갱신이 진행중이라는 표식을 해준다.
    this.parentListener.animation.renderer.disableControls();
    this.parentListener.animation.renderer.showProgress();
    this.parentListener.animation.progressView.setVisibility(View.VISIBLE);
  }
}
