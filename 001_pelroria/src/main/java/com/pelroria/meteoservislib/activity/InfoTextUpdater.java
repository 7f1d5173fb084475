package com.pelroria.meteoservislib.activity;

final class InfoTextUpdater implements Runnable {
  private ImageAnimation animation;

  InfoTextUpdater(ImageAnimation animation) {
    this.animation = animation;
  }

  @Override
  public final void run() {
    // Without a current situation (imageSet null) only the last update text is set.
    if (this.animation.imageSet != null) {
      this.animation.titleView.setText(this.animation.imageSet.getInfo().getTitle());
      this.animation.descrView.setText(this.animation.imageSet.getInfo().getDescription());
      this.animation.copyrightView.setText(this.animation.imageSet.getInfo().getCopyright());
    }
    // This is outside the null check, so every run refreshes the last-update text.
    this.animation.lastUpdateView.setText(
        this.animation.app.openedItemView.getLastUpdateText());
  }
}
