/*
 * Provides a full-screen start screen that stays awake and shows the stored server choice. It also
 * routes the user to MobileMain, TvMain or ServerSelectActivity. onCreate sets a random salt and
 * opens the "ILIKEHDTV4" preferences, and onResume rereads "main_selserver" so a choice made in
 * ServerSelectActivity shows on return.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Random;

public class SelectModeActivity extends Activity {

	/**
	 * Static, so other classes can read it once onCreate has assigned it.
	 */
	public static SharedPreferences preferences;
	TextView textServer;
	/**
	 * Set in each onCreate to 999 + nextInt(99999001), which falls in the range 999 to 99999999.
	 */
	public static int salt = 0;
	
	String main_selserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						     WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		
		setContentView(R.layout.activity_select_mode);
		
		textServer = (TextView) findViewById(R.id.textServer);
		
		Random salt_rand = new Random();
   	 	salt  = 999 + salt_rand.nextInt(99999001);
   	 	
   	 	preferences = this.getSharedPreferences("ILIKEHDTV4", MODE_PRIVATE);

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rereads the setting on every resume, falling back to "Auto" when nothing is stored.
		main_selserver = preferences.getString("main_selserver", "Auto");
		textServer.setText(main_selserver);
		
	}
		
	
	/**
	 * The mobile and TV buttons keep this screen on the back stack.
	 */
	public void btnSelmodeMobileClick (View view) {
		     Intent intent = new Intent(this, MobileMain.class);
		      startActivity(intent);
	}
	
	
	public void btnSelmodeTvClick (View view) {
		     Intent intent = new Intent(this, TvMain.class);
		     startActivity(intent);
	}

    /**
     * The D-pad centre key and Enter open TvMain and close this screen, unlike the TV button;
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:

	    	Intent intent = new Intent(getApplicationContext(), TvMain.class);
		    startActivity(intent);
        	finish();  	

        	return true;
            
            default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }	
    
	
	/**
	 * Same action as the centre or Enter key.
	 */
	public void dummyBtnClick(View view) {

		Intent intent = new Intent(getApplicationContext(), TvMain.class);
	    startActivity(intent);
    	finish();  		
	}	
	

	public void btnServerClick (View view) {
	     Intent intent = new Intent(this, ServerSelectActivity.class);
	     startActivity(intent);
	}
	
	
}
