/*
 * Lets the user choose how to play the title described by the launching intent's extras. The
 * internal button copies those extras into an intent for TesseractUltraMkX and closes this screen.
 * The external button shows a quality dialog built from the comma-separated QUALITIES extra; the
 * picked value goes to getMovieUrl, which fetches a play XML document from the server and decrypts
 * its url, and mxPlayer hands that URL to whichever of two player packages is installed. When the
 * player sends back a result, onActivityResult closes this screen and updateListener reports the
 * playback position to the server.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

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

public class PlayerSelectActivity extends Activity {

	
	//QUALITY MENU
	public List<String> qualityMenuList = new ArrayList<String>();
	private ListView qualityMenuListView;		
	public ArrayAdapter<String> adapter_qualitymenu;
	public AlertDialog qualityMenuDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player_select);
		// Permitting everything in the thread policy is what lets getMovieUrl and updateListener
		// open blocking network connections directly on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	
	
	
	
	public void playeBtnInternalClick (View view) {
		
		// The launching intent's extras are passed on unchanged; a missing string extra is passed
		// on as null.
		Intent iTesseract = new Intent(this, TesseractUltraMkX.class);
		iTesseract.putExtra("MOVIE_CODE", getIntent().getStringExtra("MOVIE_CODE"));
		iTesseract.putExtra("MOVIE_TITLE", getIntent().getStringExtra("MOVIE_TITLE"));
		iTesseract.putExtra("AUDIOTRACKS", getIntent().getStringExtra("AUDIOTRACKS"));
		iTesseract.putExtra("SUBSTRACKS", getIntent().getStringExtra("SUBSTRACKS"));
		
		iTesseract.putExtra("QUALITIES", getIntent().getStringExtra("QUALITIES"));
		iTesseract.putExtra("HWACC", getIntent().getStringExtra("HWACC"));
		
		//IF A RESUME TIME IS SENT
		if(getIntent().getBooleanExtra("RESUME", false)) {
			// RESUMETIME is passed on only when RESUME is true, so otherwise the target activity
			// gets no resume time at all.
			iTesseract.putExtra("RESUME", true);
			iTesseract.putExtra("RESUMETIME", getIntent().getStringExtra("RESUMETIME"));
		}
		
		iTesseract.putExtra("SERIE", getIntent().getBooleanExtra("SERIE", false));
		iTesseract.putExtra("SEASON", getIntent().getStringExtra("SEASON"));
		iTesseract.putExtra("EP", getIntent().getStringExtra("EP"));
		
		iTesseract.putExtra("XXX", getIntent().getBooleanExtra("XXX", false));
		
		startActivity(iTesseract);
		
		// Finishing here takes this chooser off the back stack, so leaving the player goes back
		// past it.
		finish();
	}
	
	
	public void playeBtnMxClick (View view) {
		
		openQualityMenu();
		
		
		
	}
	
	
	
	
	//PLAYS THE MOVIE IN THE QUALITY CHOSEN FROM THE ALERTDIALOG
	public void playQuality(String value)  {
		
        // The server request runs synchronously on the calling thread; an empty string comes back
        // when the response cannot be parsed.
        String movUrl = getMovieUrl(getIntent().getStringExtra("MOVIE_CODE"), value, getIntent().getBooleanExtra("XXX", false), getIntent().getBooleanExtra("SERIE", false));
        
        // OPEN THE MOVIE WITH MXPLAYER
        int rt = 0;
        
        //IF A RESUME TIME IS SENT
        if(getIntent().getBooleanExtra("RESUME", false)) {
        	// When RESUME is true, RESUMETIME must hold a plain integer string such as "1530",
        	// because Integer.valueOf rejects anything else with NumberFormatException; rt stays 0
        	// when RESUME is false.
        	rt = Integer.valueOf(getIntent().getStringExtra("RESUMETIME"));
        }
        
        mxPlayer(movUrl, getIntent().getStringExtra("MOVIE_TITLE"), rt);
        
	}
	// GRAB MOVIE URL FROM SERVER
    private String getMovieUrl (String movie_code, String quality, Boolean is_adult, Boolean is_serie) {
		
    	String VideoURL = "";
		//RETRIEVE & BUILD VIDEOURL
		URL url = null;
		// The movie endpoint is the default. The adult flag replaces it, and the serie flag is
		// checked last, so it wins when both are set and adds SEASON and EP from the intent.
		String churl = TvMain.serverurl + "/kaneda/api/vod/mov/play/?user_id=" + MainActivity.user_logged_id + "&movie_code=" + movie_code + "&res=" + quality;
		if (is_adult) {
			churl = TvMain.serverurl + "/kaneda/api/vod/xxx/play/?user_id=" + MainActivity.user_logged_id + "&movie_code=" + movie_code + "&res=" + quality;
		}
		if (is_serie) {
			churl = TvMain.serverurl + "/kaneda/api/vod/series/play/?user_id=" + MainActivity.user_logged_id + "&serie_code=" + movie_code+"&serie_season="+getIntent().getStringExtra("SEASON")+"&serie_episode="+getIntent().getStringExtra("EP") + "&res=" + quality;
		}
		
		Log.e("churl", churl);
				
				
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
		
		
		// A failed request or parse leaves doc null, and the empty VideoURL is returned.
		if (doc == null) {
			return VideoURL;
		}
		//READ THE ENCRYPTED URL FROM EVERY <kdata> NODE (THE LAST ONE WINS)
		NodeList nodes = doc.getElementsByTagName("kdata");

		// With no kdata element the loop never runs and the empty string is returned.
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);

			NodeList urlNodes = element.getElementsByTagName("url");
			Element line = (Element) urlNodes.item(0);
			
			// The text of the first url child is decrypted with decript and surrounding whitespace
			// is stripped.
			VideoURL = decript(line.getTextContent()).trim();
		 }
		 
		 
		 return VideoURL;
      	
  	}
    
    
    // DECRYPT URL
    public String decript (String encrypted) {
    	
    	MCrypt mcrypt = new MCrypt();
    	String decrypted = null;
    	try {
    	 // The decrypted bytes become a String in the platform default charset; any exception is
    	 // only logged, and null is returned.
    	 decrypted = new String( mcrypt.decrypt( encrypted ) );
    	} catch (Exception e) { e.printStackTrace(); }
    	
    	return decrypted;
    	
    }
	
	
    // MX PLAYER INTENT CREATION AND RESUME TIME
    public void mxPlayer (String mxfile, String mxtitle, int mxposition) {
    	
		
    	//CHECK IF THERE'S MXPLAYER INSTALLED OR NOT (PRO OR NOT)
		if (appInstalledOrNot("com.mxtech.videoplayer.pro") || appInstalledOrNot("com.mxtech.videoplayer.ad")) {
			

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri videoUri = Uri.parse(mxfile);
			intent.setDataAndType(videoUri, "*/mkv");
			
			//CHECK IF PRO OR NOT
			if (! appInstalledOrNot("com.mxtech.videoplayer.pro") ) {
				
				//FREE VERSION
				intent.setPackage("com.mxtech.videoplayer.ad");
				// The free package is targeted only when the pro one is absent, so if both are
				// installed the pro branch below is used.
				intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");

			} else {
				
				//ITS THE PRO VERSION
				intent.setPackage("com.mxtech.videoplayer.pro");
				intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"); 
			}
			
			//COMMON OPTIONS / EXTRAS
			intent.putExtra("secure_uri", true);
			intent.putExtra("decode_mode", 2);
			intent.putExtra("title", mxtitle); 
			// rt is passed as position, so it is 0 whenever no resume time was sent.
			intent.putExtra("position", mxposition); 
			// Asking for a result makes the player reply through onActivityResult with request
			// code 0.
			intent.putExtra("return_result", true);

            
			// LAUNCH THE PLAYER
			startActivityForResult(intent,0);
			
		} else {
			// Reached when neither package is installed; the toast is followed by the store
			// listing for the free package through a market URI.
			Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
			
			//OPEN PLAY STORE IF NOT INSTALLED
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
		}
    	
    }
    
    
    // CHECK IF APP IS INSTALLED 
    private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception is how absence is detected.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
    // LISTENER AFTER MX PLAYER FINISH (FINISH THIS ACTIVITY AND SEND THE LAST POSITION, IF IT GAVE ONE)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {     
        // finish comes first, so this screen closes whether or not the player returned data; a
        // null data intent means no position is reported.
        finish();
        if (data == null) {
        	return;
        }
        
        // A missing position extra defaults to 0, which is then still sent to the server.
        int mxlastPosition = data.getIntExtra("position", 0);
        
    	// The int position widens to a float here, and updateListener rounds it back to an int.
    	updateListener(mxlastPosition);
    }
    
    
    //OPENS UP THE QUALITY MENU
    public void openQualityMenu () {
    	
		// The QUALITIES extra must be present; splitting on commas gives one row per entry, for
		// example "480p,720p" gives two rows.
		String tsr_qualities[] = getIntent().getStringExtra("QUALITIES").split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.simple_list_item_tsr,tsr_qualities);
		AlertDialog.Builder qualityMenuBuilder = new AlertDialog.Builder(this);
        qualityMenuBuilder.setTitle("Video Quality");
        LayoutInflater factory = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
	    qualityMenuListView = (ListView)factory.inflate(R.layout.popup_list_layout, null);
	    
	    qualityMenuBuilder.setView(qualityMenuListView);
	    
	    qualityMenuListView.setAdapter(adapter);
	    qualityMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// qualityMenuDialog is assigned from the builder before the dialog is shown, so it
				// is set by the time any row can be clicked.
				qualityMenuDialog.dismiss();
				
				//THE PICKED ENTRY, E.G. "720p", GIVES THE RESOLUTION
				playQuality(tsr_qualities[position].replace("p", ""));
				
				
			}});
			
	    
       // The list view is filled and its listener attached before the dialog is built and shown.
       qualityMenuDialog = qualityMenuBuilder.create();
       qualityMenuDialog.show();
       
    }
    
    // SEND THE LAST WATCHED TIME TO THE SERVER
    public void updateListener (float position) {
		
		// Math.round turns the float back into an int, for example 1530.0 becomes 1530.
		int p = Math.round(position);
		// The movie listener endpoint and MOVIE_CODE are used whatever the SERIE or XXX extras
		// say.
		String lurl = TvMain.serverurl + "/kaneda/api/vod/mov/listener/?uid=" + MainActivity.user_logged_id + "&movie_code=" + getIntent().getStringExtra("MOVIE_CODE") + "&time=" + String.valueOf(p);
		
		Log.e("listener", lurl);
				
		URL url = null;
		try {
			url = new URL(lurl);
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
		try {
			// The response is parsed only so that the request completes; the document is discarded
			// and any error is only logged.
			builder.parse(conn.getInputStream());
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
}
