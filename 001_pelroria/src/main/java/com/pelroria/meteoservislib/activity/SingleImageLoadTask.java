/*
 * Renders the image set's current frame off the UI thread, then shows it. The background step
 * renders under the destroy lock and keeps the bitmap in a field. onPostExecute applies the stored
 * alpha, may recycle the view's old bitmap, and passes the new bitmap to
 * ImageAnimation.displayBitmap.
 */
package com.pelroria.meteoservislib.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.PlayServices;
import com.pelroria.meteoservislib.model.OverlayFrame;

final class SingleImageLoadTask extends AsyncTask {
  /**
   * Carries the result from the background thread to the UI thread. It stays null if there is no
   * image set, no current frame, or the render fails.
   */
  private Bitmap bitmap = null;
  private ImageAnimation animation;

  private SingleImageLoadTask(ImageAnimation animation) {
    this.animation = animation;
  }

  SingleImageLoadTask(ImageAnimation animation, byte unused) {
    this(animation);
  }

  /** Background work. */
  private Void loadImage() {
    // onDestroy takes destroyLock too, so the render cannot overlap the screen's teardown.
    synchronized (this.animation.destroyLock) {
      // 화상자료를 적재한다.
      if (this.animation.imageSet != null) {
        OverlayFrame frame = this.animation.imageSet.getCurrentFrame();
        if (frame != null) {
          boolean success = this.animation.imageSet.renderFrame(frame);
          // frameBitmap is read only after a successful render. A failed render hands null to
          // displayBitmap.
          this.bitmap = (success == true) ? this.animation.imageSet.frameBitmap : null;
        }
      }
    }

    return null;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    return this.loadImage();
  }

  /** UI work. */
  @Override
  protected final void onPreExecute() {
  }

  @Override
  protected final void onPostExecute(Object unused) {
    if (this.animation.imageView != null) {
      // 투명도 설정
      if ((this.animation.imageSet != null) && (this.animation.imageSet.iconBitmap != null)) {
        this.animation.imageView.setAlpha(this.animation.app.imageAlpha);
      }

      // The location overlay gets the alpha even when there is no icon bitmap.
      this.animation.locationView.setAlpha(this.animation.app.imageAlpha);

      // The old bitmap is detached from the view before it is recycled, so the view never draws a
      // recycled bitmap. This happens only when shouldRecycleBitmaps returns false.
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

      ImageAnimation.displayBitmap(this.animation, this.bitmap);
    } else {
      // When the image view is gone, the rendered bitmap is only logged about and never shown.
      Log.i("ImageLoader.onPostExecute", "ivImage is null");
    }
  }
}
