/*
 * Hands any click on its view to the license screen's exitToHome.
 */
package com.pelroria.meteoservislib.activity;

import android.view.View;

final class LicenseClickListener implements View.OnClickListener {
  private License license;

  LicenseClickListener(License license) {
    this.license = license;
  }

  @Override
  public final void onClick(View v) {
    this.license.exitToHome();
  }
}
