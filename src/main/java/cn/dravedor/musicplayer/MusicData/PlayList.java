/*
 * Reads and edits the device's playlists through the media store's external playlists table and
 * each playlist's members URI, using the resolver given at construction. Playlists come back as
 * MusicData arrays with the row _id in id and the name in song_title. New members are appended one
 * past the current highest play_order. Removals build an _id IN(...) clause shared by member and
 * playlist deletes. Failures show up only as debug log lines and -1 or null results.
 */
package cn.dravedor.musicplayer.MusicData;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * List of Play list
 *
 */



public class PlayList {
	
	public PlayList(ContentResolver resolver) {
		super();
		this.resolver = resolver;
	}
	
	/**
	 * Returns null when the query gives no cursor or no rows; otherwise one entry per playlist row
	 * in cursor order.
	 */
	public MusicData[] getAllPlayList(){	
		MusicData[] datas = null;
		Log.d("test","getAllPlayList");
	        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
	        if (cursor == null) {
	            return datas;
	        }else{
	        	if (cursor.moveToFirst()) {		
	        	    int n=0;
	        		datas = new MusicData[cursor.getCount()];
	                do {
	                	datas[n] = new MusicData();
	                	// State 3 is the same value SetList gives its built-in list entries, so
	                	// playlists and those entries are marked alike.
	                	datas[n].State = 3;
	                	datas[n].id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
	                	datas[n].song_title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
	                	n++;
	                }while (cursor.moveToNext());
		        }	        	
	        	cursor.close();
	        	return datas;
	        }        
	}
	
	/**
	 * Returns null for an empty playlist or when the query gives no cursor. Rows are sorted by
	 * play_order, so array order is playback order.
	 */
	public MusicData[] getPlayListMenbers(int id){
		   
		    MusicData[] datas = null;
	        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
	        Cursor cursor = resolver.query(uri, null, null, null, "play_order");
	        if(cursor == null)
	        	return datas;
	        int size = cursor.getCount();
	        if(size==0) {
	        	cursor.close();
	        	return datas;
	        }
	        datas = new MusicData[size];
	        cursor.moveToFirst();
	        for(int i=0;i<size;i++){
	        	// The MusicData cursor constructor fills each member; inPlayList records which
	        	// playlist the entry came from.
	        	datas[i] = new MusicData(cursor);
	        	datas[i].inPlayList = id;
	        	cursor.moveToNext();
	        }
	        cursor.close();
	        return datas;   
	    }
	
	
	  
    public final ContentResolver resolver;
    
    /**
     * Returns the new playlist's row ID parsed from the inserted URI, or -1 when the insert yields
     * no URI.
     */
    public int addPlaylist(String name)
    {
        int id = -1;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("name", name);
        Uri resultUri = resolver.insert(uri, contentvalues);
        if(resultUri == null)
        {
            Log.d("test", "fail add playlist : " + name + ", is null");
        } else
        {
            // parseId reads the URI's last path segment as the ID and gives -1 when that segment
            // is empty.
            id = (int)ContentUris.parseId(resultUri);
            if(id == -1)
                Log.d("test", "fail add playlist : " + name + ", " + resultUri);
            else
                Log.d("test", "add playlist : " + name + "," + id);
        }
        return id;
    }
    
    /**
     * Matches the playlist by _id; the success line is logged only when exactly one row changed.
     */
    public void updatePlaylist(int id, String name)
    {
        ContentValues contentvalues = new ContentValues(1);
        contentvalues.put("name", name);
        String[] args = {Integer.toString(id)};
        int result = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentvalues, "_id = ?", args);
        if(result != 1)
            Log.d("test", "fail update playlist : " + name + ", " + result);
        else
            Log.d("test", "update playlist : " + name + ", " + result);
    }
    
    /**
     * The projection asks for max(play_order), so the result is a single aggregate row read from
     * column 0; -1 is returned only when the query gives no cursor.
     */
    public int getUserListMaxPlayOrder(int playlistId)
    {
        int maxOrder = -1;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] projection = {" max(play_order)"};
        String where = "playlist_id = " + playlistId;
        Cursor cursor = resolver.query(uri, projection, where, null, null);
        if(cursor != null)
        {
            cursor.moveToFirst();
            maxOrder = cursor.getInt(0);
            cursor.close();
        }
        return maxOrder;
    }
    
    public void addMusicToPlaylist(int playlistId, int audioId)
    {
        ContentValues contentvalues = new ContentValues();
        // If the highest existing play_order is 4, the new track gets 5 and so plays last.
        contentvalues.put("play_order", getUserListMaxPlayOrder(playlistId) + 1);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        contentvalues.put("audio_id", audioId);
        Uri resultUri = resolver.insert(uri, contentvalues);
        if(resultUri == null)
            Log.d("test", "fail add music : " + playlistId + ", " + audioId + ", is null");
        else if((int)ContentUris.parseId(resultUri) == -1)
            Log.d("test", "fail add music : " + playlistId + ", " + audioId + ", " + resultUri);
        else
            Log.d("test", "add music : " + playlistId + ", " + audioId + ", " + resultUri);
    }
    
    /**
     * The ids are matched against the _id column of this playlist's members URI.
     */
    public void removeMusicFromPlaylists(int playlistId, int[] ids)
    {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        removeItems(uri, ids);
    }
    
    public void removePlaylist(int id)
    {
        removeItems(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new int[] {id});
    }
    
    public void removePlaylists(int[] ids)
    {
        removeItems(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, ids);
    }
    
    /**
     * Joins the ids into one clause, so {3, 7, 9} becomes _id IN(3, 7, 9), and deletes every
     * matching row in a single call; a null URI or array deletes nothing.
     */
    protected void removeItems(Uri uri, int[] ids)
    {
        if(uri == null || ids == null)
            return;
        String where = "_id IN(";
        for(int i = 0; i < ids.length; i++)
        {
            where += ids[i];
            if(i < ids.length - 1)
                where += ", ";
        }

        where += ")";
        resolver.delete(uri, where, null);
    }
    
    /**
     * Returns the playlist's name, or null when there is no cursor or no row with that ID; the
     * finally closes the cursor on both returning paths.
     */
    public String getPlaylistName(int id)
    {
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {"name"},
            "_id=?", new String[] {String.valueOf(id)}, null);
        if(cursor == null)
            return null;
        try
        {
            if(cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow("name"));
            else
                return null;
        } finally
        {
            cursor.close();
        }
    }

}
