// Stand-in for Google Play's licensing library (LVL). Accepts any salt, package and device id; stores nothing.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
