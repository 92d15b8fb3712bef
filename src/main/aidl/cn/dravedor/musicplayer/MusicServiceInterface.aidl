package cn.dravedor.musicplayer;

import cn.dravedor.musicplayer.MusicData.MusicData;

/**
 * The player service's binder, written by MusicContrl's Stub.
 */
interface MusicServiceInterface {
	int Musicstart();
	void pause();
	void exit();
	int getTime();
	void setList(in List<MusicData> list);
	void setListNum(in List<MusicData> list, int num);
	void next(boolean auto);
	void back();
	MusicData getData();
	int getFinishTime();
	void seekTo(int msec);
	boolean changeMusic();
	void onLoop();
	boolean getLoop();
	boolean getOneLoop();
	void onRandom();
	boolean getRandom();
	List<MusicData> getList();
	void onAB();
	int getAB();
	int getAudioSessionId();
	int get_minEQLevel();
	int get_maxEQLevel();
	int get_bands();
	int getBandLevel(int number);
	void setBandLevel(int number, int value);
	void setBassLevel(int value);
	int getBassLevel();
	void setReverb(int value);
	int getReverb();
	void setVolume(int volume, int pan);
	int getVolume();
	int getPan();
	void commit();
	void setEnabled(boolean enabled);
	void setWidget();
}
