/*
 * A view with one vertical MySeekbar per equalizer band, spread across its width; drags set band
 * levels through MusicServiceInterface. Slider values are shifted so that 0 means the minimum band
 * level, which gives a slider range of max minus min. setInterface reads the band count and range
 * and builds the sliders. onWindowFocusChanged places them and sets the shared bottom edge.
 * Release ends a gesture with a commit.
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

import java.util.ArrayList;

public class EqualizerView extends View {
	short maxEQLevel,minEQLevel; 
	int bands;

	
	private int pad=23;
	

	private ArrayList<MySeekbar> lists;
	

	private int w;
	private int h;
	
	private MusicServiceInterface playerInterface;
	
	public EqualizerView(Context context,AttributeSet attrs) {
		super(context,attrs);
		// 预先加载滑块图片
		new MySeekbar(context, 0,10,100,1000,500);
		lists=new ArrayList<MySeekbar>();
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 0, 0, 0)); // 得到画布，并设为透明
		for(int i=0;i<lists.size();i++){
			lists.get(i).onDraw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Effect.get_effect_on())
		{
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Every slider gets the press, and only the one whose knob is under the finger
				// becomes active.
				for(int i=0;i<lists.size();i++){
					lists.get(i).down((int)event.getX(),(int)event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				for(int i=0;i<lists.size();i++){
					lists.get(i).up();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				for(int i=0;i<lists.size();i++){
					if(lists.get(i).move((int)event.getX(),(int)event.getY())){
						try {
							// Adds the minimum back. For example, with a minimum of -1500, a
							// slider value of 1200 sends -300.
							playerInterface.setBandLevel(i, (short)(lists.get(i).getValue()+minEQLevel));
						} catch (RemoteException e) {
						}	
					}
				}
				break;
			}
		    this.invalidate();
		    
		    // Settings are saved once per gesture, on release.
		    if(event.getAction()==MotionEvent.ACTION_UP){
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
	public   void  onWindowFocusChanged( boolean  hasWindowFocus)
	{
	super .onWindowFocusChanged(hasWindowFocus);
	w= getWidth();
	h= getHeight();
    // The padding is 5% of the height, so h=400 gives pad=20.
    pad=(int)(h*0.05);
    
	for(int i=0;i<lists.size();i++){
	// Spaces the sliders evenly from pad to w-pad. For example, w=500, pad=20 and five bands give
	// x=20,135,250,365,480. At least two sliders are needed, or the divisor is zero.
	lists.get(i).x=(w-pad*2)*i/(lists.size()-1)+pad;
	}
	
	MySeekbar.setby(h-pad);
	this.invalidate();
	}

	public void setInterface(MusicServiceInterface playerInterface) {
		try{
		this.playerInterface=playerInterface;
		bands=playerInterface.get_bands();
		minEQLevel=(short) playerInterface.get_minEQLevel();
		maxEQLevel=(short) playerInterface.get_maxEQLevel();
		// Sliders are built only once; later calls just replace the interface and range values.
		// They are spread as onWindowFocusChanged spreads them, in case the focus came first.
		if(lists.isEmpty()){
		for(int i=0;i<bands;i++){
			lists.add(new MySeekbar(getContext(), (w-pad*2)*i/(bands-1)+pad,pad,h-pad,maxEQLevel-minEQLevel,
				playerInterface.getBandLevel(i)-minEQLevel));
		}
		}
		}catch(Exception e){
			Log.e("test","VisualizerView erro! :"+e.getMessage());
		}
	}
	
	/**
	 * Refreshes each slider from the service. Any failure leaves the remaining sliders unchanged.
	 */
	public void UpDateView() {
		try{
			for(int i=0;i<bands;i++)
			lists.get(i).setValue(playerInterface.getBandLevel(i)-minEQLevel);
			this.invalidate();
		}catch(Exception e){
			
		}
	}

}
