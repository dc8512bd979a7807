/*
 * Shows the signed-in user's TV settings (server, ISP and quality) and lets the user change each
 * one from a list supplied by the server. onCreate binds the views and calls loadUserSettings,
 * which fetches the settings XML with readXmlOutput and pulls out fields with getXmlData. Each
 * edit button loads its choices in an AsyncTask and swaps the settings layout for the list. A tap
 * sends the chosen value back in a set=yes request, reloads the settings and swaps the views back.
 * All three editors share listView and mylayout, and each handler makes one of them visible and
 * the other gone.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TvSettings extends Activity {
    /**
     * Bound in onCreate and then used by loadUserSettings and all three edit handlers.
     */
    TextView txtServer, txtQuality, txtIsp;
    ListView listView;
    /**
     * Holds the settings display; it is hidden while listView shows choices and shown again after
     * a pick.
     */
    LinearLayout mylayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_settings);
        // Allows readXmlOutput's blocking HTTP calls to run on the UI thread, which both onCreate
        // and the item-click listeners do.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        txtQuality = (TextView) findViewById(R.id.txtQuality);
        txtServer = (TextView) findViewById(R.id.txtServer);
        txtIsp = (TextView) findViewById(R.id.txtIsp);
        listView = (ListView) findViewById(R.id.listView);
        mylayout = (LinearLayout) findViewById(R.id.mylayout);

        // Runs synchronously; if the request fails the body is "", and the text views keep
        // whatever the layout gave them.
        loadUserSettings();
    }
    private void loadUserSettings() {
        String xmlurl = TvMain.serverurl + "/kaneda/api/app/settings/?user_id=" + MainActivity.user_logged_id;

        String xml = readXmlOutput(xmlurl);

        // Empty when the reply has no <result> tag, for example after a failed request, and then
        // no field is updated.
        String[] a_selected_server = getXmlData(xml, "result", "selected_server", "");
        if (a_selected_server.length == 0) {
            return;
        }
        String selected_server = a_selected_server[0];
        txtServer.setText(selected_server);

        // Every call splits the same xml on the same <result> tag, so this array has the same
        // length as a_selected_server and index 0 exists.
        String[] a_selected_isp = getXmlData(xml, "result", "selected_isp", "");
        String selected_isp = a_selected_isp[0];
        txtIsp.setText(selected_isp);

        final String[] a_default_res = getXmlData(xml, "result", "default_res", "");
        String default_res = a_default_res[0];
        txtQuality.setText(default_res);
    }
    // Edit quality
    public void btnEditQualityClick(View view) {

        // Filled on the task's worker thread and read by onPostExecute and the click listener. A
        // new list is made on every button press, so each listener indexes only its own list.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();
        AsyncTask aTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // The reply is expected to hold <quality> elements, and each one becomes one row.
                String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/app/settings/quality.php"); // getting XML from URL
                Document doc = null;
                try {
                    // A DOMException is swallowed, which leaves doc null and the list empty, so
                    // the adapter gets no rows.
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("quality");
                    // looping through all <quality> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // adding each child node to HashMap key => value
                        map.put("value", parser.getValue(e, "quality_value"));
                        map.put("public_name", parser.getValue(e, "quality_name"));
                        // adding HashMap to ArrayList
                        menuItemsNew.add(map);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // onPostExecute runs on the UI thread after doInBackground returns, so the list is
                // complete before the adapter receives it.
                SettingsChoicesAdapter adapter = new SettingsChoicesAdapter(getApplicationContext(),
                        menuItemsNew
                );

                listView.setAdapter(adapter);
            }
        };
        aTask.execute();
        // Save the selected item and return to the settings view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The reply is ignored; the loadUserSettings call that follows re-reads the stored
                // settings to show the new value, and both requests block the UI thread.
                readXmlOutput(TvMain.serverurl + "/kaneda/api/app/settings/?user_id=" + MainActivity.user_logged_id + "&set=yes&q=" + menuItemsNew.get(position).get("value"));
                loadUserSettings();
                listView.setVisibility(View.GONE);
                mylayout.setVisibility(View.VISIBLE);
            }
        });
        // The list is shown at once, before the task finishes, so it can stay blank until
        // onPostExecute sets the adapter.
        listView.setVisibility(View.VISIBLE);
        mylayout.setVisibility(View.GONE);
    }

    // Edit server
    public void btnEditServerClick(View view) {

        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();
        AsyncTask aTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // Same flow as the quality editor, but over <server> elements.
                String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/app/settings/servers.php"); // getting XML from URL
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("server");
                    // looping through all <server> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // adding each child node to HashMap key => value
                        map.put("value", parser.getValue(e, "server_port"));
                        map.put("public_name", parser.getValue(e, "server_public_name"));
                        // adding HashMap to ArrayList
                        menuItemsNew.add(map);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                SettingsChoicesAdapter adapter = new SettingsChoicesAdapter(getApplicationContext(),
                        menuItemsNew
                );

                listView.setAdapter(adapter);
            }
        };
        aTask.execute();
        // Save the selected item and return to the settings view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                readXmlOutput(TvMain.serverurl + "/kaneda/api/app/settings/?user_id=" + MainActivity.user_logged_id + "&set=yes&s=" + menuItemsNew.get(position).get("value"));
                loadUserSettings();
                listView.setVisibility(View.GONE);
                mylayout.setVisibility(View.VISIBLE);
            }
        });
        listView.setVisibility(View.VISIBLE);
        mylayout.setVisibility(View.GONE);
    }

    // Edit ISP
    public void btnEditIspClick(View view) {

        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();
        AsyncTask aTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // Same flow again, over <isp> elements.
                String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/app/settings/isp.php"); // getting XML from URL
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {
                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("isp");
                    // looping through all <isp> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // adding each child node to HashMap key => value
                        map.put("value", parser.getValue(e, "isp_id"));
                        map.put("public_name", parser.getValue(e, "isp_name"));
                        // adding HashMap to ArrayList
                        menuItemsNew.add(map);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                SettingsChoicesAdapter adapter = new SettingsChoicesAdapter(getApplicationContext(),
                        menuItemsNew
                );

                listView.setAdapter(adapter);
            }
        };
        aTask.execute();
        // Save the selected item and return to the settings view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                readXmlOutput(TvMain.serverurl + "/kaneda/api/app/settings/?user_id=" + MainActivity.user_logged_id + "&set=yes&i=" + menuItemsNew.get(position).get("value"));
                loadUserSettings();
                listView.setVisibility(View.GONE);
                mylayout.setVisibility(View.VISIBLE);
            }
        });
        listView.setVisibility(View.VISIBLE);
        mylayout.setVisibility(View.GONE);
    }

    /**
     * Blocking GET that returns the response body with its line breaks dropped, because readLine
     * strips them and nothing is added between lines. A non-200 status or a
     * ClientProtocolException gives "", and an IOException while reading returns whatever was read
     * up to that point.
     */
    public String readXmlOutput(String u){
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(u);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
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
     * Splits xml at each <title> opening tag. For each piece after the first, it takes the text of
     * the first <value filter>…</value> element, so the result has one entry per <title>
     * occurrence. Example: "<result><s>A</s></result><result></result>" with title result and
     * value s splits into three pieces and returns ["A", ""]. An xml with no <title> tag,
     * including "", gives an empty array.
     */
    public String[] getXmlData(String xml, String title, String value, String filter){
        String xmlDataArray[] = xml.split("\\<"+title+"\\>");
        String[] xml_data_final = new String[xmlDataArray.length - 1];
        for (int i = 1; i < xmlDataArray.length;i++){
            // filter is inserted right after the tag name inside the opening tag, and the lazy
            // (.*?) stops at the first matching closing tag.
            Pattern p = Pattern.compile("\\<"+value+filter+"\\>(.*?)\\</"+value+"\\>");
            Matcher m = p.matcher(xmlDataArray[i]);
            // strip CDATA markers and brackets from the value; "" when the block lacks the tag
            xmlDataArray[i] = !m.find() ? "" : m.group(1).replaceAll("CDATA","").replaceAll("\\]","").replaceAll("\\[","")
                    .replaceAll("\\<","").replaceAll("\\>","").replaceAll("\\!","");
            // Results shift down one slot because piece 0 is the text before the first <title>.
            xml_data_final[i-1] = xmlDataArray[i];
            Log.i("getXmlData",xmlDataArray[i]);
        }
        return xml_data_final;
    }
}
