/*
 * Holds one media entry and carries it across process boundaries as a Parcelable: writeToParcel
 * writes nine fields in a fixed order and CREATOR reads them back in that same order, so the two
 * lists must change together.
 */
package cn.dravedor.musicplayer.MusicData;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song, album or playlist entry. State 0 is a song, 1 an album and 3 a playlist; isPlay marks
 * the current track and inPlayList the playlist a member was read from.
 */
public class MusicData implements Parcelable {
	public String song_title;
	public String artist;
	public String album;
	public int albumID;
	public String FilePath;
	public int State;
	public int id;
	public boolean isPlay;
	public int inPlayList;

	public MusicData() {
	}

	/**
	 * Reads the cursor's current media-store row.
	 */
	public MusicData(Cursor cursor) {
		// getColumnIndexOrThrow throws if the row lacks any of these columns; State, isPlay and
		// inPlayList keep their defaults, so a row read here is a song (State 0).
		id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		song_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
		album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
		albumID = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
		FilePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(song_title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeInt(albumID);
		dest.writeString(FilePath);
		dest.writeInt(State);
		dest.writeInt(id);
		// isPlay travels as the int 1 or 0, and createFromParcel takes only 1 as true.
		dest.writeInt(isPlay ? 1 : 0);
		dest.writeInt(inPlayList);
	}

	public static final Parcelable.Creator<MusicData> CREATOR = new Parcelable.Creator<MusicData>() {
		public MusicData createFromParcel(Parcel in) {
			// Reads must match the write order field for field; one field out of step shifts every
			// later value.
			MusicData data = new MusicData();
			data.song_title = in.readString();
			data.artist = in.readString();
			data.album = in.readString();
			data.albumID = in.readInt();
			data.FilePath = in.readString();
			data.State = in.readInt();
			data.id = in.readInt();
			data.isPlay = in.readInt() == 1;
			data.inPlayList = in.readInt();
			return data;
		}

		public MusicData[] newArray(int size) {
			return new MusicData[size];
		}
	};
}
