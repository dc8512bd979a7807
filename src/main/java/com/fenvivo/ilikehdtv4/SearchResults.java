/*
 * Shows channels matching SearchActivity.query in a grid. An AsyncTask fetches a search XML
 * document, collects each channel element's channel_code into menuItems, and then binds the list
 * with ImageAdapter on the main thread. Clicking a cell checks the login flag, then makes a
 * blocking request asking whether the channel is in the user's packages; only when it is does the
 * code go into MainActivity.selchannel and PlayerTvActivity start. Like SearchActivity, the screen
 * closes on the "finish_activity" broadcast and unregisters its receiver in onDestroy.
 */
package com.fenvivo.ilikehdtv4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SearchResults extends ActionBarActivity {

	GridView gridViewResults;
	BroadcastReceiver broadcast_reciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		// The permissive thread policy is what lets isChannelInPackage run its blocking request
		// from the click listener on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		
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
		
		// Filled by the background task and read by the adapter and the click listener; it is
		// final so that the anonymous classes can capture it.
		final ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		gridViewResults = (GridView) findViewById(R.id.gridViewResults);
		
		
		//RETRIEVE SEARCH RESULTS
        this.setTitle("Results for "+ SearchActivity.query);
		
		//RETRIEVE THE CHANNELS MATCHING THE SEARCH QUERY
		AsyncTask aTask = new AsyncTask() {
					@Override
					protected Object doInBackground(Object[] params) {
						
						XMLParser parser = new XMLParser();
						
						// The single-argument URLEncoder.encode uses the platform default charset
						// and turns spaces into "+", for example "news 24" becomes "news+24".
						String q = URLEncoder.encode(SearchActivity.query);
						
						//LOAD THE SEARCH RESULTS FROM THE SERVER
						String xml = parser.getXmlFromUrl(TvMain.serverurl+"/kaneda/api/tv/channels/category/index.php?category_id=search&q="+q);
						
						
						
						Document doc = parser.getDomElement(xml); // getting DOM element
						NodeList nl = doc.getElementsByTagName("channel");
						
						
						// looping through all channel nodes <channel>
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							
							// Only channel_code is kept for each channel, and ImageAdapter and the
							// click listener both read that key.
							map.put("channel_code", parser.getValue(e, "channel_code"));

							// adding HashList to ArrayList
							menuItems.add(map);
							
							
						}
						
						return null;
					}
				
					@Override
				    protected void onPostExecute(Object o) {
				        super.onPostExecute(o);
				        
				        // onPostExecute runs on the main thread after doInBackground has finished,
				        // so the list is complete before the adapter sees it; AUTO_FIT lets the
				        // grid choose its column count from its width.
				        ImageAdapter adapter = new ImageAdapter(getApplicationContext(), menuItems);
				        gridViewResults.setAdapter(adapter);
				        gridViewResults.setNumColumns(GridView.AUTO_FIT);
				        
				    }
				};
		aTask.execute();
		
		//CATCH CHANNEL CODE FROM GRIDVIEW CLICK AND PREPARE THE CHANNEL TO PLAY
				gridViewResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 
					@Override
		            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		            	
		            	// Login is checked before the package request, so users who are not logged
		            	// in never trigger a network call.
		            	if (MainActivity.user_logged) {
		            		
		            		if (isChannelInPackage(menuItems.get(position).get("channel_code"))) {
		            			// The chosen code reaches the player only through the static
		            			// MainActivity.selchannel, because the intent below carries no
		            			// extras.
		            			MainActivity.selchannel = menuItems.get(position).get("channel_code");
		            			openPlayer();
		            		} else  {
		                		Toast.makeText(getApplicationContext(), "This channel is not in yor active packages", Toast.LENGTH_SHORT).show();
		                	}

		            	} else {
		            		Toast.makeText(getApplicationContext(), "Please LOG IN to watch this channel!", Toast.LENGTH_SHORT).show();
		            	}
		            			
		    			
		            }
			 
			private void openPlayer() {

				Intent playindex = new Intent(getApplicationContext(), PlayerTvActivity.class);
				startActivity(playindex);
				
			}
			
			private boolean isChannelInPackage (String channel) {
				
				// The user id and the channel code are joined into the query string as they are.
				String churl = TvMain.serverurl + "/kaneda/api/tv/channels/channel/?user_id=" + MainActivity.user_logged_id + "&c=" + channel;
				Log.e("DEBUG", churl);
						
						
				URL url = null;
				try {
					url = new URL(churl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				}
				URLConnection conn = null;
				try {
					conn = url.openConnection();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				DocumentBuilderFactory factory = 
						DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = null;
				try {
					builder = factory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				Document doc = null;
				try {
					doc = builder.parse(conn.getInputStream());
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// A failed request or parse counts as the channel not being in the user's
				// packages.
				if (doc == null) {
					return false;
				}
				//ONLY THE FIRST <kdata> NODE DECIDES
				NodeList nodes = doc.getElementsByTagName("kdata");

				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);

					NodeList inPackages = element.getElementsByTagName("channel_in_packages");
					Element line = (Element) inPackages.item(0);
					
					// Only the exact text "yes" gives true, so "Yes" or " yes" give false; the
					// return on the first pass means only the first kdata element is read, and
					// with no kdata element the result is false.
					return (line.getTextContent().equals("yes")) ? true : false;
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
}
