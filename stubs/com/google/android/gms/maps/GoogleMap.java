// Stand-in for Google Maps' GoogleMap: keeps its markers and the last camera move, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public final List<Marker> markers = new ArrayList<>();
	public CameraUpdate camera;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Jumps at once; Google Maps animates instead.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
