package cn.dravedor.musicplayer.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, the system's part and no more: fills the media-store stand-in from the .wav files
 * under -Dmusic=DIR, launches MainActivity with MusicService bound for real
 * (robolectric.bindRealServices), prints what the screen shows and saves it as target/screen.png.
 * Run it with: mvn -q test -Dtest=Start -Dmusic=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File dir = new File(System.getProperty("music", ""));
		ActivityController<MainActivity> controller = launch(dir);
		MainActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.listView1);
		if (list.getAdapter().isEmpty()) {
			System.out.println("No songs in '" + dir + "': the library is empty");
		}
		System.out.println("Songs:");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + text(row, R.id.song_list_title) + " - " + text(row, R.id.song_artist));
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("Drawer: " + text(screen, R.id.title) + " - " + text(screen, R.id.artist) + "  "
				+ text(screen, R.id.goneTime) + " / " + text(screen, R.id.nowTime) + " left");
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png");
		controller.pause();
	}

	/**
	 * Fills the media store from dir, launches MainActivity, lets the service connect and the
	 * covers load, then gives the laid-out window its focus, as the system does.
	 */
	public static ActivityController<MainActivity> launch(File dir) throws InterruptedException {
		MediaStoreProvider.install(dir);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		controller.windowFocusChanged(true);
		return controller;
	}

	/**
	 * Runs the main thread's queue while background work (cover loading) finishes.
	 */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(getMainLooper()).idle();
		}
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}
}
