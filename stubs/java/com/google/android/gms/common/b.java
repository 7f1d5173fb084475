// Stands in for Google Play services' obfuscated com.google.android.gms.common.b (not served here):
// the connection callback of a client, told when it is connected.
package com.google.android.gms.common;

public interface b {

	/** Connected. */
	void a();
}
