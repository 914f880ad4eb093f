/*
 * Runs the app under Robolectric with Phone's fake Wi-Fi, then checks the AP list rows and icons,
 * the details view, the connect button, and ApScanner's static helpers. A scan set with Phone.scan
 * reaches the views only after Phone.refresh waits past the next automatic refresh. Each test
 * begins with Phone.start, which resets the app's static state.
 */
package com.milatra.wasteland;

import static com.milatra.wasteland.Phone.ap;
import static com.milatra.wasteland.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApScannerTest {

	/**
	 * Frequencies 2437, 2412 and 5180 MHz are channels 6, 1 and 36 in the assertions below. Levels
	 * -48, -67 and -85 map to the excellent, good and weak icons.
	 */
	private static final ScanResult OFFICE = ap("Office", "00:00:0c:3a:12:01", 2437, -48, "[WPA2-PSK-CCMP][ESS]");
	private static final ScanResult CAFE = ap("Cafe", "00:1a:2b:77:40:02", 2412, -67, "[ESS]");
	private static final ScanResult FAR = ap("Far", "00:1a:2b:77:40:03", 5180, -85, "[WPA2-EAP-CCMP][ESS]");

	@Test
	public void startListsApsByFrequencyAndRefreshes() throws Exception {
		Phone.connect(OFFICE.BSSID);
		// The APs are given out of order, yet the rows come out Cafe, Office, Far, which is
		// ascending frequency.
		Phone.start(FAR, OFFICE, CAFE);

		assertEquals(3, Phone.apList().getAdapter().getCount());
		View row = Phone.row(1);
		assertEquals("Office", text(row, R.id.lblApScannerSSID));
		assertEquals("00:00:0C:3A:12:01", text(row, R.id.lblApScannerMAC));
		// The row shows a shortened manufacturer ending in "...", while the details view shows the
		// full name.
		assertEquals("Cisco Systems,...", text(row, R.id.lblApScannerSmall1));
		assertEquals("Channel 6", text(row, R.id.lblApScannerSmall2));
		assertEquals("-48 dBm", text(row, R.id.lblApScannerSmall3));
		// The connected icon is chosen because Phone.connect was given Office's BSSID.
		assertEquals(R.drawable.strength_connected_excellent, Phone.imageResource(row, R.id.imgApScannerIcon));
		assertEquals("Cafe", text(Phone.row(0), R.id.lblApScannerSSID));
		assertEquals("Channel 36", text(Phone.row(2), R.id.lblApScannerSmall2));

		// With only Cafe left in the scan, the next refresh shrinks the list to one row.
		Phone.scan(CAFE);
		Phone.refresh();
		assertEquals(1, Phone.apList().getAdapter().getCount());
	}

	@Test
	public void noRefreshWhileAFingerIsOnTheList() throws Exception {
		Phone.start(OFFICE, CAFE);
		long now = SystemClock.uptimeMillis();
		// A DOWN with no UP leaves a finger on the list, and the refresh below must not replace
		// the rows.
		Phone.apList().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Phone.scan(CAFE);
		Phone.refresh();
		assertEquals(2, Phone.apList().getAdapter().getCount());

		// The UP releases the list, so the refresh after it applies the pending one-AP scan.
		Phone.apList().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		Phone.refresh();
		assertEquals(1, Phone.apList().getAdapter().getCount());
	}

	@Test
	public void iconsFollowTheLevelWithNoConnection() {
		Phone.connect(null);
		// Near at 2462 MHz sorts between Cafe and Far and becomes row 1. No AP is connected, so
		// only the level decides each icon.
		Phone.start(CAFE, ap("Near", "00:1a:2b:77:40:04", 2462, -40, ""), FAR);
		assertEquals(R.drawable.strength_excellent, Phone.imageResource(Phone.row(1), R.id.imgApScannerIcon));
		assertEquals(R.drawable.strength_good, Phone.imageResource(Phone.row(0), R.id.imgApScannerIcon));
		assertEquals(R.drawable.strength_weak, Phone.imageResource(Phone.row(2), R.id.imgApScannerIcon));
	}

	@Test
	public void detailsShowTheApAndFollowTheScan() throws Exception {
		Ui ui = Phone.start(OFFICE, CAFE, FAR);
		// Row 2 is Far, a 5 GHz AP, so the details hide the channel graph. No location has been
		// fixed, so latitude reads unknown.
		Phone.openRow(2);
		View details = Ui.uiApMoreInfo;
		assertSame(details, Ui.uiCurrent);
		assertEquals("Far", text(details, R.id.lblMoreInfoName));
		assertEquals("Frequency: 5180 MHz", text(details, R.id.lblMoreInfoFrequency));
		assertEquals("Security: EAP", text(details, R.id.lblMoreInfoSecurity));
		assertEquals("Latitude: unknown", text(details, R.id.lblMoreInfoLatitude));
		assertEquals(View.GONE, details.findViewById(R.id.imgMoreInfoChannelGraph).getVisibility());

		// back, then a 2.4 GHz AP shows its optimal channels and graph again
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.idle(500);
		assertSame(Ui.uiApInfo, Ui.uiCurrent);
		Phone.openRow(1);
		assertEquals("Manufacture: Cisco Systems, Inc", text(details, R.id.lblMoreInfoManufacture));
		assertEquals("Channel: 6", text(details, R.id.lblMoreInfoChannel));
		// With Cafe on channel 1 also in the scan, Office's optimal range narrows from the "1 -
		// 13" it gets alone to "4 - 13".
		assertEquals("Optimal channels: 4 - 13", text(details, R.id.lblMoreInfoOptimalCh));
		assertEquals(View.VISIBLE, details.findViewById(R.id.lblMoreInfoOptimalCh).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.imgMoreInfoChannelGraph).getVisibility());

		// Same BSSID as Office with a new level. The details view, still showing Office, is
		// expected to pick up -71 after a refresh.
		Phone.scan(ap("Office", "00:00:0c:3a:12:01", 2437, -71, ""), CAFE, FAR);
		Phone.refresh();
		assertEquals("Level: -71 dBm", text(details, R.id.lblMoreInfoLevel));
	}

	@Test
	public void connectJoinsASavedNetworkOnly() {
		WifiConfiguration saved = new WifiConfiguration();
		// Saved configurations hold the SSID in double quotes, as Android stores it.
		saved.SSID = "\"Cafe\"";
		int cafeId = Phone.wifi().addNetwork(saved);
		WifiConfiguration current = new WifiConfiguration();
		current.SSID = "\"Office\"";
		Phone.wifi().addNetwork(current);
		Phone.connect(OFFICE.BSSID);
		Phone.start(OFFICE, CAFE, FAR);

		Phone.openRow(1);
		Button connect = (Button) Ui.uiApMoreInfo.findViewById(R.id.btnMoreInfoConnect);
		// Office is the connected AP, so the button is disabled and says Connected.
		assertFalse(connect.isEnabled());
		assertEquals("Connected", connect.getText().toString());

		Phone.openRow(2);
		// Far has no saved configuration, so the button stays disabled.
		assertFalse(connect.isEnabled());
		assertEquals("Connect", connect.getText().toString());

		Phone.openRow(0);
		assertTrue(connect.isEnabled());
		connect.performClick();
		// The click must enable the saved Cafe network, matched by the id addNetwork returned, and
		// then disable the button.
		assertEquals(cafeId, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
		assertFalse(connect.isEnabled());
	}

	@Test
	public void channelsSecurityAndOptimalChannels() {
		assertEquals(1, ApScanner.frequencyToChannel(2412));
		assertEquals(149, ApScanner.frequencyToChannel(5745));
		// 2400 MHz is not a channel centre and maps to 0.
		assertEquals(0, ApScanner.frequencyToChannel(2400));

		assertEquals("WEP", ApScanner.getApSecurity(ap("a", "b", 0, 0, "[WEP][ESS]")));
		assertEquals("PSK", ApScanner.getApSecurity(ap("a", "b", 0, 0, "[WPA2-PSK-CCMP][ESS]")));
		assertEquals("EAP", ApScanner.getApSecurity(ap("a", "b", 0, 0, "[WPA2-EAP-CCMP]")));
		assertEquals("none", ApScanner.getApSecurity(ap("a", "b", 0, 0, "[ESS]")));

		ApScanner.list = Arrays.asList(OFFICE);
		assertEquals("1 - 13", ApScanner.getOptimalChannel(OFFICE));
		// A null AP yields a list of channels instead of a range.
		assertEquals("1, 2, 3, 9, 10, 11, 12, 13", ApScanner.getOptimalChannel(null));
		ApScanner.list = Arrays.asList(OFFICE, ap("b", "2", 2412, -50, ""), ap("c", "3", 2462, -50, ""),
				ap("d", "4", 2422, -50, ""));
		// With APs on channels 6, 1, 11 and 3, the AP on 11 (index 2) gets "9 - 13".
		assertEquals("9 - 13", ApScanner.getOptimalChannel(ApScanner.list.get(2)));
	}
}
