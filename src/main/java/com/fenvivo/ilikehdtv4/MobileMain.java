/*
 * Home screen of mobile mode: it picks the server at creation, then each button opens a screen;
 * the movie, series and adult ones get MOBILE_MODE set to true, and search, settings and login get
 * plain intents.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import com.fenvivo.ilikehdtv4.util.AdultPin;

public class MobileMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_mobile_main);

		// Passes the saved preferences to TvMain.selectServer before any button can open a screen.
		TvMain.selectServer(getSharedPreferences("ILIKEHDTV4", MODE_PRIVATE));
	}

	private void openListing(Class<?> listing) {
		Intent intent = new Intent(this, listing);
		intent.putExtra("MOBILE_MODE", true);
		startActivity(intent);
	}

	public void btnMobMoviesClick(View view) {
		openListing(MovListingTvActivity.class);
	}

	public void btnMobSeriesClick(View view) {
		openListing(MovListingSeriesTvActivity.class);
	}

	public void btnMobAdultClick(View view) {
		// Without adult access the PIN screen opens instead, also with MOBILE_MODE set.
		if (TvMain.xxxaccess) {
			openListing(MovListingAdultTvActivity.class);
		} else {
			openListing(AdultPin.class);
		}
	}

	public void btnMobSearchClick(View view) {
		startActivity(new Intent(this, SearchActivity.class));
	}

	public void btnMobSettingsClick(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void btnMobLoginClick(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}
}
