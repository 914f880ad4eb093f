// Stand-in for Google Maps' MapFragment (the real one needs Google's map service on the phone):
// a plain placeholder view, no map is drawn.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View placeholder = new View(getActivity());
		placeholder.setBackgroundColor(0xFFE5E3DF);
		return placeholder;
	}

	/**
	 * Never null here; Google Maps can give null.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
