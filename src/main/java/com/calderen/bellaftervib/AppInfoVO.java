/*
 * Plain holder of one chosen app's settings, kept by package name in the saved app map. The
 * accessors only read and write the fields.
 */
package com.calderen.bellaftervib;

import android.graphics.drawable.Drawable;

/**
 * One app chosen for notification flash. A speed or duration of 0 means the shared notification
 * speed and duration are used.
 */
public class AppInfoVO {

	private String packageName;
	private String appName;
	private int speed = 0;
	private float duration = 0;
	private int color = 0;
	private int thick = 10;
	private int onlyScreen = 0;
	/**
	 * Not set when AppListActivity builds an entry. AppDetailActivity fills it from PackageManager
	 * before showing the row.
	 */
	private Drawable icon;

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public float getDuration() {
		return duration;
	}
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getThick() {
		return thick;
	}
	public void setThick(int thick) {
		this.thick = thick;
	}
	public int getOnlyScreen() {
		return onlyScreen;
	}
	public void setOnlyScreen(int onlyScreen) {
		this.onlyScreen = onlyScreen;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
