/*
 * Plays live channels: onCreate registers a receiver for the finish_activity broadcast, loads the
 * channel list in the background and starts the channel from the intent or else the last one
 * played. playChannel checks the login and the user's packages, fetches the encrypted stream URL,
 * decrypts it with MCrypt and plays it in the VideoView.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// TV PLUS: the channel list beside the video.
public class PlayerTvActivity extends Activity {

	ListView playerTvChannels;
	VideoView playerTvVideo;
	TextView playerTvChannelName;
	BroadcastReceiver broadcast_reciever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The checks and the play request in playChannel run synchronously on the UI thread, which
		// this policy permits.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		setContentView(R.layout.activity_player_tv);

		// Any sender of the "finish_activity" broadcast closes this screen; onDestroy unregisters
		// what is registered here.
		broadcast_reciever = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));

		playerTvChannels = (ListView) findViewById(R.id.playerTvChannels);
		playerTvVideo = (VideoView) findViewById(R.id.playerTvVideo);
		playerTvChannelName = (TextView) findViewById(R.id.playerTvChannelName);

		loadChannels();

		String code = getIntent().getStringExtra("CHANNEL_CODE");
		// Without a CHANNEL_CODE extra the last played channel is used; with neither, nothing
		// plays until a row is tapped. A missing name shows the code instead.
		if (code == null) {
			code = MainActivity.selchannel;
		}
		if (code != null) {
			String name = getIntent().getStringExtra("CHANNEL_NAME");
			playChannel(code, name != null ? name : code);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast_reciever);
	}

	private void loadChannels() {
		// Filled by the background task and read by the click listener; rows can be clicked only
		// once onPostExecute has set the adapter, after the list is complete.
		final ArrayList<HashMap<String, String>> channels = new ArrayList<HashMap<String, String>>();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl
						+ "/kaneda/api/tv/channels/category/index.php?category_id=10&uid=" + MainActivity.user_logged_id));
				if (doc != null) {
					NodeList nl = doc.getElementsByTagName("channel");
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						map.put("channel_code", parser.getValue(e, "channel_code"));
						map.put("channel_name", parser.getValue(e, "channel_name"));
						channels.add(map);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				playerTvChannels.setAdapter(new ImageAdapterChannelsVanilla(getApplicationContext(), channels));
			}
		}.execute();

		playerTvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				playChannel(channels.get(position).get("channel_code"), channels.get(position).get("channel_name"));
			}
		});
	}

	private void playChannel(String code, String name) {
		if (!MainActivity.user_logged) {
			Toast.makeText(this, "Please LOG IN to watch this channel!", Toast.LENGTH_SHORT).show();
			return;
		}

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl
				+ "/kaneda/api/tv/channels/channel/?user_id=" + MainActivity.user_logged_id + "&c=" + code));
		// Only the exact value "yes" lets the channel play; a failed request gives the same toast.
		if (doc == null || !parser.getValue(doc.getDocumentElement(), "channel_in_packages").equals("yes")) {
			Toast.makeText(this, "This channel is not in yor active packages", Toast.LENGTH_SHORT).show();
			return;
		}

		doc = parser.getDomElement(parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/tv/channels/play/?c=" + code
				+ "&uid=" + MainActivity.user_logged_id + "&ukey=" + MainActivity.android_id));
		if (doc == null) {
			return;
		}
		// trim also drops the zero bytes that pad the decrypted URL, since String.trim removes
		// every character at or below U+0020.
		String url = decript(parser.getValue(doc.getDocumentElement(), "clear_url")).trim();

		// Stored only after the play request succeeds, so a later opening without CHANNEL_CODE
		// resumes this channel.
		MainActivity.selchannel = code;
		playerTvChannelName.setText(name);
		playerTvVideo.setVideoURI(Uri.parse(url));
		playerTvVideo.start();
	}

	/**
	 * Returns "" when decryption fails, with the stack trace printed; the bytes become text in the
	 * platform's default charset.
	 */
	public String decript(String encrypted) {
		try {
			return new String(new MCrypt().decrypt(encrypted));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
