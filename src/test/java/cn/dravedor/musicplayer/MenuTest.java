/*
 * Drives the main screen's top-right menu activity and its Back key under Robolectric. Each menu
 * check builds a fresh MainTopRightDialog through menu(), because every action tested finishes it,
 * and started() reads the intent that action fired. The Back test takes one activity through the
 * drawer, the rate prompt and exit, then uses two new MainActivity instances for the already-rated
 * and playing cases.
 */
package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import cn.dravedor.goodvoiceplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

public class MenuTest extends PlayerCase {

	/**
	 * Down then up through the activity's dispatch, so its key handling sees a whole press, as
	 * from a real key.
	 */
	private static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Explicit intents name their class and implicit ones carry a data URI, so whichever is set is
	 * returned. Each call takes the next queued intent and throws if none is queued.
	 */
	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private MainTopRightDialog menu() {
		return Robolectric.buildActivity(MainTopRightDialog.class).setup().get();
	}

	/** Menu and a tap on switch_btn open the menu; pay, rate and share; touch outside, Back close it. */
	@Test
	public void topRightMenu() throws Exception {
		launch();
		press(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(MainTopRightDialog.class.getName(), started(activity));
		View button = activity.findViewById(R.id.switch_btn);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		// Raw down and up events enter at the decor view, so the tap takes the real touch path
		// through any parent that intercepts touches, which performClick would skip.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		idle(0);
		assertEquals(MainTopRightDialog.class.getName(), started(activity));
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.eq_layout)).isOpened());

		MainTopRightDialog menu = menu();
		menu.findViewById(R.id.menu_pay).performClick();
		assertEquals("market://details?id=com.example.musicplayerpro", started(menu));
		assertTrue(menu.isFinishing());

		menu = menu();
		menu.findViewById(R.id.menu_rate).performClick();
		assertEquals("market://details?id=com.example.musicplayer", started(menu));
		assertTrue(prefs().getBoolean("IsGotocomment", false));
		assertTrue(menu.isFinishing());

		menu = menu();
		menu.findViewById(R.id.menu_share).performClick();
		// The share action starts a chooser, so the send intent itself is read from the started
		// intent's EXTRA_INTENT.
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(menu.getString(R.string.sharetext), share.getStringExtra(Intent.EXTRA_TEXT));

		menu = menu();
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		assertTrue(menu.isFinishing());
		menu = menu();
		press(menu, KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isFinishing());

		// From here Robolectric fails any start that no activity resolves, as on a device without
		// a handler; pay and rate must still finish the menu.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int item : new int[] { R.id.menu_pay, R.id.menu_rate }) {
			menu = menu();
			menu.findViewById(item).performClick();
			assertTrue(menu.isFinishing());
		}
	}

	/** Back reopens the drawer; asks to rate when stopped (Go, Skip); exits; leaves while playing. */
	@Test
	public void backKey() throws Exception {
		prefs().edit().putInt("opentimes", 1).commit();
		launch();
		activity.findViewById(R.id.rotato).performClick();
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.eq_layout)).isOpened());

		// With the drawer open, Back shows the rate prompt; Go stores IsGotocomment and opens this
		// app's store page, leaving the activity running.
		press(activity, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(prefs().getBoolean("IsGotocomment", false));
		assertEquals("market://details?id=cn.dravedor.goodvoiceplayer", started(activity));
		assertFalse(activity.isFinishing());

		prefs().edit().putBoolean("IsGotocomment", false).commit();
		// The same Go, with the start now failing, must not finish the activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		press(activity, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(activity.isFinishing());

		prefs().edit().putBoolean("IsGotocomment", false).commit();
		// The track index set here is what the Skip path must store under musicitem before
		// exiting.
		MusicContrl.nowNum = 2;
		press(activity, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Skip ends the process with System.exit, so this manager turns exit into a
		// SecurityException carrying the status, and the test reads "exit 0" instead of the JVM
		// stopping. The empty checkPermission keeps every other check passing, including restoring
		// the old manager in finally.
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			idle(0);
			fail("Skip ends the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(system);
		}
		assertEquals(2, prefs().getInt("musicitem", 0));
		assertTrue(activity.isFinishing());

		// Once rated, Back finishes a fresh activity without a prompt.
		prefs().edit().putBoolean("IsGotocomment", true).commit();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		press(second.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(second.get().isFinishing());
		second.pause();

		ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		// Starting track 0 leaves the player playing, and in that state Back finishes the activity
		// while playback goes on.
		player.setListNum(player.getList(), 0);
		press(third.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(third.get().isFinishing());
		assertTrue(MusicContrl.isPlay);
		third.pause();
	}
}
