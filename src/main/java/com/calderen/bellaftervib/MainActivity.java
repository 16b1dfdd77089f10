/*
 * Builds the app's main screen: it reads the saved settings, shows them as three formatted
 * summaries (vibrate, flash, shake), and handles buttons for setup, sharing, store pages and a
 * master flash toggle. onCreate looks up the views, sizes their text from the screen height, adds
 * a banner ad and starts the permission chain. The summaries are rebuilt from a fresh settings
 * read on every window focus change, so edits made in SetupActivity appear on return. The
 * permission chain runs in a fixed order: runtime permissions first, then, once they are granted,
 * the screen-overlay setting.
 */
package com.calderen.bellaftervib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Main activity; it is the single click listener for every button that onCreate wires, and onClick
 * dispatches on the view id.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView txt_vibrate , txt_flash, txt_shake, txt_version;
	private ToggleButton tb_power_all_flash ;
	private LinearLayout adLayout;	
	/**
	 * Base text size in sp, set by checkDisplay from the screen height; stays 0 until checkDisplay
	 * has run.
	 */
	private int _FONT_SIZE_2;
	private String _APP_NAME;
	/**
	 * Shared settings object from SettingInfo.getInstance; setExplain and toggleAllFlash call
	 * refreshInfo on it before reading.
	 */
	private SettingInfo setting;
	private int _SCREEN_WIDTH, _SCREEN_HEIGHT;
	private AdView admobView = null;
	/**
	 * Request code that onRequestPermissionsResult matches; it must differ from the overlay
	 * request code below.
	 */
	private final int MY_PERMISSIONS_REQUEST = 2201;
	/**
	 * Request code that onActivityResult matches to detect a return from the overlay-permission
	 * settings screen.
	 */
	private final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 11111;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception in these steps shows an error and skips the remaining setup, including the
		// permission check.
		try{			
			setContentView(R.layout.activity_main);
			setting = SettingInfo.getInstance(getApplicationContext());
			// Must run before the setTextSize calls, which read _FONT_SIZE_2; otherwise they would
			// size text from 0.
			checkDisplay();
			_APP_NAME = getText(R.string.app_name).toString();
			txt_version= (TextView)findViewById(R.id.txt_version);
			// The version line is two sizes smaller than the other texts, e.g. 16 on a screen 1280
			// or more pixels high.
			txt_version.setTextSize(_FONT_SIZE_2-2);
			txt_vibrate= (TextView)findViewById(R.id.txt_vibrate);			
			txt_vibrate.setTextSize(_FONT_SIZE_2);
			txt_flash= (TextView)findViewById(R.id.txt_flash);			
			txt_flash.setTextSize(_FONT_SIZE_2);
			txt_shake= (TextView)findViewById(R.id.txt_shake);			
			txt_shake.setTextSize(_FONT_SIZE_2);
			Button btn_setup = (Button)findViewById(R.id.btn_setup);
			btn_setup.setOnClickListener(this);
			Button btn_share_app = (Button)findViewById(R.id.btn_share_app);
			btn_share_app.setOnClickListener(this);			
			Button btn_i_like = (Button)findViewById(R.id.btn_i_like);
			btn_i_like.setOnClickListener(this);	
			
			ImageButton setup_btn_pop_kakao = (ImageButton)findViewById(R.id.setup_btn_pop_kakao);
			setup_btn_pop_kakao.setOnClickListener(this);			
			ImageButton setup_btn_pop_twitter = (ImageButton)findViewById(R.id.setup_btn_pop_twitter);
			setup_btn_pop_twitter.setOnClickListener(this);							
			ImageButton setup_btn_pop_facebook = (ImageButton)findViewById(R.id.setup_btn_pop_facebook);
			setup_btn_pop_facebook.setOnClickListener(this);						
			ImageButton setup_btn_pop_touch123=(ImageButton)findViewById(R.id.setup_btn_pop_touch123);
			setup_btn_pop_touch123.setOnClickListener(this);						
			ImageButton setup_btn_pop_share=(ImageButton)findViewById(R.id.setup_btn_pop_share);
			setup_btn_pop_share.setOnClickListener(this);
			ImageButton setup_btn_pop_whatsapp=(ImageButton)findViewById(R.id.setup_btn_pop_whatsapp);
			setup_btn_pop_whatsapp.setOnClickListener(this);
			
			tb_power_all_flash = (ToggleButton)findViewById(R.id.power_all_flash);			
			tb_power_all_flash.setOnClickListener(this);	
						
			/*****************************************************
			 * Setup for AdMob
			 *****************************************************/
			adLayout = (LinearLayout)findViewById(R.id.layout_ad_1);
			// initAdmob catches its own exceptions and only logs them, so an ad failure does not
			// stop checkPermission from running.
			initAdmob();
			checkPermission();
		}catch(Exception e){
			MyException.showErrorMsg(MainActivity.this, e);
		}
	}

	@Override
	public void onClick(View v) {
		try{
			// Each case maps one button id to its action; ids not listed fall through and do
			// nothing.
			int id = v.getId();
			switch(id){
			case R.id.btn_share_app:
				sendShare();
				break;			
			case R.id.btn_i_like:
				openMyApp();
				break;
				
			case R.id.btn_setup:
				openSetup();
				break;
			
			case R.id.setup_btn_pop_kakao:
	    		sendKakao();
	    		break;
	    	case R.id.setup_btn_pop_whatsapp:
	    		sendWhatsapp();
	    		break;	    		
	        case R.id.setup_btn_pop_twitter:
	        	sendTwitter();
	    		break;	    		
	        case R.id.setup_btn_pop_facebook:
	        	sendFacebook();
	    		break;	    		
	        case R.id.setup_btn_pop_share:
	        	sendShare();
	    		break;	    		
	        case R.id.setup_btn_pop_touch123:
	        	openMoreApp();
	    		break; 	        
	        case R.id.power_all_flash:
	    		// The toggle is reverted: this feature is only available in the paid version
	    		CompoundButton tb = (CompoundButton) v;
	    		// The click has already flipped the state, so setting it to the opposite restores
	    		// the value from before the click.
	    		boolean toogle_checked = tb.isChecked();	            	
	    		setToggleView(tb_power_all_flash, !toogle_checked);	    		
	        	alertPaidDialog(R.string.paid_alert_msg);
	        	break;	        	
			}
		}catch(Exception e){
			MyException.showErrorMsg(MainActivity.this, e);
		}
	}
		
	/**
	 * Reads the current display size in pixels and picks the base font size from the height alone.
	 */
	private void checkDisplay(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		_SCREEN_WIDTH = metrics.widthPixels;
		_SCREEN_HEIGHT = metrics.heightPixels;
		// Thresholds are checked from largest to smallest, so the first match wins: a 1920-pixel
		// height gives 18, 900 gives 16, and any height under 800 gives 15.
		if(_SCREEN_HEIGHT >= 1280){
			_FONT_SIZE_2 = 18;
		}else if(_SCREEN_HEIGHT >= 1024){
			_FONT_SIZE_2 = 17;
		}else if(_SCREEN_HEIGHT >= 800){
			_FONT_SIZE_2 = 16;
		}else if(_SCREEN_HEIGHT >= 600){
			_FONT_SIZE_2 = 15;
		}else{
			_FONT_SIZE_2 = 15;
		}
	}
	
	/**
	 * Rebuilds the three summary texts and the master toggle state from the stored settings;
	 * throws if the package info lookup fails.
	 */
	private void setExplain() throws Exception{
		// Reloads the stored values so the summary reflects changes saved by other screens.
		setting.refreshInfo();
	
		boolean power = setting.getPower_vib();
		boolean power_flash = setting.getPower_flash();
		boolean power_shake = setting.getPower_shake();
		boolean power_flash_sms = setting.getPower_flash_sms();
		boolean bell_sound_increase = setting.getBell_sound_increase();
		boolean mode_silent = setting.getMode_silent();
		boolean mode_ringer = setting.getMode_ringer();
		boolean power_screen_off = setting.getPower_screen_off();
		boolean power_missed_call = setting.getPower_missed_call();
		boolean power_unread_sms = setting.getPower_unread_sms();
		boolean power_repeat_noti = setting.getPower_repeat_noti();
		boolean power_calling = setting.getPower_calling();
		boolean power_shake_vib = setting.getPower_shake_vib();
		boolean power_use_only_vib = setting.getPower_use_only_vib();
		boolean power_speakerphone = setting.getPower_speakerphone();
		
		int int_bell_start_time = setting.getInt_bell_start_time();
		int int_bell_volumn = setting.getInt_bell_volumn();		
		int int_flash_start_time = setting.getInt_flash_start_time();
		int int_flash_speed_time = setting.getInt_flash_speed_time();
		int int_flash_sms_speed_time = setting.getInt_flash_sms_speed_time();
		float int_flash_duration_time = setting.getInt_flash_duration_time();
		int int_shake_sensitive = setting.getInt_shake_sensitive();
		
		int int_flash_missed_call_repeat = setting.getInt_flash_missed_call_repeat();
		int int_flash_max_repeat_time = setting.getInt_flash_max_repeat_time();
		
		boolean power_notification = setting.getPower_notification();
		String work_time_start = setting.getWork_time_start();
		String work_time_end = setting.getWork_time_end();
		
		String ON = getText(R.string.main_msg_on).toString();
		String OFF = getText(R.string.main_msg_off).toString();
		String ALWAYS = getText(R.string.main_msg_always).toString();
		
		String ENABLE = getText(R.string.main_msg_enable).toString();
		String DISABLE = getText(R.string.main_msg_disable).toString();
		
		// The version name comes from this app's own package info, flags 0.
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		String versionName = pInfo.versionName;
		txt_version.setText("Ver " + versionName);

		String msg = "";
		
		/********************************************************
		 * Every call : PowerBtn
		 ********************************************************/		
		if(power){//Vibrate each ring 
			// Each part is a resource label followed by a value; lines and indents come from
			// newline and tab characters that are converted to HTML below.
			msg += getText(R.string.main_msg_2).toString() + " " + ON;
			if(mode_silent){
				msg += getText(R.string.main_msg_33).toString() + " " + DISABLE;
			}
			if(mode_ringer){
				msg += getText(R.string.main_msg_34).toString() + " " + DISABLE;
			}							
			
			msg += getText(R.string.main_msg_3).toString() + " " + int_bell_start_time + " " + getText(R.string.main_msg_4).toString();

			if(bell_sound_increase){
				msg += getText(R.string.main_msg_5).toString() + " " + ON;
			}else{
				msg += getText(R.string.main_msg_5).toString() + " " + OFF;
				msg += getText(R.string.main_msg_8).toString() + " " + int_bell_volumn;			
			}
		}else{
			msg += getText(R.string.main_msg_2).toString() + " " + OFF;
		}
		// Html.fromHtml collapses plain newlines and whitespace, so each newline becomes a break
		// tag and each tab two non-breaking spaces, keeping the layout the text asks for.
		msg = msg.replaceAll("\n","<br/>");
		msg = msg.replaceAll("\t", "&#160;&#160;");
		txt_vibrate.setText(Html.fromHtml(msg));

		/********************************************************
		 * Flash : PowerBtn
		 ********************************************************/	
		msg = "";
		if(power_flash){
			msg += getText(R.string.main_msg_10).toString() + " " + ON;
			msg += getText(R.string.main_msg_13).toString() + " " + int_flash_start_time + " " + getText(R.string.main_msg_4).toString();
			msg += getText(R.string.main_msg_15).toString() + " " + int_flash_speed_time + " " + getText(R.string.main_msg_16).toString();
			msg += getText(R.string.main_msg_37).toString() + " " + (power_use_only_vib ? DISABLE : ENABLE);
		}else{
			msg += getText(R.string.main_msg_10).toString() + " " + OFF;
		}
		
		// When notification flashing is on, each app in the stored app list adds one indented line
		// with its name; HashMap key order is not defined, so the list order can vary.
		if(power_notification){
			msg += getText(R.string.main_msg_24).toString() + " " + ON;			
			HashMap<String,AppInfoVO> appInfo = setting.getAppList();
			Iterator<String> keys = appInfo.keySet().iterator();			
			while(keys.hasNext()){
				String key = keys.next();
				// For example, an app named Mail adds a newline, two tabs and the circle mark,
				// which after conversion is a break, four non-breaking spaces, the circle and
				// "Mail".
				msg += "\n\t\t\u25cb " + appInfo.get(key).getAppName(); 
			}
		}else{
			msg += getText(R.string.main_msg_24).toString() + " " + OFF;
		}
		
		msg += getText(R.string.main_msg_40).toString() + " " + (power_repeat_noti ? ON : OFF);
		msg += getText(R.string.main_msg_38).toString() + " " + work_time_start + "~" + work_time_end;//AM 12:00 ~ AM 12:00
		
		// The shared flash timing details are shown only if at least one of SMS flash,
		// notification flash or repeat notification is on.
		if(power_flash_sms || power_notification || power_repeat_noti){	
			msg += getText(R.string.main_msg_31).toString();			
			msg += getText(R.string.main_msg_15).toString() + " " + int_flash_sms_speed_time + " " + getText(R.string.main_msg_16).toString();
			// Whole durations drop the decimal part: 2.0 is shown as "2" and 0.5 stays "0.5".
			msg += getText(R.string.main_msg_26).toString() + " " + (int_flash_duration_time >= 1 ? Integer.toString((int)int_flash_duration_time) : int_flash_duration_time) + " " + getText(R.string.main_msg_4).toString();			
			msg += getText(R.string.main_msg_27).toString() + " " + (power_screen_off ? DISABLE : ENABLE);
			msg += getText(R.string.main_msg_35).toString() + " " + (power_calling ? DISABLE : ENABLE);
		}

		msg = msg.replaceAll("\n","<br/>");
		msg = msg.replaceAll("\t", "&#160;&#160;");
		txt_flash.setText(Html.fromHtml(msg));
	
		/********************************************************
		 * Shake : PowerBtn
		 ********************************************************/			
		msg = "";	
		if(power_shake){
			msg += getText(R.string.main_msg_17).toString() + " " + ON;
			msg += getText(R.string.main_msg_18).toString() + " " + int_shake_sensitive;
			msg += getText(R.string.main_msg_36).toString() + " " + (power_shake_vib ? ON : OFF);
			msg += getText(R.string.main_msg_39).toString() + " " + ((power_speakerphone) ? ON : OFF);
		}else{
			msg += getText(R.string.main_msg_17).toString() + " " + OFF;
		}
		
		msg = msg.replaceAll("\n","<br/>");
		msg = msg.replaceAll("\t", "&#160;&#160;");
		txt_shake.setText(Html.fromHtml(msg));
		
		// Puts the master flash toggle in line with the stored value; setChecked does not run the
		// click listener, so this does not re-enter onClick.
		setToggleView(tb_power_all_flash, setting.getPower_all_flash());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, both gain and loss, so the texts are rebuilt whenever the
		// user returns from another screen.
		try{			
			setExplain();
		}catch(Exception e){
			MyException.showErrorMsg(MainActivity.this, e);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Opens the settings screen; the changes made there show here through onWindowFocusChanged.
	 */
	public void openSetup() throws Exception{
		Intent i = new Intent(this, SetupActivity.class);               
		startActivity(i);   
	}	
	
	/**
	 * Shares through the chat messaging link helper; the metadata map gives the receiving side the
	 * platform, device type, and install and launch addresses.
	 */
	private void sendKakao(){
		try{		
			ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
	
			Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
			metaInfoAndroid.put("os", "android");
			metaInfoAndroid.put("devicetype", "phone");
			metaInfoAndroid.put("installurl", "market://details?id=com.calderen.bellaftervib");
			metaInfoAndroid.put("executeurl", "bellaftervibExe://startActivity");				
			metaInfoArray.add(metaInfoAndroid);
	
			final KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
			// If the messaging app cannot handle the link intent, the method returns without any
			// message to the user.
			if (kakaoLink.isAvailableIntent())
			{
				String msg = getString(R.string.main_msg_12);
				
				String URL = "http://goo.gl/sxfVE";
				
				kakaoLink.openKakaoAppLink(this, URL, msg, this.getPackageName(), this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName, _APP_NAME, "UTF-8", metaInfoArray);
			}
		}catch (Exception e){
        	// Any failure while building or opening the link shows a fixed alert instead of the
        	// exception details.
        	MyException.showAlertMsg(this, getString(R.string.err_msg_01));
        }			
	}

	/**
	 * Opens a messaging-app share address carrying the app title and a short link in the path.
	 */
	public void sendLine() throws Exception{
		try{				
			Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse(
			"line://msg/text/"
			+ "[Vibrate then Ring with Flash]"+ "\n"
			+ "http://goo.gl/Z8EDB" + "\n"
			));
			startActivity(intent);					
		}catch(Exception e){
			// If starting the share fails, for example because no app handles that scheme, the
			// store page of the messaging app opens instead.
			Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse("market://details?id=jp.naver.line.android"));
			startActivity(intent);
		}
	}
	
	/**
	 * Sends a plain-text share, aimed at the official Twitter client when one is installed;
	 * otherwise it opens the web share page in a browser.
	 */
	private void sendTwitter() {
		try{	
			final Intent tweetIntent = new Intent(Intent.ACTION_SEND);		    
	        tweetIntent.putExtra(Intent.EXTRA_TEXT, "[Vibrate then Ring with Flash]" + " http://goo.gl/Z8EDB");
	        tweetIntent.setType("text/plain");
	
	        final PackageManager packManager = getPackageManager();
	        // Lists every activity that accepts a plain-text ACTION_SEND, so the loop can pick one
	        // by package name.
	        final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);
	        boolean resolved = false;
	        for(final ResolveInfo resolveInfo: resolvedInfoList){
	            // Takes the first match whose package starts with the client prefix and makes the
	            // intent explicit, so no chooser is shown.
	            if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
	                tweetIntent.setClassName(
	                        resolveInfo.activityInfo.packageName, 
	                        resolveInfo.activityInfo.name );
	                resolved = true;
	                break;
	            }
	        }
	        if(resolved){
	            startActivity(tweetIntent);		    
	        }else{
	        	// No matching client: the web share page carries the title and link as query
	        	// parameters.
	        	try{
					Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(
					"https://twitter.com/share/"
					+ "?text=[Vibrate then Ring with Flash]"
					+ "&url=http://goo.gl/Z8EDB"));
					startActivity(intent);					
				}catch(Exception e){
					MyException.showErrorMsg(getApplicationContext(), e);
				}
	        }
		}catch(Exception e){
			MyException.showErrorMsg(getApplicationContext(), e);
		}		
	}
	
	/**
	 * Shares the store link with the first activity whose class name contains "facebook"; with no
	 * match it opens the mobile web sharer page.
	 */
	private void sendFacebook() {
		try{						
			final Intent facebookIntent = new Intent(Intent.ACTION_SEND);
	        facebookIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.calderen.bellaftervib");
	        facebookIntent.setType("text/plain");
	        
	        final PackageManager packManager = getPackageManager();
	        final List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(facebookIntent,  PackageManager.MATCH_DEFAULT_ONLY);
	
	        boolean resolved = false;
	        for(final ResolveInfo resolveInfo: resolvedInfoList){
	            // Matches on the activity class name, not the package name as sendTwitter does.
	            if(resolveInfo.activityInfo.name.contains("facebook")){
	                final ActivityInfo activity=resolveInfo.activityInfo;
	                final ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
	                // The launcher category and new-task flags are added to the explicit share
	                // intent before it is started.
	                facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	                facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                facebookIntent.setComponent(name);            
	                resolved = true;
	               
	                break;
	            }
	        }
	        if(resolved){
	        	startActivity(facebookIntent);
	        }else{
	        	try{
					startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(
					"https://m.facebook.com/sharer.php"
					+ "?u=http://goo.gl/sxfVE")));																						
				}catch(Exception e){
					MyException.showErrorMsg(getApplicationContext(), e);
				}
	        }
		}catch(Exception e){
			MyException.showErrorMsg(getApplicationContext(), e);
		}		
	}
	
	private void sendShare() {
		try{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);			
	        shareIntent.putExtra(Intent.EXTRA_TEXT, "[Vibrate then Ring with Flash] https://play.google.com/store/apps/details?id=com.calderen.bellaftervib");
	        shareIntent.setType("text/plain");			 		
			startActivity(Intent.createChooser(shareIntent, "Share"));			
		}catch(Exception e){
			MyException.showErrorMsg(getApplicationContext(), e);
		}		
	}
	
	/**
	 * Shares the store link with the first activity whose class name contains "whatsapp"; with no
	 * match it opens that app's store page so it can be installed.
	 */
	private void sendWhatsapp(){
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);				
			intent.putExtra(Intent.EXTRA_TEXT, "[Vibrate then Ring with Flash] https://play.google.com/store/apps/details?id=com.calderen.bellaftervib");	    			
			intent.setType("text/plain");
			
			final PackageManager packageManager = getPackageManager();
			final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			boolean isIntentSafe = false;
			for(final ResolveInfo _resolveInfo :  list)
			{
				if(_resolveInfo.activityInfo.name.contains("whatsapp") )
				{
					final ActivityInfo _activityInfo = _resolveInfo.activityInfo;
					
	                final ComponentName name=new ComponentName(_activityInfo.applicationInfo.packageName, _activityInfo.name);
	                intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                intent.setComponent(name);
					isIntentSafe = true;					
	                
					break;
				}
			}
			
			if(isIntentSafe){
				startActivity(intent);	
			}else{
				// The store intent has its own handler, so a failure here shows the error and the
				// outer catch is not reached.
				try{
					startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(
					"market://details?id=com.whatsapp"
					)));																						
				}catch(Exception e){
					MyException.showErrorMsg(getApplicationContext(), e);
				}						
			}			 	
		}catch(Exception e){
			MyException.showErrorMsg(getApplicationContext(), e);
		}				
	}
	
    /**
     * Toggles the share button group with a 150-pixel vertical slide over 500 ms: visible groups
     * slide down and are then hidden, hidden groups are shown and slide up.
     */
    @SuppressLint("InlinedApi") private void openShare() throws Exception{	     
       	LinearLayout layout_1 =(LinearLayout)findViewById(R.id.btn_group_share_inner);
       	int isVisible = layout_1.getVisibility();	        	
       	Animation ani_share_box_gone, ani_share_box_visible;
       	      	
       	if(isVisible == View.VISIBLE){
       		ani_share_box_gone = new TranslateAnimation(0, 0, 0, 150); 
			ani_share_box_gone.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation){					
				}
				
				public void onAnimationRepeat(Animation animation){					
				}
				
				public void onAnimationEnd(Animation animation){				   		
					// Visibility is read again at the end because it may have changed while the
					// animation ran; it is hidden only if it is still visible.
					LinearLayout layout_1 =(LinearLayout)findViewById(R.id.btn_group_share_inner);
					int isVisible = layout_1.getVisibility();		        		 
					if(isVisible == View.VISIBLE){  
						layout_1.setVisibility(View.GONE);
						
					}        	
				}
			});  		 		
			ani_share_box_gone.setDuration(500); 
			// Without fill-after, the view returns to its resting position when the slide ends,
			// which is why the end listener must set GONE to remove it.
			ani_share_box_gone.setFillAfter(false);
			layout_1.startAnimation(ani_share_box_gone);			
       	}else{ 		
       		// The view is made visible before the slide starts; a view that is GONE would not draw
       		// the animation.
       		layout_1.setVisibility(View.VISIBLE);   		 		
			ani_share_box_visible = new TranslateAnimation(0, 0, 150, 0);
			ani_share_box_visible.setDuration(500); 
			ani_share_box_visible.setFillAfter(false);			
			layout_1.startAnimation(ani_share_box_visible);			
       	}
    }
    
    /**
     * Opens the store page of a different package through the market scheme; throws if no app
     * handles it.
     */
    public void openMoreApp() throws Exception{	    	
		Intent intent = new Intent(
		Intent.ACTION_VIEW,
		Uri.parse("market://details?id=com.manager.act"));
		startActivity(intent);	
    }
    
	/**
	 * Opens this app's own store page.
	 */
	public void openMyApp() throws Exception{
		Intent intent = new Intent(
		Intent.ACTION_VIEW,
		Uri.parse("market://details?id=com.calderen.bellaftervib"));
		startActivity(intent);	
	}
	
	/**
	 * Opens the translation page in a browser; throws if no activity can handle it.
	 */
	public void openTranslation() throws Exception{
		Intent intent = new Intent(
		Intent.ACTION_VIEW,
		Uri.parse("http://translate.example/vibratethenring/translation/index.php"));
		startActivity(intent);	
	}
	
	@Override
	public void onDestroy(){
		if(admobView != null)
			admobView.destroy();
		super.onDestroy();		
	}
	
	/**
	 * Updates the button and saves the same value under the given settings key, so the view and
	 * the stored value match.
	 */
	public void setToggleValue(CompoundButton buttonView, boolean isChecked, String key) throws Exception{
		setToggleView(buttonView, isChecked);
		setting.setInfo(key, isChecked);		
	}
	
	/**
	 * Sets the checked state only; nothing is saved.
	 */
	public void setToggleView(CompoundButton buttonView, boolean isChecked) throws Exception{		
		buttonView.setChecked(isChecked);	        		
	}
	
	/**
	 * Master flash switch: turning it off saves the five flash flags as a history string and then
	 * clears them; turning it on restores them from that history.
	 */
	public void toggleAllFlash(boolean isChecked) throws Exception{
		setting.refreshInfo();
		if(isChecked){
			String history = setting.getPower_all_flash_his();
			
			// With no saved history there is nothing to restore, so the flags stay as they are and
			// the summary is not redrawn.
			if("".equals(history)){
				return;
			}			
			// The history needs all five fields in the order they were saved; fewer fields also
			// end without any change.
			String arrHis[] = history.split("#");
			if(arrHis.length < 5){
				return;
			}

			setting.setInfo("power_flash", Boolean.parseBoolean(arrHis[0]));
			setting.setInfo("power_flash_sms", Boolean.parseBoolean(arrHis[1]));
			setting.setInfo("power_missed_call", Boolean.parseBoolean(arrHis[2]));
			setting.setInfo("power_unread_sms", Boolean.parseBoolean(arrHis[3]));
			setting.setInfo("power_repeat_noti", Boolean.parseBoolean(arrHis[4]));
		}else{
			// Saved as five values joined by '#', e.g. flash on and the rest off gives
			// "true#false#false#false#false", which the branch above splits back apart.
			String history =
			setting.getPower_flash() + "#" +
			setting.getPower_flash_sms() + "#" +
			setting.getPower_missed_call() + "#" +
			setting.getPower_unread_sms() + "#" +
			setting.getPower_repeat_noti();
			
			setting.setInfo("power_all_flash_his", history);
			
			setting.setInfo("power_flash", false);
			setting.setInfo("power_flash_sms", false);
			setting.setInfo("power_missed_call", false);
			setting.setInfo("power_unread_sms", false);
			setting.setInfo("power_repeat_noti", false);
		}
		setExplain();
	}
	
	/**
	 * Creates a smart-banner ad view with the configured unit id, puts it in the ad container in
	 * place of anything there, and starts loading an ad.
	 */
	private void initAdmob(){
		try{			
			admobView = new AdView(this); 
			admobView.setAdUnitId(Constant.getAdmobID());
			admobView.setAdSize(AdSize.SMART_BANNER);	
			adLayout.removeAllViewsInLayout();
			adLayout.addView(admobView);
			
			AdRequest adRequest = new AdRequest.Builder().build();		
	        admobView.loadAd(adRequest);              
		}catch(Exception e){
			MyException.showLog(e.toString());
		}
	}
	
	/**
	 * Called on return from the overlay settings screen; if drawing over other apps is still not
	 * allowed, it shows a toast and nothing else.
	 */
	@SuppressLint("NewApi") protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
	        if (!Settings.canDrawOverlays(this)) {
	        	// Permission Denied by the user
	        	MyException.showToastMsg(this, R.string.alert_permission_on );
	        }
	    }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the runtime-permission request code is handled; other codes go straight to the
        // overlay check.
        switch (requestCode) {
    	case MY_PERMISSIONS_REQUEST:
            if (grantResults.length > 0) {
                for	(int i=0; i<grantResults.length;i++)
                {
	                if(grantResults[i] == PackageManager.PERMISSION_DENIED)
	                {
	                	MyException.showToastMsg(this, R.string.alert_permission_on );
	                	// Any denied permission shows a toast and ends the app's own process;
	                	// break leaves the loop after the first denial.
	                	Process.killProcess(Process.myPid());
	                	break;
	                }
                }
            } else {
            	// An empty result means the request was interrupted, so it asks again and returns
            	// early to skip the overlay check.
            	checkPermission();
            	return;
            }
            break;
        default:
            break;
        }
        // Reached only after every permission was granted or for another request code, so the
        // overlay check follows the runtime ones.
        checkPermissionDraw();
    }
	
	/**
	 * On API 23 and later, asks for camera, contacts and phone-state access together if any one is
	 * missing; when all three are held it moves on to the overlay check. Earlier versions do
	 * nothing.
	 */
	public void checkPermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || 
			checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || 
			checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST);			
			}else{
				checkPermissionDraw();
			}
		}
	}
	
	/**
	 * On API 23 and later, opens this app's page in the overlay-permission settings if drawing
	 * over other apps is not allowed; the result comes back to onActivityResult.
	 */
	public void checkPermissionDraw(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
	        }
	    } 
	}
	
}
