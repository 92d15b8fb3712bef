package cn.dravedor.musicplayer;

import cn.dravedor.musicplayer.MusicData.MusicData;

/**
 * Callback for a chosen row's file path, data and pos, and the play/pause image state.
 */
public interface MusicListener{
	public void set(String path,MusicData musicData,int pos);
	public void setplayImg(boolean isPlay);
}
