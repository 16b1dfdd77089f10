package com.calderen.bellaftervib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shared by the three setup pages: each setting row group is a head row (rows[0]) with the rows
 * and separator lines below it.
 */
public class BaseFragment extends Fragment {

	public void setToggleView(CompoundButton buttonView, boolean isChecked) throws Exception {
		buttonView.setChecked(isChecked);
	}

	/**
	 * Callers pass an application context, which cannot hold a dialog, so the dialog is shown on
	 * this fragment's activity.
	 */
	public void showAlertMsg(Context context, String msg) {
		MyException.showAlertMsg(getActivity() != null ? getActivity() : context, msg);
	}

	/**
	 * Shows every row and line; rows[0] gets the background.
	 */
	public void aniFrameON(RelativeLayout[] layout, TextView[] line, int background, boolean isInit) throws Exception {
		layout[0].setBackgroundResource(background);
		for (int i = 0; i < layout.length; i++) {
			showView(layout[i], i > 0 && !isInit);
		}
		for (TextView tv : line) {
			showView(tv, !isInit);
		}
	}

	/**
	 * Hides rows[1..] and the lines; rows[0] gets the background, or is hidden too when the
	 * background is 0.
	 */
	public void aniFrameOFF(RelativeLayout[] layout, TextView[] line, int background, boolean isInit) throws Exception {
		for (int i = 1; i < layout.length; i++) {
			layout[i].setVisibility(View.GONE);
		}
		for (TextView tv : line) {
			tv.setVisibility(View.GONE);
		}
		if (background == 0) {
			layout[0].setVisibility(View.GONE);
		} else {
			layout[0].setBackgroundResource(background);
			showView(layout[0], !isInit);
		}
	}

	private void showView(View v, boolean animate) {
		boolean wasShown = v.getVisibility() == View.VISIBLE;
		v.setVisibility(View.VISIBLE);
		if (animate && !wasShown) {
			AlphaAnimation ani = new AlphaAnimation(0f, 1f);
			ani.setDuration(300);
			v.startAnimation(ani);
		}
	}
}
