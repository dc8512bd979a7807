/*
 * Shows a full-screen grid of TV channels for one category at a time, loaded as XML from
 * TvMain.serverurl, and hands a chosen channel's stream address to an external video player app.
 * The button click methods call changeCategory with a category id. changeCategory fetches and
 * parses the channel list on an AsyncTask, then in onPostExecute installs an adapter, picks the
 * column count and attaches click and long-click handlers that all share the parsed list. A click
 * checks login state and package membership with the server, then playChannelMx fetches the stream
 * address, runs it through decript and launches the player through mxPlayer. Login and user data
 * come from static fields on MainActivity and TvMain, and a "finish_activity" broadcast closes the
 * screen.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VanillaModeActivity extends Activity {

    /**
     * Button references looked up in onCreate. setupGui gives every one of them except
     * btnMovSearch the same grow-on-focus animation.
     */
    Button mtvBtnCat1,mtvBtnCat2,mtvBtnCat3,mtvBtnCat4,mtvBtnCat5,mtvBtnCat6,mtvBtnCat7,mtvBtnCat8,mtvBtnCat9,mtvBtnCatFav;
    Button mtvBtnCat11,mtvBtnCat12,mtvBtnCat13,mtvBtnCat14, mtvBtnCat99;
    /**
     * One grid reused for every category: each changeCategory call replaces its adapter, column
     * count and both item listeners.
     */
    GridView tvmChannelsListView;
    Button btnMovSearch, btnMovDigital, btnSchedule;
    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    BroadcastReceiver broadcast_reciever;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so these window flags are set
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.activity_vanilla_mode);
        // SDK_INT above 9 means API 10 and later. permitAll lets the blocking network reads in the
        // click handlers (isChannelInPackage, playChannelMx and the favourite request) run on the
        // UI thread without StrictMode stopping them.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Lets other screens close this one by broadcasting the action "finish_activity". The
        // receiver is registered at runtime, so it only lives between onCreate and onDestroy.
        broadcast_reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("finish_activity")) {
                    finish();
                }
            }
        };
        registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));

        tvmChannelsListView = (GridView) findViewById(R.id.gridView);
        mtvBtnCat1 = (Button) findViewById(R.id.mtvBtnCat1);
        mtvBtnCat2 = (Button) findViewById(R.id.mtvBtnCat2);
        mtvBtnCat3 = (Button) findViewById(R.id.mtvBtnCat3);
        mtvBtnCat4 = (Button) findViewById(R.id.mtvBtnCat4);
        mtvBtnCat5 = (Button) findViewById(R.id.mtvBtnCat5);
        mtvBtnCat6 = (Button) findViewById(R.id.mtvBtnCat6);
        mtvBtnCat7 = (Button) findViewById(R.id.mtvBtnCat7);
        mtvBtnCat8 = (Button) findViewById(R.id.mtvBtnCat8);
        mtvBtnCat9 = (Button) findViewById(R.id.mtvBtnCat9);
        mtvBtnCat11 = (Button) findViewById(R.id.mtvBtnCat11);
        mtvBtnCat12 = (Button) findViewById(R.id.mtvBtnCat12);
        mtvBtnCat13 = (Button) findViewById(R.id.mtvBtnCat13);
        mtvBtnCat14 = (Button) findViewById(R.id.mtvBtnCat14);
        mtvBtnCat99 = (Button) findViewById(R.id.mtvBtnCat99);
        mtvBtnCatFav = (Button) findViewById(R.id.mtvBtnCatFav);
        btnMovSearch = (Button)findViewById(R.id.btnMovSearch);
        btnMovDigital = (Button)findViewById(R.id.btnMovDigital);
        btnSchedule = (Button)findViewById(R.id.btnSchedule);

        // Must follow the findViewById calls, because setupGui dereferences every button field it
        // touches.
        setupGui();
        // The first load uses category "10", the same id that btnMovDigitalClick sends.
        this.changeCategory("10");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate. Without it the activity instance stays
        // referenced after it is destroyed.
        unregisterReceiver(broadcast_reciever);
    }

    /**
     * Every listener here does the same thing: on focus the button grows from 100% to 120% around
     * its centre, and on focus loss it shrinks back.
     */
    private void setupGui() {
        btnSchedule.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The shrink animation starts at 1.2, which is where the grow animation left the
                // view through fillAfter, so the size does not jump when focus moves.
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        btnMovDigital.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });

        mtvBtnCatFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });

        mtvBtnCat1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });


        mtvBtnCat2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat11.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat12.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat13.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
        mtvBtnCat14.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });

        mtvBtnCat99.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scaleView(v, 1.0F, 1.2F, false);
                } else {
                    scaleView(v, 1.2F, 1.0F, false);
                }
            }
        });
    }

    /**
     * Builds a ScaleAnimation pivoted at the view's own centre (0.5 of its width and height). With
     * xonly false, both axes go from startScale to endScale. With xonly true, only X scales and Y
     * stays at 1. xonly is a boxed Boolean that !xonly unboxes, so callers must pass a non-null
     * value.
     */
    public void scaleView(View v, float startScale, float endScale, Boolean xonly) {
        Animation anim;
        if (!xonly) {
            anim = new ScaleAnimation(
                    startScale, endScale,
                    startScale, endScale,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new ScaleAnimation(
                    startScale, endScale,
                    1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        }
        // A 500 ms run. fillAfter keeps the end scale applied once the run finishes; otherwise the
        // view would snap back to its normal drawn size.
        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }
    /**
     * Loads the channels of one category and rebuilds the grid. cat is a numeric id string, "fav",
     * "schedule" or "99", and goes into the query string unchanged. menuItemsNew is created fresh
     * on each call and captured by the task and by the listeners set in onPostExecute. A grid
     * position therefore always indexes the list that backs the adapter installed with it.
     */
    public void changeCategory(String cat){
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();
        // doInBackground runs on a worker thread and onPostExecute on the UI thread. The list is
        // only written in the background step and only read after it, and AsyncTask makes those
        // writes visible to onPostExecute.
        AsyncTask aTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // The query carries the category and the logged-in user id. For example, cat "3"
                // yields ".../index.php?category_id=3&uid=" followed by
                // MainActivity.user_logged_id.
                String xml = parser.getXmlFromUrl(TvMain.serverurl+"/kaneda/api/tv/channels/category/index.php?category_id=" + cat+"&uid="+MainActivity.user_logged_id);
                Document doc;
                // Only DOMException is caught here. In that case doc becomes null, the list stays
                // empty and the grid is shown with no items.
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                    doc = null;
                }
                if(doc!=null) {
                    // Each channel element becomes one map keyed by the seven tag names below, in
                    // document order, so list index equals grid position. The click handlers read
                    // channel_code and channel_name from these maps.
                    NodeList nl = doc.getElementsByTagName("channel");
                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("channel_code", parser.getValue(e, "channel_code"));
                        map.put("epg_type", parser.getValue(e, "epg_type"));
                        map.put("epg_id", parser.getValue(e, "epg_id"));
                        map.put("channel_name", parser.getValue(e, "channel_name"));
                        map.put("epg1", parser.getValue(e, "epg1"));
                        map.put("epg2", parser.getValue(e, "epg2"));
                        map.put("have_package", parser.getValue(e, "have_package"));
                        menuItemsNew.add(map);
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Both adapters wrap the same list, and only one is attached. "schedule" gets
                // ImageAdapterChannelsTv in a single column; any other category gets
                // ImageAdapterChannelsVanilla.
                final ImageAdapterChannelsVanilla adapter = new ImageAdapterChannelsVanilla(getApplicationContext(),menuItemsNew);
                final ImageAdapterChannelsTv adapter_schedule = new ImageAdapterChannelsTv(getApplicationContext(),menuItemsNew);
                if(cat.equals("schedule")){
                    tvmChannelsListView.setAdapter(adapter_schedule);
                    tvmChannelsListView.setNumColumns(1);
                }else{
                    tvmChannelsListView.setAdapter(adapter);
                    // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size class.
                    // Large and xlarge screens get 6 columns, normal and small get 4, and an
                    // undefined size gets 5.
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        tvmChannelsListView.setNumColumns(6);
                    }else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        tvmChannelsListView.setNumColumns(4);
                    }else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                        tvmChannelsListView.setNumColumns(4);
                    }else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
                        tvmChannelsListView.setNumColumns(6);
                    }else{
                        tvmChannelsListView.setNumColumns(5);
                    }
                }

                // Playback needs two gates in order: the static login flag, then a live server
                // check on the channel's package. Only when both pass is the code stored in
                // MainActivity.selchannel and played.
                tvmChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                        if(MainActivity.user_logged){
                            if(isChannelInPackage(menuItemsNew.get(position).get("channel_code"))){
                                MainActivity.selchannel = menuItemsNew.get(position).get("channel_code");
                                playChannelMx(MainActivity.selchannel, menuItemsNew.get(position).get("channel_name"));
                            }else{
                                Toast.makeText(getApplicationContext(), "This channel is not in yor active packages", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), "Please LOG IN to watch this channel!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Makes a blocking request with the user id and channel code and parses the
                    // reply with a fresh DocumentBuilder. Returns true only when the first
                    // channel_in_packages inside the first kdata element reads exactly "yes". If
                    // parsing fails (doc is null) or no kdata element exists, it returns false.
                    private boolean isChannelInPackage(String channel)
                    {
                        boolean isActive = false;
                        String churl = TvMain.serverurl+"/kaneda/api/tv/channels/channel/?user_id="+MainActivity.user_logged_id+"&c="+channel;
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

                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = null;
                        try {
                            builder = factory.newDocumentBuilder();
                        } catch (ParserConfigurationException e1) {
                            e1.printStackTrace();
                        }
                        Document doc = null;
                        try {
                            // Reads the body straight from the connection's stream. A SAXException
                            // or IOException leaves doc null, and the check below turns that into
                            // a false result.
                            doc = builder.parse(conn.getInputStream());
                        } catch (SAXException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                        if (doc == null) {
                            return isActive;
                        }
                        // only the first kdata entry is checked
                        NodeList nodes = doc.getElementsByTagName("kdata");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            Element element = (Element) nodes.item(i);
                            NodeList inPackages = element.getElementsByTagName("channel_in_packages");
                            Element line = (Element) inPackages.item(0);
                            // The comparison is exact and case-sensitive, so "Yes" or "yes " both
                            // count as not in a package.
                            isActive = line.getTextContent().equals("yes");
                            break;
                        }
                        return isActive;
                    }
                });

                // A long press asks the server to add the channel to the user's favourites, waits
                // for the reply on the UI thread and shows the raw response text as a toast.
                // Returning true consumes the press, so onItemClick does not also fire and start
                // playback.
                tvmChannelsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final XMLParser parser = new XMLParser();
                        String rfav = parser.getXmlFromUrl(TvMain.serverurl+"/kaneda/api/tv/addfav/?channel_code="+menuItemsNew.get(position).get("channel_code")+"&user_id="+MainActivity.user_logged_id);
                        Toast.makeText(getApplicationContext(), rfav, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });







            }
        };
        // On API levels where execute runs tasks serially, rapid category taps are handled one
        // after another, and the grid ends up on the last category tapped.
        aTask.execute();
    }

    /**
     * Requests play data for a channel code, identified by uid and ukey (MainActivity.android_id).
     * For each kdata element in the reply, it decrypts the clear_url text through decript and
     * launches the player with that address and the channel name. A reply with several kdata
     * elements therefore launches the player once per element.
     */
    private void playChannelMx(String selchannel, String channel_name) {
        String churl = TvMain.serverurl+"/kaneda/api/tv/channels/play/?c="+selchannel+"&uid="+MainActivity.user_logged_id+"&ukey="+MainActivity.android_id;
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

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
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

        // An unparsable or unreachable reply ends here without any message to the user.
        if (doc == null) {
            return;
        }
        NodeList nodes = doc.getElementsByTagName("kdata");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);

            NodeList urlNodes = element.getElementsByTagName("clear_url");
            Element line = (Element) urlNodes.item(0);
            // trim drops leading and trailing characters at or below U+0020, control characters
            // included, so such padding in the decrypted text does not reach Uri.parse.
            String VideoURL = decript(line.getTextContent()).trim();

            NodeList channel_active = element.getElementsByTagName("channel_active");
            Element active = (Element) channel_active.item(0);
            String is_active = active.getTextContent();
            mxPlayer(VideoURL,channel_name);
        }
    }

    /**
     * If neither player package is installed, it shows a toast and opens the store page for the
     * "ad" package. Otherwise it sends ACTION_VIEW to an explicit player activity, preferring the
     * "pro" package when both are installed.
     */
    public void mxPlayer(String mxfile, String mxtitle){
        if (!appInstalledOrNot("com.mxtech.videoplayer.pro") && !appInstalledOrNot("com.mxtech.videoplayer.ad")) {
            Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
        } else {
            //Start Mx Player;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri videoUri = Uri.parse(mxfile);
            // setDataAndType is used because calling setData and setType separately would clear
            // each other's value.
            intent.setDataAndType(videoUri, "*/mkv");
            if (appInstalledOrNot("com.mxtech.videoplayer.pro")) {
                //for MX Pro
                intent.setPackage("com.mxtech.videoplayer.pro");
                // Naming the exact activity class sends the intent straight to that component
                // instead of letting the system choose a handler.
                intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            } else {
                // for FREE MX
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            }
            // Extras for the receiving player. Only title is filled from this screen's data: it
            // carries the channel name passed in from the grid.
            intent.putExtra("secure_uri",true);
            intent.putExtra("decode_mode", 2);
            intent.putExtra("title", mxtitle);
            intent.putExtra("return_result", true);
            startActivityForResult(intent, 0);
        }
    }
    /**
     * The uri argument holds a package name. getPackageInfo throws NameNotFoundException for a
     * package that is not installed, and that maps to false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Wraps MCrypt.decrypt and turns its result into a String. If anything is thrown, the stack
     * trace is printed and null is returned.
     */
    public String decript(String encrypted){
        MCrypt mcrypt = new MCrypt();
        /* Decrypt */
        String decrypted = null;
        try {
            decrypted = new String(mcrypt.decrypt(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * Each click method passes a fixed category id to changeCategory. Only "schedule" changes how
     * the grid is built, and only "99" has an extra gate.
     */
    public void mtvBtnCat1Click(View view){
        this.changeCategory("1");
    }
    public void mtvBtnCat2Click(View view){
        this.changeCategory("2");
    }
    public void mtvBtnCat3Click(View view){
        this.changeCategory("3");
    }
    public void mtvBtnCat4Click(View view){
        this.changeCategory("4");
    }
    public void mtvBtnCat5Click(View view){
        this.changeCategory("5");
    }
    public void mtvBtnCat6Click(View view){
        this.changeCategory("6");
    }
    public void mtvBtnCat7Click(View view){
        this.changeCategory("7");
    }
    public void mtvBtnCat8Click(View view){
        this.changeCategory("8");
    }
    public void mtvBtnCat9Click(View view){
        this.changeCategory("9");
    }
    public void mtvBtnCatFavClick(View view){
        this.changeCategory("fav");
    }
    public void mtvBtnCat11Click(View view){
        this.changeCategory("11");
    }
    public void mtvBtnCat12Click(View view){
        this.changeCategory("12");
    }
    public void mtvBtnCat13Click(View view){
        this.changeCategory("13");
    }
    public void mtvBtnCat14Click(View view){
        this.changeCategory("14");
    }
    public void mtvBtnCat15Click(View view){
        this.changeCategory("15");
    }
    public void mtvBtnCat16Click(View view){
        this.changeCategory("16");
    }
    /**
     * Category 99 loads only when TvMain.xxxaccess is set. Otherwise the AdultPin screen opens
     * instead, and the category is loaded on a later tap once the flag is true.
     */
    public void mtvBtnCat99Click(View view){
        if(TvMain.xxxaccess){
            this.changeCategory("99");
        }else{
            final Intent intent = new Intent(getApplicationContext(), AdultPin.class);
            startActivity(intent);
        }
    }

    /**
     * Search requires the static login flag. When it is false, only a long toast is shown.
     */
    public void btnMovSearchClick(View view){
        if(!MainActivity.user_logged) {
            Toast.makeText(this,"Please Login",Toast.LENGTH_LONG).show();
        }else{
            Intent theIntent = new Intent(this, SearchTvActivity.class);
            startActivity(theIntent);
        }
    }
    /**
     * Sends the same id as the initial load in onCreate.
     */
    public void btnMovDigitalClick(View view){
        this.changeCategory("10");
    }

    /**
     * The "schedule" id makes onPostExecute use the single-column ImageAdapterChannelsTv layout.
     */
    public void btnScheduleClick(View view){
        this.changeCategory("schedule");
    }
}
