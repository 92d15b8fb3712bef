package cn.dravedor.musicplayer;

/**
 * Audio focus callbacks; canDuck allows continuing at lower volume.
 */
public interface MusicFocusable {
		/** Signals that audio focus was gained. */
		public void onGainedAudioFocus();
		/** Signals that audio focus was lost. */
		public void onLostAudioFocus(boolean canDuck);
}
