/*
 * Copies the check box's checked state into its item's value on each click. Nothing is written to
 * preferences until applyValue runs.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.view.View;

final class CheckBoxClickListener implements View.OnClickListener {
	private CheckBoxConfigItem item;
	
	CheckBoxClickListener(CheckBoxConfigItem item) {
		this.item = item;
	}
	
	public final void onClick(View v) {
		this.item.value = this.item.checkBox.isChecked();
	}
}
