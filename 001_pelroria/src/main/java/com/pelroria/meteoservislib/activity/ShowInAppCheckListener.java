package com.pelroria.meteoservislib.activity;

final class ShowInAppCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    private ViewHolder holder;

    ShowInAppCheckListener(final ConfigDataAdapter adapter, final ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * The tag holds this row's PageDescriptor, set in getView; the box sets its show in app flag.
     */
    @Override public final void onCheckedChanged(android.widget.CompoundButton buttonView,
                                                 boolean isChecked) {
        ((com.pelroria.meteoservislib.common.PageDescriptor)holder.showInApp.getTag()).setVisible(
                buttonView.isChecked());
    }
}
