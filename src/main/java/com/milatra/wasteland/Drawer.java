package com.milatra.wasteland;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer. Its entries are in the order of Ui's switch; a tap closes the drawer and
 * hands the position to the hosting activity.
 */
public class Drawer extends Fragment {

	/**
	 * The hosting activity must implement this. onItemClick casts getActivity() to it, so any
	 * other host throws ClassCastException on the first tap.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private DrawerLayout drawerLayout;
	private View fragmentContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the action bar's home button, which Ui hands on to super.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// A bare ListView has no background of its own, and the drawer lies over the content, so
		// it is painted opaque white.
		list.setBackgroundColor(0xFFFFFFFF);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.drawer_entries)));

		// Calls back only on a tap, never while the activity's layout is being inflated.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				drawerLayout.closeDrawer(fragmentContainerView);
				((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
			}
		});

		return list;
	}

	/**
	 * Call this once the activity's layout holds fragmentId, and before any tap, isDrawerOpen or
	 * home press. Until then drawerLayout and fragmentContainerView are null. The host must be an
	 * AppCompatActivity with an action bar.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		this.fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(fragmentContainerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only toggles the drawer and is consumed here. Every other item falls
		// through to super.
		if (item.getItemId() == android.R.id.home) {
			if (isDrawerOpen()) drawerLayout.closeDrawer(fragmentContainerView);
			else drawerLayout.openDrawer(fragmentContainerView);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
