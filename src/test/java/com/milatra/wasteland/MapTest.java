/*
 * Places APs on a map by moving a simulated GPS fix over a grid and scanning at each point, then
 * checks the status panel, markers, camera, session keep or discard, and the details' coordinates.
 * triangulationRules drives MapInfo.Pending directly to check how many readings it needs, peak
 * finding in each direction, level rounding and thinning. Phone.start resets the session state and
 * points the session file at Robolectric's per-test storage.
 */
package com.milatra.wasteland;

import static com.milatra.wasteland.Phone.ap;
import static com.milatra.wasteland.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * LAT and LON are the grid's south-west corner, and STEP is one grid spacing in degrees.
	 */
	private static final double LAT = 48.2, LON = 16.37, STEP = 0.00003; // about 3 m
	private static final String LAB = "00:1a:2b:55:66:05", HALL = "00:00:0c:3a:12:01";

	/**
	 * The shadow of this manager lets a test enable or disable the GPS provider and push fixes.
	 */
	private static LocationManager gps() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		// Each fix carries the current wall-clock time.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Walks a 5 x 5 grid; Lab is strongest at (2, 2), Hall at (2, 3), a scan at each point. */
	private static void walk() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				shadowOf(gps()).simulateLocation(at(LAT + i * STEP, LON + j * STEP));
				// Signal drops 6 dB per grid step of Manhattan distance from each AP's peak. At
				// (0, 0), Lab reads -40 - 6 * 4 = -64 and Hall -40 - 6 * 5 = -70.
				Phone.scan(ap("Lab", LAB, 2437, -40 - 6 * (Math.abs(i - 2) + Math.abs(j - 2)), ""),
						ap("Hall", HALL, 2412, -40 - 6 * (Math.abs(i - 2) + Math.abs(j - 3)), ""));
				Phone.idle(10);
				// Refreshing directly, instead of waiting for the 3-second loop, takes one reading
				// per grid point right after its fix.
				Ui.apScanner.refresh();
			}
		}
	}

	private static Marker marker(GoogleMap map, String title) {
		// Linear search by title, returning null when no marker matches.
		for (Marker m : map.markers) if (title.equals(m.title)) return m;
		return null;
	}

	@Test
	public void statusTellsGpsOffThenWaiting() throws Exception {
		// Disabling GPS before the start shows whether the map view reports a provider that is
		// off.
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Ui ui = Phone.start(ap("Lab", LAB, 2437, -50, ""));
		Phone.menu(ui, 2);
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);
		Phone.refresh();
		assertEquals("GPS is disabled", text(Ui.uiTriangulate, R.id.lblMapStatus));

		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Leaving and reopening the map view makes it check the provider again, now enabled but
		// with no fix yet.
		Phone.menu(ui, 0);
		Phone.menu(ui, 2);
		Phone.refresh();
		assertEquals("Waiting for GPS", text(Ui.uiTriangulate, R.id.lblMapStatus));
		assertEquals(View.VISIBLE, Ui.uiTriangulate.findViewById(R.id.pnlStatus).getVisibility());
	}

	@Test
	public void walkingLocatesTheApOnTheMap() throws Exception {
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Ui ui = Phone.start(ap("Lab", LAB, 2437, -50, ""));
		Phone.menu(ui, 2);
		walk();

		assertEquals(View.GONE, Ui.uiTriangulate.findViewById(R.id.pnlStatus).getVisibility());
		GoogleMap map = Ui.mapFragment.getMap();
		// The camera sits at zoom 16 on the grid's first row.
		assertEquals(16, map.camera.zoom, 0);
		assertEquals(LAT, map.camera.target.latitude, 1e-9);
		Marker lab = marker(map, "Lab");
		// Lab is on 2437 MHz, channel 6, hence the channel 6 marker.
		assertEquals(R.drawable.channel_marker_06, lab.icon.resourceId);
		// The tolerance of 1.1 steps accepts a position within about one grid step of Lab's peak
		// at (2, 2).
		assertEquals(LAT + 2 * STEP, lab.position.latitude, 1.1 * STEP);
		assertEquals(LON + 2 * STEP, lab.position.longitude, 1.1 * STEP);
		// GPS turned off: the current position stays at the last fix
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Phone.idle(100);
		Ui.apScanner.refresh();
		int here = 0;
		for (Marker m : map.markers) {
			if (m.icon.resourceId != R.drawable.current_location) continue;
			here++;
			// The walk ends at (4, 4), so the one current-location marker must stay at that last
			// fix after GPS goes off.
			assertEquals(LAT + 4 * STEP, m.position.latitude, 1e-9);
		}
		assertEquals(1, here);

		Phone.menu(ui, 0);
		Phone.openRow(1);
		// The details view shows the same coordinates as the map marker.
		assertEquals("Latitude: " + lab.position.latitude, text(Ui.uiApMoreInfo, R.id.lblMoreInfoLatitude));
		assertEquals("Longitude: " + lab.position.longitude, text(Ui.uiApMoreInfo, R.id.lblMoreInfoLongitude));
	}

	@Test
	public void lastSessionIsKeptOrDiscarded() throws Exception {
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Ui ui = Phone.start();
		Phone.menu(ui, 2);
		walk();
		MapInfo.MapStructure lab = MapInfo.map.get(LAB), hall = MapInfo.map.get(HALL);
		// After the walk the session file holds two lines, one for each AP placed.
		assertEquals(2, Files.readAllLines(Phone.sessionFile().toPath()).size());

		// the next run keeps it
		ui = Phone.start(ap("Lab", LAB, 2437, -50, ""));
		Phone.menu(ui, 2);
		assertSame(Ui.uiSession, Ui.uiCurrent);
		Phone.click(Ui.uiSession.findViewById(R.id.btnSessionKeep));
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);
		Ui.apScanner.refresh();
		Marker kept = marker(Ui.mapFragment.getMap(), "Hall");
		// The kept session restores Hall's position exactly, not re-estimated.
		assertEquals(hall.location.getLatitude(), kept.position.latitude, 0);
		assertEquals(hall.location.getLongitude(), kept.position.longitude, 0);
		Phone.menu(ui, 0);
		Phone.openRow(0);
		assertEquals("Latitude: " + lab.location.getLatitude(), text(Ui.uiApMoreInfo, R.id.lblMoreInfoLatitude));
		Phone.menu(ui, 2);
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);

		// the one after discards it
		ui = Phone.start();
		Phone.menu(ui, 2);
		Phone.click(Ui.uiSession.findViewById(R.id.btnSessionDiscard));
		// Discarding deletes the file and empties the map of placed APs.
		assertFalse(Phone.sessionFile().exists());
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);
		Ui.apScanner.refresh();
		assertNull(marker(Ui.mapFragment.getMap(), "Hall"));
		assertTrue(MapInfo.map.isEmpty());

		// with no file, the map at once
		ui = Phone.start();
		Phone.menu(ui, 2);
		// No file is left, so the map view opens without the prompt.
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);
	}

	/** Readings row by row across the grid, strongest at row 1, column 2. */
	private static MapInfo.Pending readings(int count) {
		MapInfo.Pending p = new MapInfo.Pending("Lab", LAB, 6);
		MapInfo.pending.put(LAB, p);
		for (int k = 0; k < count; k++) {
			// Reading k lands on row k / 5 and column k % 5, e.g. k = 7 is (1, 2), the peak at
			// -40.
			int i = k / 5, j = k % 5;
			p.addItem(at(LAT + i * STEP, LON + j * STEP), -40 - 6 * (Math.abs(i - 1) + Math.abs(j - 2)));
		}
		return p;
	}

	@Test
	public void triangulationRules() {
		Phone.start();
		// a peak, but only nine readings
		assertEquals(9, readings(9).list.size());
		assertFalse(MapInfo.map.containsKey(LAB));
		// the tenth places it, at the peak in both directions, and writes the session
		readings(10);
		assertEquals(LAT + STEP, MapInfo.map.get(LAB).location.getLatitude(), 1e-12);
		assertEquals(LON + 2 * STEP, MapInfo.map.get(LAB).location.getLongitude(), 1e-12);
		assertFalse(MapInfo.pending.containsKey(LAB));
		MapInfo.map.clear();
		MapInfo.loadLastSession();
		assertEquals(LAT + STEP, MapInfo.map.get(LAB).location.getLatitude(), 0);
		assertEquals(LON + 2 * STEP, MapInfo.map.get(LAB).location.getLongitude(), 0);
		MapInfo.map.clear();

		// a peak by latitude, none by longitude: the strongest reading lies furthest east
		int[] east = { 0, 1, 3, 5, 7, 9, 8, 6, 4, 2 };
		MapInfo.Pending p = new MapInfo.Pending("Lab", LAB, 6);
		for (int k = 0; k < 10; k++) p.addItem(at(LAT + k * STEP, LON + east[k] * STEP), -40 - 6 * Math.abs(k - 5));
		assertFalse(p.triangulate());
		// no spread in latitude
		p = new MapInfo.Pending("Lab", LAB, 6);
		// Every reading shares one latitude, so latitude has no spread.
		for (int k = 0; k < 10; k++) p.addItem(at(LAT, LON + k * STEP), -40 - 6 * Math.abs(k - 5));
		assertFalse(p.triangulate());
		// levels round in steps of three
		p.addItem(at(LAT, LON), -67);
		// A reading of -67 is stored as -66.
		assertEquals(-66, p.list.get(10).level);
		// thinned past 100 readings that place nothing
		p = new MapInfo.Pending("Lab", LAB, 6);
		// Equal levels along a diagonal never show a peak. After 110 readings only 10 remain, and
		// nothing is placed.
		for (int k = 0; k < 110; k++) p.addItem(at(LAT + k * STEP, LON + k * STEP), -50);
		assertEquals(10, p.list.size());
		assertTrue(MapInfo.map.isEmpty());
	}
}
