package cn.dravedor.musicplayer.MusicData;

parcelable MusicData;
