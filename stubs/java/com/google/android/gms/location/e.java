// Stands in for Google Play services' obfuscated com.google.android.gms.location.e (not served
// here): the location listener, told of each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface e {

	void a(Location location);
}
