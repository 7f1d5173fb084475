package com.pelroria.meteoservislib.activity;

/**
 * The descriptor is read from the tag when the box changes, so a recycled row acts on whichever
 * descriptor it holds at that moment.
 */
final class AutoUpdateCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    private ViewHolder holder;

    AutoUpdateCheckListener(final ConfigDataAdapter adapter, final ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * The tag holds this row's PageDescriptor, set in getView; the box sets its auto update flag.
     */
    @Override public final void onCheckedChanged(android.widget.CompoundButton buttonView,
                                                 boolean isChecked) {
        ((com.pelroria.meteoservislib.common.PageDescriptor)holder.autoUpdate.getTag()).setEnabled(
                buttonView.isChecked());
    }
}
