// Stands in for Google Play services' obfuscated com.google.android.gms.common.e (not served here):
// the availability check of Play services. The stand-ins are always there: 0 = available.
package com.google.android.gms.common;

import android.content.Context;

public final class e {

	private e() {
	}

	public static int a(Context context) {
		return 0;
	}
}
