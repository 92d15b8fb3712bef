/*
 * Main player screen that drives a separate MusicService through MusicServiceInterface and mirrors
 * its state in the views. onCreate starts the service, wires every listener and fills the song
 * list. onResume starts a polling thread and binds, and onServiceConnected stores the interface,
 * hands it to the adapter and effect views, and decides whether the local list or the service
 * queue is shown. Button handlers call the interface and then post view refreshes through handler.
 * The polling thread moves the seek bar every REPEAT_INTERVAL ms while the drawer is open.
 * playerInterface is null until the connection completes, so the handlers that call it rely on the
 * binding having finished first.
 */
package cn.dravedor.musicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.dravedor.goodvoiceplayer.R;
import cn.dravedor.musicplayer.Effect.BassBoostView;
import cn.dravedor.musicplayer.Effect.Effect;
import cn.dravedor.musicplayer.Effect.EqualizerView;
import cn.dravedor.musicplayer.Effect.VolumeView;
import cn.dravedor.musicplayer.MusicData.DownloadTask;
import cn.dravedor.musicplayer.MusicData.ImageCache;
import cn.dravedor.musicplayer.MusicData.MusicData;
import cn.dravedor.musicplayer.MusicData.SetList;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements Runnable, ServiceConnection {

	/**
	 * Sleep between polling ticks in run(), in milliseconds.
	 */
	private static final int REPEAT_INTERVAL = 450;
	private ClickableSlidingDrawer slidingdrawer;
	private ImageView play;
	private ImageView rotato;
	private ImageView switch_btn;
	private ImageView loop;
	private ImageView Random;
	private SeekBar seek;
	/**
	 * Track length in ms from getFinishTime(). run() subtracts the current position from it to get
	 * the remaining time, so it only matches the current track after SetView_MusicData() has run
	 * for that track.
	 */
	private int totaltime = 0;
	private ListView listview;
	private ListAdapter adapter;
	/**
	 * Backing list shared with ListAdapter. onAllSong and onNowPlayList refill it in place, so the
	 * adapter keeps the same reference and only needs notifyDataSetChanged().
	 */
	private ArrayList<MusicData> list;
	private TextView title;
	private TextView artist;
	private TextView nowtime;
	private TextView gonetime;
	private ImageView Picture;
	private SeekBar pan_seekbar;
	/**
	 * Null until onServiceConnected() and again after onServiceDisconnected().
	 */
	private MusicServiceInterface playerInterface;
	private ToggleButton effectOff_button;
	private Button preset;
	/**
	 * Created on the UI thread, so Runnables that the polling thread posts here touch views on the
	 * UI thread.
	 */
	public Handler handler;
	private BassBoostView bass_view;
	private EqualizerView equalizer_view;
	private VolumeView volume_view;
	private Button l_h_b;
	private Button m_h_b;
	private Button l_r_b;
	private Button m_r_b;
	private Button s_r_b;
	private Button p_b;
	private ImageView l_h_r;
	private ImageView m_h_r;
	private ImageView l_r_r;
	private ImageView m_r_r;
	private ImageView s_r_r;
	private ImageView p_r;
	/**
	 * Selected reverb preset, 0 to 6; 0 lights no indicator. Clicking the button of the preset
	 * that is already selected resets it to 0.
	 */
	private short setReverb;
	/**
	 * True once the list shows the service's queue; the random button then reloads that queue.
	 */
	private boolean nowPlayList = false;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<MusicData>();
		playerInterface = null;
		handler = new Handler();
		thread_Flag = true;
		isConnected_ = false;
		onSeek = false;
		setContentView(R.layout.main_layout);
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		slidingdrawer = (ClickableSlidingDrawer) findViewById(R.id.eq_layout);
		play = (ImageView) findViewById(R.id.play);
		rotato = (ImageView) findViewById(R.id.rotato);
		switch_btn = (ImageView) findViewById(R.id.switch_btn);
		loop = (ImageView) findViewById(R.id.loop);
		Random = (ImageView) findViewById(R.id.random);
		seek = (SeekBar) findViewById(R.id.seekBar1);
		listview = (ListView) findViewById(R.id.listView1);
		title = (TextView) findViewById(R.id.title);
		artist = (TextView) findViewById(R.id.artist);
		nowtime = (TextView) findViewById(R.id.nowTime);
		gonetime = (TextView) findViewById(R.id.goneTime);
		Picture = (ImageView) findViewById(R.id.Picture);
		pan_seekbar = (SeekBar) findViewById(R.id.panseekBar);
		effectOff_button = (ToggleButton) findViewById(R.id.effect_button);
		// The toggle is set before SetViewListener() attaches its listener, so this does not fire
		// onCheckedChanged, which would otherwise call the still-null playerInterface.
		effectOff_button.setChecked(Effect.get_effect_on());
		preset = (Button) findViewById(R.id.preset);
		bass_view = (BassBoostView) findViewById(R.id.bass_view);
		equalizer_view = (EqualizerView) findViewById(R.id.equalizer_view);
		volume_view = (VolumeView) findViewById(R.id.volume_view);

		l_h_b = (Button) findViewById(R.id.l_h_b);
		m_h_b = (Button) findViewById(R.id.m_h_b);
		l_r_b = (Button) findViewById(R.id.l_r_b);
		m_r_b = (Button) findViewById(R.id.m_r_b);
		s_r_b = (Button) findViewById(R.id.s_r_b);
		p_b = (Button) findViewById(R.id.p_b);
		l_h_r = (ImageView) findViewById(R.id.l_h_r);
		m_h_r = (ImageView) findViewById(R.id.m_h_r);
		l_r_r = (ImageView) findViewById(R.id.l_r_r);
		m_r_r = (ImageView) findViewById(R.id.m_r_r);
		s_r_r = (ImageView) findViewById(R.id.s_s_r);
		p_r = (ImageView) findViewById(R.id.p_r);

		// SetList() below reads setList, so it must be created first.
		setList = new SetList(this);
		isConnected_ = false;
		switch_btn.setTag("click_intercepted");
		// Starting the service, and not only binding to it later, keeps it alive after onPause()
		// unbinds.
		startService(new Intent(this, MusicService.class));
		SetViewListener();
		// Builds adapter, which the drawer and scroll listeners registered just above use once
		// they fire.
		SetList();

		// count app launches for the rating prompt
		int i = sp.getInt("opentimes", 0);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("opentimes", i + 1);
		ed.commit();

		// The initial icon comes from the static MusicContrl.isPlay, because the service is not
		// yet bound here.
		if (MusicContrl.isPlay) {
			switch_btn.setImageResource(R.drawable.ic_bar_pause);
		} else {
			switch_btn.setImageResource(R.drawable.ic_bar_play);
		}
		// The drawer starts open, and the polling loop in run() only updates while it is open.
		slidingdrawer.open();
	}

	/**
	 * Turns all six indicators off, then lights the one whose number matches preset; 0 or any
	 * other value leaves all off. With sendToService it sends the setReverb field, which every
	 * caller sets to the same value just before the call.
	 */
	private void setReverbImage(Short preset, boolean sendToService) {

		if (sendToService) {
			try {
				playerInterface.setReverb(setReverb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		l_h_r.setImageResource(R.drawable.reverb_off);
		m_h_r.setImageResource(R.drawable.reverb_off);
		l_r_r.setImageResource(R.drawable.reverb_off);
		m_r_r.setImageResource(R.drawable.reverb_off);
		s_r_r.setImageResource(R.drawable.reverb_off);
		p_r.setImageResource(R.drawable.reverb_off);

		// Pairs numbers with images: 1 s_r_r, 2 m_r_r, 3 l_r_r, 4 m_h_r, 5 l_h_r, 6 p_r, matching
		// the button handlers below.
		switch (preset) {
		case 1:
			s_r_r.setImageResource(R.drawable.reverb_on);
			break;
		case 2:
			m_r_r.setImageResource(R.drawable.reverb_on);
			break;
		case 3:
			l_r_r.setImageResource(R.drawable.reverb_on);
			break;
		case 4:
			m_h_r.setImageResource(R.drawable.reverb_on);
			break;
		case 5:
			l_h_r.setImageResource(R.drawable.reverb_on);
			break;
		case 6:
			p_r.setImageResource(R.drawable.reverb_on);
			break;
		}
	}

	/**
	 * Redraws the three effect views from the service, then reads the reverb preset back and sends
	 * it to the service again, so the indicators match it after effects are toggled.
	 */
	private void UpDateView() {
		bass_view.UpDateView();
		volume_view.UpDateView();
		equalizer_view.UpDateView();
		try {
			setReverb = (short) playerInterface.getReverb();
			setReverbImage(setReverb, true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private void SetViewListener() {

		// Opening the drawer refreshes the track details, keeps the rotated arrow after the
		// animation ends (setFillAfter), and gives switch_btn the menu icon, because while open it
		// opens MainTopRightDialog.
		slidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			public void onDrawerOpened() {
				SetView_MusicData();
				Animation animation_rotate = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.rotate);
				animation_rotate.setFillAfter(true);
				rotato.setAnimation(animation_rotate);

				if (MusicContrl.isPlay) {

					handler.post(new Runnable() {

						@Override
						public void run() {
							play.setImageResource(R.drawable.button_pause);

						}
					});
				} else {

					handler.post(new Runnable() {

						@Override
						public void run() {

							play.setImageResource(R.drawable.button_play);

						}
					});
				}

				switch_btn.setImageResource(R.drawable.title_menu_press);
			}
		});
		// Closing the drawer turns switch_btn back into a play/pause toggle whose icon follows
		// MusicContrl.isPlay.
		slidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			public void onDrawerClosed() {
				Animation animation_rotate = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.rotate);
				rotato.setAnimation(animation_rotate);

				if (MusicContrl.isPlay) {
					switch_btn.setImageResource(R.drawable.ic_bar_pause);
				} else {
					switch_btn.setImageResource(R.drawable.ic_bar_play);
				}
				adapter.notifyDataSetChanged();
				listview.invalidate();

			}
		});

		// Each of the six reverb buttons follows the same rule: ignored while effects are off;
		// otherwise a click toggles its preset. For example, with setReverb 5 a click here gives
		// 0, and a click on m_h_b then gives 4.
		l_h_b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 5) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 5;
						setReverbImage((short) 5, true);
					}
				}
			}
		});

		m_h_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 4) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 4;
						setReverbImage((short) 4, true);
					}
				}
			}
		});

		l_r_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 3) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 3;
						setReverbImage((short) 3, true);
					}
				}
			}
		});

		m_r_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 2) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 2;
						setReverbImage((short) 2, true);
					}
				}
			}
		});

		s_r_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 1) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 1;
						setReverbImage((short) 1, true);
					}
				}
			}
		});

		p_b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Effect.get_effect_on()) {
					if (setReverb == 6) {
						setReverb = 0;
						setReverbImage((short) 0, true);
					} else {
						setReverb = 6;
						setReverbImage((short) 6, true);
					}
				}
			}
		});

		// Shows the preset names from R.array.preset_valune. The chosen index picks a row of
		// values and its five levels go to bands 0 to 4; e.g. index 0 sets 300, 0, 0, 0, 300. The
		// array must have no more entries than values has rows (17).
		preset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (Effect.get_effect_on()) {
					String[] ITEM = getResources().getStringArray(
							R.array.preset_valune);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle(R.string.preset);
					builder.setItems(ITEM, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								for (int i = 0; i < 5; i++) {
									playerInterface.setBandLevel(i, values[which][i]);
								}
								equalizer_view.UpDateView();
								// The levels are set one by one and then committed once.
								playerInterface.commit();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}).create().show();
				}
			}
		});

		// The album picture takes no clicks.
		Picture.setOnClickListener(null);

		// Switches the service's effects on or off, enables the pan bar and preset button only
		// while on (text color 221 when on, 100 when off), then redraws the effect views and
		// commits.
		effectOff_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					playerInterface.setEnabled(isChecked);
					pan_seekbar.setEnabled(isChecked);
					if (isChecked) {
						preset.setTextColor(Color.rgb(221, 221, 221));
						preset.setEnabled(true);
					} else {
						preset.setTextColor(Color.rgb(100, 100, 100));
						preset.setEnabled(false);
					}

					UpDateView();
					playerInterface.commit();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		});

		rotato.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (slidingdrawer.isOpened()) {
					slidingdrawer.close();
				} else {
					slidingdrawer.open();
				}
			}
		});

		// switch_btn has two roles: with the drawer closed it toggles playback through pause() and
		// sets its icon from the resulting MusicContrl.isPlay; with it open it opens
		// MainTopRightDialog.
		switch_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!slidingdrawer.isOpened()) {
					try {
						playerInterface.pause();
						if (MusicContrl.isPlay) {
							switch_btn.setImageResource(R.drawable.ic_bar_pause);
						} else {
							switch_btn.setImageResource(R.drawable.ic_bar_play);
						}

					} catch (RemoteException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					listview.invalidate();
				} else {

					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							MainTopRightDialog.class);
					startActivity(intent);
				}
			}
		});

		// Lets the service change its loop mode, then redraws both mode icons; a RemoteException
		// is dropped.
		loop.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					playerInterface.onLoop();
					SetState();
				} catch (RemoteException e) {
				}
			}
		});

		// After a random-mode change the now-playing list is reloaded from the service, so the
		// shown list matches the service's list afterwards.
		Random.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					playerInterface.onRandom();
					SetState();
					if (nowPlayList) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								onNowPlayList(null);
							}
						});

					}

				} catch (RemoteException e) {
				}
			}
		});

		// Only drags seek: onSeek is true between start and stop of a touch, so setProgress calls
		// from run() and SetView_MusicData() do not reach seekTo(). While onSeek is true, run()
		// also stops moving the bar.
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				onSeek = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				onSeek = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (onSeek) {
					try {
						playerInterface.seekTo(progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Keeps the first volume value from getVolume() and passes the bar progress as the second.
		// It shares onSeek with the position bar, so dragging it also pauses position updates in
		// run().
		pan_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				onSeek = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				onSeek = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (onSeek) {
					try {
						playerInterface.setVolume(
								playerInterface.getVolume(), progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}
		});

		// On idle, the list is redrawn and adapter.isScroll is set; a touch scroll clears it.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					adapter.notifyDataSetChanged();
					listview.invalidate();
					adapter.isScroll = true;
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					if (adapter.isScroll) {
						adapter.isScroll = false;
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private SetList setList;
	private boolean isConnected_;

	/**
	 * Fills list with all songs and builds the adapter on that same list and handler, with
	 * listener receiving its clicks.
	 */
	private void SetList() {
		setList.SetAll(list);
		adapter = new ListAdapter(MainActivity.this, list, handler);
		adapter.setMusicListener(this, listener);
		listview.setAdapter(adapter);
	}

	/**
	 * Formats milliseconds as mm:ss, truncating partial seconds. For 125000: i=125, second=5,
	 * min=2, giving "02:05". Minutes are not capped, so 6000000 gives "100:00". Negative input
	 * yields "00:00" because both branches test <= 0.
	 */
	public String getTimeString(int data) {

		String ans = "";
		int i = data / 1000;
		int second = i % 60;
		int min = i / 60;

		if (min <= 0) {
			ans += "00:";
		} else {
			if (min < 10) {
				ans += "0" + min + ":";
			} else {
				ans += min + ":";
			}

		}

		if (second <= 0) {
			ans += "00";
		} else {
			if (second < 10) {
				ans += "0" + second;
			} else {
				ans += second;
			}

		}
		return ans;
	}

	/**
	 * Posts the play-button icon change to the UI thread.
	 */
	private void setPauseButton(boolean isPlay) {
		if (isPlay) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					play.setImageResource(R.drawable.button_pause);
				}
			});
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					play.setImageResource(R.drawable.button_play);
				}
			});
		}
	}

	/**
	 * Posted, so it can be called from the polling thread. It does nothing before connection or
	 * when the service has no track. nowtime gets the remaining time and gonetime the elapsed
	 * time, and the album art loads asynchronously by albumID.
	 */
	private void SetView_MusicData() {
		handler.post(new Runnable() {

			@Override
			public void run() {

				try {
					if (playerInterface != null) {

						adapter.notifyDataSetChanged();
						listview.invalidate();
						MusicData data = playerInterface.getData();
						if (data != null) {
							title.setText(data.song_title);
							artist.setText(data.artist);
							totaltime = playerInterface.getFinishTime();
							seek.setMax(totaltime);
							int num = playerInterface.getTime();
							nowtime.setText(getTimeString(totaltime - num));
							gonetime.setText(getTimeString(num));
							seek.setProgress(num);
							DownloadTask task = new DownloadTask(Picture,
									MainActivity.this);
							task.execute(String.valueOf(data.albumID));

							if (slidingdrawer.isOpened()) {
							}

						}

					}
				} catch (RemoteException e) {
				}

			}
		});

	}

	/**
	 * Posted redraw of the mode icons. Loop-all takes precedence over single-track loop, so the
	 * one-loop icon shows only when getLoop() is false.
	 */
	private void SetState() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (playerInterface != null) {
						if (playerInterface.getLoop()) {
							loop.setImageResource(R.drawable.button_loopon);
						} else {
							if (playerInterface.getOneLoop()) {
								loop.setImageResource(R.drawable.button_loopone);
							} else {
								loop.setImageResource(R.drawable.button_loopoff);
							}
						}
						if (playerInterface.getRandom()) {
							Random.setImageResource(R.drawable.button_randomon);
						} else {
							Random.setImageResource(R.drawable.button_randomoff);
						}
					}
				} catch (RemoteException e) {
				}
			}
		});
	}

	/**
	 * Latest polling thread; an older thread still running exits because run() compares itself
	 * against this field.
	 */
	private Thread thread;
	private boolean onSeek;
	private boolean thread_Flag = true;

	/**
	 * Polling loop; it ends once onPause() clears thread_Flag, after up to one more sleep, or once
	 * onResume() has started a newer thread. Updates happen only while playing, not dragging, and
	 * with the drawer open. Any exception, such as a call before the service connects, is swallowed
	 * and the next tick retries.
	 */
	public void run() {

		while (thread_Flag && thread == Thread.currentThread()) {

			try {
				Thread.sleep(REPEAT_INTERVAL);
			} catch (InterruptedException e) {
			}
			try {
				if (!onSeek && MusicContrl.isPlay && slidingdrawer.isOpened()) {
					// Values are copied into finals so the posted Runnable sees this tick's
					// position.
					final int gone = playerInterface.getTime();
					final int now = totaltime - gone;
					handler.post(new Runnable() {

						@Override
						public void run() {
							seek.setProgress(gone);
							gonetime.setText(getTimeString(gone));
							nowtime.setText(getTimeString(now));
						}
					});

					// When the service reports changeMusic() as true, the title, length and art
					// are reloaded.
					if (playerInterface.changeMusic()) {
						SetView_MusicData();
					}

				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Toggles playback through pause(), then redraws the play icon from MusicContrl.isPlay, the
	 * mode icons and the track details.
	 */
	public void play(View v) {

		try {
			playerInterface.pause();
			setPauseButton(MusicContrl.isPlay);
			SetState();
			SetView_MusicData();
		} catch (RemoteException e) {
		}
	}

	/**
	 * The two getAB() checks run in sequence, so after the A_SET branch calls onAB() twice the
	 * state is read again, and if it is then B_SET one more call follows. The times are set to the
	 * full length and zero until SetView_MusicData() posts the real values.
	 */
	public void next(View v) {
		try {
			playerInterface.next(false);
			if (playerInterface.getAB() == MusicContrl.A_SET) {
				playerInterface.onAB();
				playerInterface.onAB();
			}
			if (playerInterface.getAB() == MusicContrl.B_SET) {
				playerInterface.onAB();
			}
			nowtime.setText(getTimeString(totaltime));
			gonetime.setText(getTimeString(0));
			SetView_MusicData();

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps back. The A-B state is then handled the same way as in next().
	 */
	public void back(View v) {

		try {
			playerInterface.back();
			SetView_MusicData();
			// The position is kept only when getAB() is B_SET.
			if (playerInterface.getAB() != MusicContrl.B_SET) {
				seek.setProgress(0);
			}
			if (playerInterface.getAB() == MusicContrl.A_SET) {
				playerInterface.onAB();
				playerInterface.onAB();
			}
			if (playerInterface.getAB() == MusicContrl.B_SET) {
				playerInterface.onAB();
			}
			nowtime.setText(getTimeString(totaltime));
			gonetime.setText(getTimeString(0));
		} catch (RemoteException e) {
		}
	}

	/**
	 * Reloads every song into the shared list and scrolls to the top; nowPlayList is left as it
	 * is.
	 */
	public void onAllSong(View v) {
		setList.SetAll(list);
		adapter.notifyDataSetChanged();
		listview.invalidate();
		listview.setSelectionFromTop(0, 0);
	}

	/**
	 * Replaces the shared list with a copy of the service's current list and scrolls to the top.
	 */
	public void onNowPlayList(View v) {
		nowPlayList = true;
		try {
			list.clear();
			list.addAll(playerInterface.getList());
			adapter.notifyDataSetChanged();
			listview.invalidate();
			listview.setSelectionFromTop(0, 0);
		} catch (RemoteException e) {
		}
	}

	public void onAlbum(View v) {
	}

	/**
	 * Stops polling, though the thread may finish one more sleep and tick. It clears the image
	 * cache and unbinds only if a bind is recorded.
	 */
	@Override
	protected void onPause() {
		thread_Flag = false;
		ImageCache.clearCache();
		if (isConnected_) {
			unbindService(this);
			isConnected_ = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Each resume starts a fresh polling thread. Because run() checks thread identity, a thread
	 * from before onPause() that is still sleeping exits instead of running next to the new one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		thread_Flag = true;
		thread = new Thread(this);
		thread.start();

		SetState();
		// isConnected_ is set right after the call, so
		// onPause() unbinds even if onServiceConnected() has not run yet.
		bindService(new Intent(this, MusicService.class), this, BIND_AUTO_CREATE);
		// Usually runs before the connection, so it is a no-op then; onServiceConnected()
		// refreshes again.
		SetView_MusicData();
		isConnected_ = true;

		if (!slidingdrawer.isOpened()) {
			adapter.notifyDataSetChanged();
			listview.invalidate();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Menu opens the dialog and still falls through to the default handling. Back with the drawer
	 * closed reopens it and is consumed. Back while playing keeps the default behavior, leaving
	 * the service running. Back while stopped either saves MusicContrl.nowNum and exits, or shows
	 * the rating prompt.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, MainTopRightDialog.class));
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!slidingdrawer.isOpened()) {
				slidingdrawer.open();
				return false;
			}
			if (MusicContrl.isPlay) {
				return super.onKeyDown(keyCode, event);
			} else {
				// Once rating was chosen earlier, back while stopped saves the current item index,
				// stops the service and finishes. If any of that throws, control falls through to
				// the default handling.
				if (sp.getBoolean("IsGotocomment", false)) {
					try {
						SharedPreferences.Editor ed = sp.edit();
						ed.putInt("musicitem", MusicContrl.nowNum);
						ed.commit();
						playerInterface.exit();
						finish();
						return false;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// The prompt appears only after more than one launch, as counted in onCreate;
					// on the first launch the default handling applies.
					if (sp.getInt("opentimes", 0) > 1) {
						new AlertDialog.Builder(MainActivity.this)
								.setTitle(R.string.rate)
								.setMessage(R.string.gotoRate)
								.setNegativeButton(
										R.string.skip,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													SharedPreferences.Editor ed = sp.edit();
													ed.putInt("musicitem",
															MusicContrl.nowNum);
													ed.commit();
													playerInterface.exit();
													MainActivity.this.finish();
													// Skipping also ends the whole process after saving
													// the index and stopping the service.
													android.os.Process
															.killProcess(android.os.Process
																	.myPid());
													System.exit(0);
												} catch (RemoteException e) {
													e.printStackTrace();
												}

											}
										})
								.setPositiveButton(
										R.string.go,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												
												SharedPreferences.Editor ed = sp.edit();
												// The flag is stored before the store page opens, so
												// the next back press while stopped exits directly.
												// A missing store app is ignored.
												ed.putBoolean("IsGotocomment", true);
												ed.commit();
												Uri uri = Uri
														.parse("market://details?id=cn.dravedor.goodvoiceplayer");
												Intent intent = new Intent(
														Intent.ACTION_VIEW,
														uri);
												try {
													startActivity(intent);
												} catch (ActivityNotFoundException e) {
												}
											}
										}).show();
						// The activity stays behind the dialog until the user answers it.
						return false;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the interface and passes it to the adapter. If the service has no list yet, the local
	 * all-songs list is sent to it and shown; otherwise the service's list is shown. The reverb
	 * indicators are then set from the service without sending the value back, and the track
	 * details are refreshed.
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		isConnected_ = true;
		playerInterface = MusicServiceInterface.Stub.asInterface(service);
		adapter.setPlayInterface(playerInterface);
		try {
			SetState();
			List<MusicData> temp = playerInterface.getList();
			if (temp.size() == 0) {
				playerInterface.setList(list);
				onAllSong(null);
			} else {
				nowPlayList = true;
				onNowPlayList(null);

			}
		} catch (RemoteException e) {
		}
		bass_view.setInterface(playerInterface);
		volume_view.setInterface(playerInterface);
		equalizer_view.setInterface(playerInterface);
		try {
			setReverb = (short) playerInterface.getReverb();
			setReverbImage(setReverb, false);
			SetView_MusicData();
		} catch (Exception e) {
		}

	}

	/**
	 * Clears the interface so the posted refreshes, which check for null, skip their updates.
	 */
	public void onServiceDisconnected(ComponentName name) {
		playerInterface = null;
		isConnected_ = false;
	}

	// equalizer band levels, one row per preset entry
	private int[][] values =
			{ { 300, 0, 0, 0, 300 }, { 600, 400, -300, 0, 500 },
					{ -300, 300, 600, 200, -300 }, { 1200, 200, -400, 400, 600 },
					{ 500, 400, -400, 100, 600 }, { -1200, -1200, 0, 0, 0 },
					{ 900, 200, 300, 600, -200 }, { 600, 0, -300, 0, 700 },
					{ 600, 400, -400, 200, 600 }, { 800, 0, -500, -300, 600 },
					{ 600, 0, 0, -900, 500 }, { 1200, 1000, 600, 700, 400 },
					{ 800, 500, -200, 0, 0 }, { 200, 400, 200, 600, 500 },
					{ 600, 0, 300, 100, 600 }, { -600, 200, 600, 400, -500 },
					{ 600, 0, 400, 200, -900 } };

	private MusicListener listener = new MusicListener() {

		// Called for a tapped row: clears isPlay on every item, gives the service the whole list
		// with index i, then refreshes the views and shows the pause icon.
		public void set(String path, MusicData data, int i) {
			try {
				for (int j = 0; j < list.size(); j++) {
					list.get(j).isPlay = false;
				}
				playerInterface.setListNum(list, i);
				SetView_MusicData();
				SetState();
				switch_btn.setImageResource(R.drawable.ic_bar_pause);
			} catch (RemoteException e) {
			}
		}

		// Changes the icon only while the drawer is closed, because while open switch_btn shows
		// the menu icon.
		public void setplayImg(boolean isPlay) {
			if (!slidingdrawer.isOpened()) {
				if (isPlay)
					switch_btn.setImageResource(R.drawable.ic_bar_pause);
				else
					switch_btn.setImageResource(R.drawable.ic_bar_play);
			}
		}

	};

}
