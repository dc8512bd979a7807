/*
 * Provides a search screen that queries the server and shows matches in four lists, one each for
 * the data_type values "tv", "mov", "serie" and "xxx". Pressing Enter in the text field or tapping
 * the search button calls loadSearchResults, but only when the text has at least three characters.
 * loadSearchResults fetches and parses the result XML on a background thread into four lists. On
 * the UI thread it then fills the four ListViews, sizes them and makes the results layout visible.
 * The same four lists back the click listeners, so a tapped row's position picks the matching map,
 * and the screen closes after starting the chosen activity.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchTvActivity extends Activity {

	/**
	 * Query input, read by both the Enter-key listener and imageButtonSrchClick.
	 */
	EditText searchTvTxt;
	/**
	 * Container for the four result lists, made visible only after a search finishes.
	 */
	LinearLayout searchResLayout;
	/**
	 * One ListView per result category, each filled from its own list in onPostExecute.
	 */
	ListView searchTvList,
			 searchMovList,
			 searchSeriesList,
			 searchAdultList;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tv);
		
		searchTvTxt = (EditText) findViewById(R.id.searchTvTxt);
		searchResLayout = (LinearLayout) findViewById(R.id.searchResLayout);
		searchTvList = (ListView) findViewById(R.id.searchTvList);
		searchMovList = (ListView) findViewById(R.id.searchMovList);
		searchSeriesList = (ListView) findViewById(R.id.searchSeriesList);
		searchAdultList = (ListView) findViewById(R.id.searchAdultList);
		

		// Labels the keyboard action "Search" and uses KEYCODE_ENTER as the action id.
		searchTvTxt.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
		searchTvTxt.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // Acts only on ACTION_DOWN, so one Enter press starts one search rather than a
	            // second one on key up.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            
	                
			         // Hides the soft keyboard before searching so the results are not covered.
			         InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			         in.hideSoftInputFromWindow(searchTvTxt.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		             // Length above 2 means at least three characters, with spaces counted; "ab"
		             // shows the toast and "abc" searches.
		             if ( searchTvTxt.getText().toString().length() > 2 ) {
				           loadSearchResults(searchTvTxt.getText().toString());
		             } else {
				        Toast.makeText(getApplicationContext(), 
				            	"Search too short, please enter at least 3 characters", 
				            	Toast.LENGTH_SHORT).show();
		             }	                
	                
	                // Returning true consumes Enter, while other keys return false and still reach
	                // the EditText.
	                return true;
	            }
	            return false;
	        }
	    });
		

	}
	
	
	
	
	/**
	 * Runs one search for searchfor, updates the UI when it finishes and rebinds the four click
	 * listeners to this call's lists.
	 */
	private void loadSearchResults(final String searchfor){
		
		ImageView titleTxtImg = (ImageView) findViewById(R.id.imageView14);
		// Hides the screen's title image once a search starts.
		titleTxtImg.setVisibility(View.GONE);
		
		Toast.makeText(this, "Searching for " + searchfor + "... ", Toast.LENGTH_LONG).show();
		
		// New lists on each call, so a new search never appends to the previous results; they are
		// filled off the UI thread and read only after onPostExecute.
		final ArrayList<HashMap<String, String>> menuItems_tv = new ArrayList<HashMap<String, String>>();
		final ArrayList<HashMap<String, String>> menuItems_mov = new ArrayList<HashMap<String, String>>();
		final ArrayList<HashMap<String, String>> menuItems_serie = new ArrayList<HashMap<String, String>>();
		final ArrayList<HashMap<String, String>> menuItems_xxx = new ArrayList<HashMap<String, String>>();
		
		AsyncTask aTask = new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params) {
			
				XMLParser parser = new XMLParser();
				
				// The query is URL-encoded into the q parameter, so "news tv" is sent as
				// "news+tv".
				String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/app/search/?q=" +
								URLEncoder.encode(searchfor)  );

				// Logs the request URL at error level under the tag "DEBUG".
				Log.e("DEBUG", TvMain.serverurl + "/kaneda/api/app/search/?q=" +
						URLEncoder.encode(searchfor));
				
				Document doc = null;
				// If parsing throws DOMException, doc stays null, nothing is added and the search
				// shows four empty lists.
				try {
					doc = parser.getDomElement(xml); 
				} catch (DOMException domEX) {
				}				
				
				if (doc != null){
					
					// Each <result> element becomes one map with the keys data_code, data_type and
					// data_title.
					NodeList nl = doc.getElementsByTagName("result");
					
					for (int i = 0; i < nl.getLength(); i++) {

						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);

						map.put("data_code", parser.getValue(e, "data_code"));
						map.put("data_type", parser.getValue(e, "data_type"));
						map.put("data_title", parser.getValue(e, "data_title"));

						// Each map goes into at most one list, and any data_type other than the
						// four values is dropped.
						if(parser.getValue(e, "data_type").equals("tv")){
							menuItems_tv.add(map);
							}
						if(parser.getValue(e, "data_type").equals("mov")){
							menuItems_mov.add(map);
							}
						if(parser.getValue(e, "data_type").equals("serie")){
							menuItems_serie.add(map);
							}
						if(parser.getValue(e, "data_type").equals("xxx")){
							menuItems_xxx.add(map);
							}

					}
				}
				
				// The return value is unused, because onPostExecute reads the captured lists
				// directly.
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				
				// Each adapter wraps the same list that its click listener indexes, so the row
				// position matches the list index.
				SearchResultsAdapter adapter_tv = new SearchResultsAdapter(SearchTvActivity.this.getApplicationContext(), menuItems_tv);
				SearchResultsAdapter adapter_mov = new SearchResultsAdapter(SearchTvActivity.this.getApplicationContext(), menuItems_mov);
				SearchResultsAdapter adapter_serie = new SearchResultsAdapter(SearchTvActivity.this.getApplicationContext(), menuItems_serie);
				SearchResultsAdapter adapter_xxx = new SearchResultsAdapter(SearchTvActivity.this.getApplicationContext(), menuItems_xxx);
				
			    searchTvList.setAdapter(adapter_tv);
			    searchMovList.setAdapter(adapter_mov);
			    searchSeriesList.setAdapter(adapter_serie);
			    searchAdultList.setAdapter(adapter_xxx);
				
	            // The height allows 75 pixels per row plus 75 extra, so 3 results give 300 and no
	            // results give 75.
	            int h_tv = (adapter_tv.getCount() * 75) + 75;
	            int h_mov = (adapter_mov.getCount() * 75) + 75;
	            int h_serie = (adapter_serie.getCount() * 75) + 75;
	            int h_xxx = (adapter_xxx.getCount() * 75) + 75;

	            // Fixed heights let the lists sit stacked inside searchResLayout at full width.
	            searchTvList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_tv));
	            searchMovList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_mov));
	            searchSeriesList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_serie));
	            searchAdultList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_xxx));

	            searchResLayout.setVisibility(View.VISIBLE);
				
			}
			
		};
		
		// doInBackground runs off the UI thread, and onPostExecute then runs on the UI thread with
		// the filled lists.
		aTask.execute();
		

        // Starts the player with the tapped channel's code and title, then closes the search
        // screen.
        searchTvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              	    Intent intent = new Intent(getApplicationContext(), PlayerTvActivity.class);
                    intent.putExtra("CHANNEL_CODE", menuItems_tv.get(position).get("data_code"));
            	    intent.putExtra("CHANNEL_NAME", menuItems_tv.get(position).get("data_title"));
            	    startActivity(intent);
                    finish();
        	  }
        });    
        
        
        // Opens movie details for the tapped entry's data_code, passed as MOVIE_CODE.
        searchMovList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              	    Intent intent = new Intent(getApplicationContext(), MovDetailsActivity.class);
                    intent.putExtra("MOVIE_CODE", menuItems_mov.get(position).get("data_code"));
            	    startActivity(intent);
                    finish();
        	  }
        });    
        
        
        // Opens series details, passing the code as SERIE_CODE.
        searchSeriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              	    Intent intent = new Intent(getApplicationContext(), MovDetailsSeriesActivity.class);
                    intent.putExtra("SERIE_CODE", menuItems_serie.get(position).get("data_code"));
            	    startActivity(intent);
                    finish();
        	  }
        });   
        
        // Uses the same MOVIE_CODE extra as movies but opens MovDetailsAdultActivity.
        searchAdultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      	  @Override
      	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	    Intent intent = new Intent(getApplicationContext(), MovDetailsAdultActivity.class);
                  intent.putExtra("MOVIE_CODE", menuItems_xxx.get(position).get("data_code"));
          	    startActivity(intent);
                  finish();
      	  }
      });    
        
	}
	
	
	
    /**
     * Search button handler with the same three-character rule as the Enter key, but it leaves the
     * keyboard as it is.
     */
    public void imageButtonSrchClick(View view) {
    	if ( searchTvTxt.getText().toString().length() > 2 ) {
    		loadSearchResults(searchTvTxt.getText().toString());
    	} else {
            Toast.makeText(getApplicationContext(), 
                	"Search too short, please enter at least 3 characters", 
                	Toast.LENGTH_SHORT).show();
    	}
    }

	
}
