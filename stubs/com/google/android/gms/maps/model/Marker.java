// Stand-in for Google Maps' Marker: what it was added with, kept by its map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	public final LatLng position;
	public final String title;
	public final BitmapDescriptor icon;
	private final List<Marker> map;

	public Marker(List<Marker> map, MarkerOptions options) {
		if (options.position == null) throw new IllegalArgumentException("a marker needs a position");
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
	}

	public void remove() {
		map.remove(this);
	}
}
