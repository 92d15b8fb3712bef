package cn.dravedor.musicplayer.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's audio decoder, which Robolectric's MediaPlayer lacks: each file the
 * player opens is answered with its real length, read from its WAV header. Other files are
 * refused, as a decoder refuses what it cannot read. Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class WavDecoder extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration(path), 0));
		super.setDataSource(path);
	}

	/**
	 * Milliseconds: the data chunk's size over the byte rate in the fmt chunk.
	 */
	static int duration(String path) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
			int byteRate = 0;
			long pos = 12;
			while (pos + 8 <= in.length()) {
				in.seek(pos);
				int id = in.readInt();
				long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
				if (id == 0x666d7420) { // "fmt "
					in.skipBytes(8);
					byteRate = Integer.reverseBytes(in.readInt());
				} else if (id == 0x64617461 && byteRate > 0) { // "data"
					return (int) (size * 1000 / byteRate);
				}
				pos += 8 + size + (size & 1);
			}
		}
		throw new IOException("not a WAV file: " + path);
	}
}
