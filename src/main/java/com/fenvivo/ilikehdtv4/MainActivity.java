/*
 * The launcher: it records the app's versionCode, opens SelectModeActivity and closes itself. Its
 * static fields hold the login and the last played channel that the other screens share.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MainActivity extends Activity {

	public static boolean user_logged = false;
	public static String user_logged_id = "";
	public static String selchannel;
	public static String android_id;
	public static String app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Left null when the package lookup fails.
			app_version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		startActivity(new Intent(this, SelectModeActivity.class));
		// Finishing keeps Back from returning to this empty screen.
		finish();
	}
}
