/*
 * Details of one series: onCreate fetches its name, stream options and season count once and fills
 * the season spinner; each season choice loads that season's episodes, and tapping an episode
 * opens PlayerSelectActivity for it. Two parallel lists keep each row's episode number and title
 * so that a click can map its position back.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MovDetailsSeriesActivity extends Activity {

	TextView serDetailsTitle;
	Spinner serSeasonSpinner;
	ListView serEpisodesList;

	String serie_code;
	String qualities = "";
	String audiotracks = "";
	String substracks = "";

	/**
	 * Same index as the rows of the episode list; loadEpisodes refills both together.
	 */
	final ArrayList<String> epNumbers = new ArrayList<String>();
	final ArrayList<String> epTitles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_mov_details_series);

		serDetailsTitle = (TextView) findViewById(R.id.serDetailsTitle);
		serSeasonSpinner = (Spinner) findViewById(R.id.serSeasonSpinner);
		serEpisodesList = (ListView) findViewById(R.id.serEpisodesList);
		serie_code = getIntent().getStringExtra("SERIE_CODE");

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/vod/series/details/?user_id="
				+ MainActivity.user_logged_id + "&serie_code=" + serie_code));
		// A failed request leaves an empty screen with no seasons and no listeners.
		if (doc == null) {
			return;
		}
		Element e = doc.getDocumentElement();
		serDetailsTitle.setText(parser.getValue(e, "serie_name"));
		qualities = parser.getValue(e, "qualities");
		audiotracks = parser.getValue(e, "audiotracks");
		substracks = parser.getValue(e, "substracks");

		ArrayList<String> seasons = new ArrayList<String>();
		// Needs a whole number, as Integer.parseInt throws NumberFormatException for "" or other
		// text. "3" gives the items "1", "2", "3"; "0" gives none, so no episodes load.
		int count = Integer.parseInt(parser.getValue(e, "seasons"));
		for (int i = 1; i <= count; i++) {
			seasons.add(String.valueOf(i));
		}
		serSeasonSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seasons));
		// The spinner reports its first selection after layout, so season 1 loads without an
		// explicit call.
		serSeasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadEpisodes();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		serEpisodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), PlayerSelectActivity.class);
				intent.putExtra("SERIE", true);
				intent.putExtra("SEASON", (String) serSeasonSpinner.getSelectedItem());
				intent.putExtra("EP", epNumbers.get(position));
				// MOVIE_CODE carries the series code here; SEASON and EP pick the episode.
				intent.putExtra("MOVIE_CODE", serie_code);
				intent.putExtra("MOVIE_TITLE", epTitles.get(position));
				intent.putExtra("QUALITIES", qualities);
				intent.putExtra("AUDIOTRACKS", audiotracks);
				intent.putExtra("SUBSTRACKS", substracks);
				startActivity(intent);
			}
		});
	}

	// the episodes of the chosen season
	private void loadEpisodes() {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/vod/series/episodes/?serie_code="
				+ serie_code + "&season=" + serSeasonSpinner.getSelectedItem()));
		// Cleared first so that positions in the new list never meet an old season's entries.
		epNumbers.clear();
		epTitles.clear();
		ArrayList<String> rows = new ArrayList<String>();
		// A failed request yields an empty list rather than keeping the last season's episodes.
		if (doc != null) {
			NodeList nl = doc.getElementsByTagName("episode");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				epNumbers.add(parser.getValue(e, "ep_number"));
				epTitles.add(parser.getValue(e, "ep_title"));
				// ep_number "2" and ep_title "Pilot" give the row "2. Pilot".
				rows.add(parser.getValue(e, "ep_number") + ". " + parser.getValue(e, "ep_title"));
			}
		}
		serEpisodesList.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_tsr, rows));
	}
}
