// Stands in for Google Play services' obfuscated com.google.android.gms.common.c (not served here):
// the connection-failed listener of a client; no member is called.
package com.google.android.gms.common;

public interface c {
}
