/*
 * Stored as a row's tag, so a recycled row reuses these widgets without looking them up again; the
 * adapter argument is not kept.
 */
package com.pelroria.meteoservislib.activity;

/**
 * Odkazy na prvky jednoho radku seznamu.
 *
 */
class ViewHolder {
    protected android.widget.TextView title;
    protected android.widget.TextView unavailable;
    protected android.widget.CheckBox autoUpdate;
    protected android.widget.CheckBox showInApp;
    protected android.widget.CheckBox showInWidget;
    protected android.view.View dragBar;

    ViewHolder(final ConfigDataAdapter adapter) {
    }
}
