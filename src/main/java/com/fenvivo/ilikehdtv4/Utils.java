/*
 * Issues HTTP GET requests with the Apache client and returns the reply body as one string;
 * checkSessionIsValid builds on it to ask the server whether a user's session key still holds.
 */
package com.fenvivo.ilikehdtv4;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {

	public static String readXmlOutput(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			// Any status but 200 returns "" and logs; an IOException returns whatever was read
			// before it.
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops the line breaks, so "<a>\n<b>" comes back as "<a><b>".
					builder.append(line);
				}
			} else {
				Log.e(Utils.class.toString(), "Failed to download file");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	// "ok" or "nope" as the server tells; "error" when it does not answer
	public static String checkSessionIsValid(String user_id, String ukey) {
		String xml = readXmlOutput(TvMain.serverurl + "/kaneda/api/users/session/?user_id=" + user_id + "&ukey=" + ukey);
		// An empty body, from a failed request or an empty reply, gives "error"; a reply without a
		// session node gives "".
		if (xml.length() == 0) {
			return "error";
		}
		return SimpleXml.getNodeValue(xml, "session");
	}
}
