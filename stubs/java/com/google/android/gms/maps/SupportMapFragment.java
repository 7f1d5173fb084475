// Stands in for Google Play services' com.google.android.gms.maps.SupportMapFragment (not served
// here): a support fragment showing a plain view and owning one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	/**
	 * Never null, unlike the real getMap before the view is ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
