/*
 * Drives MusicService from outside the activity: through the notification's and home-screen
 * widget's RemoteViews, through intents handed straight to onStartCommand, and through system
 * broadcasts for noisy audio, media buttons and calls. Each test checks the static
 * MusicContrl.isPlay, MusicContrl.nowNum and MusicService.callFlag, which PlayerCase resets before
 * each test, plus the song the service reports. Button clicks only record service intents, so each
 * click is followed by delivering them to the running service.
 */
package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import cn.dravedor.goodvoiceplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends PlayerCase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicking a RemoteViews button fires its PendingIntent, which Robolectric records as a
	 * started service without running it, so the intent is passed on by hand.
	 */
	private void click(View parent, int id) {
		parent.findViewById(id).performClick();
		deliverStartedServices();
	}

	/**
	 * The extra is read under the key "headphoe" exactly as spelled here.
	 */
	private void command(String action, boolean headphone) {
		service.onStartCommand(new Intent(action).putExtra("headphoe", headphone), 0, 0);
	}

	/**
	 * Running the main looper lets registered receivers handle the broadcast, and any service
	 * intents those receivers start are then delivered.
	 */
	private void broadcast(Intent intent) throws InterruptedException {
		app.sendBroadcast(intent);
		idle(0);
		deliverStartedServices();
	}

	private void mediaButton(int action, int keyCode) throws InterruptedException {
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
	}

	/** The commands, and the notification's views, buttons and tap. */
	@Test
	public void commandsAndNotification() throws Exception {
		// Row 1 is Evening Tune in the title-sorted library, on album First, which has a cover.
		launch();
		row(1).performClick();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(703);
		View views = notification.contentView.apply(app, null);
		// In the notification, the album view holds the song title and the title view holds the
		// artist.
		assertEquals("Evening Tune", text(views, R.id.album));
		assertEquals("Ann", text(views, R.id.title));
		// -1 means a bitmap rather than a resource, here First's cover.
		assertEquals(-1, drawn(views.findViewById(R.id.Picture)));
		assertEquals(R.drawable.button_pause, drawn(views.findViewById(R.id.play)));
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Evening Tune (index 1) goes to Morning Song (2), then wraps around to Blue Night (0),
		// and playback keeps running.
		click(views, R.id.next);
		assertEquals("Morning Song", player.getData().song_title);
		click(views, R.id.next);
		assertEquals("Blue Night", player.getData().song_title);
		assertTrue(MusicContrl.isPlay);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp().getState());
		click(views, R.id.play);
		assertFalse(MusicContrl.isPlay);
		// With the headphone extra true, play-pause leaves a paused player paused; with it false,
		// play-pause resumes.
		command(MusicService.ACTION_PLAY_PAUSE, true);
		assertFalse(MusicContrl.isPlay);
		command(MusicService.ACTION_PLAY_PAUSE, false);
		assertTrue(MusicContrl.isPlay);
		command(MusicService.ACTION_PREVIOUS, false);
		assertEquals("Morning Song", player.getData().song_title);
		command(MusicService.ACTION_PUASE_EXIT, false);
		assertFalse(MusicContrl.isPlay);
		assertNull(shadowOf(manager).getNotification(703));

		// Resuming playback posts the notification again, so its exit button can be tested.
		command(MusicService.ACTION_PLAY_PAUSE, false);
		click(shadowOf(manager).getNotification(703).contentView.apply(app, null), R.id.exit);
		assertFalse(MusicContrl.isPlay);
		assertNull(shadowOf(manager).getNotification(703));
	}

	/** The widget shows the track; play, next and back command the service; the picture opens the app. */
	@Test
	public void widget() throws Exception {
		// The widget is created before launch so that updates sent to the provider reach it.
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		launch();
		row(1).performClick();
		View views = shadowOf(manager).getViewFor(widget);
		assertEquals("Evening Tune", text(views, R.id.title));
		assertEquals("Ann", text(views, R.id.artist));
		assertEquals(-1, drawn(views.findViewById(R.id.Picture)));
		assertEquals(R.drawable.button_pause, drawn(views.findViewById(R.id.play)));

		click(views, R.id.next);
		// The views fetched earlier are stale, so the widget's current views are fetched again.
		assertEquals("Morning Song", text(shadowOf(manager).getViewFor(widget), R.id.title));
		click(views, R.id.back);
		assertEquals("Evening Tune", player.getData().song_title);
		click(views, R.id.play);
		assertFalse(MusicContrl.isPlay);
		assertEquals(R.drawable.button_play, drawn(shadowOf(manager).getViewFor(widget).findViewById(R.id.play)));
		views.findViewById(R.id.Picture).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Unplugged headphones, media buttons and calls. */
	@Test
	public void headsetButtonsAndCalls() throws Exception {
		launch();
		row(0).performClick();
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(app.getString(R.string.Headphonetip), ShadowToast.getTextOfLatestToast());
		assertFalse(MusicContrl.isPlay);
		// A second noisy event while paused must not start playback again.
		broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertFalse(MusicContrl.isPlay);

		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicContrl.isPlay);
		// Only ACTION_DOWN toggles playback; the matching ACTION_UP leaves it alone.
		mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(MusicContrl.isPlay);
		// From Blue Night at index 0, next moves to 1 and previous returns to 0.
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(1, MusicContrl.nowNum);
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(0, MusicContrl.nowNum);

		broadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		assertFalse(MusicContrl.isPlay);
		assertTrue(MusicService.callFlag);
		// The call state is still the default idle here, so the pause caused by the call is
		// undone.
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertTrue(MusicContrl.isPlay);
		assertFalse(MusicService.callFlag);

		// A ringing state pauses playback the same way an outgoing call does.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertFalse(MusicContrl.isPlay);
		assertTrue(MusicService.callFlag);
	}
}
