/*
 * Puts a bitmap it already holds onto an ImageView after an AsyncTask round trip; the background
 * step only returns 1, and the image is set only while the view is shown.
 */
package cn.dravedor.musicplayer.MusicData;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class SetTask extends AsyncTask<String, Void, Integer> {
	private ImageView imageView;
	public Bitmap pic;

	public SetTask(ImageView imageView,Bitmap pic) {
		this.imageView = imageView;
		this.pic = pic;
	}


	protected Integer doInBackground(String... params) {
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
			if (result != null && imageView.isShown()) {
				imageView.setImageBitmap(pic);
			}	
	}
}
