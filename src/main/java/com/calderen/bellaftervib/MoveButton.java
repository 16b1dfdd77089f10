/*
 * Editor screen for the STOP button. onCreate builds a FrameLayout holding one Button placed from
 * the stored string. onTouch tracks a drag from DOWN through MOVE and writes the result once on
 * UP. A stored string with fewer than four integer fields throws, and the error is shown as a
 * toast.
 */
package com.calderen.bellaftervib;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows the force-stop button at its stored position and size; the user drags it, and on release
 * its new "x#y#width#height" is saved.
 */
public class MoveButton extends Activity implements View.OnTouchListener {

	private SettingInfo setting;
	private Button btn_force_stop;
	private float dX, dY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setting = SettingInfo.getInstance(getApplicationContext());
			setting.refreshInfo();
			String[] pos = setting.getForce_stop_position().split("#");

			FrameLayout layout = new FrameLayout(this);
			btn_force_stop = new Button(this);
			btn_force_stop.setText("STOP");
			btn_force_stop.setX(Integer.parseInt(pos[0]));
			btn_force_stop.setY(Integer.parseInt(pos[1]));
			btn_force_stop.setOnTouchListener(this);
			layout.addView(btn_force_stop, new FrameLayout.LayoutParams(Integer.parseInt(pos[2]), Integer.parseInt(pos[3])));
			setContentView(layout);
		} catch (Exception e) {
			MyException.showErrorMsg(getApplicationContext(), e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The gap between the button and the finger, kept through the drag so the button does
			// not jump under the finger.
			dX = v.getX() - event.getRawX();
			dY = v.getY() - event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			v.setX(event.getRawX() + dX);
			v.setY(event.getRawY() + dY);
			break;
		case MotionEvent.ACTION_UP:
			// Width and height are written back unchanged; only the position moves.
			setting.setInfo("PREF_FORCE_STOP_POSITION", (int) v.getX() + "#" + (int) v.getY() + "#"
					+ v.getLayoutParams().width + "#" + v.getLayoutParams().height);
			break;
		}
		// Consuming every event is what keeps MOVE and UP coming to this listener.
		return true;
	}
}
