package cn.dravedor.musicplayer.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer, whose level range Robolectric answers as [0, 0]: bands run
 * from -1500 to 1500 millibels and start flat at 0, as on a typical device. Levels that are set
 * read back through Robolectric's Equalizer. Registered in robolectric.properties.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0)) {
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
					AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
		case Equalizer.PARAM_BAND_LEVEL:
			return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
		}
		return super.getDefaultParameter(parameter);
	}
}
