/*
 * A widget colour setting. The constructor loads the per-widget colour or else the shared one, and
 * createView shows it as a preview swatch. Tapping the row opens a ColorPickerDialog, whose choice
 * comes back through onColorSelected, and applyValue saves the result. The item is built enabled
 * with global writing on, so applyValue writes both the shared key and the per-widget key when
 * asked.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.widget.ColorSelectListener;
import com.pelroria.meteoservislite.R;

public final class ColorConfigItem extends ConfigItem implements ColorSelectListener {
  /**
   * Needed for the layout inflater and for the fragment manager that shows the picker dialog.
   */
  FragmentActivity activity; 
  /**
   * The current choice as an ARGB int. The click listener also reads it to seed the picker.
   */
  int color;
  private RelativeLayout parentLayout;
  private ImageView previewView;
  private TextView titleView;
  private int defaultColor;

  public ColorConfigItem(MeteoservisApplication application, FragmentActivity activity, String key, 
    boolean allowGlobalSetting, int appwidgetId, int titleResId, boolean enabled, int defaultValue)
  {
    super(application, key, true, appwidgetId, titleResId, true);

    this.activity = activity;

    // The fallback colour is white. It is used when a lookup finds nothing or fails.
    this.defaultColor = Color.WHITE;
    try {
      if (this.isEnabled()) {
        // A per-widget value wins. Otherwise the shared key without the widget suffix is read, so
        // "view_appwidget_font_color_5" is tried before "view_appwidget_font_color".
        if (PrefsHelper.contains2(this.uniqueKey, application)) {
          this.color = PrefsHelper.getInt2(this.uniqueKey, this.defaultColor, application);
        } else {
          this.color = PrefsHelper.getInt2(key, this.defaultColor, application);
        }
      } else {
        this.color = this.defaultColor;
      }
    }
    catch (Exception ex) {
      this.color = this.defaultColor;
    }
  }

  @Override
  public final void onColorSelected(int color) {
    this.color = color;
    // The preview is null until createView has run, so an earlier selection only updates the
    // field.
    if (this.previewView != null) {
      this.previewView.setBackgroundColor(this.color);
    }
  }

  @Override
  public void applyValue(boolean aGlobal) {
    if (this.globalSetting && aGlobal) {
      // When a global write is requested, the shared key is updated too. Widgets with no value of
      // their own then start from this colour.
      PrefsHelper.putInt(this.prefKey, this.color, this.context);
    }
    PrefsHelper.putInt(this.uniqueKey, this.color, this.context);
  }

  @Override
  public Object getValue() {
    // 현재의 환경설정값을 돌려준다.
    return (this.enabled == true) ? this.color : this.defaultColor;
  }

  @Override
  public View createView() {
    LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.layout_appwidget_color_config_item, null);

    // Store UI components and controllers.
    this.titleView = (TextView)view.findViewById(R.id.tvTitle);
    this.previewView = (ImageView)view.findViewById(R.id.ivPreview);
    this.parentLayout = (RelativeLayout)view.findViewById(R.id.rlParent);
    
    // data과 UI요소들을 결속
    this.titleView.setText(this.titleResId);
    this.previewView.setBackgroundColor(this.color);

    // Listener들과 UI요소들의 결속
    this.parentLayout.setOnClickListener(new ColorPickerClickListener(this));

    return view;
  }
}
