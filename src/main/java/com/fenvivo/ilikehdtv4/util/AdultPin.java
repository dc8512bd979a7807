/*
 * Gates access to the adult listing screen behind a PIN that a remote server checks. Clicking the
 * check button sends the typed PIN and the logged-in user id in a GET request, reads the reply as
 * one string, and compares the first pin_result value inside a pin element with "yes". On a match
 * it sets the shared static access flag, opens the listing activity with the MOBILE_MODE extra
 * passed on, and closes itself.
 */
package com.fenvivo.ilikehdtv4.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivo.ilikehdtv4.ImageAdapter;
import com.fenvivo.ilikehdtv4.MainActivity;
import com.fenvivo.ilikehdtv4.MovListingAdultTvActivity;
import com.fenvivo.ilikehdtv4.R;
import com.fenvivo.ilikehdtv4.TvMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdultPin extends Activity {

	TextView pinTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adult_pin);
		
		// network calls are made on the UI thread
		if (android.os.Build.VERSION.SDK_INT > 9) {
		    // permitAll lets the blocking HTTP call in the click handler run without a strict-mode
		    // network violation.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
	
		pinTxt = (TextView) findViewById(R.id.pinTxt);
    }
	
	
	public void buttonCheckPinClick(View v) {
				
		// Uri.encode escapes the typed PIN so characters such as & or spaces cannot break the
		// query string; the user id is appended unescaped.
		String xmlurl = TvMain.serverurl+"/kaneda/api/vod/xxx/pin/?user_id="+MainActivity.user_logged_id+"&pin="+Uri.encode(pinTxt.getText().toString());

		String xml = readXmlOutput(xmlurl);
		String[] pinresarr = getXmlData(xml, "pin", "pin_result", "");
		
		// The length check covers a reply with no pin element, which gives an empty array.
		if(pinresarr.length > 0 && pinresarr[0].equals("yes")) {
			Toast.makeText(AdultPin.this, "PIN OK", Toast.LENGTH_SHORT).show();
			TvMain.xxxaccess = true;				
			Intent intent = new Intent(this, MovListingAdultTvActivity.class);
			intent.putExtra("MOBILE_MODE", getIntent().getBooleanExtra("MOBILE_MODE", false));
			startActivity(intent);
			AdultPin.this.finish();
		} else {
			Toast.makeText(AdultPin.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Lines are joined with no separator; on a non-200 status or an I/O error this returns
	 * whatever was read, often an empty string, never null.
	 */
	public String readXmlOutput(String url){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(ImageAdapter.class.toString(), "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * Example: "<pin><pin_result><![CDATA[yes]]></pin_result></pin>" splits into "" and one chunk,
	 * the regex captures "<![CDATA[yes]]>", and stripping CDATA, brackets, angle brackets and !
	 * leaves "yes".
	 */
	public String[] getXmlData(String xml, String title, String value, String filter) {
		
		String[] dataArray = xml.split("\\<"+title+"\\>");
		// The first split piece is the text before the first title tag, so it is skipped; an empty
		// input gives an empty result.
		String[] newArray = new String[dataArray.length-1]; 
    	Pattern p;
		Matcher m;

		for(int i=1; i<dataArray.length; i++){
			p = Pattern.compile("\\<"+value+filter+"\\>(.*?)\\</"+value+"\\>");
			m = p.matcher(dataArray[i]);
			// A chunk without a matching value element becomes an empty string.
			dataArray[i] = !m.find() ? "" : m.group(1).replaceAll("CDATA", "").replaceAll("\\]", "").replaceAll("\\[", "").replaceAll("\\<", "").replaceAll("\\>", "").replaceAll("\\!", "");
			newArray[i-1] = dataArray[i];
			Log.i("getXmlData", dataArray[i]);
		}
		
		return newArray;
	}
	
}
