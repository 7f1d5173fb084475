// Stand-in for a Google Play services marker interface (obfuscated name): carries nothing.
package com.google.android.gms.drive.metadata;

public interface b {
}
