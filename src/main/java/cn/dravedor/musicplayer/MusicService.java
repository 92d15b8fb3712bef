/*
 * A foreground service that owns a MusicContrl and exposes its binder stub to bound clients.
 * Started intents carrying the ACTION_* strings become calls on the same stub. On API 14 and above
 * it registers MusicIntentReceiver for media buttons and asks for audio focus whenever MusicContrl
 * reports play. onDestroy cancels the notification, stops and releases the player, gives up focus
 * and unregisters the receiver. mAudioFocus tracks focus state only through the request and
 * abandon helpers, since the focus-change callbacks do nothing.
 */
package cn.dravedor.musicplayer;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.dravedor.musicplayer.MusicData.MusicData;

public class MusicService extends Service implements MusicFocusable {
	final static public String ACTION_PLAY_PAUSE = "cn.dravedor.goodvoiceplayer.play_pause";
	final static public String ACTION_PREVIOUS = "cn.dravedor.goodvoiceplayer.previous";
	final static public String ACTION_NEXT = "cn.dravedor.goodvoiceplayer.next";
	final static public String ACTION_EXIT = "cn.dravedor.goodvoiceplayer.exit";
	final static public String ACTION_PUASE_EXIT= "cn.dravedor.goodvoiceplayer.pause_exit";
	/**
	 * Static. MusicIntentReceiver sets it when it pauses for a call and clears it when the phone
	 * goes idle.
	 */
	public static boolean callFlag=false;
    private ComponentName myEventReceiver;
    private AudioManager mAudioManager;
	private Notification notification;
	private MusicServiceInterface.Stub playerInterface; 
	private MusicContrl music;
	/** 
	 * 	加了适配所有的API的音频焦点处理
	 */ 
    private AudioFocusHelper mAudioFocusHelper = null; 
    enum AudioFocus { 
        NoFocusNoDuck,    // we don't have audio focus, and can't duck 
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume 
                          // ("ducking") 
        Focused           // we have full audio focus 
    } 
    /**
     * Starts without focus. Below API 8 it is set to Focused, because there is no focus API.
     */
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck; 
	private SharedPreferences sp;
    @Override 
    public void onCreate() { 
        super.onCreate();    
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Without the helper, tryToGetAudioFocus and giveUpAudioFocus skip all focus calls.
        if (Build.VERSION.SDK_INT >= 8)  {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this); 
        } else { 
            mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have" audio focus 
        } 
        music=new MusicContrl(this, sp, getPackageName(), new MusicContrl.MusicEvent() {
			@Override
			public void play() {
				// Focus is requested only from API 14, even though the helper exists from API 8.
				if (Build.VERSION.SDK_INT >= 14) {  
					tryToGetAudioFocus();
				}
			}
			@Override
			public void pause() {
				
			}
        });
        // The same stub is returned from onBind and used by onStartCommand, so bound clients and
        // intents drive one player.
        playerInterface=music.playerInterface;
        
        if (Build.VERSION.SDK_INT >= 14) { 
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
            myEventReceiver = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName()); 
            // Registered only on API 14 and above, which leaves myEventReceiver null below that;
            // onDestroy checks for this.
            mAudioManager.registerMediaButtonEventReceiver(myEventReceiver); // 注册媒体按键接收器
        } 
        if(notification==null){
        	notification=new Notification();
        }
        // Runs in the foreground with an empty Notification under a fixed id, so it is not treated
        // as a background service.
        startForeground( 61774, notification);
      
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears notification 703 through MusicContrl's manager before the player is stopped and
		// released.
		music.mNotificationManager.cancel(703);
		music.mp.stop();
		music.mp.release();
        giveUpAudioFocus(); 
        if (myEventReceiver != null) {
            mAudioManager.unregisterMediaButtonEventReceiver(myEventReceiver);
        }
	}
	
	public void setMusicData(MusicData musicData) {}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("test", "onBind");
		return playerInterface;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		 Log.d("test", "service onStart");
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) { 
		String action = intent.getAction();
		try{
			if(action!=null){
			if (action.equals(ACTION_PLAY_PAUSE)){
					// With the headphone extra, pause is called only while playing. Without it,
					// pause is always called.
					boolean b = intent.getBooleanExtra("headphoe", false);
					if(!b){
						playerInterface.pause();
					}else{
						if(MusicContrl.isPlay){
							playerInterface.pause();
						}
					}
			}
			else if (action.equals(ACTION_NEXT)){
				playerInterface.next(false);
			}
			else if (action.equals(ACTION_PREVIOUS)){
				playerInterface.back();
			}
			else if (action.equals(ACTION_EXIT)){
				playerInterface.exit();
			}else if (action.equals(ACTION_PUASE_EXIT)){
				
				boolean b = intent.getBooleanExtra("headphoe", false);

				// Pauses under the same headphone rule as ACTION_PLAY_PAUSE, then exits if nothing
				// is playing. For example, with the extra set and nothing playing, pause is
				// skipped and exit runs.
				if(!b){
					playerInterface.pause();
				}else{
					if(MusicContrl.isPlay){
						playerInterface.pause();
					}
				}

				if(!MusicContrl.isPlay)
				{
					playerInterface.exit();
				}

			}
			}
	    } catch (RemoteException e) {
	        e.printStackTrace();
	    }

        // Returning START_STICKY_COMPATIBILITY asks the system to restart the service after it is
        // killed.
        return START_STICKY_COMPATIBILITY; 
    } 
	/*
	 * 对外接口
	 */
	
	public MusicContrl getPlayMusic(){
		return music;
	}
	
	 /** 
     * Called on the component when focus is regained, after the focus has been lost at some previous 
     * point via a call to onLostAudioFocus(). 
     */ 
    @Override 
    public void onGainedAudioFocus() { 
    } 

    /** 
     * MusicFocusable implementation. 
     * 失去音频焦点回调 
     * @param canDuck If true, audio will continue and audio focus needs to be ducked. 
     * Otherwise, audio should be paused. 
     */ 
    @Override 
    public void onLostAudioFocus(boolean canDuck) { 
    } 

	

    /** 
     * 放弃音频焦点 
     */ 
    private void giveUpAudioFocus() { 
        // Focus is abandoned only when it is held and the helper exists. The state is reset only
        // if abandonFocus returns true.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) 
            mAudioFocus = AudioFocus.NoFocusNoDuck; 
    } 

    /** 
     * 尝试获得音频焦点 
     */ 
    private void tryToGetAudioFocus() { 
        // Focus is requested only when not already held, and the state becomes Focused only when
        // requestFocus returns true.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) 
            mAudioFocus = AudioFocus.Focused; 

    } 
    
}
