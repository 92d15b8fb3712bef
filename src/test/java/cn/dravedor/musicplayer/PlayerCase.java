package cn.dravedor.musicplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.Effect.Effect;
import cn.dravedor.musicplayer.stubs.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * A library of three songs in two albums (covers: First has one, Second has none), sorted by title
 * as Blue Night (5 s, Second), Evening Tune (4 s, First), Morning Song (3 s, First); and the
 * player launched on it, as the start launches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerCase {

	/** The colour of First's cover. */
	protected static final int COVER = Color.RED;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File music;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected MusicServiceInterface player;
	protected MusicService service;
	protected ListView listView;

	@Before
	public void library() throws IOException {
		MusicContrl.isPlay = false;
		MusicContrl.nowNum = 0;
		MusicService.callFlag = false;
		ReflectionHelpers.setStaticField(Effect.class, "effect_on", true);
		music = tmp.newFolder("music");
		song("Ann/First/Morning Song.wav", 3);
		song("Ann/First/Evening Tune.wav", 4);
		song("Bob/Second/Blue Night.wav", 5);
		try (FileOutputStream out = new FileOutputStream(new File(music, "Ann/First/cover.png"))) {
			Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			cover.eraseColor(COVER);
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** An 8 kHz mono 8-bit WAV file of the given length. */
	private void song(String path, int seconds) throws IOException {
		File file = new File(music, path);
		file.getParentFile().mkdirs();
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1);
		b.putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
			out.write(new byte[8000 * seconds]);
		}
	}

	protected void launch() throws InterruptedException {
		controller = Start.launch(music);
		activity = controller.get();
		connected();
		listView = activity.findViewById(R.id.listView1);
	}

	/** Takes the service the activity is bound to, as it binds again on each resume. */
	protected void connected() {
		player = ReflectionHelpers.getField(activity, "playerInterface");
		service = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "this$0"), "context");
	}

	@After
	public void stopPolling() {
		if (controller != null) {
			controller.pause();
		}
	}

	/** The list row showing position i. */
	protected View row(int i) {
		return listView.getChildAt(i - listView.getFirstVisiblePosition());
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected ShadowMediaPlayer mp() {
		return shadowOf(service.getPlayMusic().mp);
	}

	/** The drawable resource an ImageView shows, or -1 for a bitmap. */
	protected static int drawn(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The drawer's view id (list rows hold a Picture too). */
	protected View inDrawer(int id) {
		return activity.findViewById(R.id.eq_layout).findViewById(id);
	}

	/** The drawable of the drawer's ImageView id. */
	protected int drawn(int id) {
		return drawn(inDrawer(id));
	}

	/** A finger pressed at (x, fromY) in v, moved to (toX, toY) and lifted. */
	protected static void drag(View v, float x, float fromY, float toX, float toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	protected void idle(int millis) throws InterruptedException {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		Start.settle();
	}

	/** Hands each service intent started so far to the running service, as Android would. */
	protected void deliverStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 0);
		}
	}
}
