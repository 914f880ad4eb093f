/*
 * Checks the remaining views: the noise graph's band swap and refresh, MAC lookup through the
 * spinners and directly, ping dots and cancelling, the HTTP server behind the broadcast view, and
 * the About view. Some steps wait in real time, because ping and the HTTP server run on other
 * threads, and then idle the main looper so their posted updates reach the views.
 */
package com.milatra.wasteland;

import static com.milatra.wasteland.Phone.ap;
import static com.milatra.wasteland.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private static final ScanResult OFFICE = ap("Office", "00:00:0c:3a:12:01", 2437, -48, "[WPA2-PSK-CCMP][ESS]");
	/**
	 * The angle brackets in the SSID check that the served page escapes them.
	 */
	private static final ScanResult FAR = ap("Far <5>", "00:1a:2b:77:40:03", 5180, -85, "[WEP]");

	/**
	 * Returns the bitmap the noise view currently shows, so its identity shows whether the graph
	 * was redrawn.
	 */
	private static Bitmap graph() {
		return ((BitmapDrawable) ((ImageView) Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).getDrawable()).getBitmap();
	}

	@Test
	public void noiseGraphSwapsBandsAndFollowsTheScan() throws Exception {
		Ui ui = Phone.start(OFFICE, FAR);
		Phone.menu(ui, 1);
		assertSame(Ui.uiNoise, Ui.uiCurrent);
		assertEquals("2.4 Ghz", text(Ui.uiNoise, R.id.lblNoiseMode));
		Bitmap first = graph();

		Phone.click(Ui.uiNoise.findViewById(R.id.btnNoiseSwap));
		assertEquals("5 Ghz", text(Ui.uiNoise, R.id.lblNoiseMode));
		Bitmap swapped = graph();
		// Swapping bands must install a new bitmap, and so must the next refresh. Only identity is
		// compared, not pixels.
		assertNotSame(first, swapped);
		Phone.refresh();
		assertNotSame(swapped, graph());
	}

	@Test
	public void macLookupShowsTheManufacturerOfTheSpinners() {
		Ui ui = Phone.start();
		Phone.menu(ui, 3);
		View v = Ui.uiMacLookup;
		// Thirteen steps up and one down leave the third byte at 0C.
		for (int i = 0; i < 13; i++) Phone.click(v.findViewById(R.id.btnMac3Up));
		Phone.click(v.findViewById(R.id.btnMac3Down));
		assertEquals("0C", ((Spinner) v.findViewById(R.id.spnMacLookupMac3)).getSelectedItem());
		assertEquals("Cisco Systems, Inc", text(v, R.id.lblMacLookupManufacture));

		((Spinner) v.findViewById(R.id.spnMacLookupMac1)).setSelection(0xFF);
		Phone.idle(100);
		assertEquals("", text(v, R.id.lblMacLookupManufacture));
	}

	@Test
	public void macLookupRules() {
		Phone.start();
		// Dashes and colons, in any letter case, give the same lookup result.
		assertEquals("Ayecom Technology Co., Ltd.", MacLookup.lookup("00-1a-2B:ff:ee:dd"));
		// Six bare hex digits look up the same prefix as a full colon-separated address.
		assertEquals(MacLookup.lookup("00000c"), MacLookup.lookup("00:00:0C:12:34:56"));
		assertEquals("", MacLookup.lookup("FF:FF:FF:00:00:0C"));
	}

	private static void ping(View v, String address, int count) throws InterruptedException {
		((EditText) v.findViewById(R.id.txtPingIp)).setText(address);
		((Spinner) v.findViewById(R.id.spnPingCount)).setSelection(count - 1);
		Phone.click(v.findViewById(R.id.btnPingPing));
	}

	/**
	 * Checks both how many dots there are and that each one uses the given drawable.
	 */
	private static void assertDots(View v, int count, int dot) {
		LinearLayout dots = (LinearLayout) v.findViewById(R.id.pnlPingDotContainer);
		assertEquals(count, dots.getChildCount());
		for (int i = 0; i < count; i++) {
			assertEquals(dot, shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void pingShowsADotAPacketAndCancels() throws Exception {
		Ui ui = Phone.start();
		Phone.menu(ui, 4);
		View v = Ui.uiPing;
		Button button = (Button) v.findViewById(R.id.btnPingPing);

		// Three pings to loopback should all answer within the three seconds waited, each leaving
		// a green dot.
		ping(v, InetAddress.getLoopbackAddress().getHostAddress(), 3);
		Thread.sleep(3000);
		Phone.idle(500);
		assertDots(v, 3, R.drawable.ping_green);
		assertEquals("Ping", button.getText().toString());

		// A name that cannot resolve gives one red dot for each ping requested.
		ping(v, "bad..name", 2);
		Thread.sleep(1000);
		Phone.idle(500);
		assertDots(v, 2, R.drawable.ping_red);

		ping(v, InetAddress.getLoopbackAddress().getHostAddress(), 10);
		// A second click while pinging cancels the run. At least one dot but fewer than ten must
		// appear, and the button is reset.
		Phone.click(button);
		Thread.sleep(1500);
		Phone.idle(500);
		int dots = ((LinearLayout) v.findViewById(R.id.pnlPingDotContainer)).getChildCount();
		assertTrue(dots >= 1 && dots < 10);
		assertEquals("Ping", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	private static String get(int port) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			// A bare HTTP/1.0 request. readAllBytes returns only once the server closes the
			// connection.
			s.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void broadcastServesTheLastScan() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(Phone.wifi()).setConnectionInfo(info);
		Ui ui = Phone.start(OFFICE, FAR);
		Phone.menu(ui, 5);
		View v = Ui.uiBroadcast;
		Button button = (Button) v.findViewById(R.id.btnBroadcastStart);
		EditText port = (EditText) v.findViewById(R.id.txtBroadcastPort);
		assertEquals("IP address: 127.0.0.1", text(v, R.id.lblBroadcastIp));
		assertEquals("8080", port.getText().toString());

		Phone.click(button);
		assertEquals("Stop", button.getText().toString());
		assertEquals("127.0.0.1:8080", text(v, R.id.lblBroadcastAddress));
		String page = get(8080);
		assertTrue(page, page.startsWith("HTTP/1.0 200 OK"));
		// One full row: the escaped SSID, upper-cased BSSID, manufacturer, channel 6 from 2437
		// MHz, level and security.
		assertTrue(page, page.contains("<td>Office</td><td>00:00:0C:3A:12:01</td><td>Cisco Systems, Inc</td><td>6</td><td>-48 dBm</td><td>PSK</td>"));
		assertTrue(page, page.contains("<td>Far &lt;5&gt;</td>"));

		Phone.click(button);
		assertEquals("Start", button.getText().toString());
		try {
			get(8080);
			fail("still listening");
		} catch (IOException expected) {
		}

		// clamped to 1024..65535, and the same port again after a stop
		port.setText("80");
		Phone.click(button);
		// A port below 1024 is raised to 1024 and written back to the field.
		assertEquals("1024", port.getText().toString());
		Phone.click(button);
		Phone.click(button);
		// Stopping and starting again on the same port must work, and the page is served.
		assertTrue(get(1024).contains("Office"));
		Phone.click(button);
		port.setText("70000");
		Phone.click(button);
		// A port above 65535 is lowered to 65535.
		assertEquals("65535", port.getText().toString());
		Phone.click(button);

		// no port, or one in use: nothing starts
		port.setText("");
		Phone.click(button);
		assertEquals("Start", button.getText().toString());
		// A port another socket holds fails to bind, so the button stays at Start.
		try (ServerSocket taken = new ServerSocket(8080)) {
			port.setText("8080");
			Phone.click(button);
			assertEquals("Start", button.getText().toString());
		}
	}

	@Test
	public void aboutShowsTheVersionAndSpinsTheLogo() {
		Ui ui = Phone.start();
		Phone.menu(ui, 6);
		assertEquals("Version 1.0", text(Ui.uiAbout, R.id.lblAboutVer));
		View logo = Ui.uiAbout.findViewById(R.id.imgAboutLogo);
		logo.performClick();
		// A click on the logo starts a rotate animation.
		assertTrue(logo.getAnimation() instanceof RotateAnimation);
	}
}
