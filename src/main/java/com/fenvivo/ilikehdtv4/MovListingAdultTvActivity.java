/*
 * Shows a full-screen grid of movie thumbnails fetched from the server as XML, filtered by a
 * category chosen with buttons. onCreate picks a TV or mobile layout from the MOBILE_MODE extra,
 * registers a receiver that closes the screen on a "finish_activity" broadcast, and loads the
 * "new" listing. Each category handler calls loadListing, which parses the XML on an AsyncTask
 * into maps of movie_code and movie_name, then sets a five-column adapter on the UI thread.
 * Tapping a cell opens the details screen only when MainActivity.user_logged is true, and search
 * is gated the same way.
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
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovListingAdultTvActivity extends Activity {
	GridView gridViewMov;
	Button btnMovCatNew, btnMovCatUpd, btnMovCatXAmerica, btnMovCatXJapan,  	
	btnMovSearch;	
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver broadcast_reciever;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so the title bar is removed before
		// either layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A missing MOBILE_MODE extra reads as false, so the TV layout is the default.
		if(!getIntent().getBooleanExtra("MOBILE_MODE", false))
		{
			setContentView(R.layout.activity_mov_xxx_listing_tv);
		}
		else
		{
			setContentView(R.layout.activity_mov_listing_mobile);
		}
		
		// On API levels above 9 the thread policy is replaced with one that permits everything, so
		// StrictMode does not flag disk or network work on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		//Receiver (Broadcast)
		broadcast_reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter only admits "finish_activity", and this check closes the screen for
				// that action alone.
				if(action.equals("finish_activity")) {
					finish();
				}
			}
		};
		registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));
		//Receiver (Broadcast)
		
		gridViewMov = (GridView)findViewById(R.id.gridViewMov);
		btnMovCatNew = (Button)findViewById(R.id.btnMovCatNew);
		btnMovCatUpd = (Button)findViewById(R.id.btnMovCatUpd);
		btnMovCatXAmerica = (Button)findViewById(R.id.btnMovCatXAmerica);
		btnMovCatXJapan = (Button)findViewById(R.id.btnMovCatXJapan);
		btnMovSearch = (Button)findViewById(R.id.btnMovSearch);
		
		// Focus styling is wired only for the TV layout, and mobile buttons keep their default
		// look.
		if(!getIntent().getBooleanExtra("MOBILE_MODE", false)) { setupGui();}
		// The first listing uses the same "new"/"0" arguments as btnMovCatNewClick.
		btnMovCatNew.requestFocus();loadListing("new","0");
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcast_reciever);
	}

	/**
	 * All five buttons get the same listener: on focus a light blue background and a scale from 1
	 * to 1.2, and on losing focus a dark background and a scale from 1.2 back to 1. Because
	 * scaleView keeps the end state, the reverse animation is what returns the button to normal
	 * size.
	 */
	private void setupGui() {
		btnMovSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override	public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

			scaleView(v, 1.f, 1.2f, false);
			} else { v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

			scaleView(v, 1.2f, 1.f, false);	}
			}
			});
		
		btnMovCatNew.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override	public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

			scaleView(v, 1.f, 1.2f, false);
			} else { v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

			scaleView(v, 1.2f, 1.f, false);	}
			}
			});
		
		btnMovCatUpd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override	public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

			scaleView(v, 1.f, 1.2f, false);
			} else { v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

			scaleView(v, 1.2f, 1.f, false);	}
			}
			});		

		btnMovCatXAmerica.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override	public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

			scaleView(v, 1.f, 1.2f, false);
			} else { v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

			scaleView(v, 1.2f, 1.f, false);	}
			}
			});
		
		btnMovCatXJapan.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override	public void onFocusChange(View v, boolean hasFocus) {if (hasFocus) {v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

			scaleView(v, 1.f, 1.2f, false);
			} else { v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));

			scaleView(v, 1.2f, 1.f, false);	}
			}
			});
	}

	/**
	 * The toast shows at once, before the fetch starts, and cat and cat_id go to the server
	 * unchanged.
	 */
	public void loadListing(String cat, String cat_id) {
		Toast.makeText(this, "Loading Movies... ", Toast.LENGTH_LONG)
				.show();
		// Each call makes a fresh list; the click listener below reads the tapped row from the
		// adapter that the grid shows, so a tap before this list is loaded opens the movie shown.
		final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

		AsyncTask aTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				XMLParser parser = new XMLParser();

				// The logged-in user id, cat and cat_id are appended as query parameters in that
				// order.
				String url = TvMain.serverurl
						+ "/kaneda/api/vod/xxx/listing/index.php?user_id=" + MainActivity.user_logged_id + "&cat=" + cat +"&cat_id=" + cat_id;
				String xml = parser.getXmlFromUrl(url); // getting XML
															// from URL
				Document doc = null;
				// If parsing throws DOMException, doc stays null and the list stays empty, so the
				// grid shows no cells.
				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (DOMException e) {
				}

				if (doc != null) {
					// Each movie element becomes one map. For example, three movie elements give
					// three grid cells, each keyed by movie_code and movie_name.
					NodeList nl = doc.getElementsByTagName("movie");
					// looping through all movie nodes <movie>
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						// adding each child node to HashMap key => value
						map.put("movie_code", parser.getValue(e, "movie_code"));
						map.put("movie_name", parser.getValue(e, "movie_name"));

						// menuItemsNew is written only here in the background and read in
						// onPostExecute, which AsyncTask runs after doInBackground returns.
						menuItemsNew.add(map);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);

				// Each load builds a new adapter that replaces the grid's previous one.
				ImageAdapterMovAdultThumbs adapter = new ImageAdapterMovAdultThumbs(
						getApplicationContext(), menuItemsNew);
				gridViewMov.setAdapter(adapter);
				gridViewMov.setNumColumns(5);
			}

		};

		aTask.execute();
		
		// Each call sets a new listener, which replaces the one set by the previous load.
		gridViewMov.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The login flag is read at tap time, not when the list loads.
				if (MainActivity.user_logged) {
					openMovieDetails(((HashMap<String, String>) parent.getItemAtPosition(position)).get("movie_code"));
				} else {
					Toast.makeText(getApplicationContext(),
							"Please LOG IN to watch this channel!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void openMovieDetails(String movie_code) {
		Intent intent = new Intent(this, MovDetailsAdultActivity.class);
		// The movie's code is passed under the MOVIE_CODE extra key.
		intent.putExtra("MOVIE_CODE", movie_code);
		startActivity(intent);
	}
	
/**
 * With xonly false, both axes scale around the view's centre, because the pivots are 0.5 relative
 * to the view itself. With xonly true, only the width scales. For example, going from 1 to 1.2
 * takes a 100 px wide button to 120 px over 500 ms, and fill-after holds it at 120 px.
 */
public void scaleView(View v, float startScale, float endScale, Boolean xonly ) {
        
        // scale around the view's center
        Animation anim;
        if (!xonly) {
                anim = new ScaleAnimation(
        startScale, endScale,
        startScale, endScale,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        }else { //xonly	

                anim = new ScaleAnimation(
                startScale, endScale,
                1.f, 1.f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        
        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
}

	/**
	 * Each handler passes a category key and id to loadListing. The named keys use id "0", while
	 * "cat" uses id "1" or "2".
	 */
	public void btnMovCatNewClick(View view)
	{
		loadListing("new","0");
	}
	
	public void btnMovCatUpdClick(View view)
	{
		loadListing("upd","0");
	}
	
	public void btnMovCatFavClick(View view)
	{
		loadListing("fav","0");
	}
	
	public void btnMovCatPopClick(View view)
	{
		loadListing("pop","0");
	}
	
	public void btnMovCatTopClick(View view)
	{
		loadListing("top","0");
	}
	
	public void btnMovCatXAmericaClick(View view)
	{
		loadListing("cat","1");
	}
	
	public void btnMovCatXJapanClick(View view)
	{
		loadListing("cat","2");
	}
	
	public void btnMovSearchClick(View view)
	{
		// Without login, search only shows a toast and no screen opens.
		if(!MainActivity.user_logged) { Toast.makeText(this, "Please Login", Toast.LENGTH_LONG).show();}
		else{
			Intent intent = new Intent(this, SearchTvActivity.class);
			startActivity(intent);
		}
	}
}
