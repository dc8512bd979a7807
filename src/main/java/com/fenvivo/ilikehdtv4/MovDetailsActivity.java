/*
 * Details of one movie: each onResume fetches the title, description, qualities, tracks and stored
 * resume time for the MOVIE_CODE extra, and Play and Resume open PlayerSelectActivity with those
 * values. Subclasses change only catalogue(), which picks the API path and the XXX flag.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MovDetailsActivity extends Activity {

	TextView movDetailsTitle;
	TextView movDetailsDesc;
	Button btnMovResume;

	/**
	 * Kept between onResume and the clicks; they stay empty until a fetch succeeds, so Play then
	 * passes empty strings.
	 */
	String title = "";
	String qualities = "";
	String audiotracks = "";
	String substracks = "";
	/**
	 * Starts at "0", which hides Resume.
	 */
	String resumetime = "0";

	// the catalogue in the server's URLs: "mov" here, "xxx" for the adult one
	protected String catalogue() {
		return "mov";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_mov_details);

		movDetailsTitle = (TextView) findViewById(R.id.movDetailsTitle);
		movDetailsDesc = (TextView) findViewById(R.id.movDetailsDesc);
		btnMovResume = (Button) findViewById(R.id.btnMovResume);
	}

	// on every return, so that a time stored by the player offers Resume
	@Override
	protected void onResume() {
		super.onResume();

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/vod/" + catalogue()
				+ "/details/?user_id=" + MainActivity.user_logged_id + "&movie_code=" + getIntent().getStringExtra("MOVIE_CODE")));
		// On a failed request or an unparsable reply the screen keeps what the last good fetch
		// showed.
		if (doc == null) {
			return;
		}
		Element e = doc.getDocumentElement();
		title = parser.getValue(e, "movie_name");
		qualities = parser.getValue(e, "qualities");
		audiotracks = parser.getValue(e, "audiotracks");
		substracks = parser.getValue(e, "substracks");
		resumetime = parser.getValue(e, "resume_time");

		movDetailsTitle.setText(title);
		movDetailsDesc.setText(parser.getValue(e, "movie_desc"));
		// Resume shows only for a positive whole number: "90" and "0090" show it; "0", "" or "9.5"
		// hide it.
		btnMovResume.setVisibility(resumetime.matches("0*[1-9][0-9]*") ? View.VISIBLE : View.GONE);
	}

	public void btnMovPlayClick(View view) {
		startActivity(playerIntent());
	}

	public void btnMovResumeClick(View view) {
		Intent intent = playerIntent();
		intent.putExtra("RESUME", true);
		intent.putExtra("RESUMETIME", resumetime);
		startActivity(intent);
	}

	private Intent playerIntent() {
		Intent intent = new Intent(this, PlayerSelectActivity.class);
		intent.putExtra("MOVIE_CODE", getIntent().getStringExtra("MOVIE_CODE"));
		intent.putExtra("MOVIE_TITLE", title);
		intent.putExtra("QUALITIES", qualities);
		intent.putExtra("AUDIOTRACKS", audiotracks);
		intent.putExtra("SUBSTRACKS", substracks);
		// True only for a subclass whose catalogue() returns "xxx", such as the adult details.
		intent.putExtra("XXX", catalogue().equals("xxx"));
		return intent;
	}
}
