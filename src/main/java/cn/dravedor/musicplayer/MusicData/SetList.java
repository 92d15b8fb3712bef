/*
 * Fills caller-owned lists for three views: one entry per album with the path of its first track,
 * a playlist view headed by two fixed entries, and every song ordered by title_key. Each Set
 * method clears its list first and then refills it from media store queries. User playlists come
 * from a PlayList built over the same resolver.
 */
package cn.dravedor.musicplayer.MusicData;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.dravedor.goodvoiceplayer.R;

import java.util.ArrayList;

public class SetList {

	private Context context;
	public final ContentResolver resolver;

	public PlayList myPlayList;

	public SetList(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
		myPlayList = new PlayList(resolver);

	}

	// 加载所有的专辑歌曲，只加载第一首
	public void SetAllAlbum(ArrayList<MusicData> list) {

		list.clear();
		Cursor cursor;
		// Albums are sorted by album_key; names and IDs go into parallel lists so this cursor is
		// closed before the per-album track queries run.
		cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "album" }, null, null, "album_key");
		ArrayList<String> album = new ArrayList<String>();
		ArrayList<Integer> albumid = new ArrayList<Integer>();
		if (cursor != null && cursor.moveToFirst()) {

			do {
				album.add(cursor.getString(cursor
						.getColumnIndexOrThrow("album")));
				albumid.add(cursor.getInt(cursor
						.getColumnIndexOrThrow("_id")));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		MusicData temp; // 缓冲数据
		Cursor cursor1;
		String[] dataNmae = new String[] { "_data" };
		for (int i = 0; i < album.size(); i++) {
			temp = new MusicData();
			temp.State = 1;
			temp.album = album.get(i);
			temp.albumID = albumid.get(i);
			// Tracks are ordered by track, and the LIMIT 1 appended to the sort order keeps only
			// the first one's _data path; an album with no track leaves FilePath unset.
			cursor1 = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataNmae,
					"album_id=?", new String[] { temp.albumID + "" },
					"track LIMIT 1");
			if (cursor1 != null && cursor1.moveToFirst()) {
				temp.FilePath = cursor1.getString(cursor1
						.getColumnIndexOrThrow("_data"));
			}
			if (cursor1 != null) {
				cursor1.close();
			}
			list.add(temp);
		}

	}

	/**
	 * Negative IDs mark list entries that are not media store playlists; SetPlayList uses
	 * NOWPLAYING and Favorite.
	 */
	public static final int MakePlayList = -1;
	public static final int Favorite = -2;
	public static final int R_Favorite = -3;
	public static final int ALL = -4;
	public static final int NOWPLAYING = -5;

	// 加载所有的播放列表
	public void SetPlayList(ArrayList<MusicData> list) {

		list.clear();

		MusicData temp = new MusicData();
		temp.State = 3;
		temp.id = NOWPLAYING;
		temp.song_title = context.getResources().getString(R.string.playinglist);
		list.add(temp);

		temp = new MusicData();
		temp.State = 3;
		temp.id = Favorite;
		temp.song_title = context.getResources().getString(R.string.list_favorie);
		list.add(temp);

		// User playlists follow the two fixed entries; a null result leaves them out.
		MusicData[] tempdatas = myPlayList.getAllPlayList();

		if (tempdatas != null) {
			for (int i = 0; i < tempdatas.length; i++)
				list.add(tempdatas[i]);
		}

	}

	// 加载所有的音乐,以标题音序显示的音乐列表
	public void SetAll(ArrayList<MusicData> list) {

		list.clear();
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, "title_key");

		if (cursor != null && cursor.moveToFirst()) {
			MusicData temp;
			do {

				temp = new MusicData(cursor);
				if (temp != null)
					list.add(temp);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
