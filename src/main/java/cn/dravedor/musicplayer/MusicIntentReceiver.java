/*
 * Turns system broadcasts into MusicService start commands. The broadcasts are: audio becoming
 * noisy, media-button presses, outgoing calls, and any other action, which is treated as a
 * phone-state change. For calls it uses the static MusicContrl.isPlay and MusicService.callFlag.
 * It pauses only what is playing and marks that pause, so that the idle state later resumes only
 * music it stopped.
 */
package cn.dravedor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.dravedor.goodvoiceplayer.R;

public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(context, R.string.Headphonetip, Toast.LENGTH_SHORT)
					.show();

			Intent i = new Intent(MusicService.ACTION_PLAY_PAUSE, null, context, MusicService.class);
			// The extra key must match the one MusicService reads. With it set, the service calls
			// pause only while music is playing.
			i.putExtra("headphoe", true);
			context.startService(i);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Only key-down is handled, so one press is not acted on for both down and up.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				Log.e("receiver", "KEYCODE_MEDIA_PLAY_PAUSE");
				context.startService(new Intent(MusicService.ACTION_PLAY_PAUSE, null, context, MusicService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Log.e("receiver", "KEYCODE_MEDIA_NEXT");
				context.startService(new Intent(MusicService.ACTION_NEXT, null, context, MusicService.class));
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Log.e("receiver", "KEYCODE_MEDIA_PREVIOUS");
				context.startService(new Intent(MusicService.ACTION_PREVIOUS, null, context, MusicService.class));
				break;
			}
		} else if (intent.getAction().equals(
				"android.intent.action.NEW_OUTGOING_CALL")) {
			if (MusicContrl.isPlay) {
				Intent i = new Intent(MusicService.ACTION_PLAY_PAUSE, null, context, MusicService.class);
				context.startService(i);
				// Marks that playback was stopped for a call, so that the later idle state resumes
				// it.
				MusicService.callFlag = true;
			}
		} else {
			// The call state is read from TelephonyManager, not from the intent's extras.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (MusicContrl.isPlay) {
					Intent i = new Intent(MusicService.ACTION_PLAY_PAUSE, null, context, MusicService.class);
					context.startService(i);
					MusicService.callFlag = true;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Resumes only if a call caused the pause and nothing is playing now. The flag is
				// cleared at every idle either way.
				if (MusicService.callFlag)
					if (!MusicContrl.isPlay) {
						Intent i = new Intent(MusicService.ACTION_PLAY_PAUSE, null, context, MusicService.class);
						context.startService(i);
					}
				MusicService.callFlag = false;

				break;
			}
		}

	}

}
