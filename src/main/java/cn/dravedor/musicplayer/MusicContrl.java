/*
 * Plays a playlist through one MediaPlayer and exposes its controls through the
 * MusicServiceInterface binder stub returned by getStub. The stub methods move the shared static
 * index nowNum through list, which is the working order and may be shuffled, while rawlist keeps
 * the filtered original order. Musicstart loads and prepares the track at nowNum, and the player's
 * completion listener calls next(true) to go on. Random and loop modes are read from
 * SharedPreferences at construction and written back on each toggle. Play and pause changes
 * refresh the home-screen widget and the ongoing notification with id 703, and a background
 * ABThread enforces A-B repeat.
 */
package cn.dravedor.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.Effect.Effect;
import cn.dravedor.musicplayer.MusicData.AlbumArt;
import cn.dravedor.musicplayer.MusicData.MusicData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicContrl {
	/**
	 * Index into list of the current track; being static, it is shared with ABThread and with
	 * every instance.
	 */
	public static int nowNum;
	/**
	 * Musicstart starts the prepared track only while this is true; otherwise it just prepares it.
	 */
	public static boolean isPlay=false;
	private static final String Tag="MusicControl";
	public MediaPlayer mp=null;
	private List<MusicData> list=null;  					  //실제 재생되는 리스트
	private List<MusicData> rawlist=null;   				  //original 리스트
	private boolean randomFlag=false;						  //random opt on off 
	private boolean loopFlag=false;							  //자동루프 on off
	private boolean changeMusic=false;                        //음악이 변함
	private boolean oneLoop=false;							  //루프 재생
	/**
	 * Set by onAB, and reset to NOT_SET by MysetList and onRandom because the stored indices refer
	 * to the old list order.
	 */
	private int ABState=NOT_SET; 									  //A구간 B구간
	public AlbumArt art;    								  //얻은 알범자켓 디코딩   
	private Context context;  								  
	public SharedPreferences sp;                              //환경설정 저장 (random, loop, musicitem)
	private String PackageName;
	public NotificationManager mNotificationManager;
	private Notification notification;		
	private RemoteViews contentView; 						  //통지바 관련한것
	/**
	 * List index and millisecond position of the A and B points; they are read only while ABState
	 * is past NOT_SET.
	 */
	private int a_musicNum;  								  //a위치 음악
	private int a_musicSec;
	private int b_musicNum;
	private int b_musicSec;
	public static final int NOT_SET = 0;
	public static final int A_SET = 1;
	public static final int B_SET = 2;
	
	private Effect effect;
	
	private MusicEvent event;
	
	/**
	 * Neither mp nor effect is created here; they are first assigned by makeMediaPlayer, so effect
	 * calls find effect null until a stub method has created the player.
	 */
	public MusicContrl(Context context,SharedPreferences sp,String PackageName,MusicEvent event){
		this.context=context;
		this.event=event;
		this.sp=sp;
		if(sp.getBoolean("random", false)){
			randomFlag=true;
		}
		// Loop value 1 repeats the whole list and 2 repeats one track; any other value leaves both
		// modes off, matching the cycle written by onLoop.
		switch(sp.getInt("loop", 0)){
			case 1:
				loopFlag=true;
				break;
			case 2:
				oneLoop=true;
				break;
		}
		
		this.PackageName=PackageName;
		art=new AlbumArt(context);
		list=new ArrayList<MusicData>();
		rawlist=new ArrayList<MusicData>();
		mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The one Notification object is reused, and makeNotification overwrites its fields on
		// each call.
		notification=new Notification();
		notification.icon=R.drawable.ic_launcher;
	}
	
	
	public MusicServiceInterface.Stub getStub(){
		return playerInterface;
	}
	
	public MusicServiceInterface.Stub playerInterface =new MusicServiceInterface.Stub() {

		// Cleared to stop the ABThread loop; onAB and ABThread.run set it to true.
		private boolean threadFlag=false;
		// The A-B thread started last; an older one ends once it is no longer this one.
		private Thread abThread;
				
		// 播放音乐   재생
		public int Musicstart(){
			// Returns the track length in ms, or -1 when the list is empty, the file is missing or
			// preparing throws.
			int time=0;
			if(list.isEmpty()){
				time=-1;
			}else{
				if(mp==null){
					makeMediaPlayer();
				}
				Log.d(Tag,"Musicstart");
				// stop and reset return the player to its idle state so that setDataSource can be
				// called again for the new track.
				mp.stop();																		//정지한후 재생
				mp.reset();

				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try{
					MusicData musicData=list.get(nowNum);
					
					File f=new File(musicData.FilePath);
					if(!f.isFile()){
						Log.e(Tag,"file not found");
						time=-1;
					}else{
					mp.setDataSource(musicData.FilePath);
					list.get(nowNum).isPlay=true;
					mp.prepare();
					// Raised once per load and consumed by changeMusic().
					changeMusic=true;
					if(isPlay){
						mp.start();
						makeNotification();//상태바 통지
					}
					
					event.play();
					setWidget();
					time=mp.getDuration();
					}
				}catch(Exception e){										      //파일이없는 등등의
					Log.e(Tag,"start Exception!: "+e.getMessage());
					time=-1;
				}
			}
			return time;
		}
		//栖息，再开   일시 정지 재생
		public void pause() throws RemoteException{
			Log.d(Tag,"pause");
			if(!list.isEmpty()){										  //리드가 비어있지 않을 때
				if(mp==null){
					makeMediaPlayer();
				}
				// Acts as a toggle. On resume with B_SET a new ABThread is started, because
				// pausing cleared threadFlag and ended the previous one.
				if(isPlay){
					mp.pause();
					isPlay=false;
					threadFlag=false;
					setWidget();
					event.pause();
					makeNotification();
					
				}else{
					if(mp!=null){
						isPlay=true;
						mp.start();
						setWidget();
						makeNotification();
						event.play();
						if(ABState==B_SET){
							abThread=new Thread(new ABThread());
							abThread.start();
						}
					}
				}
			}
		}
		
		public void exit(){
			Log.d(Tag,"pause");
			if(!list.isEmpty()){										  //리드가 비어있지 않을 때
				if(mp==null){
					makeMediaPlayer();
				}
				// Pauses only if playing, and the notification is removed even when it was already
				// paused; mp itself is kept.
				if(isPlay){
					mp.pause();
					isPlay=false;
					threadFlag=false;
					event.play();
					event.pause();
				}
				mNotificationManager.cancel(703);
			}
		}
		
		//返回时间   시간을 리턴
		public int getTime(){
			// Gives 0 for an empty list and when the player throws.
			int time=0;
			try{
				if(list.size()!=0){
					if(mp==null){
					makeMediaPlayer();
					}
					time=mp.getCurrentPosition();
				}
			}catch(Exception e){}
			return time;
		}
		
		//创建播放表  재생 목록의 만들기
		public void setList(List<MusicData> list){
			// Restores the saved track index; past the end of a shorter list it is the first track.
			nowNum=sp.getInt("musicitem", 0);
			// Example: a saved index of 7 with a 5-track list gives nowNum 0.
			if(nowNum>=list.size())nowNum=0;
			MysetList(list);
		}
		// Unlike setList, starts at the given index and forces playback on.
		public void setListNum(List<MusicData> list,int num){
			nowNum=num;
			MysetList(list);
			isPlay=true;
			Musicstart();	
		}
		
		// Removes entries whose State is not 0 from the caller's list itself, moving nowNum down
		// once for each removal before it, and i-- rechecks the element that shifted into slot i.
		// Example: nowNum 3 with entry 1 removed gives nowNum 2; if entry 3 itself is removed,
		// nowNum stays 3 and points at the next track.
		private void MysetList(List<MusicData> list){
			if(mp==null){
				makeMediaPlayer();
			}
			for(int i=0;i<list.size();i++){
				if(list.get(i).State!=0){
					list.remove(i);
					if(nowNum>i)nowNum--;
					i--;
				}
			}
			ABState=NOT_SET;
			threadFlag=false;
			
			MusicContrl.this.list.clear();												 //이것은 총 리드
			rawlist.clear();										 //original 리드
			MusicContrl.this.list.addAll(list);
			rawlist.addAll(list);
			
			try{
				// Errors such as an empty list are swallowed here.
				mp.setDataSource(MusicContrl.this.list.get(nowNum).FilePath);
				mp.prepare();
			}catch(Exception e){}
			// Shuffling happens after rawlist is filled, so rawlist keeps the filtered order for
			// onRandom to restore.
			if(randomFlag)Random();
		}
		//리드모양 재생, nowNum를 첫머리에
		private void Random(){
			Log.d(Tag,"Random");
			if(!list.isEmpty()){									  //리드는 빈 것이 아니다
				MusicData temp =MusicContrl.this.list.get(nowNum);
				MusicContrl.this.list.remove(nowNum);
				Collections.shuffle(list);
				nowNum=0;
				MusicContrl.this.list.add(nowNum,temp);
			}
			
		}
		
		//맞은 리드마다  次播放   다음 재생
		public void next(boolean auto){
			Log.d(Tag,"next");
			if(mp==null){
				makeMediaPlayer();
			}
			if(oneLoop){																//단일 순환일때 mp로 음악처음부터 재생
				mp.seekTo(0);
				mp.start();
			}else{																		
				list.get(nowNum).isPlay=false;
				nowNum++;
				if(list.size()<=nowNum){   											  //맨마지막 마지막 곡일 때				
					if(!auto){															//수동
						nowNum=0;
					}else{																	//자동
						if(!loopFlag){														//비순환
							nowNum--;
							isPlay=false;
							list.get(nowNum).isPlay=true;
							mp.seekTo(0);
							try{
								setWidget();
							}catch(RemoteException e){}
							event.pause();
							makeNotification();
							return;
						}else{																//순환
							nowNum=0;
						}			
					}
				}
				try{
					// Musicstart keeps isPlay unchanged, so playback continues only if it was
					// already running.
					playerInterface.Musicstart();
				}catch(RemoteException e){}
			}
		}
		
		//맞은 리드의  返回  앞 재생
		public void back(){
			Log.d(Tag,"back");
			if(mp==null){
				makeMediaPlayer();
			}
			if(oneLoop){
				mp.seekTo(0);
			}else{
				list.get(nowNum).isPlay=false;
				nowNum--;
				if(nowNum<0){
					nowNum=list.size()-1;
					Musicstart();
				}else{
					list.get(nowNum).isPlay=false;
					Musicstart();
				}
			}
		}
		
		//返回  データ
		public MusicData getData(){
			// Returns null for an empty list or an index outside it, logging the index and size in
			// the latter case.
			Log.d(Tag,"getData");
			MusicData r;
			if(list.isEmpty()){
				r=null;
			}else{
				try{
					r=list.get(nowNum);
				}catch(Exception e){
					r=null;
					Log.e(Tag,"error:getData():nowNum = "+nowNum+":size = " + list.size());
				}
			}
			return r;
		}
		
		//끝남 시간을 리턴
		public int getFinishTime(){
			int time;
			if(list.size()==0){
				time=0;
			}else{
				if(mp==null){
					makeMediaPlayer();
				}
				time=mp.getDuration();		
			}
			return time;
		}
		
		//재생   进度调整  조정
		public void seekTo(int msec){
			if(mp==null){
				makeMediaPlayer();
			}
			mp.seekTo(msec);
					
		}
		
		// Reports a track change once: after returning true it resets, so a caller polling it sees
		// each change a single time.
		public boolean changeMusic(){
			boolean r=false;
			if(changeMusic){
				changeMusic=false;
				r = true;
			}
			return r;
		}
		
		//반복 모드 전환
		public void onLoop(){
			Log.d(Tag,"onLoop");
			Editor ed =sp.edit();
			if(loopFlag){
				oneLoop=true;
				loopFlag=false;
				ed.putInt("loop", 2);
			}else if(oneLoop){
				oneLoop=false;
				loopFlag=false;
				ed.putInt("loop", 0);
			}else{
				oneLoop=false;
				loopFlag=true;
				ed.putInt("loop", 1);
			}
			ed.commit();
		}
		
		//순환을 연다   返回
		public boolean getLoop(){
			Log.d(Tag,"getLoop");
			return loopFlag;
		}
		
		//단일 순환을 연다  返回
		public boolean getOneLoop(){
			Log.d(Tag,"getOneLoop");
			return oneLoop;
		}
		
		//랜덤하게 곡을 재생    开放及返回
		public void onRandom(){
			Log.d(Tag,"onRandom");
			randomFlag=!randomFlag;
			Editor ed=sp.edit();
			ed.putBoolean("random", randomFlag);
			ed.commit();
			ABState=NOT_SET;
			threadFlag=false;
			if(!randomFlag){   //비 랜덤일 때  raw리드 그대로
				MusicData temp=list.get(nowNum);
				list.clear();
				list.addAll(rawlist);
				for(int i=0;i<list.size();i++){
					if(list.get(i).equals(temp)){
						nowNum=i;
						break;
					}
				}
			}else{
				Random();
			}	
		}
		public boolean getRandom(){
			Log.d(Tag,"getRandom");
			return randomFlag;
		}
		
		//送리드
		public List<MusicData> getList(){
			Log.d(Tag,"getList");
			return list;
		}
		
		public int getAB(){
			return ABState;
		}
		
		//반복 재생의 구간
		public void onAB(){
			Log.d(Tag,"onAB");
			if(mp==null){
				makeMediaPlayer();
			}
			switch(ABState){
			case NOT_SET:
				a_musicNum=nowNum;
				a_musicSec=mp.getCurrentPosition();
				ABState=A_SET;
				break;
			case A_SET:
				if(a_musicNum>nowNum){
					ABState=NOT_SET;
					threadFlag=false;
					break;
				}					// b작다면 다시 a 지정
				b_musicNum=nowNum;
				b_musicSec=mp.getCurrentPosition();
				if(a_musicNum==b_musicNum){
					if(a_musicSec>b_musicSec){
						ABState=NOT_SET;     //b작다면 다시 a지정
						threadFlag=false;
						break;
					}
				}
				ABState=B_SET;
				threadFlag=true;
				// abThread is assigned before start so that run's identity check accepts this
				// thread and any older loop ends.
				abThread=new Thread(new ABThread());
				abThread.start();
				
				break;
			case B_SET:
				ABState=NOT_SET;
				threadFlag=false;

				break;
			}
		}
		
		// Polls every 100 ms once the B track is reached and every 1000 ms before it. Past B's
		// position it jumps back to A. It runs until threadFlag is cleared or a newer one starts.
		class ABThread implements Runnable {
			/**
			 * Each loop sleeps first, then checks. Once the current index reaches B's track and
			 * the position passes b_musicSec, it returns to A. On A's track it only seeks, while
			 * from another track it reloads A's track through Musicstart before seeking.
			 */
			public void run() {
				threadFlag=true;
				while(threadFlag && abThread==Thread.currentThread()){
					try {
						if(nowNum>=b_musicNum){
							Thread.sleep(100L);
						}else{
							Thread.sleep(1000L);					//B곡 전이면 천천히 확인
						}
					} catch (InterruptedException e) {}
						if(nowNum>=b_musicNum){
							if(mp.getCurrentPosition()>b_musicSec){
								if(ABState==B_SET){                //B_set설치하지 않으면 아무것도 안 한다
									if(nowNum==a_musicNum){
								//같다,재생시간만을 조정하면 됨
										mp.seekTo(a_musicSec);
									}else{
									//곡이 같지 않다면, b곡을 멈추고 시작 a곡부터
									list.get(nowNum).isPlay=false;
									nowNum=a_musicNum;
									try {
										playerInterface.Musicstart();
									} catch (RemoteException e) {}
									mp.seekTo(a_musicSec);
									changeMusic=true;
									}
								}
							}
						}		
					}
				}
		}
		
		//返回当前eEQ连接ID
		public int getAudioSessionId(){
			if(mp==null){
				makeMediaPlayer();
			}
			Log.d(Tag,"getAudioSessionId");
			return mp.getAudioSessionId();
		}
		
		@Override
		public int get_minEQLevel() throws RemoteException {
			return effect.get_minEQLevel();
		}



		@Override
		public int get_maxEQLevel() throws RemoteException {
			return effect.get_maxEQLevel();
		}


		@Override
		public int get_bands() throws RemoteException {
			return effect.get_bands();
		}


		@Override
		public int getBandLevel(int number) throws RemoteException {
			return effect.getBandLevel(number);
		}


		@Override
		public void setBandLevel(int number, int value) throws RemoteException {
			effect.setBandLevel(number, value);
		}


		@Override
		public void setBassLevel(int value) throws RemoteException {
			effect.setBassLevel(value);
		}


		@Override
		public int getBassLevel() throws RemoteException {
			return effect.getBassLevel();
		}


		@Override
		public void setReverb(int value) throws RemoteException {
			effect.setReverb(value);
		}


		@Override
		public int getReverb() throws RemoteException {
			return effect.getReverb();
		}


		// Effect.setVolume takes the pan first, then the volume.
		@Override
		public void setVolume(int volume, int pan) throws RemoteException {
			effect.setVolume(pan, volume);
		}


		@Override
		public int getVolume() throws RemoteException {
			return effect.getVolume();
		}


		@Override
		public int getPan() throws RemoteException {
			return effect.getPan();
		}


		@Override
		public void commit() throws RemoteException {
			effect.commit();
		}


		@Override
		public void setEnabled(boolean enabled) throws RemoteException {
			effect.setEnabled(enabled);
		}


		@Override
		 //gui更新
		public void setWidget() throws RemoteException{
			if(!list.isEmpty()){
				RemoteViews views=new RemoteViews(context.getPackageName(),R.layout.widget);
				Bitmap pic=art.getAlubmArt2(list.get(nowNum).albumID+"");
				if(pic!=null){
					views.setImageViewBitmap(R.id.Picture, pic);
				}else{
					views.setImageViewResource(R.id.Picture, R.drawable.emptyalbum);
				}
				views.setTextViewText(R.id.title, list.get(nowNum).song_title);
				views.setTextViewText(R.id.artist, list.get(nowNum).artist);
				views.setTextColor(R.id.title, sp.getInt("wid_text_color", Color.WHITE));
				views.setTextColor(R.id.artist, sp.getInt("wid_text_color", Color.LTGRAY));
				if(isPlay){
					views.setImageViewResource(R.id.play, R.drawable.button_pause);
				}else{
					views.setImageViewResource(R.id.play, R.drawable.button_play);
				}
				
				Intent play=new Intent(MusicService.ACTION_PUASE_EXIT,null,context,MusicService.class);
				Intent next=new Intent(MusicService.ACTION_NEXT,null,context,MusicService.class);
				Intent back=new Intent(MusicService.ACTION_PREVIOUS,null,context,MusicService.class);
				Intent set=new Intent(context,MainActivity.class);
				
				// Every PendingIntent uses request code 0, but their intents differ in action or
				// target class, so they do not replace one another.
				PendingIntent playPt=PendingIntent.getService(context, 0, play, 0);
				PendingIntent nextPt=PendingIntent.getService(context, 0, next,0);
				PendingIntent backPt=PendingIntent.getService(context, 0, back,0);
				PendingIntent setPt=PendingIntent.getActivity(context, 0, set, 0);
			
				views.setOnClickPendingIntent(R.id.play, playPt);
				views.setOnClickPendingIntent(R.id.next, nextPt);
				views.setOnClickPendingIntent(R.id.back, backPt);
				views.setOnClickPendingIntent(R.id.Picture, setPt);
				
				ComponentName theWidget = new ComponentName(context, WidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				manager.updateAppWidget(theWidget, views);
			}
		}
	};
	
	
	/**
	 * Replaces mp with a new player that holds a partial wake lock while playing and advances with
	 * next(true) on completion; effect is rebuilt for the new player.
	 */
	public void makeMediaPlayer(){
		mp=new MediaPlayer();
		mp.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d(Tag,"setOnCompletionListener");
				try {
					playerInterface.next(true);
				} catch (RemoteException e) {}
			}
		});
		effect=new Effect(context,mp);
	}
	
	/**
	 * Needs a non-empty list, since it reads list.get(nowNum). It rebuilds the RemoteViews on each
	 * call and posts the notification as ongoing under id 703, which exit cancels.
	 */
	public void makeNotification(){
		MusicData data =list.get(nowNum);
		
		CharSequence tickerText=data.song_title+" - "+data.artist;
		long when=System.currentTimeMillis();
		notification.tickerText=tickerText;
		notification.when=when;
		
		contentView=new RemoteViews(PackageName,R.layout.notification);
		notification.contentView=contentView;
		
		Intent notificationIntent=new Intent(context,MainActivity.class);
		notification.contentIntent=PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.flags=Notification.FLAG_ONGOING_EVENT;
		
		contentView.setTextViewText(R.id.album, data.song_title);
		contentView.setTextViewText(R.id.title, data.artist);
		// Below API level 14 the control row is hidden, leaving only the text and picture.
		if(Build.VERSION.SDK_INT<14){
			contentView.setViewVisibility(R.id.ctrl_layout, View.GONE);
		}
		
		Intent next =new Intent(context,MusicService.class);
		next.setAction(MusicService.ACTION_NEXT);
		
		Intent play_pause=new Intent(context,MusicService.class);
		play_pause.setAction(MusicService.ACTION_PLAY_PAUSE);
		
		Intent exit=new Intent(context,MusicService.class);
		exit.setAction(MusicService.ACTION_EXIT);
		
		PendingIntent nextPendingIntent=PendingIntent.getService(context, 0, next, 0);
		PendingIntent play_pausePendingIntent=PendingIntent.getService(context, 0, play_pause, 0);
		PendingIntent exitPendingIntent=PendingIntent.getService(context, 0, exit, 0);
		
		contentView.setOnClickPendingIntent(R.id.next, nextPendingIntent);
		contentView.setOnClickPendingIntent(R.id.play, play_pausePendingIntent);
		contentView.setOnClickPendingIntent(R.id.exit, exitPendingIntent);
		
		if(isPlay){
			contentView.setImageViewResource(R.id.play, R.drawable.button_pause);
		}else{
			contentView.setImageViewResource(R.id.play, R.drawable.button_play);
		}
		
		Bitmap pic=art.getAlubmArt2(list.get(nowNum).albumID+"");
		if(pic!=null){
			contentView.setImageViewBitmap(R.id.Picture, pic);
		}else{
			contentView.setImageViewResource(R.id.Picture, R.drawable.emptyalbum);
		}
		
		try{
		// A failure to post is logged rather than passed on to the caller.
		mNotificationManager.notify(703, notification);
		}catch(Exception e){
			Log.e(Tag,"notify error:"+e.getMessage());
		}
	}
	
	/**
	 * Listener that the controller calls on play and pause changes.
	 */
	public interface MusicEvent{
		public void play();
		public void pause();
	}
}
