/*
 * start binds a ServerSocket and runs an accept loop on a new thread, handing each client to serve
 * one at a time, while stop closes that socket and joins the thread. serve reads the request
 * header lines, builds the page from ApScanner.list, and writes it with a byte-exact
 * Content-Length. isListening turns true only after a successful bind and false again in stop.
 * getLocalIpAddress, used for showing the address, is independent of the server.
 */
package com.milatra.wasteland;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Serves the last scan as an HTML table to every HTTP request, on its own thread.
 */
public class HttpListener {

	/**
	 * Public so callers can check whether a server runs. A failed bind in start returns before
	 * this is set, so it stays false.
	 */
	public boolean isListening = false;
	private ServerSocket serverSocket;
	private Thread thread;

	public void start(int port) {
		try {
			// A port already in use or out of range throws here. The stack trace is printed and
			// start returns with no thread and isListening unchanged.
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// The thread keeps its own final reference, so a later start that replaces serverSocket
		// does not change the socket an older loop watches.
		final ServerSocket socket = serverSocket;
		thread = new Thread() {

			@Override
			public void run() {
				// accept throws once stop closes the socket, which ends the loop.
				while (!socket.isClosed()) {
					// try-with-resources closes each client after one response, which matches the
					// Connection: close header and lets a reader stop at end of stream.
					try (Socket client = socket.accept()) {
						serve(client);
					} catch (IOException e) {
						// Once stop has closed the socket, the failing accept is expected and is
						// not printed.
						if (!socket.isClosed()) e.printStackTrace();
					}
				}
			}
		};
		thread.start();
		isListening = true;
	}

	public void stop() {
		try {
			// The close must come first, because join waits for the loop, and the loop only ends
			// when accept fails on the closed socket.
			serverSocket.close();
			thread.join();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		// Reset even if close or join threw, so the flag never reports a server stop has already
		// shut down.
		isListening = false;
	}

	private static void serve(Socket client) throws IOException {
		//read the request up to its blank line.
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		// The request is read only up to the blank line or the end of stream, and its method and
		// path are ignored, so every request gets the same page. A body is never read.
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) ;

		StringBuilder page = new StringBuilder("<html><head><title>Access points</title></head><body><table border=\"1\">"
				+ "<tr><th>SSID</th><th>MAC</th><th>Manufacture</th><th>Channel</th><th>Level</th><th>Security</th></tr>");
		// Read once into a local, so the loop uses one list even if the scanner assigns a new one
		// meanwhile. Before the first scan it is null and the page has only the header row.
		List<ScanResult> list = ApScanner.list;
		if (list != null) {
			for (ScanResult o : list) {
				// SSID and manufacturer are escaped. The BSSID is only upper-cased, and channel
				// and security come from ApScanner, e.g. 2437 MHz gives channel 6.
				page.append("<tr><td>").append(escape(o.SSID))
						.append("</td><td>").append(o.BSSID.toUpperCase())
						.append("</td><td>").append(escape(MacLookup.lookup(o.BSSID)))
						.append("</td><td>").append(ApScanner.frequencyToChannel(o.frequency))
						.append("</td><td>").append(o.level).append(" dBm")
						.append("</td><td>").append(ApScanner.getApSecurity(o)).append("</td></tr>");
			}
		}
		page.append("</table></body></html>");

		// Content-Length must count the UTF-8 bytes, not the characters, or a non-ASCII SSID would
		// make the length too short.
		byte[] body = page.toString().getBytes("UTF-8");
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	private static String escape(String text) {
		// The & is replaced first, so the & that "&lt;" and "&gt;" add is not turned into "&amp;"
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	//this device's IPv4 address on Wi-Fi, in dotted form.
	public static String getLocalIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The address comes back with the first octet in the lowest byte.
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
