/*
 * Shows and stores the vibration and bell settings: toggles for power, silent mode, ringer mode
 * and bell sound increase, a start-time spinner, and a bell volume slider running from 1 to the
 * maximum reported by SoundFromPreference. onCreateView reads section_number from the arguments,
 * and onCreate2 binds widgets only when it is 1. It then loads stored values from the SettingInfo
 * singleton. Each change is persisted right away through setInfo. enablePower and
 * enableBellSoundIncrease choose which frame rows are shown depending on the power and
 * bell-sound-increase settings. Tapping the volume value plays a preview through
 * SoundFromPreference, and the slider adjusts that preview's volume while it plays.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SetupFragmentVib extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, android.view.View.OnTouchListener {
	
	public static final String ARG_SECTION_NUMBER = "section_number";
	int sectionNumber = 0;
	/**
	 * Application context cached in onCreateView; it builds the spinner adapter.
	 */
	private Context context;
	
	private View layout_1;
	private ToggleButton tb_power;
	private ToggleButton tb_mode_silent;
	private ToggleButton tb_mode_ringer;
	private ToggleButton tb_bell_sound_increase;
	/**
	 * Set by a touch on the spinner. onItemSelected saves a selection only after a touch, which
	 * skips the selections caused by the adapter or by setSelection.
	 */
	private boolean isTouch = false;
	private boolean isFirst = true;
	
	private Spinner sp_int_bell_start_time;	
	private TextView tv_bell_volumn_unit;
	private TextView tv_bell_volumn_value;
	private SeekBar sb_int_bell_volumn;
	
	boolean isOpenAppList = true;
	/**
	 * True while the volume preview is playing.
	 */
	boolean isON_sound = false;
	int _bell_volume_min_value = 1;
	int _bell_volume_current_value = 1;
	/**
	 * Filled from the device in onCreate2; it stays 0 until then.
	 */
	int _bell_volume_max_value ;
	
	// Setting Data
	private SettingInfo setting;

	/**
	 * Non-null only while a preview is playing, apart from the short-lived instance in onCreate2.
	 */
	private SoundFromPreference sound;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity().getApplicationContext();
        
    	setHasOptionsMenu(true);

    	// The arguments must hold section_number, which decides whether any widgets get bound.
    	sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    	
		layout_1 = inflater.inflate(R.layout.setup_1, container, false);

		onCreate2(layout_1);

		return layout_1;
	}

	protected void onCreate2(View v) {

		try {
			
			// Setting Data
			setting = SettingInfo.getInstance(getActivity().getApplicationContext());
	        setting.refreshInfo();
	        
	        // For any other section the widget fields stay null.
	        if( sectionNumber == 1)
	        {
				tb_power = (ToggleButton) v.findViewById(R.id.power);
				tb_power.setOnClickListener(this);

				tb_mode_silent = (ToggleButton)v.findViewById(R.id.mode_silent);
				tb_mode_silent.setOnClickListener(this);

				tb_mode_ringer = (ToggleButton)v.findViewById(R.id.mode_ringer);
				tb_mode_ringer.setOnClickListener(this);
				
				tb_bell_sound_increase = (ToggleButton)v.findViewById(R.id.bell_sound_increase);
				tb_bell_sound_increase.setOnClickListener(this);
				
				// Notify Sound시작시간 Spinner 
		        sp_int_bell_start_time = (Spinner) v.findViewById(R.id.int_bell_start_time);
				ArrayAdapter<CharSequence> adapterStartTime = new ArrayAdapter<CharSequence>(context,
			             R.layout.spinner_item, getResources().getStringArray(R.array.arr_bell_start_time)); 
				sp_int_bell_start_time.setAdapter(adapterStartTime);
		        sp_int_bell_start_time.setOnItemSelectedListener(this);
		        sp_int_bell_start_time.setOnTouchListener(this);

	    		sound = new SoundFromPreference(getActivity().getApplicationContext());
				
				_bell_volume_max_value = sound.getMaxVoulum();
	    		// This instance only supplies the maximum volume. Clearing it stops onDestroy and
	    		// soundOnOff from treating it as a live preview.
	    		sound =null;
				
				sb_int_bell_volumn = (SeekBar) v.findViewById(R.id.int_bell_volumn);
				// Example: a maximum of 7 gives progress 0..6, mapped to volume 1..7.
				sb_int_bell_volumn.setMax(_bell_volume_max_value - _bell_volume_min_value);
				sb_int_bell_volumn.setOnSeekBarChangeListener(this);
		        
		        tv_bell_volumn_value = (TextView)v.findViewById(R.id.bell_volumn_value);
		        tv_bell_volumn_value.setOnClickListener(this);

		        tv_bell_volumn_unit = (TextView)v.findViewById(R.id.bell_volumn_unit);
	        }
	        
	        isFirst = true;
			initSetValue(true);
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}

	private void initSetValue(boolean isInit) throws Exception {
		
		// enablePower reloads the settings and chooses its rows from bell_sound_increase.
		enablePower(setting.getPower_vib(), isInit);
		
		setToggleView(tb_power, setting.getPower_vib());
        setToggleView(tb_mode_silent, setting.getMode_silent());
        setToggleView(tb_mode_ringer, setting.getMode_ringer());
        setToggleView(tb_bell_sound_increase, setting.getBell_sound_increase());
		if (setting.getPower_vib()) {
			setSpinnerView(sp_int_bell_start_time, setting.getInt_bell_start_time());
		}
        _bell_volume_current_value = setting.getInt_bell_volumn();
		// Example: a stored volume of 5 becomes progress 4.
		sb_int_bell_volumn.setProgress(_bell_volume_current_value - _bell_volume_min_value);
        tv_bell_volumn_value.setText(String.valueOf(_bell_volume_current_value));
	}
	
	@Override
	public void onDestroy() {
		// The player is stopped and dropped only if it is still playing.
		if (sound != null) {
			try {
				if (sound.isPlaying()) {
					sound.stop();
					sound = null;
				}
			} catch (Exception e) {
				MyException.showLog("sound="+e.toString());
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		try{
			int id = v.getId();
			
			// The volume value label toggles the preview. Every other registered view is a toggle
			// button.
			if (id==R.id.bell_volumn_value)
				soundOnOff(v);
			else
			{
				CompoundButton tb = (CompoundButton) v;
		        boolean checked = tb.isChecked();
				
				switch (id) {

				case R.id.power:
					setToggleValue(tb, checked, "power");
		    		enablePower(checked, false);
					break;
					
				case R.id.mode_silent:
					setToggleValue(tb, checked, "mode_silent");
					break;
					
				case R.id.mode_ringer:
					setToggleValue(tb, checked, "mode_ringer");
					break;

				case R.id.bell_sound_increase:
					setToggleValue(tb, checked, "bell_sound_increase");
					// The flag is saved first, then the volume rows are shown or hidden to match.
					enableBellSoundIncrease(checked);
					break;
				}
			}
    	} catch (Exception e) {
    		MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	
	/**
	 * Calls refreshInfo first so the stored bell_sound_increase is current. When it is on, the
	 * volume row, its line and the bottom frame are hidden, and the increase row takes
	 * frame_bottom. Otherwise seven frames take part, with the increase row in the middle as
	 * frame_center.
	 */
	private void enablePower(boolean checked, boolean isInit) throws Exception {

		setting.refreshInfo();

		RelativeLayout[] layout = null;
		TextView[] line = null;
		
		if(setting.getBell_sound_increase() ) {
			layout = new RelativeLayout[] { 
					(RelativeLayout)layout_1.findViewById(R.id.frame_power),
					(RelativeLayout)layout_1.findViewById(R.id.frame_mode_silent),
					(RelativeLayout)layout_1.findViewById(R.id.frame_mode_ringer),
					(RelativeLayout)layout_1.findViewById(R.id.frame_int_bell_start_time),
					(RelativeLayout)layout_1.findViewById(R.id.frame_bell_sound_increase)
					};
			
			// Index 4 is frame_bell_sound_increase, the last row when volume is hidden.
			layout[4].setBackgroundResource(R.drawable.frame_bottom);
			layout_1.findViewById(R.id.frame_int_bell_volumn).setVisibility(View.GONE);
			layout_1.findViewById(R.id.frame_power_bottom).setVisibility(View.GONE);
			
			line = new TextView[] {
					(TextView)layout_1.findViewById(R.id.frame_mode_silent_line),
					(TextView)layout_1.findViewById(R.id.frame_mode_ringer_line),
					(TextView)layout_1.findViewById(R.id.frame_int_bell_start_time_line),
					(TextView)layout_1.findViewById(R.id.frame_bell_sound_increase_line)
					};
			
			layout_1.findViewById(R.id.frame_int_bell_volumn_line).setVisibility(View.GONE);
		}else {
			layout = new RelativeLayout[] { 
					(RelativeLayout)layout_1.findViewById(R.id.frame_power),
					(RelativeLayout)layout_1.findViewById(R.id.frame_mode_silent),
					(RelativeLayout)layout_1.findViewById(R.id.frame_mode_ringer),
					(RelativeLayout)layout_1.findViewById(R.id.frame_int_bell_start_time),
					(RelativeLayout)layout_1.findViewById(R.id.frame_bell_sound_increase),
					(RelativeLayout)layout_1.findViewById(R.id.frame_int_bell_volumn),
					(RelativeLayout)layout_1.findViewById(R.id.frame_power_bottom)
					};
			
			layout[4].setBackgroundResource(R.drawable.frame_center);
			
			line = new TextView[] {
					(TextView)layout_1.findViewById(R.id.frame_mode_silent_line),
					(TextView)layout_1.findViewById(R.id.frame_mode_ringer_line),
					(TextView)layout_1.findViewById(R.id.frame_int_bell_start_time_line),
					(TextView)layout_1.findViewById(R.id.frame_bell_sound_increase_line),
					(TextView)layout_1.findViewById(R.id.frame_int_bell_volumn_line)
					 };
		}
		
		if (checked) {
			// The stored start time is selected before the frames are shown.
			setSpinnerView(sp_int_bell_start_time, setting.getInt_bell_start_time());
			aniFrameON(layout, line, R.drawable.frame_top, isInit);
		} else {
			aniFrameOFF(layout, line, R.drawable.frame_all, isInit);
		}
	}

	/**
	 * Works opposite to its flag: turning the increase on calls aniFrameOFF on the volume rows
	 * using frame_bottom, and turning it off calls aniFrameON using frame_center.
	 */
	private void enableBellSoundIncrease(boolean checked ) throws Exception {

		RelativeLayout[] layout = { 
				(RelativeLayout)layout_1.findViewById(R.id.frame_bell_sound_increase),
				(RelativeLayout)layout_1.findViewById(R.id.frame_int_bell_volumn),
				(RelativeLayout)layout_1.findViewById(R.id.frame_power_bottom)
				};
		
		TextView[] line = {
				(TextView)layout_1.findViewById(R.id.frame_int_bell_volumn_line)
				};
		
		if (checked) {
			aniFrameOFF(layout, line, R.drawable.frame_bottom, false);
		} else {
			aniFrameON(layout, line, R.drawable.frame_center, false);
		}
	}
	
	public void setSpinnerView(AdapterView<?> spinner, int value) throws Exception {

		int id = spinner.getId();

		switch (id)
		{
		case R.id.int_bell_start_time:
			// The stored value is shifted by 3 to get a position. Example: a stored 5 selects
			// position 2.
			spinner.setSelection(value-3);
			break;
		}
	}

	
	public synchronized void setToggleValue(CompoundButton tb, boolean checked, String dataKey) throws Exception {

		setToggleView(tb, checked);
		setting.setInfo(dataKey, checked );
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		isTouch = true;
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		
		// The flag is cleared before handling, so a later selection made in code is ignored until
		// the next touch.
		if (isTouch) {
			
			isTouch = false;
			try {
				int vId = parent.getId();
			  	Object obj = parent.getItemAtPosition(position);
			  	// The item text is parsed as an integer. Non-numeric text throws, and the catch
			  	// below handles it.
			  	int value = Integer.valueOf(obj.toString()) ;
				switch(vId)	{
				case R.id.int_bell_start_time:
					setting.setInfo("int_bell_start_time", value );
					break;
				default:
					MyException.showToastMsg(getActivity().getApplicationContext(), "Nothing Choice");
					break;
				}
				
			} catch (Exception e) {
    			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
    		}
		}
	}
	
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		isTouch = false;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		try {
			int id = seekBar.getId();

			switch (id) {

			case R.id.int_bell_volumn:

				setBellVolume(progress);
				break;
			}

		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	
	/**
	 * Creates a player when none is held. Starting sets the current volume before start. Stopping
	 * drops the player, so the next start builds a new one.
	 */
	public void soundOnOff(View v) throws Exception
	{
		if (sound == null)
			sound = new SoundFromPreference(getActivity().getApplicationContext());

    	if ( !isON_sound ) {
    		isON_sound = true;
    		sound.setVolumn(_bell_volume_current_value);
    		sound.start();
    		
    		tv_bell_volumn_value.setTextColor(Color.WHITE);
    		tv_bell_volumn_value.setBackgroundResource(R.drawable.toggle_on);
    		tv_bell_volumn_unit.setBackgroundResource(R.drawable.speaker_on);
    	} else {
    		isON_sound = false;
    		sound.stop();
    		sound = null;

    		tv_bell_volumn_value.setTextColor(Color.BLACK);
    		tv_bell_volumn_value.setBackgroundResource(R.drawable.toggle_off);
    		tv_bell_volumn_unit.setBackgroundResource(R.drawable.speaker_off);
    	}
	}

	
	private void setBellVolume(int progress) throws Exception {
		// Adds the minimum and clamps to 1..max. Example: progress 4 gives volume 5.
		int new_value = progress + _bell_volume_min_value;
		if (new_value > _bell_volume_max_value )
			new_value = _bell_volume_max_value;
		else if ( new_value < _bell_volume_min_value )
			new_value = _bell_volume_min_value;
		
		_bell_volume_current_value = new_value;

		tv_bell_volumn_value.setText(String.valueOf(new_value));
    	setting.setInfo("int_bell_volumn", new_value );
    	
    	// While the preview plays, its volume follows the slider.
    	if (isON_sound && sound!=null)
    		sound.setVolumn(new_value);
	}

	
	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}



}
