/*
 * Binds a list of MusicData items to rows of one song layout and adds fast scrolling by letter.
 * Rows whose State is 0 get a full song row with title, artist, a cover loaded in the background
 * and a play marker, and other rows show only a name. Tapping a song row either pauses through the
 * MusicServiceInterface when that item is playing or passes the item and its position to the
 * MusicListener, so both setters must be called before rows are tapped.
 */
package cn.dravedor.musicplayer;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.MusicData.AlbumArt;
import cn.dravedor.musicplayer.MusicData.DownloadTask;
import cn.dravedor.musicplayer.MusicData.MusicData;

import java.util.List;

public class ListAdapter extends ArrayAdapter<MusicData> implements SectionIndexer{

	private LayoutInflater mInflater;
	public MusicListener listener;
	public int position_bak = 0 ;
	private Context context;
	public boolean isScroll = true;
	private AlphabetIndexer alphabetIndexer;
	public AlbumArt art;
	public Handler handler;
	public  MusicData tmepItem = null;
	
	private MusicServiceInterface playerInterface;
	public ListAdapter(Context context, List<MusicData> objects,Handler handler) {
		super(context, 0,objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
		
		//加入alpha提示
		alphabetIndexer = new AlphabetIndexer(new IndexCursor(this), 0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		
	}

	
	/**
	 * Builds a new AlbumArt from the given context on every call. It also stores the listener that
	 * a tap on a non-playing song row needs.
	 */
	public void setMusicListener(Context context,MusicListener listener) {
		art = new AlbumArt(context);
		this.listener = listener;
	}
	public void setPlayInterface(MusicServiceInterface playerInterface){
		this.playerInterface = playerInterface;
	}
	
	static class ViewHolder{

		TextView title;
		TextView artist;
		ImageView picture;
		ImageView playitem;
		LinearLayout colum;
	}
	
	//设置两种的item类型
	@Override
	public int getItemViewType(int position) {
		// State 0 maps to type 1, State 1 to type 2, and any other State to type 0 (for example,
		// State 2 gives 0), which is why getViewTypeCount returns 3. ListView recycles views only
		// within one type, so a convertView for a State-0 row always carries a ViewHolder tag.
		int viewtype = 0;
		MusicData item = getItem(position);
		switch (item.State) {
		case 0:
			viewtype = 1;
			break;
		case 1:
			viewtype = 2;
			break;

		default:
			break;
		}
		return viewtype;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	
	/**
	 * 将歌曲列表与专辑图封面对应，封面图异步加载
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MusicData item = getItem(position);
		// Only rows with State 0 are bound here. Albums and playlists have no row layout of their
		// own: they get a song row that shows their name.
		if(item.State ==0){
			final ViewHolder holder;
			if(convertView == null)
			{	
				convertView = mInflater.inflate(R.layout.song_column, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.song_list_title);
				holder.artist = (TextView)convertView.findViewById(R.id.song_artist);
				holder.picture = (ImageView) convertView.findViewById(R.id.Picture);
				holder.playitem = (ImageView) convertView.findViewById(R.id.play_btn);
				holder.colum = (LinearLayout) convertView.findViewById(R.id.column);
				convertView.setTag(holder);
			}else{	
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The listener is set again on every bind because a recycled row now shows a different
			// item and position, which this closure captures.
			holder.colum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.playitem.setVisibility(View.VISIBLE);
					if(item.isPlay){
						try {
							playerInterface.pause();
							listener.setplayImg(MusicContrl.isPlay);
							// The icon follows MusicContrl.isPlay as it reads after the pause
							// call: play_button_pressed while it is true.
							if(MusicContrl.isPlay)
								holder.playitem.setImageResource(R.drawable.play_button_pressed);
							else{
								holder.playitem.setImageResource(R.drawable.pause_button_pressed);
							}
						} catch (Exception e) {
						}
					}else{
						// A song that is not playing goes to the listener with its file path and
						// list position, and its row shows play_button_pressed at once.
						listener.set(item.FilePath,item,position);
						holder.playitem.setImageResource(R.drawable.play_button_pressed);
					}
				}
			});

			holder.title.setText(item.song_title);
			holder.artist.setText(item.artist);
			// Setting the placeholder first keeps a recycled row from showing the previous song's
			// cover. While isScroll is false, the placeholder stays and no load starts.
			holder.picture.setImageResource(R.drawable.emptyalbum);

			if(isScroll)
			{
				DownloadTask task = new DownloadTask(holder.picture,context);
				task.execute(item.albumID+"");
			}
	
			
			if(item.isPlay){
				holder.playitem.setVisibility(View.VISIBLE);
				if(MusicContrl.isPlay)
					holder.playitem.setImageResource(R.drawable.play_button_pressed);
				else{
					holder.playitem.setImageResource(R.drawable.pause_button_pressed);
				}
			}else{
				holder.playitem.setVisibility(View.GONE);
			}
		}else{
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.song_column, null);
			((TextView)convertView.findViewById(R.id.song_list_title)).setText(item.State==1?item.album:item.song_title);
		}
		return convertView;
	}
	@Override
	public int getPositionForSection(int section) {
		return alphabetIndexer.getPositionForSection(section);
	}
	@Override
	public int getSectionForPosition(int position) {
		return alphabetIndexer.getSectionForPosition(position);
	}
	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}
}
