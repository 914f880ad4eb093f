/*
 * Runs the app as a launcher would, with APs read from a pipe-separated scan file, the first one
 * connected. After two automatic refreshes it prints each AP row's five labels and draws the
 * window at 480 x 800 into a PNG file.
 */
package com.milatra.wasteland;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher would, with Robolectric as the phone: the scan file's APs
 * (SSID|BSSID|frequency MHz|level dBm|capabilities a line, stubs/scan.txt or -Dscan=FILE) are what
 * the Wi-Fi sees, the first one is the connected AP. Prints the AP list and writes the screen to
 * target/screen.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scan = new ArrayList<>();
		// The path comes from the scan system property, or stubs/scan.txt when it is unset.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("scan", "stubs/scan.txt")))) {
			if (line.trim().isEmpty()) continue;
			// The bar is escaped because split takes a regular expression, in which a plain |
			// means alternation.
			String[] s = line.split("\\|");
			ScanResult ap = new ScanResult();
			ap.SSID = s[0];
			ap.BSSID = s[1];
			// Only the numbers are trimmed. The SSID and BSSID keep any spaces around them.
			ap.frequency = Integer.parseInt(s[2].trim());
			ap.level = Integer.parseInt(s[3].trim());
			// The capabilities field is optional. A line with four fields gets an empty string.
			ap.capabilities = s.length > 4 ? s[4] : "";
			scan.add(ap);
		}
		shadowOf(wm).setScanResults(scan);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The first AP becomes the connected one, so an empty scan file fails here.
		shadowOf(info).setBSSID(scan.get(0).BSSID);
		shadowOf(wm).setConnectionInfo(info);

		Ui ui = Robolectric.buildActivity(Ui.class).setup().get();
		// Past two of the 3-second refreshes.
		for (int i = 0; i < 7; i++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		ListView list = (ListView) ui.findViewById(R.id.lstApInfo);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter with no recycled view, as the list itself
			// would build them.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : new int[] { R.id.lblApScannerSSID, R.id.lblApScannerMAC, R.id.lblApScannerSmall1,
					R.id.lblApScannerSmall2, R.id.lblApScannerSmall3 }) {
				text.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			}
			// Drops the trailing " | " after the last label.
			System.out.println(text.substring(0, text.length() - 3));
		}

		View screen = ui.getWindow().getDecorView();
		// Measuring and laying out at exactly the bitmap's size gives every view its bounds before
		// drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The file is written relative to the working directory, and try-with-resources closes the
		// stream.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
