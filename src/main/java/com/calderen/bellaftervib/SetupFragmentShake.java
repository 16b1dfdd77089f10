/*
 * Shows and stores the shake-detection settings: three toggles for shake power, shake vibration
 * and speakerphone, plus a sensitivity slider covering 400 to 7000. onCreateView inflates the
 * layout, and onCreate2 binds the widgets and loads stored values from the SettingInfo singleton.
 * Every toggle or slider change is written back right away through setInfo. Tapping the value
 * label starts a measurement: a ShakeSensorSimulate is started, and a 200 ms Timer posts
 * shakeImage to the UI thread, which blinks the unit icon. After 13 ticks, shakeSensitive runs
 * again to stop the measurement and save the measured sensitivity. isON_shake, shakeTimer and
 * shakeSensorSimulate are shared by the click handler, the timer runnable and onDestroy.
 */
package com.calderen.bellaftervib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Timer;
import java.util.TimerTask;

public class SetupFragmentShake extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, android.view.View.OnTouchListener {
	public static final String ARG_SECTION_NUMBER = "section_number";
	int sectionNumber = 0;

	private View layout_3;
	private TextView tv_shake_seekbar_unit;
    private TextView tv_shake_seekbar_value;
	private ToggleButton tb_power_shake;
	private ToggleButton tb_power_shake_vib;
	private ToggleButton tb_power_speakerphone;
	private boolean isTouch = false;
	private boolean isFirst = true;

	private SeekBar sb_int_shake_sensitive;
	/**
	 * The slider's progress is offset by this minimum: progress 0 means 400, and the top progress
	 * of 6600 means 7000.
	 */
	int _shake_sensitive_min_value = 400;
	int _shake_sensitive_max_value = 7000;
	int _shake_sensitive_current_value = 400;
	/**
	 * True while a measurement runs; it decides whether the next label tap starts or stops one.
	 */
	boolean isON_shake = false;
	/**
	 * Sensitivity read from the sensor when a measurement stops; it is then applied to the slider
	 * and stored.
	 */
	int sensitive = 0;
	/**
	 * Blink phase of the unit icon, flipped on every timer tick.
	 */
	boolean shake_on = false;
	/**
	 * Ticks since the current measurement began; reset to 0 on each start.
	 */
	int shake_cnt = 0;
	// 진동 감지 Resource
	ShakeSensorSimulate shakeSensorSimulate;
	/**
	 * Drives the blink ticks; it is null whenever no measurement is running.
	 */
	Timer shakeTimer;
	
	// Setting Data
	private SettingInfo setting;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// The root is kept in layout_3 because enablePowerShake later looks up its frame views
		// from it.
		layout_3 = inflater.inflate(R.layout.setup_3, container, false);

		onCreate2(layout_3);

		return layout_3;
	}

	/**
	 * The setting must be loaded and the widgets bound before initSetValue, because it reads both.
	 * Failures are shown through MyException instead of escaping onCreateView.
	 */
	protected void onCreate2(View v) {

		try {
			
			// Setting Data
			setting = SettingInfo.getInstance(getActivity().getApplicationContext());
	        setting.refreshInfo();
	        
			tb_power_shake = (ToggleButton) v.findViewById(R.id.power_shake);
			tb_power_shake.setOnClickListener(this);

			tb_power_shake_vib = (ToggleButton)v.findViewById(R.id.power_shake_vib);
			tb_power_shake_vib.setOnClickListener(this);

			tb_power_speakerphone = (ToggleButton)v.findViewById(R.id.power_speakerphone);
			tb_power_speakerphone.setOnClickListener(this);

			sb_int_shake_sensitive = (SeekBar) v.findViewById(R.id.int_shake_sensitive);
			// The max is the span of the range, so progress 0..6600 covers 400..7000.
			sb_int_shake_sensitive.setMax(_shake_sensitive_max_value - _shake_sensitive_min_value);
			sb_int_shake_sensitive.setOnSeekBarChangeListener(this);

	        tv_shake_seekbar_value = (TextView)v.findViewById(R.id.shake_seekbar_value);
	        tv_shake_seekbar_value.setOnClickListener(this);
	        
	        tv_shake_seekbar_unit = (TextView)v.findViewById(R.id.shake_seekbar_unit);

	        isFirst = true;
			initSetValue(true);
		} catch (Exception e) {
			MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	/**
	 * Lays out the frames for the stored power state first, then the toggles, then the slider.
	 * setProgress may fire onProgressChanged, which stores the same value again through
	 * setShakeSensitive.
	 */
	private void initSetValue(boolean isInit) throws Exception {
		
		enablePowerShake( setting.getPower_shake(), isInit);
		
        setToggleView(tb_power_shake, setting.getPower_shake());
        setToggleView(tb_power_shake_vib, setting.getPower_shake_vib());
        setToggleView(tb_power_speakerphone, setting.getPower_speakerphone());

        _shake_sensitive_current_value = setting.getInt_shake_sensitive();
		// Example: a stored 1000 becomes progress 600.
		sb_int_shake_sensitive.setProgress(_shake_sensitive_current_value-_shake_sensitive_min_value);
    	tv_shake_seekbar_value.setText(String.valueOf(_shake_sensitive_current_value));
	}
	
	
	/**
	 * Stops the timer and the sensor left running by an unfinished measurement, so they do not
	 * outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (shakeTimer != null) {
			shakeTimer.cancel();
			shakeTimer.purge();
			shakeTimer = null;
		}
		if (shakeSensorSimulate!= null){
			try {
				shakeSensorSimulate.sensorStop();
				shakeSensorSimulate = null;
			} catch (Exception e) {
				MyException.showLog("shakeSensorSimulate="+e.toString());
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		try{
			int id = v.getId();
			
			// The value label toggles a measurement. Every other registered view is a toggle
			// button, so the cast below holds for them.
			if( id == R.id.shake_seekbar_value )
			{
		    	shakeSensitive(v);
			}
			else {
				
				CompoundButton tb = (CompoundButton) v;
		        boolean checked = tb.isChecked();

				switch (id) {

				case R.id.power_shake:

					setToggleValue(tb, checked, "power_shake");
					// The new state is saved before the frames are rearranged, and isInit is false
					// here, unlike on the first load.
					enablePowerShake(checked, false);
					break;
					
				case R.id.power_shake_vib:
					
					setToggleValue(tb, checked, "power_shake_vib");
					break;
					
				case R.id.power_speakerphone:
					setToggleValue(tb, checked, "power_speakerphone");
					break;
				}
			}
    	} catch (Exception e) {
    		MyException.showErrorMsg(getActivity().getApplicationContext(), e);
		}
	}
	
	
		
	private void enablePowerShake(boolean checked, boolean isInit) throws Exception {

		RelativeLayout[] layout = { 
				(RelativeLayout)layout_3.findViewById(R.id.frame_power_shake),
				(RelativeLayout)layout_3.findViewById(R.id.frame_int_shake_sensitive),
				(RelativeLayout)layout_3.findViewById(R.id.frame_power_shake_vib),
				(RelativeLayout)layout_3.findViewById(R.id.frame_power_speakerphone)
				};
		
		TextView[] line = {
				(TextView)layout_3.findViewById(R.id.frame_int_shake_sensitive_line),
				(TextView)layout_3.findViewById(R.id.frame_power_shake_vib_line),
				(TextView)layout_3.findViewById(R.id.frame_power_speakerphone_line)
				};
		
		if (checked) {
			aniFrameON(layout, line, R.drawable.frame_top, isInit);
		} else {
			aniFrameOFF(layout, line, R.drawable.frame_all, isInit);
		}
	}

	
	
	public void setSpinnerView(AdapterView<?> spinner, int value) throws Exception {

		spinner.getId();
	}
	
	/**
	 * Updates the toggle's look and persists the checked state under dataKey in a single
	 * synchronized step.
	 */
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
		
		if (isTouch) {

			isTouch = false;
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

			case R.id.int_shake_sensitive:

				// Fires for user drags and for setProgress calls made in code alike.
				setShakeSensitive(progress);
				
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
	 * Turns slider progress into a sensitivity by adding 400 and clamping to 400..7000. Example:
	 * progress 600 gives 1000.
	 */
	private void setShakeSensitive(int progress) throws Exception {
		int new_value = progress + _shake_sensitive_min_value;
		if (new_value > _shake_sensitive_max_value )
			new_value = _shake_sensitive_max_value;
		else if ( new_value < _shake_sensitive_min_value )
			new_value = _shake_sensitive_min_value;
		
		_shake_sensitive_current_value = new_value;

		tv_shake_seekbar_value.setText(String.valueOf(new_value));
    	// Saved on every change, so a single drag writes many times.
    	setting.setInfo("int_shake_sensitive", new_value );
    	
	}
	

	/**
	 * Called from a label tap and from shakeImage after the blink count runs out. Each call flips
	 * isON_shake and takes the matching start or stop path.
	 */
	public void shakeSensitive(View v) throws Exception
	{
    	if ( !isON_shake ) {
    		isON_shake = true;
    		// shakeSensor 생성
    		if( shakeSensorSimulate == null) {
        		shakeSensorSimulate = ShakeSensorSimulate.getInstance(this.getActivity().getApplicationContext());
        		shakeSensorSimulate.sensorStart();
    		}
        	
    		tv_shake_seekbar_value.setTextColor(Color.WHITE);
    		tv_shake_seekbar_value.setBackgroundResource(R.drawable.toggle_on);
    		tv_shake_seekbar_unit.setBackgroundResource(R.drawable.shake_on);
    		
    		// Timer
    		shake_cnt = 0;
    		shakeTimer = new Timer();
            TimerTask taskReady = new ShakeTimerTask();
            // The first tick comes after 200 ms and the rest follow every 200 ms.
            shakeTimer.schedule(taskReady, 200, 200);
            
    	} else {
    		isON_shake = false;
    		// The timer is cancelled first, so no further blink ticks get posted while the result
    		// is read.
    		if (shakeTimer != null) {
    			shakeTimer.cancel();
    			shakeTimer.purge();
    			shakeTimer = null;
    		}
    		// Sensor Stop
    		if (shakeSensorSimulate != null) {
    			// The sensitivity is read before sensorStop.
    			sensitive = shakeSensorSimulate.getSensitive();
				shakeSensorSimulate.sensorStop();
    			shakeSensorSimulate = null;
    		}

    		// 감도설정 값 조정
    		sb_int_shake_sensitive.setProgress(sensitive-_shake_sensitive_min_value);
			_shake_sensitive_current_value = sensitive;
	    	tv_shake_seekbar_value.setText(String.valueOf(sensitive));
	    	setting.setInfo("int_shake_sensitive", sensitive );
	    	
    		// Restore sensitivity button display
    		tv_shake_seekbar_value.setTextColor(Color.BLACK);
    		tv_shake_seekbar_value.setBackgroundResource(R.drawable.toggle_off);
    		tv_shake_seekbar_unit.setBackgroundResource(R.drawable.shake_off);
    	}
	}

    /**
     * Runs on the Timer's own thread, so it posts the view work to the label instead of touching
     * views directly.
     */
    class ShakeTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
            	tv_shake_seekbar_value.post(shakeImage);
            } catch (Exception e) {
            	MyException.showErrorMsg(getActivity().getApplicationContext(), e);
            }
        }
    };
    /**
     * Runs on the UI thread and alternates the unit icon between shake_on and shake_off each tick.
     * Once the count passes 12, it ends the measurement.
     */
    Runnable shakeImage = new Runnable() {
        public void run()
        {
        	try {
                if ( shake_on ) {
                	tv_shake_seekbar_unit.setBackgroundResource(R.drawable.shake_on);
                	shake_on = false;
                }
                else {
                	tv_shake_seekbar_unit.setBackgroundResource(R.drawable.shake_off);
                	shake_on = true;
                }

                shake_cnt++;
                // The 13th tick, about 2.6 s after the start (13 × 200 ms), stops the timer. It
                // then calls shakeSensitive, which finds isON_shake true and takes the stop path.
                if ( shake_cnt > 12 ) {
                	if (shakeTimer != null) {
    	    			shakeTimer.cancel();
    	    			shakeTimer.purge();
    	    			shakeTimer = null;
    	    		}
                	shakeSensitive(tv_shake_seekbar_unit);
                }
        	} catch (Exception e) {
        		MyException.showErrorMsg(getActivity().getApplicationContext(), e);
    		}
        }
    };

	
	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}
}
