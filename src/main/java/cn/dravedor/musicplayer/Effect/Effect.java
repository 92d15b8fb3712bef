/*
 * Owns the audio effects attached to one MediaPlayer's audio session: an equalizer, a bass boost
 * and a preset reverb, plus left/right volume set with setVolume. Settings are cached in fields,
 * loaded from the default SharedPreferences in the constructor, and written back by commit. The
 * constructor opens a short-lived equalizer only to read the band count and level range.
 * setEnabled(true) then creates new effect objects and reapplies every cached value, while
 * setEnabled(false) releases them and resets the volume to 1,1. effect_on is static, so views read
 * it through get_effect_on, and the getters report neutral values while it is false.
 */
package cn.dravedor.musicplayer.Effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.preference.PreferenceManager;
import android.util.Log;

public class Effect {
	private int SessionID; //通过媒体播放器获得音频回话ID，供音频效果接口调用
	private SharedPreferences sp;
	private MediaPlayer mp;
	//均衡效果接口
	private Equalizer mEqualizer = null; 
	private short minEQLevel;
	private short maxEQLevel;
	/**
	 * Cached level for each band, indexed by band number. It keeps its values while effects are
	 * off, and commit writes it out.
	 */
	private int[] EQ_Values;
	private int bands;
	//重低音接口
	private BassBoost bass;
	//环绕音接口
	private PresetReverb reverb;
	/**
	 * Static, so the most recent constructor or setEnabled call decides it for all readers,
	 * including every slider's onDraw.
	 */
	static private boolean effect_on=true;
	
	/**
	 * Becomes 0 whenever the boost is released because the strength was 20 or lower.
	 */
	private short bassLevel;
	private short reverb_value;
	private int vol_pan;
	private int vol_lev;

	public Effect(final Context context,MediaPlayer mp){
		this.mp=mp;
		SessionID=mp.getAudioSessionId();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		
        /*
         * 通过mp3的会话ID附加于各音效对象实例间，最终所有音效都作用于目标Mp3文件
         */
		//初始化均衡
		try{
        // If this throws, bands stays 0, so the band loops in setEnabled and commit run zero
        // times.
        mEqualizer = new  Equalizer(0, SessionID);
		minEQLevel=mEqualizer.getBandLevelRange()[0];
		maxEQLevel=mEqualizer.getBandLevelRange()[1];
		bands=mEqualizer.getNumberOfBands();
		EQ_Values=new int[bands];
		for(int i=0;i<bands;i++){
			// Each band uses its saved value, or the device's current level for that band when
			// none is saved.
			EQ_Values[i]=sp.getInt("EQ_Value"+i, mEqualizer.getBandLevel((short) i));
        }
		mEqualizer.release();
        mEqualizer=null;
		}catch(Exception e){
		}
		//初始化值
		effect_on=sp.getBoolean("effect_on", true);
        
		// The default of 500 sits in the middle of BassBoost's 0..1000 strength scale.
		bassLevel =(short) sp.getInt("bassLevel", 500);

		reverb_value=(short) sp.getInt("reverb_value", PresetReverb.PRESET_MEDIUMROOM);

		vol_pan=sp.getInt("vol_pan", 50);
		vol_lev=sp.getInt("vol_lev", 50);
		
		// Applies the loaded values, creating the effect objects only when effects are on.
		setEnabled(effect_on);
	}
	
	public void setEnabled(boolean bool) {
		effect_on=bool;
		if(effect_on){
        // mEqualizer must be assigned before the band loop, because setBandLevel reads its range.
        mEqualizer = new  Equalizer(1, SessionID);
        for(int i=0;i<bands;i++)
        	setBandLevel(i,EQ_Values[i]);
        mEqualizer.setEnabled(true);

		// bass was either never made or was nulled when effects were disabled, so this recreates
		// it if the level is above 20.
		setBassLevel(bassLevel);

		setReverb(reverb_value);
		
		setVolume(vol_pan,vol_lev);
		}else{
		//停止均衡
		if (mEqualizer != null) {
	        mEqualizer.setEnabled(false);
	        mEqualizer.release();
	        mEqualizer = null;
		}
		//停止重低音
		if (bass != null) {
			bass.setEnabled(false);
			bass.release();
			bass = null;
		}
		//停止环绕音
		if (reverb != null) {
			reverb.setEnabled(false);
			reverb.release();
			reverb = null;
		}
		// Both channels go to full volume. The saved pan and volume stay in their fields for the
		// next enable.
		mp.setVolume(1, 1);
		}
		}
	
	static public boolean get_effect_on(){
		return effect_on;
	}
	
	public int get_minEQLevel(){
		return minEQLevel;
	}
	
	public int get_maxEQLevel(){
		return maxEQLevel;
	}
	
	public int get_bands(){
		return bands;
	}
	
	public short getBandLevel(int i){
		if(effect_on){
		return mEqualizer.getBandLevel((short)i);
		}else{
			// No equalizer exists while effects are off, so the bottom of the range is reported
			// instead.
			return minEQLevel;
		}
	}
	
	public void setBandLevel(int band,int level){
		if(effect_on){
		// Clamps the level to the device range. For example, with a range of -1500..1500, a level
		// of 2000 is stored and applied as 1500. Calls made while effects are off are ignored.
		if( mEqualizer.getBandLevelRange()[0]>level) //判断level范围
		{
			EQ_Values[band]=mEqualizer.getBandLevelRange()[0];
			mEqualizer.setBandLevel((short)band, mEqualizer.getBandLevelRange()[0]);
		}
		else if( mEqualizer.getBandLevelRange()[1]<level)
		{
			EQ_Values[band]=mEqualizer.getBandLevelRange()[1];
			mEqualizer.setBandLevel((short)band, mEqualizer.getBandLevelRange()[1]);
		}
		else{
			EQ_Values[band]=level;
		mEqualizer.setBandLevel((short)band, (short)level);
		}
		}
	}

	/**
	 *  范围 20-1000
	 */
	public void setBassLevel(int level) {
		// A strength of 20 or less means off. An active boost is first set to that level, then
		// released, and bassLevel becomes 0. With no active boost, nothing is created.
		if(effect_on){
	    if(bass!=null){
	    	bassLevel=((short)level);
	    	bass.setStrength((short)level);
			if(level<=20){
			bassLevel =0;
	    	bass.release();
	    	bass=null;
	        Log.d("test","bassBoost off");
			}
	    }else{
	    	if(level>20){
	    	bassLevel =((short)level);
	    	Log.d("test","bassLevel = "+bassLevel);
	    	bass = new BassBoost(0, SessionID);
	    	bass.setEnabled(true);                                                                                                      
	    	bass.setStrength(bassLevel);//设置重低音的强度
	    	Log.d("test","bassBoost on");
	    	}
	    }
		}
	}
	
	public int getBassLevel(){
		if(effect_on){
		// Reports the device's rounded strength, which can differ from the bassLevel that was
		// cached.
		return bass!=null?bass.getRoundedStrength():0;
		}else{
			return 0;
		}
	}
	
	public void setReverb(int preset) {
		try{
         if(effect_on){
				// When reverb is already null, PRESET_NONE changes nothing, including
				// reverb_value.
				if(preset==PresetReverb.PRESET_NONE){//判断是关闭环绕音
					if (reverb!= null) {
						reverb.setPreset(PresetReverb.PRESET_NONE);
						reverb.setEnabled(false);
						reverb.release();
						reverb= null;
						reverb_value =PresetReverb.PRESET_NONE;
						 Log.d("test","off Reverb");
					}
				}
				else{
				if(reverb==null){
					Log.d("test","on Reverb");
				reverb= new PresetReverb(0, SessionID);
				}
				reverb.setPreset((short)preset);
				reverb.setEnabled(true);           
		        // Sends 70% of the player's signal to auxiliary effects.
		        mp.setAuxEffectSendLevel(0.7f);//设置环绕声应用到mp3音源的外部效果级别
				reverb_value =(short)preset;
				}
				}
		}catch(Exception e){
			// After any failure the reverb is reset to none and released, so no partly set up
			// reverb is left behind.
			if(reverb!=null){
				PresetReverb.Settings settings = reverb.getProperties ();
				settings.preset = PresetReverb.PRESET_NONE;
				reverb.setProperties (settings);
				reverb.setEnabled(false);
				reverb.release();
				reverb= null;
				reverb_value =PresetReverb.PRESET_NONE;
			}
		}
		// Reverb changes are saved immediately. The other setters leave saving to the caller.
		commit();
	}
	
	public int getReverb(){
		if(effect_on){
		return reverb!=null?reverb.getPreset():0;
		}
		return 0;
	}
	
	/**
	 * 
	 * @param pan 左右声道平衡
	 * @param volume 音量
	 */
	public void setVolume(int pan,int volume) {
        vol_pan=pan;
        vol_lev=volume;
        // pan runs from 0 to 100, with 50 as the centre; values outside that range take the root
        // of a negative number. At pan 50 both gains are about 0.866. At pan 0, left is 1 and
        // right is 0. At pan 100, left is 0 and right is 1. The gains are then scaled by
        // volume/100.
        float a = (float) Math.sqrt(1 - (pan * pan) / 10000.0);
        float b = (float) Math.sqrt(1 - ((100 - pan) * (100 - pan)) / 10000.0);
        float left = a * volume / 100.0f;
        float right = b * volume / 100.0f;
		mp.setVolume(left, right);
	}
	
	public int getPan(){
		if(effect_on)
		return vol_pan;
		// The centre pan is reported while effects are off.
		return 50;
	}
	
	public int getVolume(){
		if(effect_on)
		return vol_lev;
		return 0;
	}
	
	/**
	 * 保存设定值
	 */
	public void commit(){
		// Saves the cached fields, not readings from the live effects, and uses the blocking
		// commit.
		SharedPreferences.Editor ed=sp.edit();
    	ed.putBoolean("effect_on",effect_on);
        for(int i=0;i<bands;i++){
        	ed.putInt("EQ_Value"+i,EQ_Values[i]);
        	Log.d("Effect","Effect values Commit"+EQ_Values[i]);
        }
    	ed.putInt("bassLevel",bassLevel);
    	ed.putInt("reverb_value",reverb_value);
    	ed.putInt("vol_pan",vol_pan);
    	ed.putInt("vol_lev",vol_lev);
    	ed.commit();
	}
	
}
