/*
 * Loads status messages in the background. The view first shows a waiting text, fetchStatus runs
 * off the UI thread, and afterwards each non-blank message becomes a bulleted line. Cancelling the
 * task cancels the model's fetch.
 */
package com.pelroria.meteoservislib.activity;

final class StatusLoadTask extends android.os.AsyncTask {
    private com.pelroria.meteoservislib.activity.Status status;

    StatusLoadTask(final com.pelroria.meteoservislib.activity.Status s) {
        this.status = s;
    }

    /**
     * The byte argument is ignored.
     */
    StatusLoadTask(final com.pelroria.meteoservislib.activity.Status s, final byte dummy) {
        this(s);
    }

    @Override protected final void onPreExecute() {
        this.status.statusView.setText("Zji\u0161\u0165uje se...");
    }

    @Override protected final Object doInBackground(Object[] params) {
        // blokujici operace
        this.status.statusModel.fetchStatus();
        return null;
    }

    @Override protected final void onPostExecute(Object object) {
        // For messages "A", " " and "B" the text becomes "· A\r\n· B\r\n"; with no messages the
        // view is left empty.
        String text = "";
        for (String str: this.status.statusModel.getMessages()) {
            if (str.trim().length() > 0) {
                // prazdne zpravy se vynechavaji
                text += "\u00b7 " + str + "\r\n";
            }
        }
        this.status.statusView.setText(text);
    }

    /**
     * Runs instead of onPostExecute, so the view keeps the waiting text.
     */
    @Override protected final void onCancelled() {
        this.status.statusModel.cancel();
    }
}
