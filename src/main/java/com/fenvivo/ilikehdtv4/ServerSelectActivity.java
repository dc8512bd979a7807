/*
 * Offers a server picker, where each button stores "Auto" or "Server1" to "Server3" under
 * "main_selserver" in the "ILIKEHDTV4" preferences and then closes. SelectModeActivity reads that
 * key in onResume when it shows again.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class ServerSelectActivity extends Activity {

	public static SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_select);
		
		preferences = this.getSharedPreferences("ILIKEHDTV4", MODE_PRIVATE);

		
	}

	public void btnServerAClick (View view) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("main_selserver", "Auto");
		// commit writes synchronously, so the value is stored before finish returns control to the
		// previous screen.
		edit.commit();
		finish();
	}
	
	public void btnServer1Click (View view) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("main_selserver", "Server1");
		edit.commit();
		finish();
	}	

	public void btnServer2Click (View view) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("main_selserver", "Server2");
		edit.commit();
		finish();
	}	
	
	public void btnServer3Click (View view) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("main_selserver", "Server3");
		edit.commit();
		finish();
	}	
	
}
