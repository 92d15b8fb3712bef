/*
 * Shows a small menu activity with three actions: open a store listing, open another store listing
 * after saving a rating flag, and share text through a chooser. Each action closes the activity,
 * and so does any touch that the menu rows do not handle and the Menu or Back key.
 */
package cn.dravedor.musicplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.dravedor.goodvoiceplayer.R;

/**
 * 顶边按钮对话框
 *
 */
public class MainTopRightDialog extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);
		LinearLayout paylayout = (LinearLayout) findViewById(R.id.menu_pay);
		paylayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu action opens its target and then finishes, so the menu closes after a
				// single choice. Without an app store the menu only closes.
				Uri uri = Uri.parse("market://details?id=com.example.musicplayerpro");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				finish();
				
			}
		});
		
		LinearLayout ratelayout = (LinearLayout) findViewById(R.id.menu_rate);
		ratelayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IsGotocomment is stored as true before the store opens. Because commit writes
				// synchronously, the flag is saved even when no store app is found.
				SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MainTopRightDialog.this).edit();
				ed.putBoolean("IsGotocomment", true);
				ed.commit();
				Uri uri = Uri.parse("market://details?id=com.example.musicplayer");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				finish();
			}
		});
		
		LinearLayout sharelayout = (LinearLayout) findViewById(R.id.menu_share);
		sharelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subject and body come from the share and sharetext string resources, and the
				// chooser is titled with this activity's title.
				Intent intent=new Intent(Intent.ACTION_SEND);   
			    intent.setType("text/plain");   
			    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));  
			    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext));  
			    startActivity(Intent.createChooser(intent, getTitle())); 
			    finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // Touches consumed by the clickable menu rows never reach this method, so only taps
		 // elsewhere close the menu.
		 finish();
		 return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// Every key still goes to the default handling, so other keys behave as usual once Menu or
		// Back has started finishing.
		return super.onKeyDown(keyCode, event);
	}
	
	
	
}
