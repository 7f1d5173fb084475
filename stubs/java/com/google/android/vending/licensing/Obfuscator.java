// Stand-in for Google Play's licensing library (LVL): what a policy keeps its stored answers through.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
