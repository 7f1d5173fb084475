// Stands in for Google Play services' com.google.android.gms.maps.UiSettings (not served here): the
// map's on/off UI switches set through a/b/c(boolean), kept in the fields of the same names.
package com.google.android.gms.maps;

public final class UiSettings {

	public boolean a = true;

	public boolean b = true;

	public boolean c = true;

	public void a(boolean enabled) {
		a = enabled;
	}

	public void b(boolean enabled) {
		b = enabled;
	}

	public void c(boolean enabled) {
		c = enabled;
	}
}
