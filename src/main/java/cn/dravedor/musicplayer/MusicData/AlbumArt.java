/*
 * Loads an album's cover bitmap from the file path that the media store records for that album ID.
 * getAlubmArt decodes the file at full size and turns any exception into a null result.
 * getAlubmArt2 first reads only the image bounds, then decodes a downsampled copy scaled against a
 * 300 pixel target. Each method asks for ARGB_4444 through its own Options object, so the sampling
 * fields that getAlubmArt2 writes into options2 never reach getAlubmArt.
 */
package cn.dravedor.musicplayer.MusicData;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class AlbumArt {
	
	private Context context;
	BitmapFactory.Options options1 ;
	BitmapFactory.Options options2;
	
	public AlbumArt(Context context){
		this.context = context;
		options1 = new BitmapFactory.Options();
		options1.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options2 = new BitmapFactory.Options();
		options2.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
		
	public Bitmap getAlubmArt(String Album){
		
		ContentResolver cr = context.getContentResolver(); 
		Cursor albumCursor = null;
		try { 
		// Album is the album's _id as a string, bound as the selection argument; with no matching
		// row, moveToFirst is false and the method falls through to null.
		albumCursor = cr.query( MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, "_id=?", new String[] {Album}, null); 
		if(albumCursor.moveToFirst()) { 
		int albumArtIndex = albumCursor.getColumnIndexOrThrow( MediaStore.Audio.Albums.ALBUM_ART); 
		String albumArt = albumCursor.getString(albumArtIndex); 
		// A null or empty ALBUM_ART column means the store holds no cover file for this album.
		if (albumArt != null && ! albumArt.equals("")) { 
	       return  BitmapFactory.decodeFile(albumArt,options1); 
		} 
		} 
		} catch(Exception e) { 
			
		} finally {
			if(albumCursor != null)
				albumCursor.close();
		}
		// Reached when there is no row, no art path, or any exception inside the try, including a
		// failed decode.
		return null;
	}
	
	public Bitmap getAlubmArt2(String Album){
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();
		Cursor albumCursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, "_id=?", new String[] { Album}, null);
		if (albumCursor.moveToFirst()) {
			int albumArtIndex = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
			String albumArt = albumCursor.getString(albumArtIndex);
			if (albumArt != null && !albumArt.equals("")) {
				options2.inJustDecodeBounds = true;// 不为bitmap分配内存空间，防止内存溢出
				BitmapFactory.decodeFile(albumArt, options2);
				// For a 1000x800 cover, scaleW is 1000/300+1 = 4 and scaleH is 800/300+1 = 3, so a
				// sample size of 4 yields about 250x200.
				int scaleW = (options2.outWidth / 300) + 1;
				int scaleH = (options2.outHeight / 300) + 1;
				// Using the larger factor applies one ratio to both sides and keeps the aspect
				// ratio.
				int scale = Math.max(scaleW, scaleH);
				options2.inJustDecodeBounds = false;// 分配内存空间
				options2.inSampleSize = scale;// 缩小的图像
				bitmap = BitmapFactory.decodeFile(albumArt, options2);
			}
		}
		albumCursor.close();
		return bitmap;
	}
	
	
}
