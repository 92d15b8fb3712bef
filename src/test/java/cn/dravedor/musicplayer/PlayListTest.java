package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dravedor.musicplayer.MusicData.MusicData;
import cn.dravedor.musicplayer.MusicData.PlayList;
import cn.dravedor.musicplayer.MusicData.SetList;
import cn.dravedor.musicplayer.stubs.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayListTest extends PlayerCase {

	private static List<String> names(List<MusicData> list) {
		List<String> names = new ArrayList<String>();
		for (MusicData data : list) {
			names.add(data.State == 1 ? data.album : data.song_title);
		}
		return names;
	}

	/** Job 22: playlists and their members in the media store; the playlist and album lists. */
	@Test
	public void playlistsAndAlbums() {
		MediaStoreProvider.install(music);
		SetList setList = new SetList(RuntimeEnvironment.getApplication());
		PlayList lists = setList.myPlayList;
		ArrayList<MusicData> songs = new ArrayList<MusicData>();
		setList.SetAll(songs);
		assertNull(lists.getAllPlayList());

		int trip = lists.addPlaylist("Road");
		lists.updatePlaylist(trip, "Trip");
		assertEquals("Trip", lists.getPlaylistName(trip));
		assertNull(lists.getPlayListMenbers(trip));
		lists.addMusicToPlaylist(trip, songs.get(2).id);
		lists.addMusicToPlaylist(trip, songs.get(0).id);
		assertEquals(2, lists.getUserListMaxPlayOrder(trip));
		MusicData[] members = lists.getPlayListMenbers(trip);
		assertEquals(List.of("Morning Song", "Blue Night"), names(Arrays.asList(members)));
		assertEquals(trip, members[1].inPlayList);
		assertTrue(members[1].FilePath.endsWith("Blue Night.wav"));
		lists.removeMusicFromPlaylists(trip, new int[] { members[0].id });
		assertEquals(List.of("Blue Night"), names(Arrays.asList(lists.getPlayListMenbers(trip))));

		int other = lists.addPlaylist("Other");
		ArrayList<MusicData> entries = new ArrayList<MusicData>();
		setList.SetPlayList(entries);
		assertEquals(List.of("Now playing", "Favorites", "Trip", "Other"), names(entries));
		assertEquals(SetList.NOWPLAYING, entries.get(0).id);
		assertEquals(other, entries.get(3).id);
		lists.removePlaylists(new int[] { trip, other });
		assertNull(lists.getAllPlayList());
		assertNull(lists.getPlaylistName(trip));

		ArrayList<MusicData> albums = new ArrayList<MusicData>();
		setList.SetAllAlbum(albums);
		assertEquals(List.of("First", "Second"), names(albums));
		assertTrue(albums.get(0).FilePath.endsWith("Evening Tune.wav"));
	}
}
