package com.milatra.wasteland;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;

/** Test helper: the phone's Wi-Fi and clock, and a fresh start of the app. */
final class Phone {

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	static ScanResult ap(String ssid, String bssid, int frequency, int level, String capabilities) {
		ScanResult ap = new ScanResult();
		ap.SSID = ssid;
		ap.BSSID = bssid;
		ap.frequency = frequency;
		ap.level = level;
		ap.capabilities = capabilities;
		return ap;
	}

	static void scan(ScanResult... aps) {
		shadowOf(wifi()).setScanResults(Arrays.asList(aps));
	}

	static void connect(String bssid) {
		// A null bssid leaves the phone with no connected AP.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID(bssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** A new run of the app: its static state as at a process start, then Ui as Android starts it. */
	static Ui start(ScanResult... aps) {
		// The previous run's AutoRefresh loops on its own thread. Without the cancel it keeps
		// refreshing into the new run.
		if (Ui.apScanner != null) ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(Ui.apScanner, "autoRefresh")).cancel(true);
		// Frees the port for the next run's server.
		if (Ui.httpServer != null && Ui.httpServer.isListening) Ui.httpServer.stop();
		// Static fields outlive a run within one JVM, so they are reset to how a new process would
		// have them.
		Ui.uiApInfo = Ui.uiTriangulate = Ui.uiNoise = Ui.uiMacLookup = Ui.uiPing = Ui.uiBroadcast = null;
		Ui.uiSession = Ui.uiAbout = Ui.uiCurrent = Ui.uiApMoreInfo = null;
		Ui.history.clear();
		Ui.noiseMode = Ui.isDoubleChecked = false;
		Ui.apScanner = null;
		Ui.locationTracker = null;
		Ui.httpServer = null;
		Ui.mapFragment = null;
		ApScanner.list = null;
		// These fields are private, so they are set through reflection.
		ReflectionHelpers.setStaticField(ApScanner.class, "lastLocation", null);
		ReflectionHelpers.setStaticField(ApScanner.class, "applyOnce", true);
		ReflectionHelpers.<Hashtable<?, ?>>getStaticField(ApScanner.class, "markerExist").clear();
		MapInfo.map.clear();
		MapInfo.pending.clear();
		ReflectionHelpers.setStaticField(MapInfo.class, "sessionChosen", false);
		// Robolectric gives each test its own storage; the runs of one test share it.
		ReflectionHelpers.setStaticField(MapInfo.class, "sessionFilename", sessionFile().getPath());
		Ping.cancelPing = false;
		// Each AutoRefresh loops for ever: give each its own thread, not the one serial executor.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());

		// The scan is set before the activity starts, so its first scan sees it.
		scan(aps);
		Ui ui = Robolectric.buildActivity(Ui.class).setup().get();
		idle(500);
		return ui;
	}

	static File sessionFile() {
		return new File(Environment.getExternalStorageDirectory(), "wasteland.info");
	}

	/** Taps entry i of the navigation drawer. */
	static void menu(Ui ui, int i) {
		ListView entries = (ListView) ui.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// No view is passed; the drawer's listener uses only the position.
		entries.performItemClick(null, i, i);
		idle(500);
	}

	/** Moves the clock, running what is due: animations, posts. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Past the next 3-second refresh. */
	static void refresh() throws InterruptedException {
		// AutoRefresh waits on its own thread in real time. After that, the main looper runs
		// whatever it posted.
		Thread.sleep(3600);
		idle(500);
	}

	static void click(View v) {
		v.performClick();
		idle(500);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int imageResource(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ListView apList() {
		return (ListView) Ui.uiApInfo.findViewById(R.id.lstApInfo);
	}

	/** Row i of the AP list, made as the list makes it. */
	static View row(int i) {
		// Each call builds a new row rather than returning the one on screen.
		return apList().getAdapter().getView(i, null, apList());
	}

	static void openRow(int i) {
		ListView list = apList();
		list.performItemClick(row(i), i, i);
		idle(1000);
	}
}
