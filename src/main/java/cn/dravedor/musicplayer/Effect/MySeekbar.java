/*
 * A vertical slider model that MySeekbar's owner draws and feeds touches to. The value runs from 0
 * at the bottom edge by to maxValue at the top edge ty. The bitmaps, knob size, ty and by are
 * static and shared by all instances, so the latest constructor or setby call sets the track for
 * every slider. Only x, the value and the touch flag belong to each instance. down arms a drag
 * when it lands on the knob, move updates the value while armed, and up disarms it.
 */
package cn.dravedor.musicplayer.Effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import cn.dravedor.goodvoiceplayer.R;

public class MySeekbar {
	private int maxValue;
	private int nowValue;
	
	private static Bitmap seekButton;
	private static Bitmap seekBack;
	private static int bw;
	private static int bh;
	
	private static int ty;
	private static int by;
	public int x;
	
	private static Bitmap Rar_seekBack;
	
	private boolean onTouch;
	
	public MySeekbar(Context context,int x,int ty, int by, int maxValue, int nowValue){
		
		// Decoded once per process. The track is scaled to the by-ty of the first constructor call
		// until setby rescales it.
		if(Rar_seekBack==null){
			Rar_seekBack = BitmapFactory.decodeResource(context.getResources(),R.drawable.eq_bar);
			seekBack=resize(Rar_seekBack,Rar_seekBack.getWidth(),by-ty);
		}
		if(seekButton==null){
			seekButton=BitmapFactory.decodeResource(context.getResources(),R.drawable.eq_bar_seek);
	        bw=seekButton.getWidth();
	        bh=seekButton.getHeight();
		}
		
		this.x=x;
		// Each construction overwrites the shared range for all sliders.
		MySeekbar.ty=ty;
		MySeekbar.by=by;
		this.maxValue=maxValue;
		this.nowValue=nowValue;
	}

	public void setValue(int value){
		nowValue=value;
	}
	
	public int getValue(){
		return nowValue;
	}
	
	public boolean down(int x,int y){
		boolean b=false;

		// Maps the value back to a y position. For example, ty=20, by=380, max=1000 and value 250
		// give 20+360*750/1000 = 290. maxValue must be above 0. The hit box reaches one knob width
		// and one knob height each side.
		int tempY=ty+(by-ty)*(maxValue-nowValue)/maxValue;
        
        if(tempY+bh>y&&tempY-bh<y&&this.x-bw<x&&this.x+bw>x){
        	Log.e("test","onTouch");
        	onTouch=true;
        	b=true;
        }
        else{
            onTouch=false;
        	b=false;
        }
        return b;
	}
	
	public boolean move(int x,int y){
		boolean b=false;
        
        if(onTouch){
        	b=true;
        	// Inverse of the mapping in down: y=290 gives 1000-1000*270/360 = 250. Drags past
        	// either end are clamped.
        	nowValue=maxValue-maxValue*(y-ty)/(by-ty);
        	if(nowValue>maxValue)nowValue=maxValue;
        	if(nowValue<0)nowValue=0;
        }

        return b;
	}
	
	public void up(){
		onTouch=false;
	}
	
	public void onDraw(Canvas canvas){
		
		canvas.drawColor(Color.argb(0, 0, 0, 0)); // 得到画布，并设为透明
        
        Paint paint=new Paint();
      
        canvas.drawBitmap(seekBack,x-seekBack.getWidth()/2,ty, paint);
        // While effects are off only the track is drawn, with no knob.
        if(Effect.get_effect_on()){
        int tempY=ty+(by-ty)*(maxValue-nowValue)/maxValue;

        // Centres the knob bitmap vertically on the value's y.
        tempY-=bh/2;
        canvas.drawBitmap(seekButton,x-bw/2,tempY, paint);
        }
	}
	
	private static Bitmap resize(Bitmap bitmap,float resizeWidth,float resizeHeight){//缩放图片

	    Matrix matrix = new Matrix();

	    float resizeScaleWidth = resizeWidth / bitmap.getWidth();

	    float resizeScaleHeight = resizeHeight /bitmap.getHeight();

	    matrix.postScale(resizeScaleWidth, resizeScaleHeight); // 长和宽放大缩小的比例

	    Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, false);

	return resizeBitmap;

	}
	
	public static void setby(int b) {
		by=b;
		// Rescales from the original bitmap using the current shared ty. A constructor must run
		// first so that Rar_seekBack is loaded.
		seekBack=resize(Rar_seekBack,Rar_seekBack.getWidth(),by-ty);
	}
}
