/*
 * Shows a grid of movie thumbnails for a chosen listing, fetched as XML from a server, and opens a
 * details screen when a logged-in user picks one. onCreate picks a TV or mobile layout from the
 * MOBILE_MODE extra, registers a receiver that closes the screen on a "finish_activity" broadcast,
 * and starts with the "new" listing. Each category click handler calls loadListing with a listing
 * key and id. loadListing parses the reply on a background thread, then puts a new adapter into
 * the grid on the main thread. Login state is read from static fields of MainActivity before a
 * movie or the search screen is opened.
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

public class MovListingTvActivity extends Activity {

	/**
	 * The view fields are looked up once in onCreate from whichever layout was set, and the focus
	 * listeners, click handlers and loadListing all use them afterwards.
	 */
	GridView gridViewMov;
	Button btnMovCatNew;
	Button btnMovCatUpd;
	Button btnMovCatFav;
	Button btnMovCatPop;
	Button btnMovCatTop;
	Button btnMovCatAction;
	Button btnMovCatComedy;
	Button btnMovCatDrama;
	Button btnMovCatChildren;
	Button btnMovCatScifi;
	Button btnMovCatHorror;
	Button btnMovCatWw;
	Button btnMovCatDocumentary;
	Button btnMovCatMusic;
	Button btnMovSearch;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver broadcast_reciever;

	View lastselview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove notification bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features and flags are set before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// keep the screen on always
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		
		// Check if for Mobile
		// set content view
				if (!getIntent().getBooleanExtra("MOBILE_MODE", false)) {
		// The extra defaults to false, so an Intent without it gets the TV layout. Both layouts
		// need every id looked up below, since a missing id makes findViewById return null and the
		// later requestFocus or listener calls would then throw.
		setContentView(R.layout.activity_mov_listing_tv);
				} else  {
				
				setContentView(R.layout.activity_mov_listing_mobile);				
				}
		
		// Replaces the thread policy with one that permits everything, including network and disk
		// access on the main thread. The check skips API levels 9 and below.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Lets any component that sends a "finish_activity" broadcast close this screen, even
		// while it is in the back stack.
		broadcast_reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				String action = intent.getAction();

				if (action.equals("finish_activity")) {
					finish();
				}
			}
		};

		// Registration here is paired with unregisterReceiver in onDestroy. The pair must stay
		// balanced, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));

		// GUI
		gridViewMov = (GridView) findViewById(R.id.gridViewMov);
		btnMovCatNew = (Button) findViewById(R.id.btnMovCatNew);
		btnMovCatUpd = (Button) findViewById(R.id.btnMovCatUpd);
		btnMovCatFav = (Button) findViewById(R.id.btnMovCatFav);
		btnMovCatPop = (Button) findViewById(R.id.btnMovCatPop);
		btnMovCatTop = (Button) findViewById(R.id.btnMovCatTop);
		btnMovCatAction = (Button) findViewById(R.id.btnMovCatAction);
		btnMovCatComedy = (Button) findViewById(R.id.btnMovCatComedy);
		btnMovCatDrama = (Button) findViewById(R.id.btnMovCatDrama);
		btnMovCatChildren = (Button) findViewById(R.id.btnMovCatChildren);
		btnMovCatScifi = (Button) findViewById(R.id.btnMovCatScifi);
		btnMovCatHorror = (Button) findViewById(R.id.btnMovCatHorror);
		btnMovCatWw = (Button) findViewById(R.id.btnMovCatWw);
		btnMovCatDocumentary = (Button) findViewById(R.id.btnMovCatDocumentary);
		btnMovCatMusic = (Button) findViewById(R.id.btnMovCatMusic);
		btnMovSearch = (Button) findViewById(R.id.btnMovSearch);

		
		// Focus decoration is only wanted for D-pad navigation on TV, so in mobile mode the
		// buttons get no focus listeners.
		if (!getIntent().getBooleanExtra("MOBILE_MODE", false)) {
		setupGui();
		}

		// Gives initial focus to the New button, which matches the "new" listing loaded on the
		// next line.
		btnMovCatNew.requestFocus();

		// Makes the same call as btnMovCatNewClick, so the grid is filled without a click.
		loadListing("new", "0");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops broadcasts from reaching an activity that is being destroyed.
		unregisterReceiver(broadcast_reciever);
	}

	private void setupGui () {
		btnMovSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					// Passes false to scaleView so that both axes grow. fillAfter keeps the button
					// at 1.2 until the loss branch animates it from 1.2 back to 1.
					scaleView(v, 1f, 1.2f, false);
					btnMovSearch.setText("\u25ba " + btnMovSearch.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovSearch.setText(btnMovSearch.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		// Same pattern as the search button, applied to the New button. It runs when onCreate
		// requests focus for this button.
		btnMovCatNew.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatNew.setText("\u25ba " + btnMovCatNew.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatNew.setText(btnMovCatNew.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatUpd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatUpd.setText("\u25ba " + btnMovCatUpd.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatUpd.setText(btnMovCatUpd.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatFav.setText("\u25ba " + btnMovCatFav.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatFav.setText(btnMovCatFav.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatPop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatPop.setText("\u25ba " + btnMovCatPop.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatPop.setText(btnMovCatPop.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatTop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatTop.setText("\u25ba " + btnMovCatTop.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatTop.setText(btnMovCatTop.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatAction.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatAction.setText("\u25ba " + btnMovCatAction.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatAction.setText(btnMovCatAction.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatComedy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatComedy.setText("\u25ba " + btnMovCatComedy.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatComedy.setText(btnMovCatComedy.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatDrama.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatDrama.setText("\u25ba " + btnMovCatDrama.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatDrama.setText(btnMovCatDrama.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatChildren.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatChildren.setText("\u25ba " + btnMovCatChildren.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatChildren.setText(btnMovCatChildren.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatScifi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatScifi.setText("\u25ba " + btnMovCatScifi.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatScifi.setText(btnMovCatScifi.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatHorror.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatHorror.setText("\u25ba " + btnMovCatHorror.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatHorror.setText(btnMovCatHorror.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatWw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatWw.setText("\u25ba " + btnMovCatWw.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatWw.setText(btnMovCatWw.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		btnMovCatDocumentary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatDocumentary.setText("\u25ba " + btnMovCatDocumentary.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatDocumentary.setText(btnMovCatDocumentary.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		// Last copy of the pattern. Each block reads and writes only its own button's text.
		btnMovCatMusic.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					scaleView(v, 1f, 1.2f, false);
					btnMovCatMusic.setText("\u25ba " + btnMovCatMusic.getText().toString());
				} else {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.background_dark));
					scaleView(v, 1.2f, 1f, false);
					btnMovCatMusic.setText(btnMovCatMusic.getText().toString().replace("\u25ba ", ""));
				}

			}
		});
		
	}

	/**
	 * Fetches the movie listing for one category off the main thread, shows it in the grid, and
	 * binds grid clicks to the movie shown.
	 */
	public void loadListing(String cat, String cat_id) {

		// The toast shows at once, before the fetch starts, because the work below runs
		// asynchronously.
		Toast.makeText(this, "Loading Movies... ", Toast.LENGTH_LONG).show();
		// A new list is made on each call and is declared final so the anonymous task can fill it.
		// doInBackground adds to it off the main thread, and onPostExecute reads it only after
		// doInBackground has returned.
		final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

		AsyncTask aTask;

		// A raw AsyncTask whose background step returns null. Its only output is the filled list.
		aTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				XMLParser parser = new XMLParser();

				// The query combines the server base from TvMain, the logged-in user id and the
				// two arguments as passed. For example, ("cat", "15") ends in
				// "&cat=cat&cat_id=15".
				String url = TvMain.serverurl + "/kaneda/api/vod/mov/listing/index.php?user_id=" + MainActivity.user_logged_id
						+ "&cat=" + cat + "&cat_id=" + cat_id;

				String xml = parser.getXmlFromUrl(url); // getting XML from URL
				Document doc = null;
				// A DOMException is swallowed, so doc stays null, no rows are added, and
				// onPostExecute still sets an adapter with an empty list.
				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (DOMException e) {

				}

				if (doc != null) {
					// Each <movie> element becomes one map with the keys movie_code and
					// movie_name_en. The adapter receives these maps, and the click listener reads
					// movie_code back from them.
					NodeList nl = doc.getElementsByTagName("movie");

					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);

						map.put("movie_code", parser.getValue(e, "movie_code"));
						map.put("movie_name_en",
								parser.getValue(e, "movie_name_en"));

						menuItemsNew.add(map);

					}

				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Update UI
				ImageAdapterMovThumbs adapter = new ImageAdapterMovThumbs(
						getApplicationContext(), menuItemsNew);

				// A fresh adapter per load replaces whatever the grid showed before.
				gridViewMov.setAdapter(adapter);

				// The column count is set in code to five after each load, whatever the layout
				// declares.
				gridViewMov.setNumColumns(5);

			}

		};

		// execute returns at once, so the click listener below is bound before the listing
		// arrives.
		aTask.execute();
		
		// Each load replaces the listener. It reads rows through the grid's adapter rather than
		// through menuItemsNew.
		gridViewMov.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Login is checked at click time, so logging in after the listing loads is enough
				// to open a movie.
				if (MainActivity.user_logged) {

					// The row comes from the adapter that the grid shows, which may still be the
					// previous load's while this one runs.
					openMovieDetails(((HashMap<String, String>) parent.getItemAtPosition(position)).get("movie_code"));
		
				} else {
					Toast.makeText(getApplicationContext(),
							"Please LOG IN to watch this channel!",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}

	
	/**
	 * Passes the code under the extra key MOVIE_CODE, the same key MovDetailsActivity has to read
	 * from its Intent.
	 */
	private void openMovieDetails (String movie_code ) {
		
		Intent intent = new Intent(this,
				MovDetailsActivity.class);
		intent.putExtra("MOVIE_CODE", movie_code);
		
		startActivity(intent);
		
	}
	
	/**
	 * Scales a view about its centre over 500 ms. When xonly is true only the width changes;
	 * otherwise both axes change. fillAfter keeps the end scale until another animation starts.
	 * xonly is a boxed Boolean, so passing null throws when it is unboxed. All callers here pass
	 * false.
	 */
	public void scaleView(View v, float startScale, float endScale,
			Boolean xonly) {
		Animation anim;

		if (!xonly) {
			anim = new ScaleAnimation(startScale, endScale, startScale,
					endScale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			anim = new ScaleAnimation(startScale, endScale, 1f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		anim.setDuration(500);
		anim.setFillAfter(true);
		v.startAnimation(anim);

	}

	/**
	 * Each handler reloads the grid. The first five pass a named listing with id "0".
	 */
	public void btnMovCatNewClick (View view) {
		loadListing("new", "0");
	}
	public void btnMovCatUpdClick (View view) {
		loadListing("upd", "0");
	}
	public void btnMovCatFavClick (View view) {
		loadListing("fav", "0");
	}
	public void btnMovCatPopClick (View view) {
		loadListing("pop", "0");
	}
	public void btnMovCatTopClick (View view) {
		loadListing("top", "0");
	}
	/**
	 * The nine genre handlers pass "cat" with ids 15 to 23, one per button in order.
	 */
	public void btnMovCatActionClick (View view) {
		loadListing("cat", "15");
	}
	public void btnMovCatComedyClick (View view) {
		loadListing("cat", "16");
	}
	public void btnMovCatDramaClick (View view) {
		loadListing("cat", "17");
	}
	public void btnMovCatChildrenClick (View view) {
		loadListing("cat", "18");
	}
	public void btnMovCatScifiClick (View view) {
		loadListing("cat", "19");
	}
	public void btnMovCatHorrorClick (View view) {
		loadListing("cat", "20");
	}
	public void btnMovCatWwClick (View view) {
		loadListing("cat", "21");
	}
	public void btnMovCatDocumentaryClick (View view) {
		loadListing("cat", "22");
	}
	public void btnMovCatMusicClick (View view) {
		loadListing("cat", "23");
	}
	
	/**
	 * Search, unlike browsing, is blocked until a user is logged in. Without a login only a toast
	 * is shown.
	 */
	public void btnMovSearchClick (View view) {
		
		if (!MainActivity.user_logged) {
			Toast.makeText(this, "Please Login", Toast.LENGTH_LONG).show();
		} else {
			
			Intent intent = new Intent(this,
					SearchTvActivity.class);
			
			startActivity(intent);
			
		}
		
	}
	
}
