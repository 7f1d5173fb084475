/*
 * Shows or hides the main activity's download layout. If a menu item is given, it also sets the
 * item's action view to the progress layout and shows the item, or clears the view and hides the
 * item.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislite.R;

final class ProgressVisibilityRunnable implements Runnable {
    /**
     * Nastavi viditelnost ukazatele prubehu.
     *
     */
    private MainActivity act;
    /**
     * The direction is fixed when the runnable is built; run only applies it.
     */
    private boolean visible;
    private android.view.MenuItem item;

    ProgressVisibilityRunnable(final MainActivity a, final boolean vis, final android.view.MenuItem it) {
        this.act = a;
        this.visible = vis;
        this.item = it;
    }

    @Override public final void run() {
        if (this.visible) {
            this.act.downloadLayout.setVisibility(android.view.View.VISIBLE);
            // With no menu item, only the download layout changes.
            if (this.item!=null) {
                item.setActionView(R.layout.layout_progress);
                this.item.setVisible(true);
            }
        }
        else {
            // INVISIBLE rather than GONE, so the layout keeps its space while hidden.
            this.act.downloadLayout.setVisibility(android.view.View.INVISIBLE);
            if (this.item!=null) {
                item.setActionView(null);
                this.item.setVisible(false);
            }
        }
    }
}
