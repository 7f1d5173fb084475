/*
 * Plays the image set as a slideshow. The background loop selects and renders each frame from the
 * last index down to 0 and publishes each index, and onProgressUpdate swaps the bitmap in, half a
 * second per frame. While it runs, the current-image listener is detached and the controls and
 * seek bar are disabled. Normal completion and cancellation both re-enable them and reattach the
 * listener.
 */
package com.pelroria.meteoservislib.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.android.gms.PlayServices;
import com.pelroria.meteoservislib.model.OverlayFrame;

final class SlideshowLoadTask extends AsyncTask {
  /**
   * Written by the loop before each publishProgress and read in onProgressUpdate to show the
   * frame.
   */
  private Bitmap bitmap = null;
  private int lastIndex;
  private ImageAnimation animation;

  private SlideshowLoadTask(ImageAnimation animation) {
    this.animation = animation;
    // Captured once when the task is built, so the constructor needs a non-null image set. Frames
    // added later are not played.
    this.lastIndex = animation.imageSet.getFrameCount() - 1;
  }

  SlideshowLoadTask(ImageAnimation animation, byte unused) {
    this(animation);
  }

  /** Background work. */
  private Void loadImages() {
    // Counts down and checks isCancelled on every pass. With 5 frames it shows indices 4, 3, 2, 1,
    // 0.
    for (int i = this.lastIndex; i >= 0 && !isCancelled(); i--) {
      // This changes the image set's selected frame. An uncancelled run leaves frame 0 selected.
      this.animation.imageSet.selectFrame(i);
      OverlayFrame frame = this.animation.imageSet.getCurrentFrame();
      if (frame != null) {
        boolean success = this.animation.imageSet.renderFrame(frame);
        this.bitmap = (success == true) ? this.animation.imageSet.frameBitmap : null;
      } else {
        // A missing frame publishes null, so displayBitmap still receives a call for that index.
        this.bitmap = null;
      }

      // UI에 알리울 필요가 있는 자료들을 추가하고
      Integer[] values = new Integer[1];
      values[0] = Integer.valueOf(i);
      this.publishProgress(values);

      try {
        // The 500 ms pause sets the slideshow rate. An interrupted sleep is ignored, and
        // cancellation is noticed at the next loop check.
        Thread.sleep(500);
      } catch (Exception e) {
      }
    }

    return null;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return this.loadImages();
  }

  /** UI work. */
  @Override
  protected final void onPreExecute() {
    // 자동 Refresh 중에는 "current_image_changed" Event 받지 않는다.
    this.animation.imageSet.removeListener("current_image_changed", this.animation.currentImageListener);
    this.animation.loading = true;
    this.animation.renderer.disableControls();
    this.animation.renderer.showStopButton();
    this.animation.renderer.disableSeekBar();
  }

  @Override
  protected final void onProgressUpdate(Object[] values) {
    Integer[] progress = (Integer[]) values;
    if (progress.length == 1) {
      // The single Integer is the frame index published by the loop.
      int index = progress[0];
      if (!PlayServices.shouldRecycleBitmaps()) {
        Drawable drawable = this.animation.imageView.getDrawable();
        this.animation.imageView.setImageBitmap(null);

        if (drawable instanceof BitmapDrawable) {
          Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
          if (bitmap != null) {
            bitmap.recycle();
          }
        }
      }
      // The first frame shown is reported as unchanged and each later one as changed. With
      // lastIndex 4, index 4 gives false and indices 3 to 0 give true.
      if (index == this.lastIndex) {
        this.animation.renderer.setFrameChanged(false);
      } else {
        this.animation.renderer.setFrameChanged(true);
      }
      ImageAnimation.displayBitmap(this.animation, this.bitmap);
    }
  }

  @Override
  protected final void onCancelled() {
    // Restores the same UI state as normal completion, but skips the renderer or image set when
    // either is null.
    this.animation.loading = false;

    if (this.animation.renderer != null) {
      this.animation.renderer.enableControls();
      this.animation.renderer.showPlayButton();
      this.animation.renderer.enableSeekBar();
    }

    if (this.animation.imageSet != null) {
      this.animation.imageSet.addListener("current_image_changed", this.animation.currentImageListener);
    }
  }

  @Override
  protected final void onPostExecute(Object unused) {
    // The reset order matches onCancelled, so either way of ending leaves the controls, play
    // button, seek bar and listener restored.
    this.animation.loading = false;

    this.animation.renderer.enableControls();
    this.animation.renderer.showPlayButton();
    this.animation.renderer.enableSeekBar();
    this.animation.imageSet.addListener("current_image_changed", this.animation.currentImageListener);
  }
}
