/*
 * A whole-number widget setting edited with a seek bar, from a minimum to a maximum in fixed
 * steps. The constructor picks the starting value from the per-widget key, the shared key or the
 * default. createView maps the value onto seek bar positions and shows it with its unit, and
 * applyValue saves it. A disabled item shows an unsupported note and reports its default.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.R;

public final class SeekBarConfigItem extends ConfigItem {
  /**
   * Held in real units, not as a seek bar position.
   */
  int value;
  int step;
  int minValue;
  String unit;
  TextView valueView;

  private TextView titleView;
  private TextView unsupportedView;
  private SeekBar seekBar;

  private int maxValue;
  private int defaultValue;    // 기정값

  public SeekBarConfigItem(MeteoservisApplication application, String key, boolean allowGlobalSetting, 
    int appwidgetId, int titleResId, boolean enabled, int minValue, int step, int maxValue, int defaultValue, 
    String unit) {
    super(application, key, allowGlobalSetting, appwidgetId, titleResId, enabled);

    this.minValue = minValue;
    this.step = step;
    this.maxValue = maxValue;
    this.value = this.minValue;
    this.defaultValue = defaultValue;
    // A non-empty unit gets a leading space, so opacity 30 with "%" is shown as "30 %".
    this.unit = (unit.length() > 0) ? " " + unit : "";

    try {
      if (this.isEnabled()) {
        // Lookup order is the per-widget key, then the shared key (only when global settings are
        // allowed), then the default. For opacity on widget 5 that is "view_appwidget_opacity_5",
        // then "view_appwidget_opacity", then 0.
        if (PrefsHelper.contains2(this.uniqueKey, application)) {
          this.value = PrefsHelper.getInt2(this.uniqueKey, this.defaultValue, application);
        } else {
          this.value = (allowGlobalSetting == true)
            ? PrefsHelper.getInt2(key, this.defaultValue, application)
            : this.defaultValue;
        }
      } else {
        // A disabled item ignores stored values entirely.
        this.value = this.defaultValue;
      }
    }
    catch (Exception ex) {
      // Any failure while reading preferences falls back to the default.
      this.value = this.defaultValue;
    }
  }

  // 값 설정
  @Override
  public void applyValue(boolean aGlobal) {
    if (this.globalSetting && aGlobal) {
      // The shared key is updated only when the item allows global settings and the caller asks
      // for a global write.
      PrefsHelper.putInt(this.prefKey, this.value, this.context);
    }
    PrefsHelper.putInt(this.uniqueKey, this.value, this.context);
  }

  /**
   * A disabled item reports its default.
   */
  @Override
  public Object getValue() {
  // 현재의 환경설정값을 돌려준다.
    return (this.enabled == true) ? this.value : this.defaultValue;
  }

  @Override
  public View createView() {
    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.layout_appwidget_seekbar_config_item, null);

    // Store UI components and controllers.
    this.titleView = (TextView)view.findViewById(R.id.tvTitle);
    this.valueView = (TextView)view.findViewById(R.id.tvValue);
    this.unsupportedView = (TextView)view.findViewById(R.id.tvUnsupported);
    this.seekBar = (SeekBar)view.findViewById(R.id.seekBar);

    // data과 UI요소들을 결속
    // maxValue is the highest value: min 3, step 1, max 8 gives positions 0 to 5.
    this.seekBar.setMax((this.maxValue - this.minValue) / this.step);
    this.seekBar.setEnabled(this.isEnabled());

    this.titleView.setText(this.titleResId);
    this.titleView.setEnabled(this.isEnabled());

    // Turns the value into a position. With min 3 and step 1, value 4 gives position 1; with min 0
    // and step 10, opacity 30 gives position 3.
    this.seekBar.setProgress((this.value / this.step) - this.minValue);
    this.valueView.setText(Integer.toString(this.value) + this.unit);
    this.valueView.setEnabled(this.isEnabled());

    // Listener들과 UI요소들의 결속
    if (this.isEnabled()) {
      this.seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this));
    } else {
      // A disabled item gets no listener, so its value stays fixed, and the unsupported note is
      // shown instead.
      this.unsupportedView.setVisibility(View.VISIBLE);
    }

    return view;
  }
}
