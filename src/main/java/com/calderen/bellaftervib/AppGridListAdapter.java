/*
 * Adapter that fills the given row layout with each AppInfoVO's icon and name, reusing a recycled
 * row when the list offers one.
 */
package com.calderen.bellaftervib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each chosen app's icon and name in the given row layout.
 */
public class AppGridListAdapter extends ArrayAdapter<AppInfoVO> {

	private int rowLayout;

	/**
	 * The layout must contain app_icon and app_name views, since getView looks up both by id.
	 */
	public AppGridListAdapter(Context context, int rowLayout, ArrayList<AppInfoVO> items) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		AppInfoVO appInfo = getItem(position);
		((ImageView) v.findViewById(R.id.app_icon)).setImageDrawable(appInfo.getIcon());
		((TextView) v.findViewById(R.id.app_name)).setText(appInfo.getAppName());
		return v;
	}
}
