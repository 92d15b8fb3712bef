/*
 * Loads one album cover off the UI thread for an ImageView, checking ImageCache before asking
 * AlbumArt and storing whatever it loads. The album ID passed to execute becomes both the view's
 * tag and this task's tag. onPostExecute draws only while they still match, so a view reused for
 * another album keeps the newer image.
 */
package cn.dravedor.musicplayer.MusicData;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.dravedor.goodvoiceplayer.R;

public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	public String key;
	public AlbumArt art;
	private String tag;

	public DownloadTask(ImageView imageView, Context context) {
		this.imageView = imageView;
		art = new AlbumArt(context);
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		// 每次都保存下图片的key (即专辑ID)
		imageView.setTag(params[0]);
		tag = params[0];

		// 获取缓存的图片，如果有直接使用
		Bitmap bitmap = ImageCache.getImage(params[0]);

		// 如果不存在，去加载专辑封面
		// 存在，则直接返回
		if (bitmap == null) {
			key = params[0];
			bitmap = art.getAlubmArt(key);
			ImageCache.setImage(params[0], bitmap);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (tag.equals(imageView.getTag())) { // 再次比较key，
			// 当加载图片完成后，已经滚动到其他view的时候不显示相应的图片
			if (result == null) {
				imageView.setImageResource(R.drawable.emptyalbum);
			} else {
				imageView.setImageBitmap(result);
			}
		}
	}
}
