package cn.dravedor.musicplayer.Effect;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;

/**
 * One vertical slider for the volume 0..100, centred horizontally like BassBoostView's; the pan
 * stays as it is.
 */
public class VolumeView extends BassBoostView {

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getMax() {
		return 100;
	}

	@Override
	protected int getLevel() throws RemoteException {
		return playerInterface.getVolume();
	}

	// The service's setVolume takes the volume first, then the pan.
	@Override
	protected void setLevel(int value) throws RemoteException {
		playerInterface.setVolume(value, playerInterface.getPan());
	}
}
