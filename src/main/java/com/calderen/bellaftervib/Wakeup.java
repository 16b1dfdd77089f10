/*
 * Full-screen notice that turns the screen on, shows over the lock screen, and names the app whose
 * package arrives in the PKG_NAME extra. When that extra is empty, it shows this app's launcher
 * icon with the WAKE_MSG text instead. When the package can't be looked up, it shows "(unknown)".
 */
package com.calderen.bellaftervib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Wakeup extends Activity {
	public static Activity activity;
	private int cnt = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wakeup);

		// The static field lets other code reach the most recently created instance until it is
		// destroyed.
		Wakeup.activity = this;

		String pkgName = getIntent().getStringExtra("PKG_NAME");
		String wakeMsg = getIntent().getStringExtra("WAKE_MSG");

		ImageView emp_img_app_icon = (ImageView) findViewById(R.id.emp_img_app_icon);
		TextView emp_txt_app_name = (TextView) findViewById(R.id.emp_txt_app_name);

		PackageManager packageManager = getPackageManager();

		if( "".equals(pkgName) ) {
			emp_img_app_icon.setBackgroundResource(R.drawable.ic_launcher);
			emp_txt_app_name.setText( wakeMsg );
		} else {
			ApplicationInfo ai = null;
			
			// A lookup failure is swallowed and leaves ai null, which selects the "(unknown)"
			// label below.
			try {
				ai = packageManager.getApplicationInfo(pkgName, PackageManager.GET_RECEIVERS);
			} catch (final Exception e) {
			}
			if (ai != null) {
				emp_img_app_icon.setImageDrawable(packageManager.getApplicationIcon(ai));
				emp_txt_app_name.setText(packageManager.getApplicationLabel(ai));
			} else {
				emp_txt_app_name.setText("(unknown)");
			}
		}

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer instance created before this one is
		// destroyed keeps its reference.
		if (Wakeup.activity == this)
			Wakeup.activity = null;
		super.onDestroy();
	}
}
