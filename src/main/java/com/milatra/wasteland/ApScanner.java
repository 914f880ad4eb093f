/*
 * Polls Wi-Fi scan results every three seconds and drives several screens from them: a list sorted
 * by frequency, a signal-strength graph for 2.4 or 5 GHz, a map of located access points and a
 * detail panel for one chosen access point. The AutoRefresh task calls refresh on the UI thread.
 * refresh runs scan, which records signal samples into MapInfo.pending whenever the position has
 * changed and draws the graph and map if their view is current. refresh then stores the sorted
 * results in the static list before the click handler and getOptimalChannel read it. Most state is
 * static, so it is shared by every instance.
 */
package com.milatra.wasteland;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApScanner {
	/**
	 * The last sorted scan, set by refresh before the adapter is built, so adapter positions index
	 * it directly. It stays null until the first refresh.
	 */
	public static List<ScanResult> list;
	
	private final Ui ui;
	private final View uiApInfo;
	/**
	 * True between a touch-down and a touch-up on the list. While it is true, refresh returns
	 * early so the adapter is not replaced during a drag.
	 */
	private boolean isScrolling=false;
	private AutoRefresh autoRefresh;

	/**
	 * Position at the previous triangulating scan. Samples are recorded only when the current fix
	 * differs from it.
	 */
	private static Location lastLocation=null;

	/**
	 * Channel of the item last clicked. refreshUiMoreInfo passes it to getChannelGraph so the
	 * pointer stays on that channel.
	 */
	private static int selectedApChannel=0;
	
	/**
	 * BSSIDs that already have a map marker, used as a set with the key stored as the value too.
	 * Each located access point is therefore added to the map once.
	 */
	private static Hashtable<String,String>markerExist=new Hashtable<String,String>();
	/**
	 * Stays true until the first scan that has both a visible map and a location fix. That scan
	 * creates the current-location marker and zooms the camera once.
	 */
	private static boolean applyOnce		=true;
	private static Marker currentLocationMarker;
	private static MarkerOptions currentLocationMarkerOptions;
	/**
	 * Cache for getChannelGraph: the last bitmap, the scan it was drawn from and the pointer
	 * channel it used.
	 */
	private static Bitmap lastChannelGraph=null;
	private static List<ScanResult> lastScanResult=null;
	private static int lastSelectedApChannel=0;
	
	/**
	 * Starts the refresh loop at once; the first refresh comes after the task's first three-second
	 * sleep.
	 */
	public ApScanner(Ui ui,View uiApInfo){
		this.ui=ui;
		this.uiApInfo=uiApInfo;
		
		autoRefresh = new AutoRefresh();
		autoRefresh.execute("");

		//Set listeners
		ListView lstAp=(ListView)uiApInfo.findViewById(R.id.lstApInfo);
		lstAp.setOnTouchListener(new lstAp_onTouch());
		lstAp.setOnItemClickListener(new lstAp_onItemClick());
	}
	
	//Scan the network access points
	public List<ScanResult> scan(boolean triangulate){
		// getScanResults returns the latest completed scan, which may come from before the
		// startScan request just made.
		WifiManager wm=(WifiManager)Ui.context.getSystemService(Context.WIFI_SERVICE);
		wm.startScan(); 
		List<ScanResult>sr=wm.getScanResults();
		
		//Record current position
		if (triangulate && Ui.locationTracker.isRunning) {
			Location currentLocation=Ui.locationTracker.location;
			if (currentLocation!=null) {
				// Readings are added only when latitude or longitude changed, so repeated scans
				// while standing still add no duplicate samples for one spot.
				if (lastLocation==null || (currentLocation.getLatitude()!=lastLocation.getLatitude() || currentLocation.getLongitude()!=lastLocation.getLongitude())) {
					for (ScanResult o : sr) {
						// Access points already resolved in MapInfo.map are skipped. A pending
						// entry is created on first sighting, and each new position then adds a
						// (location, level) sample to it.
						if (!MapInfo.map.containsKey(o.BSSID)) {
							if (!MapInfo.pending.containsKey(o.BSSID)) {
								MapInfo.pending.put(o.BSSID, new MapInfo.Pending(o.SSID, o.BSSID, frequencyToChannel(o.frequency)));
							}
							MapInfo.Pending current=MapInfo.pending.get(o.BSSID);
							current.addItem(currentLocation, o.level);
						}
					}
				}
			}
			
			if (Ui.uiTriangulate != null && Ui.uiTriangulate==Ui.uiCurrent) {
				if (currentLocation==null) {
					Ui.uiTriangulate.findViewById(R.id.pnlStatus).setVisibility(View.VISIBLE);
					((TextView)Ui.uiTriangulate.findViewById(R.id.lblMapStatus)).setText("Waiting for GPS");
				}
				else {
					Ui.uiTriangulate.findViewById(R.id.pnlStatus).setVisibility(View.GONE);
				}
			}
			
			// Updated even to null, so the next non-null fix always counts as a new position.
			lastLocation=currentLocation;
		}
		else {
			if (Ui.uiTriangulate != null && Ui.uiTriangulate==Ui.uiCurrent) {
				Ui.uiTriangulate.findViewById(R.id.pnlStatus).setVisibility(View.VISIBLE);
				((TextView)Ui.uiTriangulate.findViewById(R.id.lblMapStatus)).setText("GPS is disabled");
			}
		}
		
		//Draw noise graph
		if (Ui.uiNoise != null && Ui.uiNoise==Ui.uiCurrent) {
			// noiseMode true selects the 5 GHz graph, false the 2.4 GHz graph.
			if (Ui.noiseMode) {
				((ImageView)Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(getNoiseGraph5G(sr));
			}
			else {
				((ImageView)Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(getNoiseGraph2_4G(sr));
			}
		}

		//Draw map points...
		if (Ui.uiTriangulate != null && Ui.uiTriangulate==Ui.uiCurrent && Ui.mapFragment != null) {
			GoogleMap gm=Ui.mapFragment.getMap();
			
			if (gm != null) {
				//Get current location
				LatLng currentLatLng=null;
				if (Ui.locationTracker.isRunning && Ui.locationTracker.location != null) {
					currentLatLng=new LatLng(Ui.locationTracker.location.getLatitude(), Ui.locationTracker.location.getLongitude());
				}

				if (applyOnce && currentLatLng!=null) {
					applyOnce=false;
					
					currentLocationMarkerOptions = new MarkerOptions();
					currentLocationMarkerOptions.position(currentLatLng);
					currentLocationMarkerOptions.anchor(0.5f, 0.5f);
					currentLocationMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location));
					currentLocationMarker=gm.addMarker(currentLocationMarkerOptions);
					CameraUpdate update=CameraUpdateFactory.newLatLngZoom(currentLatLng,16);
					gm.animateCamera(update);
				}
				
				// The marker is moved by removing it and adding it again with the shared options
				// at the new position.
				if (currentLocationMarker!=null && currentLatLng!=null) {
					currentLocationMarker.remove();
					currentLocationMarkerOptions.position(currentLatLng);
					currentLocationMarker=gm.addMarker(currentLocationMarkerOptions);
				}
				
				//Display access points previously detected...
				for (Map.Entry<String, MapInfo.MapStructure> o : MapInfo.map.entrySet()) {
				    MapInfo.MapStructure v = o.getValue();
				    
				    if (!markerExist.containsKey(v.mac)) {
						MarkerOptions mo = new MarkerOptions();
						mo.position(new LatLng(v.location.getLatitude(), v.location.getLongitude()));
						mo.title(v.ssid);
						mo.anchor(0.5f, 0.5f);
						mo.icon(BitmapDescriptorFactory.fromResource(getChannelMarker(v.channel)));
						gm.addMarker(mo);
						
						markerExist.put(v.mac, v.mac);
				    }
				}
			}
		}
		
		return sr;
	}
	
	public void refresh() {
		if (isScrolling) return;
		
		//Scan access points
		ListView lstAp=(ListView)uiApInfo.findViewById(R.id.lstApInfo);
		// Passing true makes this scan also record triangulation samples.
		List<ScanResult> sr=scan(true);
		
		if (sr != null) {
			//Sort results
	    Collections.sort(sr, new Comparator<ScanResult>() {
	        @Override
	        public int compare(ScanResult a, ScanResult b) {
	        	return a.frequency<b.frequency ? -1 : a.frequency>b.frequency ? 1 : 0;
	        } 
	    });
	    
	    //Save list for future needs
	    list=sr;
			
			// Local adapter reading the effectively final sr captured from refresh. A new instance
			// is built on every refresh.
			class ApScannerAdapter extends BaseAdapter{
				@Override
				public int getCount() {
					return sr.size();
				}
	
				@Override
				public ScanResult getItem(int position) {
					return sr.get(position);
				}
	
				@Override
				public long getItemId(int position) {
					return position;
				}
	
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View o=convertView;
					
					// Inflates a row only when no recycled view is offered.
					if (o==null) {
						LayoutInflater li=(LayoutInflater)Ui.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						o=li.inflate(R.layout.ap_info_item, parent, false);
					}
	
					((ImageView)o.findViewById(R.id.imgApScannerIcon)).setImageResource(getApIcon(sr.get(position)));
					((TextView)o.findViewById(R.id.lblApScannerSSID)).setText(sr.get(position).SSID);
					((TextView)o.findViewById(R.id.lblApScannerMAC)).setText(sr.get(position).BSSID.toUpperCase());
					
					String manufacture=MacLookup.lookup(sr.get(position).BSSID);
					// Names over 16 characters are cut to 14 plus "...". For example, a
					// 20-character name becomes 17 characters.
					if (manufacture.length()>16) manufacture=manufacture.substring(0, 14)+"...";
					((TextView)o.findViewById(R.id.lblApScannerSmall1)).setText(manufacture);
	
					((TextView)o.findViewById(R.id.lblApScannerSmall2)).setText("Channel "+frequencyToChannel(sr.get(position).frequency));
					((TextView)o.findViewById(R.id.lblApScannerSmall3)).setText(sr.get(position).level+" dBm");
					((TextView)o.findViewById(R.id.lblApScannerDot)).setTextColor(Color.HSVToColor(new float[] { frequencyToChannel(sr.get(position).frequency)*360/14, 1f, 1f }));
					
					return o;
				}
			}
			
	    //Get current scrolling position
	    int scrollY=lstAp.getFirstVisiblePosition();

	    //Publish list
			ApScannerAdapter a=new ApScannerAdapter();
			lstAp.setAdapter(a);
			
			if (a.getCount()>0) lstAp.setSelection(scrollY);
			
			//Update more info
			refreshUiMoreInfo(sr);
		}
	}
	
	/**
	 * Endless timer: the background thread sleeps three seconds and publishes. onProgressUpdate
	 * runs on the UI thread, so refresh can touch views there. An interrupt is only printed, and
	 * the loop continues.
	 */
	class AutoRefresh extends AsyncTask<String, String, Long> {
		//background process
		@Override
		protected Long doInBackground(String... params) {
			for (;;) {
				try {
					Thread.sleep(3000, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress("");
			}
		}
		
		@Override
		protected void onProgressUpdate(String... values) { 
			super.onProgressUpdate(values);
			
			refresh();
		}
	}
	
	/**
	 * Finds the access point shown in the detail panel by matching the MAC label against "Mac
	 * address: " plus the upper-case BSSID, the same text the click handler writes. If the point
	 * is absent from this scan, the panel is left unchanged.
	 */
	public void refreshUiMoreInfo(List<ScanResult> sr) {
		if (Ui.uiApMoreInfo != null){  
			for (ScanResult o : sr) {
				if (((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoMac)).getText().toString().compareTo("Mac address: "+o.BSSID.toUpperCase())==0) {
					((ImageView)Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoIcon)).setImageResource(getApIcon(o));
					((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLevel)).setText("Level: " + o.level +" dBm");
					((ImageView)Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoChannelGraph)).setImageBitmap(getChannelGraph(sr, selectedApChannel));
					((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoOptimalCh)).setText("Optimal channels: " + getOptimalChannel(o));

					break;
				}
			}
		}
	}
	
	//Convert channel frequency to channel number
	public static int frequencyToChannel(int frequency) {
		// Exact-match table for 2.4 and 5 GHz centre frequencies. Any other frequency returns 0,
		// which callers treat as unknown.
		switch(frequency) {
			case 2412: return 1;
			case 2417: return 2;
			case 2422: return 3;
			case 2427: return 4;
			case 2432: return 5;
			case 2437: return 6;
			case 2442: return 7;
			case 2447: return 8;
			case 2452: return 9;
			case 2457: return 10;
			case 2462: return 11;
			case 2467: return 12;
			case 2472: return 13;
			case 2484: return 14;
			case 5180: return 36;
			case 5190: return 38;
			case 5200: return 40;
			case 5210: return 42;
			case 5220: return 44;
			case 5230: return 46;
			case 5240: return 48;
			case 5260: return 52;
			case 5280: return 56;
			case 5300: return 60;
			case 5320: return 64;
			case 5500: return 100;
			case 5520: return 104;
			case 5540: return 108;
			case 5560: return 112;
			case 5580: return 116;
			case 5600: return 120;
			case 5620: return 124;
			case 5640: return 128;
			case 5660: return 132;
			case 5680: return 136;
			case 5700: return 140;
			case 5720: return 144;
			case 5745: return 149;
			case 5765: return 153;
			case 5785: return 157;
			case 5805: return 161;
			case 5825: return 165; 
		}
		
		return 0;
	}
	
	/**
	 * Inverse of the 2.4 GHz part of frequencyToChannel, used for the axis labels. Channels
	 * outside 1–14 give 0.
	 */
	private static int channelToFrequency2_4G(int channel) {
		switch(channel) {
			case 1: return 2412;
			case 2: return 2417;
			case 3: return 2422;
			case 4: return 2427;
			case 5: return 2432;
			case 6: return 2437;
			case 7: return 2442;
			case 8: return 2447;
			case 9: return 2452;
			case 10: return 2457;
			case 11: return 2462;
			case 12: return 2467;
			case 13: return 2472;
			case 14: return 2484;
		}
		
		return 0;
	}
	
	/**
	 * Picks a connected or unconnected icon by comparing the BSSID with the current connection.
	 * Strength bands are above -60, above -70, above -80 and below; for example, -65 dBm gives the
	 * good icon.
	 */
	private int getApIcon(ScanResult sr) {
		WifiManager wm=(WifiManager)Ui.context.getSystemService(Context.WIFI_SERVICE);
		String connected=wm.getConnectionInfo().getBSSID();
		
		if (sr.BSSID==null)  return R.drawable.strength_weak;
		
		return (sr.BSSID.equals(connected)) ? (
				(sr.level>-60) ? R.drawable.strength_connected_excellent :
				(sr.level>-70) ? R.drawable.strength_connected_good :
				(sr.level>-80) ? R.drawable.strength_connected_fair :
				R.drawable.strength_connected_weak
				) : (
				(sr.level>-60) ? R.drawable.strength_excellent :
				(sr.level>-70) ? R.drawable.strength_good :
				(sr.level>-80) ? R.drawable.strength_fair :
				R.drawable.strength_weak				
				);
	}
	
	/**
	 * Only the first match in the order WEP, PSK, EAP is reported. A capability string with both
	 * PSK and EAP shows "PSK". With no match the result is "none".
	 */
	public static String getApSecurity(ScanResult sr) {
		String result="";
		if (sr.capabilities.contains("WEP")) {
			result+="WEP, ";
		}
		else if (sr.capabilities.contains("PSK")) {
			result+="PSK, ";
		}
		else if (sr.capabilities.contains("EAP")) {
			result+="EAP, ";
		}

		if (result.endsWith(", ")) result=result.substring(0, result.length()-2);
		if (result.compareTo("")==0) result="none";
		
		return result;
	}
	
	/**
	 * Returning false leaves the event unconsumed, so the list still scrolls.
	 */
	private class lstAp_onTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isScrolling=true;
					break;
				case MotionEvent.ACTION_UP:
					isScrolling=false;
					break;
			}
			return false;
		}
		
	}
	
	//Channel more info
	private class lstAp_onItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Ui.uiApMoreInfo == null) {
				Ui.uiApMoreInfo = LayoutInflater.from(Ui.context).inflate(R.layout.ap_more_info, null); 
			}
			
			// Kept so later refreshes redraw the graph pointer on this channel.
			selectedApChannel=frequencyToChannel(list.get(position).frequency);
			String security=getApSecurity(list.get(position));
			
			((ImageView)Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoIcon)).setImageResource(getApIcon(list.get(position)));
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoName)).setText(list.get(position).SSID);
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoMac)).setText("Mac address: " + list.get(position).BSSID.toUpperCase());
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoManufacture)).setText("Manufacture: "+MacLookup.lookup(list.get(position).BSSID));
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoFrequency)).setText("Frequency: " + list.get(position).frequency +" MHz");
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoChannel)).setText("Channel: " + frequencyToChannel(list.get(position).frequency));
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLevel)).setText("Level: " + list.get(position).level +" dBm");
			((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoSecurity)).setText("Security: " + security);
			
			if (MapInfo.map.containsKey(list.get(position).BSSID)) {
				((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLatitude)).setText("Latitude: "+MapInfo.map.get(list.get(position).BSSID).location.getLatitude());
				((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLongitude)).setText("Longitude: "+MapInfo.map.get(list.get(position).BSSID).location.getLongitude());
			}
			else {
				((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLatitude)).setText("Latitude: unknown");
				((TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoLongitude)).setText("Longitude: unknown");
			}
			
			//Set recommended channel
			TextView lblOptimalCh=(TextView)Ui.uiApMoreInfo.findViewById(R.id.lblMoreInfoOptimalCh);

			// Frequencies below 5000 MHz are 2.4 GHz, the only band the channel graph and channel
			// scoring cover.
			if (list.get(position).frequency<5000) {
				lblOptimalCh.setVisibility(View.VISIBLE);
				Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoChannelGraph).setVisibility(View.VISIBLE);
				lblOptimalCh.setText("Optimal channels: " + getOptimalChannel(list.get(position)));
				((ImageView)Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoChannelGraph)).setImageBitmap(getChannelGraph(list, frequencyToChannel(list.get(position).frequency)));
			}
			else {
				lblOptimalCh.setVisibility(View.GONE);
				
				Ui.uiApMoreInfo.findViewById(R.id.imgMoreInfoChannelGraph).setVisibility(View.GONE);
			}
			
			//Set connection button
			boolean configurationExist=false;
			final String currentSSID=list.get(position).SSID;
			final WifiManager wm=(WifiManager)Ui.context.getSystemService(Context.WIFI_SERVICE);
			final List<WifiConfiguration> configList=wm.getConfiguredNetworks(); 
			
			if (wm.isWifiEnabled()) {
				for (WifiConfiguration o : configList) {
					// Saved configurations store the SSID wrapped in double quotes, so the scanned
					// SSID is quoted before comparing.
					if (o.SSID!= null && o.SSID.equals("\"" + currentSSID + "\"")) {
						configurationExist=true;
						break;
					}
				}
			}
			
			Button btnConnect=((Button)Ui.uiApMoreInfo.findViewById(R.id.btnMoreInfoConnect));

			// No saved configuration leaves the button disabled. A saved configuration whose BSSID
			// is the current connection shows a disabled "Connected"; any other case enables
			// "Connect".
			if (configurationExist) {
				String currentBSSID=wm.getConnectionInfo().getBSSID();
				
				if (currentBSSID!=null && list.get(position).BSSID.compareTo(currentBSSID)==0) {
					btnConnect.setEnabled(false);
					btnConnect.setText("Connected");
				}
				else {
					btnConnect.setEnabled(true);
					btnConnect.setText("Connect");
				}
			}
			else {
				btnConnect.setEnabled(false);
				btnConnect.setText("Connect");
			}
			
			// Looks up the network id again in the configuration list captured when the item was
			// clicked. It then switches to that network, passing true to enableNetwork so other
			// networks are disabled.
			btnConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int networkId=-1;

					if (wm.isWifiEnabled()) {
						for (WifiConfiguration o : configList) {
							if (o.SSID!= null && o.SSID.equals("\"" + currentSSID + "\"")) {
								networkId=o.networkId;
								break;
							}
						}
					}
					
					if (networkId>-1) {
						wm.disconnect(); 
						wm.enableNetwork(networkId, true);
						wm.reconnect();

						v.setEnabled(false);
					}
				}
			});
			
			//Display the item
			ui.swapLayout(Ui.uiApMoreInfo,false);
			
			// Shrinks from 1.5× to normal size around the centre after 300 ms, over 400 ms.
			ScaleAnimation scale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scale.setStartOffset(300);
			scale.setDuration(400);

			lblOptimalCh.startAnimation(scale);
		}
	}
	
	/**
	 * Channels 1–14 have their own marker icon; every other channel, including all 5 GHz ones,
	 * uses the black icon.
	 */
	private static int getChannelMarker(int channel) {
		switch (channel) {
			case 1 :	return R.drawable.channel_marker_01;
			case 2 :	return R.drawable.channel_marker_02;
			case 3 :	return R.drawable.channel_marker_03;
			case 4 :	return R.drawable.channel_marker_04;
			case 5 :	return R.drawable.channel_marker_05;
			case 6 :	return R.drawable.channel_marker_06;
			case 7 :	return R.drawable.channel_marker_07;
			case 8 :	return R.drawable.channel_marker_08;
			case 9 :	return R.drawable.channel_marker_09;
			case 10 :	return R.drawable.channel_marker_10;
			case 11 :	return R.drawable.channel_marker_11;
			case 12 :	return R.drawable.channel_marker_12;
			case 13 :	return R.drawable.channel_marker_13;
			case 14 :	return R.drawable.channel_marker_14;
			default :	return R.drawable.channel_marker_black;
		}
	}
	
	public static Bitmap getNoiseGraph2_4G(List<ScanResult> sr) {
		Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas c= new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);	
		// (512-100)/13 = 31 px per channel, leaving a 50 px left margin for the dBm labels.
		int w = (b.getWidth()-100)/13;	//width by channel  
		
		for (ScanResult o: sr) {
			if (o.frequency<=5000) { 
				// Simplifies to level+116, so -60 dBm gives alpha 56 and -40 gives 76. Stronger
				// signals draw more opaque.
				int alpha=50-(((o.level)+50)*-1)+16; //calc transparency
				if (alpha>255) alpha=255;
 
				p.setColor(Color.argb(alpha,0,0,255)); 
				// The x axis lies at 512-48 = 464. Channel 6 centres at 50+5*31 = 205.
				Point center= new Point(50+((frequencyToChannel(o.frequency)-1)*w),b.getHeight()-48);
				// Height is 464*(100+level)/50. For -60 dBm: 464*40/50 = 371 px. Anything at -50
				// dBm or stronger is clamped to the full 464.
				int y=(b.getHeight()-48)*(100-o.level*-1)/50;
				if (y>b.getHeight()-48) y=b.getHeight()-48;

				// Half-width is 2.25 channels, about 69 px, so each arc spreads over neighbouring
				// channels. A sweep of -180 draws only the upper half.
				RectF rect = new RectF((int)(center.x-(w*2.25)),center.y-y,(int)(center.x+(w*2.25)),center.y+y);
				c.drawArc(rect, 0, -180, true, p);
				c.drawLine(center.x, center.y, center.x,center.y-y,p);
			} 
		}

		p.setColor(Color.BLACK); 
		c.drawLine(0,b.getHeight()-48,b.getWidth(),b.getHeight()-48,p); //draw x axis 

		p.setColor(Color.BLACK); 
		c.drawText("Chan:", 4,b.getHeight()-32,p); //draw x axis description
		
		for (int i=0; i<13; i++) { 
			c.drawLine((w*i)+50,b.getHeight()-48,(w*i)+50,b.getHeight()-44,p); //draw x axis divisions 
			c.drawText(Integer.toString(i+1), (w*i)+50-4,b.getHeight()-32,p); //draw numbers
		
			// Frequencies are labelled under channels 1, 4, 7, 10 and 13.
			if (i%3==0) { 
				c.drawText(channelToFrequency2_4G(i+1) + "MHz", (w*i)+35-4,b.getHeight()-8,p); //label frequencies every 3 channels
			}
		}
		
		//draw y axis (db level)
		p.setColor(Color.BLACK);
		for (int i=1; i<6;i++) {
			// Ticks every 92 px (464/5). Tick i is labelled -(100-10i) dBm, from -90 at i=1 to -50
			// at the top.
			int y = ((b.getHeight()-48)-(i*((b.getHeight()-48)/5)))+4;
			c.drawLine(0, y, 4, y, p);  
			c.drawText(-(100-(i*10)) + " dBm", 8, y+4, p); //draw numbers
		}

		return b;
	}
	
	public static Bitmap getNoiseGraph5G(List<ScanResult> sr) {
		Bitmap b = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int minF = 5180;					//min freq
		// 645 MHz span scaled to 512 px, about 0.794 px per MHz. Each arc is 20 MHz, about 16 px
		// wide.
		int f = 5825-minF;						//freq diference
		float factor = (float)b.getWidth()/f; //factor to calc graph width
		float w = 20*factor;						//width of each access point
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);	
		
		for (ScanResult o : sr) {
			if (o.frequency>=5000) { //5G

				int alpha=50-(((o.level)+50)*-1)+16; //calculate a db level transparency
				if (alpha>255) alpha=255;

				p.setColor(Color.argb(alpha,0,0,255)); 

				int y=(b.getHeight()-48)*(100-o.level*-1)/50;
				if (y>b.getHeight()-48) y=b.getHeight()-48;
				
				// x is the offset from 5180 MHz times the factor. For example, 5500 MHz gives
				// 320*0.794 ≈ 254. A 5825 MHz point sits on the right edge.
				Point center= new Point((int)((o.frequency-minF)*factor),b.getHeight()-48); 
				RectF rect = new RectF(center.x-(w/2),center.y-y,center.x+(w/2),center.y+y);
				c.drawArc(rect, 0, -180, true, p);
				c.drawLine(center.x, center.y, center.x,center.y-y,p);
			}
		}
		
		p.setColor(Color.BLACK); 
		c.drawLine(0,b.getHeight()-48,b.getWidth(),b.getHeight()-48,p);
			
		p.setColor(Color.BLACK); 
		c.drawText("5180 Mhz", 8,b.getHeight()-8,p);  
		c.drawText("5500 Mhz", b.getWidth()/2-30,b.getHeight()-8,p); 
		c.drawText("5825 Mhz", b.getWidth()-60,b.getHeight()-8,p);

		p.setColor(Color.BLACK);  
		for (int i=1; i<6;i++) {
			int y = ((b.getHeight()-48)-(i*((b.getHeight()-48)/5)))+4;
			c.drawLine(0, y, 4, y, p);
			c.drawText(-(100-(i*10)) + " dBm", 8, y+4, p);
		}
		
		return b;
	}
	
	/**
	 * Scores 2.4 GHz channels 1–13 by crowding in list, which must already be set by refresh. Each
	 * other access point adds 3 to its channel, 2 to each neighbour and 1 two channels away.
	 * Channel 14 and 5 GHz points are skipped. The lowest-scoring channels are joined, and some
	 * runs become ranges. For example, points only on 1 and 6 leave 9–13 at zero, giving "9 - 13".
	 * An empty list gives "1 - 13".
	 */
	public static String getOptimalChannel(ScanResult ignore) {
		//calc channel score
		int[] chScore = new int[14];
			
		for(int i=0;i<list.size();i++) {
			//skip the selected access point to prevent self conflict
			if (ignore == null || list.get(i).BSSID.compareTo(ignore.BSSID)!=0) {
				int ch = frequencyToChannel(list.get(i).frequency);
				//channels outside the scored range are not counted
				if (ch>=chScore.length) continue;
 				chScore[ch]+=3;
				if (ch>=1) chScore[ch-1]+=2;
				if (ch<=12) chScore[ch+1]+=2;
				if (ch>=2) chScore[ch-2]+=1;
				if (ch<=11) chScore[ch+2]+=1;
			}
		}
		
		//get min value
		int minScore = Integer.MAX_VALUE;
		
		// Index 0 collects spill-over from channel 1 and is excluded from the minimum.
		for(int i=1; i<chScore.length; i++) { 
			if (chScore[i]<minScore) minScore=chScore[i]; 
		}				
		
		//concat channels with same score 
		String optimal="";
		for(int i=1; i<chScore.length; i++) {
			if (chScore[i]==minScore) optimal+=i+", "; 								
		}

		if (optimal.endsWith(", ")) optimal=optimal.substring(0,optimal.length()-2);
		
		//simplify display
		if (optimal.compareTo("1, 2, 3, 4, 5, 6, 7, 8")==0) {optimal="1 - 8";}
		else if (optimal.compareTo("1, 2, 3, 4, 5, 6, 7, 8, 9, 10")==0) {optimal="1 - 10";}
		else if (optimal.compareTo("1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13")==0) {optimal="1 - 13";}
		else if (optimal.compareTo("4, 5, 6, 7, 8, 9, 10")==0) {optimal="4 - 10";}
		else if (optimal.compareTo("4, 5, 6, 7, 8")==0) {optimal="4 - 8";} 
		else if (optimal.compareTo("4, 5, 6, 7, 8, 9, 10")==0) {optimal="4 - 10";}
		else if (optimal.compareTo("4, 5, 6, 7, 8, 9, 10, 11, 12, 13")==0) {optimal="4 - 13";}
		else if (optimal.compareTo("9, 10, 11, 12, 13")==0) {optimal="9 - 13";}
				
		return optimal;
	}
	
	/**
	 * Draws a 500×500 dial with channels 1–13 at 25.714° steps (360/14). It reuses the cached
	 * bitmap when the scan size and pointer channel match and every BSSID in sr also appears in
	 * the cached scan.
	 */
	public static Bitmap getChannelGraph(List<ScanResult> sr, int selectedApChannel) {
		//use cached image if avalaible
		if (lastChannelGraph!=null && lastScanResult!=null && lastScanResult.size()==sr.size() && lastSelectedApChannel==selectedApChannel) {
			boolean confirm=true;
			
			for (int i=0; i<sr.size(); i++) {
				boolean found=false;
				
				for (int j=0; j<lastScanResult.size(); j++) {
					if (sr.get(i).BSSID.compareTo(lastScanResult.get(j).BSSID)==0) {
						found=true;
						break;
					}
				}

				if (!found) {
					confirm=false;
					break;
				}
			}
			
			if (confirm) return lastChannelGraph;
		}
		
		//Count and find APs on each channel
		int[] counter=new int[15];
		
		for (ScanResult o : sr) {
			int channel=frequencyToChannel(o.frequency);
			
			// Channel 0 lands in counter[0], which no dial position reads. 5 GHz channels are
			// skipped.
			if (channel>=15) continue;
			counter[channel]++;
		}
		
		//Draw channel graph
		Bitmap b=Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);	
		
		// Runs 13 times: 13*25.714 ≈ 334 < 335, while 14 steps reach 360. Hue equals the angle,
		// matching the list dot colours.
		for (float i=25.714f; i<335; i+=25.714) {
			long channel=Math.round(i/25.714);

			p.setColor(Color.HSVToColor(new float[] { i, 1f, 0.5f }));
			c.drawText(Long.toString(channel), (int)(Math.cos(i*Math.PI/180)*68)+245, (int)(Math.sin(i*Math.PI/180)*68)+255, p);
			
			p.setColor(Color.HSVToColor(new float[] { i, 1f, 1f }));
			// Three overlapping radius-16 circles at ±2° on the radius-96 ring form each channel's
			// coloured band.
			c.drawCircle((int)(Math.cos(i*Math.PI/180)*96)+250, (int)(Math.sin(i*Math.PI/180)*96)+250, 16, p);
			c.drawCircle((int)(Math.cos((i-2)*Math.PI/180)*96)+250, (int)(Math.sin((i-2)*Math.PI/180)*96)+250, 16, p);
			c.drawCircle((int)(Math.cos((i+2)*Math.PI/180)*96)+250, (int)(Math.sin((i+2)*Math.PI/180)*96)+250, 16, p);
			
			for (int j=0; j<counter[(int)channel]; j++) {
				// One dot per access point, outward from radius 125 in 19 px steps. d ≤ 240 caps a
				// channel at 7 dots.
				int d=125+(19*j);
				
				if (d<=240) c.drawCircle((int)(Math.cos(i*Math.PI/180)*d)+250, (int)(Math.sin(i*Math.PI/180)*d)+250, 9, p);
			}
		}
		
		//Draw pointer
		if (selectedApChannel!=0) {
			// Integer angle, 360*ch/14. Channel 6 gives 154°. The triangle tip is at radius 58 and
			// its base corners at radius 40, ±10°.
			int m=360*selectedApChannel/14;

			Path path = new Path();
			path.moveTo((float)(250+Math.cos(m*Math.PI/180)*58), (float)(250+Math.sin(m*Math.PI/180)*58));
			path.lineTo((float)(250+Math.cos((m-10)*Math.PI/180)*40), (float)(250+Math.sin((m-10)*Math.PI/180)*40));
			path.lineTo((float)(250+Math.cos((m+10)*Math.PI/180)*40), (float)(250+Math.sin((m+10)*Math.PI/180)*40));
			path.close();

			p.setColor(Color.argb(255, 0, 0, 0));
			c.drawPath(path, p);
		}
		
		// Stores the inputs for the cache test at the top; sr is held by reference.
		lastChannelGraph=b;
		lastScanResult=sr;
		lastSelectedApChannel=selectedApChannel;
		
		return b;
	}
}
