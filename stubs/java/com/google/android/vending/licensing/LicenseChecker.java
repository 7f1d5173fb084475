// Stand-in for Google Play's licensing library (LVL) and its licence server. The server cannot be had
// here, so this stand-in always refuses: every check answers dontAllow(NOT_LICENSED). Accepts any key.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    /** The reason a refusal carries: the server's "not licensed" answer. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // Answers at once, on the caller's thread, unlike the real asynchronous check.
        callback.dontAllow(NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
