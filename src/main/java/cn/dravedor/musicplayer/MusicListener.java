package cn.dravedor.musicplayer;

import cn.dravedor.musicplayer.MusicData.MusicData;

/**
 * Callback for the shown track's title, data and pos, and the play/pause image state.
 */
public interface MusicListener{
	public void set(String title,MusicData musicData,int pos);
	public void setplayImg(boolean isPlay);
}
