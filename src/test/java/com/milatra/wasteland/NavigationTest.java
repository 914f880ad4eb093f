/*
 * Checks the navigation drawer and view history: the home button and menu key toggle the drawer, a
 * key pressed while it is open only closes it, each drawer entry shows its view, back steps
 * through the views shown before, and two backs at the first view leave the app. The helpers draw
 * the window and advance the clock after each action, so drawer animations finish before the
 * asserts.
 */
package com.milatra.wasteland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static boolean drawerOpen(Ui ui) {
		// The Drawer fragment is found by the id it has in the activity's layout.
		return ((Drawer) ui.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).isDrawerOpen();
	}

	/** Robolectric draws no frames, and the drawer slides while drawn: draw as the screen would. */
	private static void frames(Ui ui) {
		for (int i = 0; i < 2; i++) {
			Phone.idle(500);
			// The bitmap is only a surface to draw into. Drawing the decor view is what moves the
			// drawer's slide along.
			ui.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		}
		Phone.idle(100);
	}

	private static void key(Ui ui, int keyCode) {
		ui.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(ui);
	}

	private static void home(Ui ui) {
		// Goes through Drawer.onOptionsItemSelected, which opens a closed drawer and closes an
		// open one.
		shadowOf(ui).clickMenuItem(android.R.id.home);
		frames(ui);
	}

	@Test
	public void homeButtonAndMenuKeyOpenAndCloseTheDrawer() {
		Ui ui = Phone.start();
		assertSame(Ui.uiApInfo, Ui.uiCurrent);
		assertFalse(drawerOpen(ui));

		home(ui);
		assertTrue(drawerOpen(ui));
		home(ui);
		assertFalse(drawerOpen(ui));

		key(ui, KeyEvent.KEYCODE_MENU);
		assertTrue(drawerOpen(ui));
		// any key while it is open only closes it
		key(ui, KeyEvent.KEYCODE_BACK);
		assertFalse(drawerOpen(ui));
		assertSame(Ui.uiApInfo, Ui.uiCurrent);
		assertFalse(shadowOf(ui).isTaskMovedToBack());
	}

	@Test
	public void entriesShowTheirViewsAndBackReturns() {
		Ui ui = Phone.start();
		home(ui);
		assertTrue(drawerOpen(ui));
		Phone.menu(ui, 1);
		// The tap closes the drawer before the selected view is shown.
		frames(ui);
		assertFalse(drawerOpen(ui));
		assertSame(Ui.uiNoise, Ui.uiCurrent);
		Phone.menu(ui, 2);
		assertSame(Ui.uiTriangulate, Ui.uiCurrent);
		Phone.menu(ui, 3);
		assertSame(Ui.uiMacLookup, Ui.uiCurrent);
		Phone.menu(ui, 4);
		assertSame(Ui.uiPing, Ui.uiCurrent);
		Phone.menu(ui, 5);
		assertSame(Ui.uiBroadcast, Ui.uiCurrent);
		Phone.menu(ui, 6);
		assertSame(Ui.uiAbout, Ui.uiCurrent);
		Phone.menu(ui, 0);
		assertSame(Ui.uiApInfo, Ui.uiCurrent);
		ViewGroup container = (ViewGroup) ui.findViewById(R.id.container);
		// The container holds only the current view, never the earlier ones.
		assertEquals(1, container.getChildCount());
		assertSame(Ui.uiApInfo, container.getChildAt(0));

		// Back walks the history in reverse: About was shown before ApInfo, and Broadcast before
		// About.
		key(ui, KeyEvent.KEYCODE_BACK);
		assertSame(Ui.uiAbout, Ui.uiCurrent);
		key(ui, KeyEvent.KEYCODE_BACK);
		assertSame(Ui.uiBroadcast, Ui.uiCurrent);

		// The last entry moves the task to the back.
		Phone.menu(ui, 7);
		assertTrue(shadowOf(ui).isTaskMovedToBack());
	}

	@Test
	public void backTwiceAtTheFirstViewLeaves() {
		Ui ui = Phone.start();
		key(ui, KeyEvent.KEYCODE_BACK);
		// The first back at the first view only warns. The second, within the warning's time,
		// leaves.
		assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(ui).isTaskMovedToBack());
		key(ui, KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(ui).isTaskMovedToBack());
	}
}
