package cn.dravedor.musicplayer.Effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.dravedor.musicplayer.MusicServiceInterface;

/**
 * One vertical slider for the volume 0..100, centred horizontally; the pan stays as it is.
 */
public class VolumeView extends View {
	private int pad = 23;

	private MySeekbar mySeekbar;

	private int w;
	private int h;

	private MusicServiceInterface playerInterface;

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mySeekbar = new MySeekbar(context, 0, 10, 100, 100, 50);
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 0, 0, 0));

		mySeekbar.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Effect.get_effect_on()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mySeekbar.down((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				mySeekbar.up();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mySeekbar.move((int) event.getX(), (int) event.getY())) {
					try {
						// The service's setVolume takes the volume first, then the pan.
						playerInterface.setVolume(mySeekbar.getValue(), playerInterface.getPan());
					} catch (RemoteException e) {
					}
				}
				break;
			}
			this.invalidate();

			if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					playerInterface.commit();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		w = getWidth();
		h = getHeight();

		mySeekbar.x = (w) / 2;
		MySeekbar.setby(h - pad);
		this.invalidate();
	}

	public void setInterface(MusicServiceInterface playerInterface) {
		try {
			this.playerInterface = playerInterface;
			mySeekbar = new MySeekbar(getContext(), (w) / 2, pad, h - pad,
					100, playerInterface.getVolume());
		} catch (Exception e) {
			Log.e("test", "VolumeView erro! :" + e.getMessage());
		}
	}

	public void UpDateView() {
		try {
			mySeekbar.setValue(playerInterface.getVolume());
			this.invalidate();
		} catch (Exception e) {
		}
	}
}
