/*
 * A vertical slider view that sets the bass-boost strength through MusicServiceInterface. It draws
 * one MySeekbar. Drag moves on the knob are sent to the service as they happen, and commit is
 * called once the finger lifts. Touches do nothing while effects are off. setInterface rebuilds
 * the slider from the service's level, and onWindowFocusChanged later centres it and stretches the
 * shared track to the view's height. Subclasses can override getMax, getLevel and setLevel to
 * drive another value with the same slider.
 */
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

public class BassBoostView extends View {
	private int pad=23;

	private MySeekbar mySeekbar;

	private int w;
	private int h;

	protected MusicServiceInterface playerInterface;

	public BassBoostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This slider is used until setInterface replaces it. Because MySeekbar keeps its top and
		// bottom in static fields, this call also sets the shared range to 10..100 until layout.
		mySeekbar = new MySeekbar(context, 0, 10, 100, 1000, 300);
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 0, 0, 0)); // 得到画布，并设为透明

		mySeekbar.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When effects are off the event is still consumed by returning true, but the knob never
		// moves.
		if (Effect.get_effect_on()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mySeekbar.down((int) event.getX(), (int) event.getY());
				break;
			case MotionEvent.ACTION_UP:
				mySeekbar.up();
				break;
			case MotionEvent.ACTION_MOVE:
				// move returns true only when the gesture began on the knob, so drags elsewhere
				// send nothing.
				if (mySeekbar.move((int) event.getX(), (int) event.getY())) {
					try {
						setLevel(mySeekbar.getValue());
					} catch (RemoteException e) {
					}
				}
				break;
			}
			this.invalidate();

			// Settings are saved once per gesture, on release, rather than on every move.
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
		// setby is static, so it rescales the track for every MySeekbar, not just this one.
		MySeekbar.setby(h - pad);
		this.invalidate();
	}

	public void setInterface(MusicServiceInterface playerInterface) {
		try {
			this.playerInterface = playerInterface;
			// w and h keep the last values from onWindowFocusChanged, which are 0 before the first
			// focus change. If getLevel throws, the error is logged and the old slider stays.
			mySeekbar = new MySeekbar(getContext(), (w) / 2, pad, h - pad,
					getMax(), getLevel());
		} catch (Exception e) {
			Log.e("test", "VisualizerView erro! :" + e.getMessage());
		}
	}

	/**
	 * The slider's top value; VolumeView's slider runs to 100.
	 */
	protected int getMax() {
		return 1000;
	}

	protected int getLevel() throws RemoteException {
		return playerInterface.getBassLevel();
	}

	protected void setLevel(int value) throws RemoteException {
		playerInterface.setBassLevel(value);
	}

	/**
	 * Pulls the current level from the service. Any failure is ignored and the knob stays where it
	 * was.
	 */
	public void UpDateView() {
		try {
			mySeekbar.setValue(getLevel());
			this.invalidate();
		} catch (Exception e) {
		}
	}
}
