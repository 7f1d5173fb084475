/*
 * Opens a colour picker seeded with the item's current colour, using the item's activity's support
 * fragment manager. The item itself receives the chosen colour through onColorSelected.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.view.View;

import com.pelroria.meteoservislib.widget.ColorPickerDialog;

final class ColorPickerClickListener implements View.OnClickListener {
  private ColorConfigItem item;

  ColorPickerClickListener(ColorConfigItem item) {
    this.item = item;
  }

  @Override
  public final void onClick(View v) {
    // The item is passed as the listener, so the dialog's result goes straight to onColorSelected.
    ColorPickerDialog dialog = new ColorPickerDialog(this.item, this.item.color);
    dialog.show(this.item.activity.getSupportFragmentManager(), "COLOR_PICKER_DIALOG");
  }
}
