// Stand-in for Google Play's licensing library (LVL): the callback a licence check answers.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    public void allow(int reason);

    public void dontAllow(int reason);

    public void applicationError(int errorCode);
}
