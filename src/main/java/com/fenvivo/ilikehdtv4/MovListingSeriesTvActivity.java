/*
 * Shows a grid of series thumbnails fetched from the server, with buttons that switch which
 * listing is requested. onCreate picks a TV or mobile layout, registers a receiver that closes the
 * screen on a "finish_activity" broadcast, and starts the first load; the TV layout also gets
 * focus styling on its category buttons. Each button handler calls loadListing with a mode and
 * category id, which parses the server's XML on a worker thread, installs a fresh adapter on the
 * UI thread and rebinds the grid's click listener. Clicking a thumbnail opens the series details
 * screen with its code, but only while MainActivity reports a logged-in user.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovListingSeriesTvActivity extends Activity {

	GridView gridViewMov;
	
	View lastselview;
	Button btnMovCatNew, btnMovCatUpd, btnMovCatFav;
	Button btnSerCatUsa, btnSerCatKorea, btnSerCatThai, btnSerCatAnime, btnSerCatCartoon, btnSerCatReality, btnSerCatUk, btnSerCatChina;
	Button btnMovSearch;
	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver broadcast_reciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below, otherwise Android throws
		// when the feature is requested after content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The extra defaults to false, so a caller that sets nothing gets the TV layout.
		if (!getIntent().getBooleanExtra("MOBILE_MODE", false)){
			setContentView(R.layout.activity_mov_listing_series_tv);
		}else{
			setContentView(R.layout.activity_mov_listing_mobile);
		}
		
		// ThreadPolicy exists from API 9, so the check admits API 10 and up; permitAll lifts the
		// main-thread disk and network checks for this thread, while the listing fetch itself
		// still runs on an AsyncTask worker.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}		
		
		// The filter registered below admits only the "finish_activity" action, so any such
		// broadcast closes this screen.
		broadcast_reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("finish_activity")) {
				    finish();
				}
			}    
		};
		// Paired with unregisterReceiver in onDestroy; without that call the receiver would
		// outlive the destroyed activity.
		registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
		
		gridViewMov = (GridView) findViewById(R.id.gridViewMov);
		btnMovCatNew = (Button) findViewById(R.id.btnMovCatNew);
		btnMovCatUpd = (Button) findViewById(R.id.btnMovCatUpd);
		btnMovCatFav = (Button) findViewById(R.id.btnMovCatFav);
		
		btnSerCatUsa = (Button) findViewById(R.id.btnSerCatUsa);
		btnSerCatKorea = (Button) findViewById(R.id.btnSerCatKorea);
		btnSerCatThai = (Button) findViewById(R.id.btnSerCatThai);
		btnSerCatAnime = (Button) findViewById(R.id.btnSerCatAnime);
		btnSerCatCartoon = (Button) findViewById(R.id.btnSerCatCartoon);
		btnSerCatReality = (Button) findViewById(R.id.btnSerCatReality);
		btnSerCatUk = (Button) findViewById(R.id.btnSerCatUk);
		btnSerCatChina = (Button) findViewById(R.id.btnSerCatChina);
		btnMovSearch = (Button) findViewById(R.id.btnMovSearch);
		
		// Only the TV layout gets the focus highlight and scaling; in mobile mode the buttons keep
		// their default look.
		if (!getIntent().getBooleanExtra("MOBILE_MODE", false))
			setupGui();
		
		// ANIME defaults to false; when set, the screen opens on category "4", the same one
		// btnSerCatAnimeClick loads. setupGui runs first so that this requestFocus already
		// triggers the arrow and scale styling on the chosen button.
		if (!getIntent().getBooleanExtra("ANIME", false))
		{
		    btnMovCatNew.requestFocus();
			loadListing("new", "0");
		}
		else
		{
		    btnSerCatAnime.requestFocus();
		    loadListing("cat", "4");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate.
		unregisterReceiver(broadcast_reciever);
	}

	/**
	 * Gives each of the twelve buttons the same focus behaviour: blue background, a 1 to 1.2
	 * scale, and a "► " text prefix while focused, reversed on losing focus. For example "Korea"
	 * becomes "► Korea" on focus and returns to "Korea" on blur.
	 */
	private void setupGui()
	{
			
		btnMovSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  // The prefix is read back from the current text, so each gain must be
					  // followed by a loss; the replace on blur removes every "► " occurrence, so
					  // the label returns to its plain text.
					  btnMovSearch.setText("► " + btnMovSearch.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  // Scales back from the 1.2 left in place by the fill-after animation of the
					  // focus gain.
					  scaleView(v, 1.2f, 1f, false);
					  btnMovSearch.setText(btnMovSearch.getText().toString().replace("► ", ""));
				  }
			}
		});		
		
		btnMovCatNew.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnMovCatNew.setText("► " + btnMovCatNew.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnMovCatNew.setText(btnMovCatNew.getText().toString().replace("► ", ""));
				  }
			}
		});				
		
		btnMovCatUpd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnMovCatUpd.setText("► " + btnMovCatUpd.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnMovCatUpd.setText(btnMovCatUpd.getText().toString().replace("► ", ""));
				  }
			}
		});				
		
		btnMovCatFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnMovCatFav.setText("► " + btnMovCatFav.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnMovCatFav.setText(btnMovCatFav.getText().toString().replace("► ", ""));
				  }
			}
		});				
		
		btnSerCatUsa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatUsa.setText("► " + btnSerCatUsa.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatUsa.setText(btnSerCatUsa.getText().toString().replace("► ", ""));
				  }
			}
		});		
		
		btnSerCatKorea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatKorea.setText("► " + btnSerCatKorea.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatKorea.setText(btnSerCatKorea.getText().toString().replace("► ", ""));
				  }
			}
		});	
		
		btnSerCatThai.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatThai.setText("► " + btnSerCatThai.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatThai.setText(btnSerCatThai.getText().toString().replace("► ", ""));
				  }
			}
		});			
		
		btnSerCatAnime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatAnime.setText("► " + btnSerCatAnime.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatAnime.setText(btnSerCatAnime.getText().toString().replace("► ", ""));
				  }
			}
		});		
		
		btnSerCatCartoon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatCartoon.setText("► " + btnSerCatCartoon.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatCartoon.setText(btnSerCatCartoon.getText().toString().replace("► ", ""));
				  }
			}
		});		
		
		btnSerCatReality.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatReality.setText("► " + btnSerCatReality.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatReality.setText(btnSerCatReality.getText().toString().replace("► ", ""));
				  }
			}
		});			
		
		btnSerCatUk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatUk.setText("► " + btnSerCatUk.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatUk.setText(btnSerCatUk.getText().toString().replace("► ", ""));
				  }
			}
		});			
		
		btnSerCatChina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				  if(hasFocus){
					  v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
					  scaleView(v, 1f, 1.2f, false);
					  btnSerCatChina.setText("► " + btnSerCatChina.getText().toString());
				  }else{
					  v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
					  scaleView(v, 1.2f, 1f, false);
					  btnSerCatChina.setText(btnSerCatChina.getText().toString().replace("► ", ""));
				  }
			}
		});
		
	}	
	
	/**
	 * Starts one background fetch per call and rebinds the grid's click listener, which opens the
	 * series shown. cat is the listing mode ("new", "upd", "fav", "pop", "top" or "cat"), and cat_id is
	 * the category, "0" for every mode except "cat".
	 */
	public void loadListing(final String cat, final String cat_id)
	{
		// Shown on every call before the fetch starts, whatever the result turns out to be.
		Toast.makeText(this, "Loading Movies... " , Toast.LENGTH_LONG).show();
		// A new list per call; the click listener reads the tapped row from the adapter that the
		// grid shows, which may still be the previous load's while this one runs.
		final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();		
		
		AsyncTask aTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				XMLParser parser = new XMLParser();
				// Query values are concatenated as they are: user id, then mode, then category.
				// For example loadListing("cat", "2") ends the URL with "&cat=cat&c=2".
				String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/vod/series/listing/index.php?user_id=" 
						+ MainActivity.user_logged_id + "&cat=" + cat + "&c=" + cat_id);  
				Log.e("serieslisting", TvMain.serverurl + "/kaneda/api/vod/series/listing/index.php?user_id=" 
						+ MainActivity.user_logged_id + "&cat=" + cat + "&c=" + cat_id);  
				Document doc = null;
				// A DOMException is swallowed and leaves doc null, so the grid is later given an
				// empty list rather than the screen failing.
				try {
					doc = parser.getDomElement(xml);
				} catch (DOMException e) {
				}
				if (doc != null) { // check for null in case url was invalid
							// Each <movie> element becomes one row map holding only serie_code and
							// serie_name, in document order.
							NodeList nl = doc.getElementsByTagName("movie");
							// looping through all movie nodes <movie>
							for (int i = 0; i < nl.getLength(); i++) {
								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								Element e = (Element) nl.item(i);
								// adding each child node to HashMap key => value
								map.put("serie_code", parser.getValue(e, "serie_code"));
								map.put("serie_name", parser.getValue(e, "serie_name"));
								// adding HashMap to ArrayList
								menuItemsNew.add(map);
							} 
						}								
				return null;
			}
			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				// onPostExecute runs on the UI thread, so swapping the adapter is allowed here.
				// Every finished load installs its own adapter, so with two loads in flight the
				// grid ends up showing whichever finishes last.
				ImageAdapterSerThumbs adapter = new ImageAdapterSerThumbs(getApplicationContext(), menuItemsNew);
				gridViewMov.setAdapter(adapter);
				// Set again on each load, so the grid is five columns wide whatever the layout
				// declares.
				gridViewMov.setNumColumns(5);
			}
		};
		aTask.execute();		
		
		
		// This replaces the listener set by any earlier load; clicks resolve against the listing
		// shown.
		gridViewMov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
            int position, long id) {
            	
    			// Login is read when the item is clicked, not when the listing was loaded, so
    			// logging in later takes effect without reloading.
    			if(MainActivity.user_logged)
    			{
	            	// The cast expects the adapter's item to be the row map built in
	            	// doInBackground; serie_code is the key the details screen receives.
	            	HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
	            	String serie_code = item.get("serie_code");
	            	openMovieDetails(serie_code);                                     	
    			}		
    			else
    			{
    				Toast.makeText(getApplicationContext(),
    						"Please LOG IN to watch this channel!",
    						Toast.LENGTH_SHORT
    						).show();				                  
    			}                    
            }
            
        });
	}
	
	
	/**
	 * Hands the code to the details screen under the "SERIE_CODE" extra; this screen stays on the
	 * back stack beneath it.
	 */
	private void openMovieDetails(String serie_code) {
		Intent intent = new Intent(this, MovDetailsSeriesActivity.class);
		intent.putExtra("SERIE_CODE", serie_code);
		startActivity(intent);
	}	
	
	/**
	 * Scales the view about its centre from startScale to endScale; with xonly true only the width
	 * changes and the height stays at 1.
	 */
	public void scaleView(View v, float startScale, float endScale, Boolean xonly) {
		Animation anim1;
	    if (!xonly)
	    	anim1 = new ScaleAnimation(
	        startScale, endScale, // Start and end values for the X axis scaling
	        startScale, endScale, // Start and end values for the Y axis scaling
	        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
	        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
	    else
		    anim1 = new ScaleAnimation(
			        startScale, endScale, // Start and end values for the X axis scaling
			        1.0f, 1.0f, // Start and end values for the Y axis scaling
			        Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
			        Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling	    	
	    
	    // Half a second per transition, used for both focus gain and loss.
	    anim1.setDuration(500);
	    // Keeps the end scale after the animation finishes; without it the focused button would
	    // snap back to 1 instead of staying enlarged.
	    anim1.setFillAfter(true);
	    v.startAnimation(anim1);
	}		
	
	/**
	 * These handlers all take a single View and return void, the form that layout onClick
	 * attributes call; each maps a button to a mode and category id for loadListing, with "0" for
	 * the non-category modes.
	 */
	public void btnMovCatNewClick(View view)
	{
		loadListing("new", "0");
	}
	
	public void btnMovCatUpdClick(View view)
	{
		loadListing("upd", "0");
	}
	
	public void btnMovCatFavClick(View view)
	{
		loadListing("fav", "0");
	}
	
	public void btnMovCatPopClick(View view)
	{
		loadListing("pop", "0");
	}
	
	public void btnMovCatTopClick(View view)
	{
		loadListing("top", "0");
	}
	
	public void btnMovCatActionClick(View view)
	{
		loadListing("cat", "1");
	}
	
	/**
	 * Category ids 1 to 8 go to the buttons in the order USA, Korea, Thai, Anime, Cartoon,
	 * Reality, UK, China.
	 */
	public void btnSerCatUsaClick(View view)
	{
		loadListing("cat", "1");
	}	

	public void btnSerCatKoreaClick(View view)
	{
		loadListing("cat", "2");
	}
	
	public void btnSerCatThaiClick(View view)
	{
		loadListing("cat", "3");
	}
	
	public void btnSerCatAnimeClick(View view)
	{
		loadListing("cat", "4");
	}
	
	public void btnSerCatCartoonClick(View view)
	{
		loadListing("cat", "5");
	}
	
	public void btnSerCatRealityClick(View view)
	{
		loadListing("cat", "6");
	}
	
	public void btnSerCatUkClick(View view)
	{
		loadListing("cat", "7");
	}
	
	public void btnSerCatChinaClick(View view)
	{
		loadListing("cat", "8");
	}
	
	/**
	 * Search is gated by the same static login flag as thumbnail clicks; without a login it only
	 * shows a toast and stays on this screen.
	 */
	public void btnMovSearchClick(View view)
	{
		if (!MainActivity.user_logged)
			Toast.makeText(this, "Please Login", Toast.LENGTH_LONG).show();
		else
		{
			Intent intent = new Intent(this, SearchTvActivity.class);
			startActivity(intent);
		}
	}
	 
}
