/*
 * Hosts a navigation drawer and swaps one screen view at a time into a container: AP info, noise
 * graph, map triangulation, MAC lookup, ping, HTTP broadcast and about. Each show method inflates
 * its view once into a static field, wires its listeners on that first inflation and then calls
 * swapLayout. swapLayout pushes the outgoing view onto a history stack and slides the new view in.
 * The back key pops that stack, and on an empty stack needs two presses before closeApp. Views and
 * service objects live in static fields, so they outlive a recreated activity, and onCreate only
 * creates what is still null.
 */
package com.milatra.wasteland;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;

import java.util.Stack;

public class Ui extends AppCompatActivity implements Drawer.NavigationDrawerCallbacks {

	/**
	 * Holds the most recently created activity; the ping worker thread uses it for the main looper
	 * and new dot views, and the broadcast screen uses it to read the local IP address.
	 */
	public static Context context;

	/**
	 * Each screen view is inflated at most once and reused afterwards. uiCurrent is the view shown
	 * in the container, and it is assigned only when a swap animation ends.
	 */
	static View uiApInfo, uiTriangulate, uiNoise, uiMacLookup, uiPing, uiBroadcast, uiSession, uiAbout, uiCurrent, uiApMoreInfo;
	/**
	 * isSwapping is true from the start to the end of a swap animation, and swapLayout ignores
	 * calls while it is set. isDoubleChecked records a first back press on an empty history; any
	 * swap or closeApp clears it.
	 */
	static boolean isSwapping = false, isDoubleChecked = false;
	/**
	 * Views previously shown, newest on top; the back key pops one per press.
	 */
	static Stack<View> history = new Stack<View>();

	/**
	 * Created only when null, so a recreated activity keeps the same scanner, tracker, listener
	 * and map fragment.
	 */
	public static ApScanner apScanner;
	public static LocationTracker locationTracker;
	public static HttpListener httpServer;
	public static MapFragment mapFragment;

	private Drawer drawer;
	private ViewGroup container;

	/**
	 * Runs again after configuration changes; the static views and services survive that, so each
	 * step below either reuses them or creates them when still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//setup drawer.
		container = (ViewGroup) findViewById(R.id.container);
		// The drawer fragment comes from the layout; setUp ties it to the DrawerLayout, and item
		// picks come back through onNavigationDrawerItemSelected.
		drawer = (Drawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		//remove shadow in Android 4.4 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getSupportActionBar().setElevation(0);
		}

		//setup action bar.
		getSupportActionBar().setTitle(R.string.app_name);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_actionbar);

		//setup content layout.
		Ui.isSwapping = false;
		// isSwapping is reset first because an activity destroyed mid-animation would leave it
		// true and block every later swap. On first launch AP info is shown with no history entry.
		// Otherwise the previous screen is reattached with history ignored, so it is not pushed
		// onto itself.
		if (Ui.uiCurrent == null) showApInfo(true);
		else swapLayout(Ui.uiCurrent, true);

		//get context dependencies.
		if(locationTracker == null) locationTracker = new LocationTracker(this);
		// Must run after the layout step: ApScanner receives Ui.uiApInfo, which showApInfo
		// inflates above on the first creation. refresh is called only on that first creation.
		if(apScanner == null) {
			apScanner = new ApScanner(this, Ui.uiApInfo);
			apScanner.refresh();
		}
		if(httpServer == null) httpServer = new HttpListener();

	} //end of onCreate.

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions follow the drawer's item order; any other position does nothing. Only AP info
		// passes false here, so opening it from the drawer records the screen being left.
		switch (position) {
			case 0:
				showApInfo(false);
				break;
			case 1:
				showNoise();
				break;
			case 2:
				showTriangulate();
				break;
			case 3:
				showMacLookup();
				break;
			case 4:
				showPing();
				break;
			case 5:
				showBroadcast();
				break;
			case 6:
				showAbout();
				break;
			case 7:
				closeApp();
				break;
		}
	}

	/**
	 * Adds nothing; every item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the drawer is open, any key only closes it and is consumed.
		if (drawer.isDrawerOpen()) {
			DrawerLayout drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
			drawerLayout.closeDrawers();
			return true;
		}

		//back button has pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Example: with empty history, the first back press shows the toast and sets the flag,
			// and the second calls closeApp. A screen change in between clears the flag, so two
			// presses are needed again.
			if(history.size() == 0) {

				if (Ui.isDoubleChecked) closeApp();
				else {
					Ui.isDoubleChecked = true;
					Toast.makeText(Ui.context, "Press back again to exit.", Toast.LENGTH_SHORT).show();
				}

			} else {

				//show previous request.
				View h = history.pop();
				// History is ignored here, otherwise the view being left would be pushed and back
				// would bounce between two screens.
				swapLayout(h, true);
			}
			return true;

		}

		//the menu button has pressed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			// Toggles the drawer but does not consume the key; it still falls through to the
			// default handling below.
			DrawerLayout drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
			if (drawer.isDrawerOpen()) drawerLayout.closeDrawers();
			else drawerLayout.openDrawer(Gravity.START);

		}

		//pass the key to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	//other methods.
	public static void animateClickable(View v) {

		//animation.
		ScaleAnimation anim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Scales from 130% back to 100% around the view's centre, a short shrink that confirms a
		// tap.
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	/**
	 * Swap requests that arrive during an animation are dropped rather than queued, along with
	 * their history entry.
	 */
	public void swapLayout(final View v, boolean ignoreHistory) {
		if (!Ui.isSwapping) {

			// The current view is pushed only when history is wanted and it differs from v, so
			// reopening the screen already shown adds no entry.
			Ui.isDoubleChecked = false;//reset is double checked flag.

			//store previous request into history.
			if (!ignoreHistory && Ui.uiCurrent != null && Ui.uiCurrent != v) history.push(Ui.uiCurrent);

			//animation.
			AnimationSet set = new AnimationSet(true);
			Animation anim;

			//move to left.
			anim = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
			// Starts one full display width to the right and ends at 0; on a 1080 px wide display
			// the view slides in from x = 1080.
			set.addAnimation(anim);

			//fade in.
			anim = new AlphaAnimation(0.1f, 1.0f);
			set.addAnimation(anim);

			//configure the animation time.
			set.setDuration(333);

			//add animation listener.
			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Ui.isSwapping = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// uiCurrent changes only here, so the next swap's removeView(uiCurrent)
					// detaches this view.
					Ui.uiCurrent = v;
					Ui.isSwapping = false;
				}
			});

			//apply the layout.
			container.removeView(uiCurrent);
			// ViewGroup.addView throws if the child already has a parent, for example the
			// container of an earlier activity instance after recreation, so v is detached first.
			if(v.getParent() != null) ((ViewGroup)v.getParent()).removeView(v);
			container.addView(v);
			v.startAnimation(set);
		}
	}

	//Layouts.
	public void showApInfo(final boolean ignoreHistory) {
		// Inflated with no parent, so the view can be moved between container instances.
		if (Ui.uiApInfo == null) {

			//inflate only single time.
			LayoutInflater inflater = LayoutInflater.from(this);
			Ui.uiApInfo = inflater.inflate(R.layout.ap_info, null);

		}

		swapLayout(Ui.uiApInfo, ignoreHistory);
	}

	/**
	 * false shows the 2.4 GHz graph and true the 5 GHz graph; being static, the choice persists
	 * across visits.
	 */
	static boolean noiseMode = false;

	public void showNoise() {
		if (Ui.uiNoise == null) {

			//inflate only single time.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Only the toggle listener is wired once here; the graph below is rebuilt on every
			// visit, so it reflects the current ApScanner.list.
			Ui.uiNoise = inflater.inflate(R.layout.noise, null);

			//noise mode.
			final ImageButton btnSwap = (ImageButton) uiNoise.findViewById(R.id.btnNoiseSwap);

			//add click listener.
			btnSwap.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap flips the band, fades the graph in over 400 ms and redraws it from
					// the latest scan list.
					Ui.noiseMode = !Ui.noiseMode;

					//fade animation.
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
					alphaAnimation.setDuration(400);
					Ui.uiNoise.findViewById(R.id.imgNoiseGraph).startAnimation(alphaAnimation);

					//view the noise graph.
					if (Ui.noiseMode) {
						((TextView) Ui.uiNoise.findViewById(R.id.lblNoiseMode)).setText("5 Ghz");
						((ImageView) Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(ApScanner.getNoiseGraph5G(ApScanner.list));
					}
					else {
						((TextView) Ui.uiNoise.findViewById(R.id.lblNoiseMode)).setText("2.4 Ghz");
						((ImageView) Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(ApScanner.getNoiseGraph2_4G(ApScanner.list));
					}

				}
			});

		}

		//show the last mode.
		if (noiseMode) {
			((TextView) uiNoise.findViewById(R.id.lblNoiseMode)).setText("5 Ghz");
			((ImageView) Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(ApScanner.getNoiseGraph5G(ApScanner.list));
		}
		else {
			((TextView) uiNoise.findViewById(R.id.lblNoiseMode)).setText("2.4 Ghz");
			((ImageView) Ui.uiNoise.findViewById(R.id.imgNoiseGraph)).setImageBitmap(ApScanner.getNoiseGraph2_4G(ApScanner.list));
		}

		swapLayout(Ui.uiNoise, false);
	}

	public void showTriangulate() {
		// When a stored session exists, the user chooses first. Both session buttons call back
		// into this method after loading or discarding, so this check runs again.
		if (MapInfo.isSessionExists()) {
			showSessionOptions();
		} else {

			if (Ui.uiTriangulate == null) {

				//inflate only single time.
				LayoutInflater inflater = LayoutInflater.from(this);
				Ui.uiTriangulate = inflater.inflate(R.layout.triangulate_map, null);

				// Uses the platform FragmentManager, not the support one, to place the map inside
				// fgmMap of the newly inflated view; this happens only on the first inflation.
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				mapFragment = new MapFragment();
				fragmentTransaction.add(R.id.fgmMap, Ui.mapFragment);
				fragmentTransaction.commit();

			}

			// A tracker recreated here is started at once; an existing one is restarted below only
			// when stopped and GPS is on.
			if(locationTracker == null) {
				locationTracker = new LocationTracker(this);
				locationTracker.start();
			}

			swapLayout(Ui.uiTriangulate, false);

			//resume the tracking.
			if (!locationTracker.isRunning && locationTracker.isGpsEnabled()) locationTracker.start();
		}
	}

	public void showSessionOptions() {
		if (Ui.uiSession == null) {

			//inflate only single time.
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated once; the keep and discard buttons act on the stored session and then route
			// back through showTriangulate.
			Ui.uiSession = inflater.inflate(R.layout.session, null);

			//bind buttons.
			Button btnKeep = (Button) Ui.uiSession.findViewById(R.id.btnSessionKeep);
			Button btnDiscard = (Button) Ui.uiSession.findViewById(R.id.btnSessionDiscard);

			//bind buttons.
			btnKeep.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MapInfo.loadLastSession();
					showTriangulate();
				}
			});

			btnDiscard.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MapInfo.discardLastSession();
					showTriangulate();
				}
			});

		}

		swapLayout(Ui.uiSession, false);
	}

	public void showMacLookup() {
		if (Ui.uiMacLookup == null) {

			//inflate only single time.
			LayoutInflater inflater = LayoutInflater.from(this);
			Ui.uiMacLookup = inflater.inflate(R.layout.mac_lookup, null);

			//bind controls.
			final Spinner spnMac1 = (Spinner) Ui.uiMacLookup.findViewById(R.id.spnMacLookupMac1);
			final Spinner spnMac2 = (Spinner) Ui.uiMacLookup.findViewById(R.id.spnMacLookupMac2);
			final Spinner spnMac3 = (Spinner) Ui.uiMacLookup.findViewById(R.id.spnMacLookupMac3);
			final ImageView btnMac1Up = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac1Up);
			final ImageView btnMac2Up = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac2Up);
			final ImageView btnMac3Up = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac3Up);
			final ImageView btnMac1Down = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac1Down);
			final ImageView btnMac2Down = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac2Down);
			final ImageView btnMac3Down = (ImageView) Ui.uiMacLookup.findViewById(R.id.btnMac3Down);
			final TextView lblManufacture = (TextView) Ui.uiMacLookup.findViewById(R.id.lblMacLookupManufacture);

			//spinners selection changed listener.
			Spinner.OnItemSelectedListener onItemSelectedListener = new Spinner.OnItemSelectedListener() {

				// Concatenates the three selected spinner strings into one prefix and shows
				// MacLookup's result for it. This fires for user picks and for the arrow buttons'
				// setSelection calls alike.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					//create mac address.
					String mac = (String) spnMac1.getSelectedItem() + (String) spnMac2.getSelectedItem() + (String) spnMac3.getSelectedItem();

					//get the manufacture data and assign it.
					lblManufacture.setText(MacLookup.lookup(mac));

				}

				public void onNothingSelected(AdapterView<?> parent) {
					//Do nothing.
				}
			};

			//assign listener to spinners.
			spnMac1.setOnItemSelectedListener(onItemSelectedListener);
			spnMac2.setOnItemSelectedListener(onItemSelectedListener);
			spnMac3.setOnItemSelectedListener(onItemSelectedListener);

			//up buttons.
			btnMac1Up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Up stops at the last item and down stops at position 0, so the selection
					// never wraps.
					Ui.animateClickable(v);

					//select next item.
					if (spnMac1.getSelectedItemPosition() < spnMac1.getCount() - 1) {
						spnMac1.setSelection(spnMac1.getSelectedItemPosition() + 1);
					}

				}
			});

			btnMac1Down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Ui.animateClickable(v);

					//select previous item.
					if (spnMac1.getSelectedItemPosition() > 0) {
						spnMac1.setSelection(spnMac1.getSelectedItemPosition() - 1);
					}

				}
			});

			btnMac2Up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Ui.animateClickable(v);

					//select next item.
					if (spnMac2.getSelectedItemPosition() < spnMac2.getCount() - 1) {
						spnMac2.setSelection(spnMac2.getSelectedItemPosition() + 1);
					}

				}
			});

			btnMac2Down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Ui.animateClickable(v);

					//select previous item.
					if (spnMac2.getSelectedItemPosition() > 0) {
						spnMac2.setSelection(spnMac2.getSelectedItemPosition() - 1);
					}

				}
			});

			btnMac3Up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Ui.animateClickable(v);

					//select next item.
					if (spnMac3.getSelectedItemPosition() < spnMac3.getCount() - 1) {
						spnMac3.setSelection(spnMac3.getSelectedItemPosition() + 1);
					}

				}
			});

			btnMac3Down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Ui.animateClickable(v);

					//select previous item.
					if (spnMac3.getSelectedItemPosition() > 0) {
						spnMac3.setSelection(spnMac3.getSelectedItemPosition() - 1);
					}

				}
			});

		}

		swapLayout(Ui.uiMacLookup, false);
	}

	public void showPing() {
		if (Ui.uiPing == null) {

			LayoutInflater inflater = LayoutInflater.from(this);
			Ui.uiPing = inflater.inflate(R.layout.ping, null);

			final EditText txtIp = (EditText) Ui.uiPing.findViewById(R.id.txtPingIp);
			final Button btnPing = (Button) Ui.uiPing.findViewById(R.id.btnPingPing);
			final LinearLayout pnlContainer = (LinearLayout) Ui.uiPing.findViewById(R.id.pnlPingDotContainer);
			final Spinner spnTimeout = (Spinner) Ui.uiPing.findViewById(R.id.spnPingTimeout);
			final Spinner spnSize = (Spinner) Ui.uiPing.findViewById(R.id.spnPingSize);
			final Spinner spnCount = (Spinner) Ui.uiPing.findViewById(R.id.spnPingCount);

			//selection.
			spnTimeout.setSelection(0, true);
			// Spinner positions are converted below: timeout = position + 1, size = 2^(position +
			// 3), count = position + 1. These defaults give timeout 1, size 32 and 3 pings.
			spnSize.setSelection(2, true);
			spnCount.setSelection(2, true);

			btnPing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					//cancel the ping operation if started already.
					if (btnPing.getText().toString().equals("Cancel")) {

						//cancel the ping.
						Ping.cancelPing = true;
						// The button label doubles as state. Cancelling only sets the shared flag,
						// which the worker checks after each ping, and disables the button until
						// endPing re-enables it.
						btnPing.setEnabled(false);

					} else {

						//disable controls.
						txtIp.setEnabled(false);
						btnPing.setText("Cancel");
						pnlContainer.removeAllViews();

						//get parameters.
						final int timeout = spnTimeout.getSelectedItemPosition() + 1;
						// Example: size position 0 gives 2^3 = 8, and position 2 gives 2^5 = 32.
						final int size = (int) Math.pow(2, spnSize.getSelectedItemPosition() + 3);
						final int count = spnCount.getSelectedItemPosition() + 1;

						//run ping on thread.
						new Thread() {

							@Override
							public void run() {

								//prepare handler.
								final Handler mainHandler = new Handler(context.getMainLooper());

								//preapre animation.
								final AnimationSet animation = new AnimationSet(true);
								// A single animation set is built per run and reused for every
								// dot.
								animation.addAnimation(new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
								animation.addAnimation(new AlphaAnimation(0.1f, 1.0f));
								animation.setDuration(150);

								//ping for the specified number of times.
								for (int i = 0; i < count; i++) {

									//run the ping.
									final boolean ping = Ping.pingIp(txtIp.getText().toString().trim(), timeout, size);

									//wait a bit after a successful ping.
									if (ping) try {
										// Only a successful ping is followed by this pause; a
										// failed one goes straight on.
										Thread.sleep(200, 0);//200 ms
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									//post the result to the UI thread.
									Runnable addDot = new Runnable() {

										@Override
										public void run() {

											//create new dot.
											final ImageView newDot = new ImageView(context);
											// Green marks a successful ping and red a failed one;
											// one dot is added per attempt, in order.
											newDot.setImageResource(ping ? R.drawable.ping_green : R.drawable.ping_red);
											pnlContainer.addView(newDot);
											newDot.startAnimation(animation);

											if (Ping.cancelPing) {
												txtIp.setEnabled(true);
												btnPing.setText("Ping");
												btnPing.setEnabled(true);
											}
										}
									};
									mainHandler.post(addDot);

									//check if we need to be canceled.
									if (Ping.cancelPing) {
										// The flag is cleared so the next run starts uncancelled;
										// the loop stops after posting the dot for the ping
										// already done.
										Ping.cancelPing = false;
										break;
									}

								}//end of for.

								//finally.
								Runnable endPing = new Runnable() {

									@Override
									public void run() {
										// Posted after the loop whether it ran out or was
										// cancelled. The handler runs posts in order, so this
										// follows the last dot and restores the controls.
										Ping.cancelPing = false;
										txtIp.setEnabled(true);
										btnPing.setText("Ping");
										btnPing.setEnabled(true);
									}

								};
								mainHandler.post(endPing);

							}

						}.start();

					}

				}
			});

		}

		swapLayout(Ui.uiPing, false);
	}

	public void showBroadcast() {
		if (Ui.uiBroadcast == null) {

			LayoutInflater inflater = LayoutInflater.from(this);
			Ui.uiBroadcast = inflater.inflate(R.layout.broadcast, null);

			final TextView lblIp = (TextView) Ui.uiBroadcast.findViewById(R.id.lblBroadcastIp);
			final EditText txtPort = (EditText) Ui.uiBroadcast.findViewById(R.id.txtBroadcastPort);
			final Button btnStart = (Button) Ui.uiBroadcast.findViewById(R.id.btnBroadcastStart);
			final TextView lblInfo = (TextView) Ui.uiBroadcast.findViewById(R.id.lblBroadcastInfo);
			final TextView lblAddress = (TextView) Ui.uiBroadcast.findViewById(R.id.lblBroadcastAddress);

			//set default values.
			lblIp.setText("IP address: " + HttpListener.getLocalIpAddress(this));
			// Port 8080 is the starting default. The button and label state below reflects the
			// listener only at the first inflation; afterwards the click handler keeps them in
			// step.
			txtPort.setText("8080");

			//get the broadcast status.
			if (httpServer.isListening) {

				btnStart.setText("Stop");
				txtPort.setEnabled(false);
				lblInfo.setVisibility(View.VISIBLE);
				lblAddress.setVisibility(View.VISIBLE);

			} else {

				btnStart.setText("Start");
				txtPort.setEnabled(true);
				lblInfo.setVisibility(View.GONE);
				lblAddress.setVisibility(View.GONE);
			}

			btnStart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					//get the port number and minimal protection.
					int port;
					try {
						// Non-numeric input, including numbers too large for an int, leaves
						// everything unchanged.
						port = Integer.parseInt(txtPort.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					// Clamped to 1024..65535 and written back: "80" becomes 1024, and "70000"
					// becomes 65535.
					if (port < 1024) port = 1024;
					if (port > 65535) port = 65535;
					txtPort.setText(Integer.toString(port));

					//the button pressed for start or stop it?
					if (!httpServer.isListening) {

						//start listening.
						httpServer.start(port);
						// If start did not begin listening, the controls stay in their stopped
						// state.
						if (!httpServer.isListening) return;

						btnStart.setText("Stop");
						txtPort.setEnabled(false);
						lblInfo.setVisibility(View.VISIBLE);
						lblAddress.setVisibility(View.VISIBLE);
						// Shows the address to browse to, such as the device IP followed by
						// ":8080".
						lblAddress.setText(HttpListener.getLocalIpAddress(Ui.context) + ":" + txtPort.getText());

					} else {

						//stop listening.
						httpServer.stop();

						btnStart.setText("Start");
						txtPort.setEnabled(true);
						lblInfo.setVisibility(View.GONE);
						lblAddress.setVisibility(View.GONE);

					}

				}
			});

		}

		swapLayout(Ui.uiBroadcast, false);
	}

	public void showAbout() {
		if (Ui.uiAbout == null) {

			//inflate only single time.
			LayoutInflater inflater = LayoutInflater.from(this);
			Ui.uiAbout = inflater.inflate(R.layout.about, null);

			//set version number.
			try {
				// Reads versionName from the package manager; if the lookup fails, the label keeps
				// its layout text.
				PackageInfo appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				((TextView) Ui.uiAbout.findViewById(R.id.lblAboutVer)).setText("Version " + appInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			ImageView imgAboutLogo = (ImageView) Ui.uiAbout.findViewById(R.id.imgAboutLogo);
			imgAboutLogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// One full turn around the logo's centre over 500 ms on each tap.
					RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(500);
					v.startAnimation(rotate);

				}
			});

		}

		swapLayout(Ui.uiAbout, false);
	}

	public void closeApp() {
		// Clears the pending exit confirmation. moveTaskToBack only backgrounds the task, so the
		// activity and its static state, including a running HTTP listener, stay alive.
		Ui.isDoubleChecked = false;
		moveTaskToBack(true);
	}

}
