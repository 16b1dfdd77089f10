/*
 * Checks the main screen: summaries built from stored settings, buttons that open other screens or
 * share the app, the paid-only toggle, the permission and overlay requests at start, and the
 * banner. start builds the activity, gives it window focus and clears the queued started
 * activities, so that click sees only the activity a button starts. Share targets depend on which
 * apps are installed: without them the buttons open web or store pages, and with them they name
 * the installed component. Permission results are fed in by calling onRequestPermissionsResult
 * with code 2201 and the three permissions in PERMISSIONS.
 */
package com.calderen.bellaftervib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

public class MainActivityTest extends TestBase {

	/**
	 * Order matters: the permission request is compared with this list in order, and the result
	 * arrays below match it index by index.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE };

	private MainActivity start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Focus is given because the summaries are refreshed when the window gains focus.
		controller.windowFocusChanged(true);
		// The permission request shows as a started activity too.
		shadowOf(controller.get()).clearNextStartedActivities();
		return controller.get();
	}

	private String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the next activity started after the click, or null when the click starts none, as
	 * when KakaoTalk is not installed.
	 */
	private Intent click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void summariesFollowTheStoredSettingsAndRefreshOnFocus() {
		// Each stored value maps to one summary phrase checked below; for example, mode_silent
		// true reads as "Ring in silent mode Disable" and power_use_only_vib true as "Flash in
		// ring mode Disable".
		prefs().edit().putBoolean("power", true).putBoolean("mode_silent", true)
				.putBoolean("bell_sound_increase", false).putInt("int_bell_volumn", 6)
				.putInt("int_flash_speed_time", 7).putBoolean("power_use_only_vib", true)
				.putBoolean("power_repeat_noti", true).putFloat("float_flash_duration_time", 0.5f)
				.putBoolean("power_shake", false).commit();
		MainActivity a = start();

		assertEquals("Ver 1.0", text(a, R.id.txt_version));
		String vib = text(a, R.id.txt_vibrate);
		assertTrue(vib, vib.startsWith("Vibrate then ring ON\n"));
		assertTrue(vib, vib.contains("Ring in silent mode Disable"));
		// The two non-breaking spaces indent the volume line under the rising-volume line.
		assertTrue(vib, vib.contains("Volume rises OFF\n\u00a0\u00a0Volume 6"));
		String flash = text(a, R.id.txt_flash);
		assertTrue(flash, flash.contains("Flash speed 7 level"));
		assertTrue(flash, flash.contains("Flash in ring mode Disable"));
		assertTrue(flash, flash.contains("Repeat notification ON"));
		assertTrue(flash, flash.contains("Flash duration 0.5 sec"));
		assertEquals("Shake to answer OFF", text(a, R.id.txt_shake));

		// Settings changed after start appear only once the focus callback runs again.
		prefs().edit().putBoolean("power_shake", true).putInt("int_shake_sensitive", 3100).commit();
		a.onWindowFocusChanged(true);
		assertTrue(text(a, R.id.txt_shake).contains("Sensitivity 3100"));
	}

	@Test
	public void setupButtonOpensTheSetupScreen() {
		Intent next = click(start(), R.id.btn_setup);
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shareButtonsFallBackToWebAndStorePages() throws Exception {
		MainActivity a = start();
		// With no share apps installed, Twitter and Facebook open web share pages, WhatsApp and
		// the other app open store pages, and the like button opens this app's own store page.
		Intent chooser = click(a, R.id.btn_share_app);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_CHOOSER, click(a, R.id.setup_btn_pop_share).getAction());
		assertEquals("market://details?id=com.whatsapp", click(a, R.id.setup_btn_pop_whatsapp).getDataString());
		assertTrue(click(a, R.id.setup_btn_pop_twitter).getDataString().startsWith("https://twitter.com/share/"));
		assertTrue(click(a, R.id.setup_btn_pop_facebook).getDataString().startsWith("https://m.facebook.com/sharer.php"));
		assertEquals("market://details?id=com.manager.act", click(a, R.id.setup_btn_pop_touch123).getDataString());
		assertEquals("market://details?id=com.calderen.bellaftervib", click(a, R.id.btn_i_like).getDataString());
		// Without KakaoTalk nothing opens.
		assertNull(click(a, R.id.setup_btn_pop_kakao));
	}

	@Test
	public void shareButtonsUseTheInstalledApps() throws Exception {
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		// Each installApp call registers an activity that matches the given filter, so a share
		// button can resolve to that component.
		ComponentName twitter = installApp("com.twitter.android", "Twitter", "com.twitter.android.ComposerActivity", send);
		ComponentName whatsapp = installApp("com.whatsapp", "WhatsApp", "com.whatsapp.ContactPicker", send);
		IntentFilter kakao = new IntentFilter(Intent.ACTION_VIEW);
		kakao.addCategory(Intent.CATEGORY_DEFAULT);
		kakao.addDataScheme("kakaolink");
		installApp("com.kakao.talk", "KakaoTalk", "com.kakao.talk.LinkActivity", kakao);

		MainActivity a = start();
		Intent tweet = click(a, R.id.setup_btn_pop_twitter);
		assertEquals(twitter, tweet.getComponent());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Vibrate then Ring with Flash]"));
		assertEquals(whatsapp, click(a, R.id.setup_btn_pop_whatsapp).getComponent());

		// The KakaoTalk link is URL-encoded; decoding it shows the message, the app name and an os
		// field set to android.
		String link = click(a, R.id.setup_btn_pop_kakao).getDataString();
		assertTrue(link, link.startsWith("kakaolink://sendurl?msg="));
		String decoded = URLDecoder.decode(link, "UTF-8");
		assertTrue(decoded, decoded.contains(a.getString(R.string.main_msg_12)));
		assertTrue(decoded, decoded.contains("appname=Vibrate then Ring with Flash"));
		assertTrue(decoded, decoded.contains("\"os\":\"android\""));
	}

	@Test
	public void allFlashToggleIsRevertedWithThePaidNotice() {
		prefs().edit().putBoolean("power_all_flash", true).commit();
		MainActivity a = start();
		ToggleButton tb = (ToggleButton) a.findViewById(R.id.power_all_flash);
		assertTrue(tb.isChecked());

		// The click flips the toggle, but it ends up checked again, the preference stays true and
		// the paid notice dialog appears.
		tb.performClick();

		assertTrue(tb.isChecked());
		assertTrue(prefs().getBoolean("power_all_flash", false));
		assertEquals(a.getString(R.string.paid_alert_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void startAsksForPermissionsThenForTheOverlay() {
		// Built without start, so the permission request is not cleared and can be read back.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(java.util.Arrays.asList(PERMISSIONS),
				java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));

		// When all three permissions are granted, the next step is the request for overlay
		// permission.
		a.onRequestPermissionsResult(2201, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// Started for a result, so receiveResult below returns through the result callback.
		Intent overlay = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
		assertEquals("package:com.calderen.bellaftervib", overlay.getDataString());

		// Overlay still refused on return: the reminder toast.
		shadowOf(a).receiveResult(overlay, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(a.getString(R.string.alert_permission_on), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedPermissionShowsTheToastAndEnds() {
		MainActivity a = start();
		// One denied permission out of three is enough: the reminder toast shows and the process
		// is killed.
		a.onRequestPermissionsResult(2201, PERMISSIONS, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertEquals(a.getString(R.string.alert_permission_on), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void grantedPermissionsAndOverlayAskNothing() {
		// With every permission and the overlay granted beforehand, the activity starts without
		// requesting a permission or starting another activity.
		shadowOf(app).grantPermissions(PERMISSIONS);
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(a).getLastRequestedPermission());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void bannerIsInTheAdLayout() {
		// layout_ad_1 holds exactly one child, a visible AdView.
		LinearLayout ad = (LinearLayout) start().findViewById(R.id.layout_ad_1);
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertEquals(android.view.View.VISIBLE, ad.getChildAt(0).getVisibility());
	}
}
