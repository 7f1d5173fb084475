/*
 * Copies the current image set's bitmaps into the views on the UI thread. The icon bitmap becomes
 * the background, the overlay bitmap fills the location view or hides it, and then the display
 * task is restarted.
 */
package com.pelroria.meteoservislib.activity;

import android.view.View;

import com.pelroria.zoomableimageview.ImageViewTouch;

final class ImageViewUpdater implements Runnable {
  private ImageAnimation animation;

  ImageViewUpdater(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void run() {
    // 배경을 설정한다.
    if ((this.animation.imageSet != null) && (this.animation.imageSet.iconBitmap != null)) {
      // Touch views take the bitmap through setImageBitmapReset so their zoom state is kept; plain
      // views just get the bitmap.
      if (this.animation.backgroundView instanceof ImageViewTouch) {
        ((ImageViewTouch) this.animation.backgroundView).setImageBitmapReset(this.animation.imageSet.iconBitmap, 0, false);
      } else {
        this.animation.backgroundView.setImageBitmap(this.animation.imageSet.iconBitmap);
      }
    }

    // Location 그림을 설정한다.
    if ((this.animation.imageSet != null) && (this.animation.imageSet.overlayBitmap != null)) {
      this.animation.locationView.setVisibility(View.VISIBLE);
      // The Boolean tag mirrors the visibility: it is true only while an overlay bitmap is shown.
      this.animation.locationView.setTag(true);
      if (this.animation.locationView instanceof ImageViewTouch) {
        ((ImageViewTouch) this.animation.locationView).setImageBitmapReset(this.animation.imageSet.overlayBitmap, 0, false);
      } else {
        this.animation.locationView.setImageBitmap(this.animation.imageSet.overlayBitmap);
      }
    } else {
      // INVISIBLE, unlike GONE, keeps the view's space in the layout. This branch also runs when
      // there is no image set at all.
      this.animation.locationView.setVisibility(View.INVISIBLE);
      this.animation.locationView.setTag(false);
    }

    // The display task is started after both layers are set, and it is started even when no image
    // set exists.
    this.animation.startDisplayTask();
  }
}
