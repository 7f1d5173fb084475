// Stand-in for Google Play's licensing library (LVL). Accepts any context and obfuscator.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
