/*
 * Plays the fixture library through MainActivity and MusicContrl under Robolectric, checking the
 * player interface, the MediaPlayer shadow and the views. In title order, rows 0 to 2 are Blue
 * Night (5000 ms), Evening Tune (4000 ms) and Morning Song. play() taps a row and idles 20 ms, and
 * idle() moves the scheduler clock, so track ends arrive without real waiting.
 */
package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.MusicData.MusicData;
import cn.dravedor.musicplayer.MusicData.SetList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends PlayerCase {

	private String text(int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private List<String> titles(List<MusicData> list) {
		List<String> titles = new ArrayList<String>();
		for (MusicData data : list) {
			titles.add(data.song_title);
		}
		return titles;
	}

	private void play(int row) throws InterruptedException {
		row(row).performClick();
		idle(20);
	}

	/** Waits for a tick of MainActivity's polling thread and runs what it posts. */
	private void poll() throws InterruptedException {
		// The polling thread runs in real time, outside the scheduler clock that idle() moves, so
		// only a real sleep lets it tick; idle(0) then runs the UI work it posted.
		Thread.sleep(500);
		idle(0);
	}

	/** A tapped row plays, shows its mark, posts the notification and takes audio focus. */
	@Test
	public void tappedRowPlays() throws Exception {
		launch();
		play(2);

		assertTrue(MusicContrl.isPlay);
		assertEquals("Morning Song", player.getData().song_title);
		assertTrue(player.getData().isPlay);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp().getState());
		// Row 2 in title order is Morning Song; the data source must be its absolute fixture path,
		// compared in DataSource form.
		assertEquals(DataSource.toDataSource(new File(music, "Ann/First/Morning Song.wav").getAbsolutePath()),
				mp().getDataSource());
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.play_btn).getVisibility());
		assertEquals(R.drawable.play_button_pressed, drawn(row(2).findViewById(R.id.play_btn)));
		assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(703));
		assertEquals(AudioManager.AUDIOFOCUS_GAIN,
				shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
						.getLastAudioFocusRequest().durationHint);
	}

	/** The playing row, the drawer's play button and switch_btn (drawer closed) toggle. */
	@Test
	public void pauseAndResume() throws Exception {
		launch();
		play(0);
		// A tap on the row already playing pauses it instead of restarting it.
		play(0);
		assertFalse(MusicContrl.isPlay);
		assertEquals(ShadowMediaPlayer.State.PAUSED, mp().getState());
		assertEquals(R.drawable.pause_button_pressed, drawn(row(0).findViewById(R.id.play_btn)));

		activity.findViewById(R.id.play).performClick();
		idle(20);
		assertTrue(MusicContrl.isPlay);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp().getState());
		assertEquals(R.drawable.button_pause, drawn(R.id.play));

		// Closing the drawer first makes switch_btn a play toggle; with the drawer open the same
		// tap starts the menu, as MenuTest checks.
		activity.findViewById(R.id.rotato).performClick();
		activity.findViewById(R.id.switch_btn).performClick();
		assertFalse(MusicContrl.isPlay);
		assertEquals(R.drawable.ic_bar_play, drawn(R.id.switch_btn));
	}

	/** Next and back wrap; at a track's end playback stops, wraps or repeats by loop mode. */
	@Test
	public void nextBackAndTrackEnd() throws Exception {
		launch();
		play(2);
		// Next from row 2, the last row, wraps to row 0, and back from row 0 wraps to row 2.
		activity.next(null);
		assertEquals(0, MusicContrl.nowNum);
		activity.back(null);
		assertEquals(2, MusicContrl.nowNum);

		// 3100 ms of scheduler time passes the end of the last row; with loop off, playback stops
		// there instead of wrapping.
		idle(3100);
		assertEquals(2, MusicContrl.nowNum);
		assertFalse(MusicContrl.isPlay);

		activity.findViewById(R.id.loop).performClick();
		activity.play(null);
		// With loop all, the same end wraps to row 0 and keeps playing.
		idle(3100);
		assertEquals(0, MusicContrl.nowNum);
		assertTrue(MusicContrl.isPlay);
		assertEquals("Blue Night", player.getData().song_title);

		activity.findViewById(R.id.loop).performClick();
		// One-track loop: 5100 ms passes Blue Night's 5000 ms end, yet the index stays 0 and the
		// player is still started, so the track repeated.
		idle(5100);
		assertEquals(0, MusicContrl.nowNum);
		assertEquals(ShadowMediaPlayer.State.STARTED, mp().getState());
	}

	/** Dragging the seek bar seeks; the polling thread shows the times and a new track. */
	@Test
	public void seekAndTimes() throws Exception {
		launch();
		play(0);
		SeekBar seek = activity.findViewById(R.id.seekBar1);
		// Dragging from x 1 to mid-track lands near half of Blue Night's 5000 ms; the test only
		// needs a position past 1000.
		drag(seek, 1, 10, seek.getWidth() / 2, 10);
		idle(0);
		assertTrue(seek.getProgress() > 1000);
		assertEquals(seek.getProgress(), player.getTime(), 50);

		idle(1000);
		poll();
		int now = player.getTime();
		assertEquals(activity.getTimeString(now), text(R.id.goneTime));
		assertEquals(activity.getTimeString(5000 - now), text(R.id.nowTime));

		idle(2000);
		// Playback was already past 1000 ms, plus 1000 more; another 2000 crosses the 5000 ms end,
		// so the poll shows Evening Tune, and its 4000 ms duration becomes the bar's max.
		poll();
		assertEquals("Evening Tune", text(R.id.title));
		assertEquals("Ann", text(R.id.artist));
		assertEquals(4000, seek.getMax());

		Thread polling = ReflectionHelpers.getField(activity, "thread");
		// Pausing the activity must end the polling thread; join waits up to a second for it.
		controller.pause().resume();
		polling.join(1000);
		assertFalse(polling.isAlive());
	}

	/** Loop cycles off, all, one, off; the icon follows; a new player reads "loop" back. */
	@Test
	public void loopModes() throws Exception {
		launch();
		View loop = activity.findViewById(R.id.loop);
		loop.performClick();
		idle(0);
		assertTrue(player.getLoop());
		assertEquals(R.drawable.button_loopon, drawn(loop));
		loop.performClick();
		idle(0);
		assertTrue(player.getOneLoop());
		assertEquals(R.drawable.button_loopone, drawn(loop));
		// A second MusicContrl on the same prefs reports one-track loop, so the mode is stored and
		// not only held by the first instance.
		assertTrue(new MusicContrl(activity, prefs(),
				activity.getPackageName(), null).playerInterface.getOneLoop());
		loop.performClick();
		idle(0);
		assertFalse(player.getLoop() || player.getOneLoop());
		assertEquals(R.drawable.button_loopoff, drawn(loop));
		assertEquals(0, prefs().getInt("loop", -1));
	}

	/** Shuffle puts the current track first, then the original order comes back. */
	@Test
	public void shuffle() throws Exception {
		launch();
		play(1);
		activity.onNowPlayList(null);
		View random = activity.findViewById(R.id.random);
		random.performClick();
		idle(20);
		// Turning shuffle on moves the current track, Evening Tune, to index 0, and the
		// now-playing view shows the shuffled queue.
		assertEquals(0, MusicContrl.nowNum);
		assertEquals("Evening Tune", player.getData().song_title);
		assertEquals(R.drawable.button_randomon, drawn(random));
		assertTrue(prefs().getBoolean("random", false));
		assertEquals(titles(player.getList()), titles(list()));

		random.performClick();
		idle(20);
		// Turning it off restores title order, so Evening Tune returns to index 1.
		assertEquals(1, MusicContrl.nowNum);
		assertEquals("Evening Tune", player.getData().song_title);
		assertEquals(List.of("Blue Night", "Evening Tune", "Morning Song"), titles(player.getList()));
	}

	private List<MusicData> list() {
		List<MusicData> items = new ArrayList<MusicData>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			items.add((MusicData) listView.getAdapter().getItem(i));
		}
		return items;
	}

	/** All songs, the now-playing queue and the letter index. */
	@Test
	public void listsAndLetterIndex() throws Exception {
		launch();
		play(1);
		activity.findViewById(R.id.random).performClick();
		activity.onNowPlayList(null);
		assertEquals(titles(player.getList()), titles(list()));
		activity.onAllSong(null);
		assertEquals(List.of("Blue Night", "Evening Tune", "Morning Song"), titles(list()));

		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		String sections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Sections are the letters A to Z: E is section 4 and starts at row 1, Evening Tune; M is
		// section 12 and starts at row 2, Morning Song.
		assertEquals(1, adapter.getPositionForSection(sections.indexOf('E')));
		assertEquals(2, adapter.getPositionForSection(sections.indexOf('M')));
		assertEquals(sections.indexOf('M'), adapter.getSectionForPosition(2));

		ArrayList<MusicData> albums = new ArrayList<MusicData>();
		new SetList(activity).SetAllAlbum(albums);
		adapter.add(albums.get(0));
		assertEquals("First", text(adapter.getView(3, null, listView), R.id.song_list_title));
	}

	/** The rotato button closes and opens the drawer; the drawer shows the cover or the placeholder. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerAndCover() throws Exception {
		launch();
		SlidingDrawer drawer = activity.findViewById(R.id.eq_layout);
		assertEquals(R.drawable.emptyalbum, drawn(R.id.Picture));
		activity.findViewById(R.id.rotato).performClick();
		assertFalse(drawer.isOpened());
		assertEquals(R.drawable.ic_bar_play, drawn(R.id.switch_btn));

		play(1);
		activity.findViewById(R.id.rotato).performClick();
		idle(20);
		assertTrue(drawer.isOpened());
		assertEquals(R.drawable.title_menu_press, drawn(R.id.switch_btn));
		assertEquals(R.drawable.button_pause, drawn(R.id.play));
		ImageView picture = (ImageView) inDrawer(R.id.Picture);
		// Native graphics mode gives real bitmap pixels, so the cover fixture's colour can be read
		// back at (4, 4).
		assertEquals(COVER, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4));
	}

	/** Past B playback returns to A; next clears the A-B state. */
	@Test
	public void abRepeat() throws Exception {
		launch();
		play(0);
		idle(1000);
		player.onAB();
		assertEquals(MusicContrl.A_SET, player.getAB());
		idle(1000);
		player.onAB();
		assertEquals(MusicContrl.B_SET, player.getAB());
		idle(500);
		// A was marked near 1000 ms and B near 2000 ms; 500 ms past B the time is under 2000, so
		// playback went back to A.
		assertTrue(player.getTime() < 2000);
		activity.next(null);
		assertEquals(MusicContrl.NOT_SET, player.getAB());
	}
}
