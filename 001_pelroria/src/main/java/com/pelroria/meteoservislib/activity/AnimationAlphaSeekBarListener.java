/*
 * Keeps the animation's image alpha in step with a seek bar. User drags set the alpha and redraw
 * at once, and releasing the thumb also saves it under "image_alpha".
 */
package com.pelroria.meteoservislib.activity;

import android.widget.SeekBar;

import com.pelroria.meteoservislib.common.PrefsHelper;

final class AnimationAlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  private ImageAnimation animation;

  AnimationAlphaSeekBarListener(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      // The alpha is 255 minus the thumb's distance from the top. With max 255 this equals the
      // progress; with max 100, progress 100 gives 255 and progress 0 gives 155.
      this.animation.app.imageAlpha = 255 - (seekBar.getMax() - seekBar.getProgress());
      this.animation.startDisplayTask();
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    this.animation.app.imageAlpha = 255 - (seekBar.getMax() - seekBar.getProgress());
    PrefsHelper.putInt("image_alpha", this.animation.app.imageAlpha, this.animation.app);
  }
}
