/*
 * Takes a search query from a text field and opens SearchResults, handing the text over through
 * the static query field instead of an intent extra. The enter key, the d-pad centre key and the
 * search button all take the same path. A receiver registered for the "finish_activity" broadcast
 * closes the screen, and onDestroy unregisters it so it does not outlive the activity.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class SearchActivity extends Activity {

	
	EditText searchTextEdit;
	BroadcastReceiver broadcast_reciever;
	/**
	 * Static so that SearchResults can read it after starting; it holds the most recently
	 * submitted text.
	 */
	public static String query;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		
		broadcast_reciever = new BroadcastReceiver() {        
	        @Override
	        public void onReceive(Context arg0, Intent intent) {
	            String action = intent.getAction();
	            if(action.equals("finish_activity")) {
	                finish();
	            }
	        }
	    };

	    registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
		
		searchTextEdit = (EditText) findViewById(R.id.searchTextEdit);
		
		//IF USER HITS ENTER WHILE WRITTING HIS STUFF TO SEARCH
		searchTextEdit.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" or d-pad center button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN)){
		        	
		        	switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_DPAD_CENTER:
		                case KeyEvent.KEYCODE_ENTER:
		
		                    query = searchTextEdit.getText().toString();
		                    
		                    Intent sIntent = new Intent(getApplicationContext(), SearchResults.class);	
			    			startActivity(sIntent);
		                    
		                    return true;
		                default:
		                	break;
		            }
		        }
		        return false;
		    }
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration in onCreate.
		unregisterReceiver(broadcast_reciever);
	}

	public void btnSearchClick (View view) {
		
		query = searchTextEdit.getText().toString();
		
		Intent sIntent = new Intent(this, SearchResults.class);	
		startActivity(sIntent);
	}


	
}
