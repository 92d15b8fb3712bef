package cn.dravedor.musicplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media store, which Robolectric lacks: a ContentProvider under authority
 * "media" on an in-memory SQLite database, holding audio media, albums, playlists and playlist
 * members (content://media/external/audio/playlists/N/members, read with their songs' columns,
 * and dropped with their playlist).
 * Selections, sort orders and projections run as given. scan() fills it from a folder, as the
 * system's media scanner would.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
				+ " album TEXT, album_id INTEGER, _data TEXT, track INTEGER)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
				+ " play_order INTEGER)");
		db.execSQL("CREATE TRIGGER playlist_gone AFTER DELETE ON playlists"
				+ " BEGIN DELETE FROM members WHERE playlist_id = old._id; END");
		db.execSQL("CREATE VIEW member_rows AS SELECT members.*, title, artist, album, album_id, _data"
				+ " FROM members JOIN media ON media._id = audio_id");
		return true;
	}

	/**
	 * Registers the store with Robolectric and fills it from the .wav files under dir.
	 */
	public static void install(File dir) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		scan(RuntimeEnvironment.getApplication().getContentResolver(), dir);
	}

	/**
	 * Adds each .wav file under dir: the title from the file name, the album from its folder, the
	 * artist from the folder above, and a cover.png beside the files as the album's art.
	 */
	public static void scan(ContentResolver resolver, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		int track = 0;
		for (File file : files) {
			if (file.isDirectory()) {
				scan(resolver, file);
			} else if (file.getName().toLowerCase().endsWith(".wav")) {
				String title = file.getName().substring(0, file.getName().length() - 4);
				ContentValues values = new ContentValues();
				values.put("title", title);
				values.put("title_key", title.toLowerCase());
				values.put("artist", dir.getAbsoluteFile().getParentFile().getName());
				values.put("album", dir.getName());
				values.put("album_id", albumId(resolver, dir));
				values.put("_data", file.getAbsolutePath());
				values.put("track", ++track);
				resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
	}

	private static long albumId(ContentResolver resolver, File dir) {
		Uri albums = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		try (Cursor cursor = resolver.query(albums, new String[] { "_id" }, "album = ?",
				new String[] { dir.getName() }, null)) {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		}
		ContentValues values = new ContentValues();
		values.put("album", dir.getName());
		values.put("album_key", dir.getName().toLowerCase());
		File cover = new File(dir, "cover.png");
		if (cover.isFile()) {
			values.put("album_art", cover.getAbsolutePath());
		}
		return ContentUris.parseId(resolver.insert(albums, values));
	}

	// external/audio/{media,albums,playlists} name their table; external/audio/playlists/N/members
	// is playlist N's members.
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		return path.size() == 5 ? "members" : path.get(2);
	}

	private static String selection(Uri uri, String selection) {
		if (!table(uri).equals("members")) {
			return selection;
		}
		return selection == null ? "playlist_id = ?" : "(" + selection + ") AND playlist_id = ?";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!table(uri).equals("members")) {
			return selectionArgs;
		}
		return DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getPathSegments().get(3) });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri).equals("members") ? "member_rows" : table(uri);
		return db.query(table, projection, selection(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (table(uri).equals("members")) {
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		long id = db.insert(table(uri), null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
