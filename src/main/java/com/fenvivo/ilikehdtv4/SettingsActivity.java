/*
 * Shows playback settings in three spinners: a fixed quality list, a server list downloaded as XML
 * and a fixed ISP list. Each spinner's selection is turned into a numeric code and sent to the
 * play endpoint with the user's id. loadSavedData then fetches the user's stored settings and
 * preselects the matching entries. The MXPLAYER switch is kept only in local preferences. A
 * "finish_activity" broadcast closes the screen, and the receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.fenvivo.ilikehdtv4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SettingsActivity extends ActionBarActivity {

	Spinner spinnerQuality, spinnerServer, spinnerIsp;
	Switch switchMx;
	SharedPreferences preferences;
	BroadcastReceiver broadcast_reciever;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// permitAll lets the network reads in onCreate and loadSavedData run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		broadcast_reciever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the "finish_activity" action, which is also the registered filter, closes
				// this screen.
				if (intent.getAction().equals("finish_activity")) {
					finish();
				}
			}
		};

		registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));		
		
		switchMx = (Switch) findViewById(R.id.switchMx);
		
		preferences = this.getSharedPreferences("ILIKEHDTV4", Context.MODE_PRIVATE);
		
		// Restores the switch from the stored flag, which is off when the key is absent.
		if (preferences.getBoolean("MXPLAYER", false) ){
			switchMx.setChecked(true);
		}
		
		
		spinnerQuality = (Spinner) findViewById(R.id.spinnerQuality);
		
		// Positions 0 to 2 here match the switch cases in spinnerQuality's listener.
		List<String> list = new ArrayList<String>();
		list.add("3g (350 Kbps)");
		list.add("480p (1.2 Mbps)");
		list.add("720p (2 Mbps)");
		
		     ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		                android.R.layout.simple_spinner_item, list);
		      
		        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		      
		        // attaching data adapter to spinner
		        spinnerQuality.setAdapter(dataAdapter);
		        
		        
		        
		        // Loading servers from XML		        
		        
				String xml_servers = Utils.readXmlOutput("http://app-services.example:8080/app/3.5/livetv/xml/servers.php");
				// Splitting on "<server>" leaves the text before the first tag at index 0, so the
				// loop starts at 1; a reply with two servers gives three pieces and two names.
				String[] a_servers = xml_servers.split("<server>");
				String[] a_server_publicname, a_server_load;
				int i;
				
				a_server_publicname = new String[a_servers.length - 1];
				a_server_load = new String[a_servers.length - 1];
				
				for (i = 1; i < a_servers.length; i++ ){
					a_server_publicname[i - 1] = SimpleXml.getNodeValue( a_servers[i], "server_publicname");
					a_server_load[i - 1] = SimpleXml.getNodeValue( a_servers[i], "server_load_string");
				}				
		        
				spinnerServer = (Spinner) findViewById(R.id.spinnerServer);
				
				List<String> list_servers = new ArrayList<String>();
				list_servers.add("Auto");
				// "Auto" plus up to three downloaded names, so positions 0 to 3 line up with the
				// codes in spinnerServer's listener; with no servers only "Auto" remains.
				if (a_server_publicname.length > 0) list_servers.add("Server " + a_server_publicname[0]);
				if (a_server_publicname.length > 1) list_servers.add("Server " + a_server_publicname[1]);
				if (a_server_publicname.length > 2) list_servers.add("Server " + a_server_publicname[2]);
				
				     ArrayAdapter<String> dataAdapterServers = new ArrayAdapter<String>(this,
				                android.R.layout.simple_spinner_item, list_servers);		      
				             
				        
				        dataAdapterServers.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				      
				        // attaching data adapter to spinner
				        spinnerServer.setAdapter(dataAdapterServers);
				        
		
				        
		spinnerIsp = (Spinner) findViewById(R.id.spinnerIsp);
		
		List<String> list_isp = new ArrayList<String>();
		list_isp.add("Default");
		list_isp.add("CAT/3BB");
		list_isp.add("True");
		
		     ArrayAdapter<String> dataAdapterIsp = new ArrayAdapter<String>(this,
		                android.R.layout.simple_spinner_item, list_isp);
		      
		        dataAdapterIsp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		      
		        // attaching data adapter to spinner
		        spinnerIsp.setAdapter(dataAdapterIsp);		        
				        

				        
		// Listeners are attached before loadSavedData, so the selections it makes also reach them.
		spinnerQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
				// Maps positions to codes: 0 to "240", 1 to "480" and 2 to "720", with "720" as
				// the default.
				String qstring = "720";
				
			     switch (position){
			        case 0:
			        	qstring = "240";
			            break;
			        case 1:
			        	qstring = "480";
			            break;
			        case 2:
			        	qstring = "720";
			            break;            
			     }      
				
				// The returned text is not used; only the request carrying the chosen code matters
				// here.
				Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/tv/channels/play/?c=hd-arena1" +
						"&uid=" + MainActivity.user_logged_id +
						"&q=" + qstring);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});    		        

		
		
		spinnerServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
				// Maps positions to codes: 0 to "80", 1 to "86", 2 to "87" and 3 to "88", which
				// loadSavedData reverses.
				String qstring = "80";
				
			     switch (position){
			        case 0:
			        	qstring = "80";
			            break;
			        case 1:
			        	qstring = "86";
			            break;
			        case 2:
			        	qstring = "87";
			            break;         
			        case 3:
			        	qstring = "88";
			            break;        
			     }      
				
				Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/tv/channels/play/?c=hd-arena1" +
						"&uid=" + MainActivity.user_logged_id +
						"&s=" + qstring);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});    		        

		spinnerIsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
				String qstring = "80";
				
			     // Maps positions to codes: 0 to "1", 1 to "2" and 2 to "3".
			     switch (position){
			        case 0:
			        	qstring = "1";
			            break;
			        case 1:
			        	qstring = "2";
			            break;
			        case 2:
			        	qstring = "3";
			            break;            
			     }      
				
				Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/tv/channels/play/?c=hd-arena1" +
						"&uid=" + MainActivity.user_logged_id +
						"&i=" + qstring);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});    		        
		     
		     
		     
		  	// Runs after the adapters exist, so setSelection has entries to choose.
		  	loadSavedData();
		
		     
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate.
		unregisterReceiver(broadcast_reciever);
	}

	/**
	 * Downloads the user's settings XML and moves each spinner to the entry matching the stored
	 * code.
	 */
	private void loadSavedData() {
		

		
		String sdurl = TvMain.serverurl + "/kaneda/api/users/settings/?uid=" + MainActivity.user_logged_id;
				
				URL url = null;
				try {url = new URL(sdurl);} catch (MalformedURLException e1) {e1.printStackTrace();}
				
				URLConnection conn = null;
				try {conn = url.openConnection();} catch (IOException e1) {e1.printStackTrace();}			
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// refuse DOCTYPE declarations and entity expansion in the downloaded XML
				try {factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);} catch (ParserConfigurationException e1) {e1.printStackTrace();}
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = null;
				try {builder = factory.newDocumentBuilder();} catch (ParserConfigurationException e1) {e1.printStackTrace();}
				
				Document doc = null;
				try {doc = builder.parse(conn.getInputStream());} catch (SAXException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}		
				// On a failed parse every spinner keeps its first entry.
				if (doc == null) {
					return;
				}
				  
					// For each <kdata>, only the first default_res, selected_server and
					// selected_isp child is read.
					NodeList nodes = doc.getElementsByTagName("kdata");

				for (int i = 0; i < nodes.getLength(); i++) {
				    Element element = (Element) nodes.item(i);

				    NodeList default_res = element.getElementsByTagName("default_res");
				    Element line_default_res = (Element) default_res.item(0);
				    
				    NodeList selected_server = element.getElementsByTagName("selected_server");
				    Element line_selected_server = (Element) selected_server.item(0);	
				    
				    NodeList selected_isp = element.getElementsByTagName("selected_isp");
				    Element line_selected_isp = (Element) selected_isp.item(0);					    

				    // Reverses the listener mapping, so "480" selects position 1 and an unknown
				    // value leaves the selection unchanged.
				    if(line_default_res.getTextContent().equals("720") ) { spinnerQuality.setSelection(2); }
				    if(line_default_res.getTextContent().equals("480") ) { spinnerQuality.setSelection(1); }
				    if(line_default_res.getTextContent().equals("240") ) { spinnerQuality.setSelection(0); }		

				    if(line_selected_server.getTextContent().equals("80") ) { spinnerServer.setSelection(0); }
				    // The count checks skip codes whose server entry does not exist; "88" with
				    // only two downloaded servers (count 3) changes nothing.
				    if(line_selected_server.getTextContent().equals("86") && spinnerServer.getCount() > 1) { spinnerServer.setSelection(1); }
				    if(line_selected_server.getTextContent().equals("87") && spinnerServer.getCount() > 2) { spinnerServer.setSelection(2); }	
				    if(line_selected_server.getTextContent().equals("88") && spinnerServer.getCount() > 3) { spinnerServer.setSelection(3); }				    

				    if(line_selected_isp.getTextContent().equals("1") ) { spinnerIsp.setSelection(0); }
				    if(line_selected_isp.getTextContent().equals("2") ) { spinnerIsp.setSelection(1); }				    
				    if(line_selected_isp.getTextContent().equals("3") ) { spinnerIsp.setSelection(2); }					    
				    
				}				
		
				
		
		
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores MXPLAYER to match the switch state, and onCreate reads it back to set the switch.
	 */
	public void switchMxClick(View view){
		
		if (switchMx.isChecked()){
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("MXPLAYER", true);
			edit.commit();			
		} else {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("MXPLAYER", false);
			edit.commit();			
		}
	}
}
