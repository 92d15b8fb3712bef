package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import android.widget.SlidingDrawer;

import cn.dravedor.goodvoiceplayer.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends PlayerCase {

	/**
	 * The library by title, the queue at the saved musicitem, opentimes, the drawer open, the
	 * service's Stub in the effect views.
	 */
	@Test
	public void startListsLibraryAndFillsQueueAtSavedItem() throws Exception {
		prefs().edit().putInt("musicitem", 1).commit();
		launch();

		assertEquals(3, listView.getAdapter().getCount());
		assertEquals("Blue Night", text(row(0), R.id.song_list_title));
		assertEquals("Bob", text(row(0), R.id.song_artist));
		assertEquals("Evening Tune", text(row(1), R.id.song_list_title));
		assertEquals("Morning Song", text(row(2), R.id.song_list_title));
		assertEquals(R.drawable.emptyalbum, drawn(row(0).findViewById(R.id.Picture)));
		assertNotEquals(R.drawable.emptyalbum, drawn(row(1).findViewById(R.id.Picture)));

		assertEquals(3, player.getList().size());
		assertEquals("Evening Tune", player.getData().song_title);
		assertEquals(1, prefs().getInt("opentimes", 0));
		assertTrue(((SlidingDrawer) activity.findViewById(R.id.eq_layout)).isOpened());
		assertEquals("Evening Tune", text(activity.getWindow().getDecorView(), R.id.title));
		assertEquals("00:04", text(activity.getWindow().getDecorView(), R.id.nowTime));
		for (int id : new int[] { R.id.bass_view, R.id.equalizer_view, R.id.volume_view }) {
			assertSame(player, ReflectionHelpers.getField(activity.findViewById(id), "playerInterface"));
		}
	}

	/** A saved musicitem past the end of a library that has shrunk starts, shuffled, at the first song. */
	@Test
	public void savedItemPastTheEnd() throws Exception {
		prefs().edit().putInt("musicitem", 3).putBoolean("random", true).commit();
		launch();
		assertEquals("Blue Night", player.getData().song_title);
	}
}
