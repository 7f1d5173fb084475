/*
 * Dismisses the ZoomDialog it was built with when any dialog button is clicked.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

final class DismissClickListener
        implements DialogInterface.OnClickListener
{

    private ZoomDialog host;

    DismissClickListener(ZoomDialog host)
    {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        host.dismiss();
    }
}
