/*
 * Shared activity base with two view helpers: a recursive typeface pass over a view tree and a
 * slide-in animation for an ad banner.
 */
package com.calderen.bellaftervib;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class BaseActivity2 extends FragmentActivity {

	/**
	 * Gives every TextView under the group the app typeface, keeping each one's style.
	 */
	public void setGlobalFont(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				TextView tv = (TextView) child;
				Typeface old = tv.getTypeface();
				// A view with no typeface set falls back to NORMAL. Otherwise its bold or italic
				// style carries over to the sans-serif face.
				tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, old == null ? Typeface.NORMAL : old.getStyle()));
			} else if (child instanceof ViewGroup) {
				setGlobalFont((ViewGroup) child);
			}
		}
	}

	/**
	 * Slides the banner up into view.
	 */
	public void animationAd(AdView adView) {
		// The banner starts 150 px below its place and moves up to it over 500 ms.
		TranslateAnimation ani = new TranslateAnimation(0, 0, 150, 0);
		ani.setDuration(500);
		adView.startAnimation(ani);
	}
}
