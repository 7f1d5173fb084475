// Stands in for Google Play services' obfuscated interface com.google.android.gms.drive.metadata.b
// (not served here): a marker interface with no members.
package com.google.android.gms.drive.metadata;

public interface b {
}
