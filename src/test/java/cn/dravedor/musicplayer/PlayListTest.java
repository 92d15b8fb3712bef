/*
 * Checks PlayList and SetList against a stub media store built over the fixture music folder.
 * store() installs it before each test and fills songs in title order, so songs 0 to 2 are Blue
 * Night, Evening Tune and Morning Song. The helpers reduce entries to names, and Store swaps in a
 * provider that records its cursors.
 */
package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dravedor.musicplayer.MusicData.AlbumArt;
import cn.dravedor.musicplayer.MusicData.MusicData;
import cn.dravedor.musicplayer.MusicData.PlayList;
import cn.dravedor.musicplayer.MusicData.SetList;
import cn.dravedor.musicplayer.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playlists and their members in the media store; the playlist, album and song lists. */
public class PlayListTest extends PlayerCase {

	private SetList setList;
	private PlayList lists;
	private ArrayList<MusicData> songs = new ArrayList<MusicData>();

	@Before
	public void store() {
		MediaStoreProvider.install(music);
		setList = new SetList(RuntimeEnvironment.getApplication());
		lists = setList.myPlayList;
		setList.SetAll(songs);
	}

	private static List<String> names(List<MusicData> list) {
		List<String> names = new ArrayList<String>();
		for (MusicData data : list) {
			// Album entries (State 1) are named by album and all others by title, so one helper
			// serves every list.
			names.add(data.State == 1 ? data.album : data.song_title);
		}
		return names;
	}

	private List<String> members(int playlist) {
		return names(Arrays.asList(lists.getPlayListMenbers(playlist)));
	}

	private List<String> playlists() {
		ArrayList<MusicData> entries = new ArrayList<MusicData>();
		setList.SetPlayList(entries);
		return names(entries);
	}

	@Test
	public void playlistsAreNamedListedAndRemoved() {
		// With no user playlists, getAllPlayList gives null rather than an empty array, while
		// SetPlayList still lists its two fixed entries first.
		assertNull(lists.getAllPlayList());
		assertEquals(List.of("Now playing", "Favorites"), playlists());

		int trip = lists.addPlaylist("Road");
		int other = lists.addPlaylist("Other");
		int last = lists.addPlaylist("Last");
		lists.updatePlaylist(trip, "Trip");
		assertEquals("Trip", lists.getPlaylistName(trip));
		assertEquals(List.of("Now playing", "Favorites", "Trip", "Other", "Last"), playlists());
		MusicData[] all = lists.getAllPlayList();
		// getAllPlayList holds only user playlists, so index 1 is Other.
		assertEquals(3, all[1].State);
		assertEquals(other, all[1].id);

		lists.removePlaylist(other);
		assertNull(lists.getPlaylistName(other));
		assertEquals(List.of("Now playing", "Favorites", "Trip", "Last"), playlists());
		lists.removePlaylists(new int[] { trip, last });
		assertNull(lists.getAllPlayList());
	}

	@Test
	public void membersKeepPlayOrder() {
		int trip = lists.addPlaylist("Trip");
		assertNull(lists.getPlayListMenbers(trip));
		// Songs go in as 2, 0, 1 and come back in that order, not by title; three adds give a top
		// play order of 3.
		lists.addMusicToPlaylist(trip, songs.get(2).id);
		lists.addMusicToPlaylist(trip, songs.get(0).id);
		lists.addMusicToPlaylist(trip, songs.get(1).id);
		assertEquals(3, lists.getUserListMaxPlayOrder(trip));
		MusicData[] members = lists.getPlayListMenbers(trip);
		assertEquals(List.of("Morning Song", "Blue Night", "Evening Tune"), names(Arrays.asList(members)));
		assertEquals(trip, members[1].inPlayList);
		assertTrue(members[1].FilePath.endsWith("Blue Night.wav"));

		int other = lists.addPlaylist("Other");
		lists.addMusicToPlaylist(other, songs.get(1).id);
		// Removal touches one playlist only: Evening Tune leaves Trip but stays in Other, and a
		// song added back goes after the remaining member.
		lists.removeMusicFromPlaylists(trip, new int[] { members[0].id, members[2].id });
		assertEquals(List.of("Blue Night"), members(trip));
		assertEquals(List.of("Evening Tune"), members(other));
		lists.addMusicToPlaylist(trip, songs.get(2).id);
		assertEquals(List.of("Blue Night", "Morning Song"), members(trip));
	}

	/** The store, keeping each cursor it gives out; it gives none while unmounted, as without storage. */
	public static class Store extends MediaStoreProvider {
		/**
		 * Static because Robolectric constructs the provider itself; the list outlives a test, so
		 * the test clears it before counting.
		 */
		static List<Cursor> cursors = new ArrayList<Cursor>();
		static boolean unmounted;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cursor = unmounted ? null : super.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void cursorsAreClosedAndNoneIsNoMembers() {
		// Registering Store under the media authority routes later queries through it, and scan
		// then refills it from the music folder.
		Robolectric.setupContentProvider(Store.class, "media");
		MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), music);
		Store.cursors.clear();
		assertNull(lists.getAllPlayList());
		int trip = lists.addPlaylist("Trip");
		assertNull(lists.getPlayListMenbers(trip));
		assertEquals("Trip", lists.getPlaylistName(trip));
		AlbumArt art = new AlbumArt(RuntimeEnvironment.getApplication());
		assertNotNull(art.getAlubmArt(songs.get(1).albumID + ""));
		assertNotNull(art.getAlubmArt2(songs.get(1).albumID + ""));
		// The six calls above open five cursors between them, and every one must be closed
		// afterwards.
		assertEquals(5, Store.cursors.size());
		for (Cursor cursor : Store.cursors) {
			assertTrue(cursor.isClosed());
		}

		// A null cursor, as with storage unmounted, must read as no members rather than an error;
		// finally resets the static flag for later tests.
		Store.unmounted = true;
		try {
			assertNull(lists.getPlayListMenbers(trip));
		} finally {
			Store.unmounted = false;
		}
	}

	@Test
	public void albumsShowTheirFirstTrackAndSongsGoByTitle() {
		ContentValues intro = new ContentValues();
		intro.put("title", "Intro");
		intro.put("title_key", "intro");
		intro.put("album", "Second");
		// Intro joins Blue Night's album id under the name Second with track 0, making it that
		// album's first track.
		intro.put("album_id", songs.get(0).albumID);
		intro.put("_data", "/music/Intro.wav");
		intro.put("track", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, intro);
		setList.SetAll(songs);
		assertEquals(List.of("Blue Night", "Evening Tune", "Intro", "Morning Song"), names(songs));

		ArrayList<MusicData> albums = new ArrayList<MusicData>();
		setList.SetAllAlbum(albums);
		// A second fill into the same list must not add to the first.
		setList.SetAllAlbum(albums);
		assertEquals(List.of("First", "Second"), names(albums));
		assertEquals(songs.get(1).albumID, albums.get(0).albumID);
		// Each album carries its first track's file: Evening Tune for First and Intro for Second.
		assertTrue(albums.get(0).FilePath.endsWith("Evening Tune.wav"));
		assertEquals("/music/Intro.wav", albums.get(1).FilePath);
	}
}
