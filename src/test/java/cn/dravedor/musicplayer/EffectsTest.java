package cn.dravedor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.Effect.EqualizerView;
import cn.dravedor.musicplayer.Effect.MySeekbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Sliders are dragged as a finger would: pressed on the knob, moved, lifted. The effect views share
 * one slider track, 23 px below the top and 23 px above the bottom.
 */
public class EffectsTest extends PlayerCase {

	private View view(int id) {
		return activity.findViewById(id);
	}

	private static MySeekbar bar(View equalizer, int band) {
		return ReflectionHelpers.<List<MySeekbar>>getField(equalizer, "lists").get(band);
	}

	/** Off releases the effects and restores full centred volume; on rebuilds them. */
	@Test
	public void effectsSwitch() throws Exception {
		launch();
		view(R.id.effect_button).performClick();
		assertFalse(prefs().getBoolean("effect_on", true));
		assertEquals(0, player.getBassLevel());
		assertEquals(0, player.getReverb());
		assertEquals(1f, mp().getLeftVolume(), 0);
		assertEquals(1f, mp().getRightVolume(), 0);
		assertFalse(view(R.id.panseekBar).isEnabled());
		assertFalse(view(R.id.preset).isEnabled());
		assertEquals(Color.rgb(100, 100, 100), ((Button) view(R.id.preset)).getCurrentTextColor());

		view(R.id.effect_button).performClick();
		assertTrue(prefs().getBoolean("effect_on", false));
		assertEquals(500, player.getBassLevel());
		assertEquals(2, player.getReverb());
		assertEquals(0.433f, mp().getLeftVolume(), 0.001);
		assertTrue(view(R.id.preset).isEnabled());
	}

	/** A band's slider sets its level within the device range, saved on lift; not while off. */
	@Test
	public void equalizerBands() throws Exception {
		launch();
		View eq = view(R.id.equalizer_view);
		int band0 = (int) (eq.getHeight() * 0.05);
		drag(eq, band0, eq.getHeight() / 2, band0, 0);
		assertEquals(1500, player.getBandLevel(0));
		assertEquals(1500, prefs().getInt("EQ_Value0", 0));

		player.setBandLevel(1, -2000);
		assertEquals(-1500, player.getBandLevel(1));

		view(R.id.effect_button).performClick();
		drag(eq, band0, 23, band0, eq.getHeight());
		view(R.id.effect_button).performClick();
		assertEquals(1500, player.getBandLevel(0));

		EqualizerView focusedFirst = new EqualizerView(activity, null);
		focusedFirst.layout(0, 0, eq.getWidth(), eq.getHeight());
		focusedFirst.onWindowFocusChanged(true);
		focusedFirst.setInterface(player);
		assertEquals(bar(eq, 4).x, bar(focusedFirst, 4).x);
	}

	/** Bass strength follows the slider; 20 or less turns it off and stores 0. */
	@Test
	public void bassBoost() throws Exception {
		launch();
		View bass = view(R.id.bass_view);
		int h = bass.getHeight();
		drag(bass, bass.getWidth() / 2, h / 2, bass.getWidth() / 2, h);
		assertEquals(0, player.getBassLevel());
		assertEquals(0, prefs().getInt("bassLevel", -1));
		drag(bass, bass.getWidth() / 2, h - 23, bass.getWidth() / 2, 0);
		assertEquals(1000, player.getBassLevel());
		assertEquals(1000, prefs().getInt("bassLevel", -1));
	}

	/** The pan slider and the volume slider set the channel gains; saved on lift. */
	@Test
	public void volumeAndPan() throws Exception {
		launch();
		View pan = view(R.id.panseekBar);
		drag(pan, pan.getWidth() / 2, 10, 0, 10);
		assertEquals(0, player.getPan());
		assertEquals(0.5f, mp().getLeftVolume(), 0.001);
		assertEquals(0f, mp().getRightVolume(), 0);

		View volume = view(R.id.volume_view);
		drag(volume, volume.getWidth() / 2, volume.getHeight() / 2, volume.getWidth() / 2, 0);
		assertEquals(100, player.getVolume());
		assertEquals(1f, mp().getLeftVolume(), 0.001);
		assertEquals(100, prefs().getInt("vol_lev", 0));
		assertEquals(0, prefs().getInt("vol_pan", 50));
	}

	/** A preset sets the five band levels of its row of values. */
	@Test
	public void eqPresets() throws Exception {
		launch();
		view(R.id.preset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(17, shadowOf(dialog).getItems().length);
		assertEquals("Bass Boost", shadowOf(dialog).getItems()[3]);
		shadowOf(dialog).clickOnItem(3);
		int[] levels = { 1200, 200, -400, 400, 600 };
		for (int i = 0; i < 5; i++) {
			assertEquals(levels[i], player.getBandLevel(i));
			assertEquals(levels[i], prefs().getInt("EQ_Value" + i, 0));
		}
	}

	/**
	 * One reverb indicator lit; tapping it again clears it; taps do nothing while off, and
	 * the preset survives a reconnect while off.
	 */
	@Test
	public void reverbButtons() throws Exception {
		launch();
		assertEquals(R.drawable.reverb_on, drawn(R.id.m_r_r));
		view(R.id.m_r_b).performClick();
		assertEquals(0, player.getReverb());
		assertEquals(R.drawable.reverb_off, drawn(R.id.m_r_r));

		view(R.id.s_r_b).performClick();
		assertEquals(1, player.getReverb());
		for (int id : new int[] { R.id.s_s_r, R.id.m_r_r, R.id.l_r_r, R.id.m_h_r, R.id.l_h_r, R.id.p_r }) {
			assertEquals(id == R.id.s_s_r ? R.drawable.reverb_on : R.drawable.reverb_off, drawn(id));
		}

		view(R.id.effect_button).performClick();
		view(R.id.p_b).performClick();
		controller.pause().resume();
		idle(0);
		connected();
		view(R.id.effect_button).performClick();
		assertEquals(1, player.getReverb());
		assertEquals(1, prefs().getInt("reverb_value", 0));
		assertEquals(R.drawable.reverb_on, drawn(R.id.s_s_r));
	}
}
