/*
 * The main TV launcher screen. On creation it picks a backend server from saved preferences,
 * builds a device identity string, wires focus highlighting for its icon and submenu buttons, and
 * starts the login screen on top. Each resume checks for a newer app version. Once a user is
 * logged in, it also polls the session every 60 seconds, while a separate timer polls for
 * programme-guide notices every 30 seconds. Server URLs, the lite/plus mode flag and login state
 * live in static fields shared with MainActivity and other activities. Layout-bound click handlers
 * open the listing, search, settings, account and external screens, most only while
 * MainActivity.user_logged is true.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TvMain extends Activity {
	
	/**
	 * Set in onCreate and used by appInstalledOrNot, so that check only works after this activity
	 * has been created.
	 */
	public static PackageManager pm;
	/**
	 * Private preferences file "ILIKEHDTV4". In this class it holds the keys main_selserver,
	 * vanillamode, EMAIL and PASSWORD.
	 */
	public static SharedPreferences preferences;
	
	ImageButton mtvBtnTv;
	ImageButton mtvBtnVod;
	ImageButton mtvBtnSearch;
	ImageButton mtvBtnAccount;
	
	ImageButton mtvBtnYt;
	ImageButton mtvBtnBrowser;
	
	Button mtvSbtnMovies;
	Button mtvSbtnSeries;
	Button mtvSbtnAdult;
	Button mtvSbtnAnime;
	
	Button mtvSbtnAcc;
	Button mtvSbtnAccCoupon;
	Button mtvSbtnAccLogout;
	Button mtvSbtnAccSettings;
	Button mtvSbtnAccUserSettings;
	
	/**
	 * The VOD and account submenus toggle between VISIBLE and INVISIBLE. The click handlers keep
	 * at most one of them visible by hiding the other when one opens.
	 */
	LinearLayout tvmSubmenuVod;
	LinearLayout tvmSubmenuAcc;
	LinearLayout tvmloginalert;
	
	/**
	 * Session-check timer. It is created in onResume only when a user is logged in and
	 * sessionCheckRunning is false, and cancelled by checkSession on logout and by onDestroy.
	 */
	Timer timer;
	/**
	 * Set to true when the session timer is scheduled, so repeated onResume calls do not stack
	 * extra timers.
	 */
	public boolean sessionCheckRunning = false;
	VideoView mVideoView;
	/**
	 * EPG notice timer. It is created in onCreate only while null and released by clearEpgTimer,
	 * which also nulls it.
	 */
	Timer timerEpgNot;
	
	LinearLayout hintTv;
	LinearLayout hintVod;
	LinearLayout hintSearch;
	LinearLayout hintAcc;
	LinearLayout hintYt;
	LinearLayout hintBrowser;
	
	/**
	 * Filled by selectServer, either from a fixed server entry or through getServer from the
	 * directory response.
	 */
	public static String server_name;
	public static String epg_server_name;
	
	public static String epgurl;
	public static String serverurl;
	public static String downloadlink;
	/**
	 * Read by mtvSbtnAdultClick. When false, the adult button opens AdultPin instead of the adult
	 * listing.
	 */
	public static boolean xxxaccess=false;
	/**
	 * Persisted under "vanillamode". When true, the TV button opens VanillaModeActivity and the
	 * toggle label reads "TV LITE"; when false, it opens PlayerTvActivity and the label reads "TV
	 * PLUS".
	 */
	public static Boolean vanillamode=false;
	
	ImageView imageView10;
	/**
	 * Device identity: ANDROID_ID, then the MD5 hex of the Wi-Fi IP with its dots removed, then
	 * SelectModeActivity.salt. It is sent with session checks and the account page URL.
	 */
	String android_id;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 	   
 	   // Permitting everything lets the network calls made directly on the main thread here
 	   // (getServer, checkForUpdates, checkSession) run without StrictMode violations.
 	   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
 	   StrictMode.setThreadPolicy(policy); 
 	   
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tv_main);
 
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        ip = ip.replace(".", "");
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)+md5(ip)+String.valueOf(SelectModeActivity.salt);
        // Shared through MainActivity so other screens use the same identity in session checks.
        MainActivity.android_id = android_id;

        
        mVideoView = (VideoView)findViewById(R.id.videoView2);
        tvmloginalert = (LinearLayout)findViewById(R.id.tvmloginalert);
        tvmSubmenuVod = (LinearLayout)findViewById(R.id.tvmSubmenuVod);
        tvmSubmenuAcc = (LinearLayout)findViewById(R.id.tvmSubmenuAcc);
        mtvBtnTv = (ImageButton)findViewById(R.id.mtvBtnTv);
        mtvBtnVod = (ImageButton)findViewById(R.id.mtvBtnVod);
        mtvBtnSearch = (ImageButton)findViewById(R.id.mtvBtnSearch);
        mtvBtnAccount = (ImageButton)findViewById(R.id.mtvBtnAccount);
        mtvBtnYt = (ImageButton)findViewById(R.id.mtvBtnYt);
        mtvBtnBrowser = (ImageButton)findViewById(R.id.mtvBtnBrowser);
        
        mtvSbtnMovies = (Button)findViewById(R.id.mtvSbtnMovies);
        mtvSbtnSeries = (Button)findViewById(R.id.mtvSbtnSeries);
        mtvSbtnAdult = (Button)findViewById(R.id.mtvSbtnAdult);
        mtvSbtnAnime = (Button)findViewById(R.id.mtvSbtnAnime);
        
        mtvSbtnAcc = (Button)findViewById(R.id.mtvSbtnAcc);
        mtvSbtnAccCoupon = (Button)findViewById(R.id.mtvSbtnAccCoupon);
        mtvSbtnAccLogout = (Button)findViewById(R.id.mtvSbtnAccLogout);
        mtvSbtnAccSettings = (Button)findViewById(R.id.mtvSbtnAccSettings);
        mtvSbtnAccUserSettings = (Button)findViewById(R.id.mtvSbtnAccUserSettings);
        
        imageView10 = (ImageView)findViewById(R.id.imageView10);
        
        hintTv = (LinearLayout)findViewById(R.id.hintTv);
        hintVod = (LinearLayout)findViewById(R.id.hintVod);
        hintSearch = (LinearLayout)findViewById(R.id.hintSearch);
        hintAcc = (LinearLayout)findViewById(R.id.hintAcc);
        hintYt = (LinearLayout)findViewById(R.id.hintYt);
        hintBrowser = (LinearLayout)findViewById(R.id.hintBrowser);
        
        pm = getPackageManager();
 	   
        // selectServer must run before setupGui and the first focus change, because changeBg and
        // every API call build URLs from serverurl.
        preferences = getSharedPreferences("ILIKEHDTV4", MODE_PRIVATE);
        selectServer(preferences);

        Toast.makeText(this, "Connecting to server "+server_name+"/"+epg_server_name, Toast.LENGTH_LONG).show();

        setupGui();
        // The login screen is started on top of this one on every onCreate, whether or not a user
        // is already logged in.
        showLogin();
        
        // The null check keeps a re-run of onCreate from starting a second EPG timer while one
        // exists.
        if(timerEpgNot==null) { setupEpgTimer(); }
        vanillamode = preferences.getBoolean("vanillamode", false);
        // The label follows the stored mode. mtvSbtnAccSettingsClick flips both the mode and the
        // label later.
        if(!vanillamode){ mtvSbtnAccSettings.setText("TV PLUS"); } else { mtvSbtnAccSettings.setText("TV LITE"); }
    }
    
    /**
     * Returns true when the server's advertised version number is greater than the local
     * MainActivity.app_version, which must be a plain decimal integer string. Example: a local
     * "12" against server "13" gives 12 < 13, so it returns true. A server value that is missing
     * or not a number leaves intLastVersion at 0, so it returns false.
     */
    private boolean checkForUpdates(){
    	//Update Check
    			String xmlupd = Utils.readXmlOutput(serverurl+"/kaneda/api/app/tv/version/");
    			String lastversion = "0";
    			
    			try{
    				lastversion = SimpleXml.getNodeValue(xmlupd, "appversion");
    			}catch(NumberFormatException e){
    				e.printStackTrace(); 
    			}
    			
    			// Kept in a static field so the update dialog's button can open it later.
    			downloadlink = SimpleXml.getNodeValue(xmlupd, "url");
    			Integer intCurrVersion = Integer.parseInt(MainActivity.app_version);
    			Integer intLastVersion = 0;
    			
    			try{
    				intLastVersion = Integer.parseInt(lastversion);
    			}catch(NumberFormatException e){
    				e.printStackTrace(); 
    			}
    			if (intCurrVersion < intLastVersion) {
    				return true;
    			}else{
    				return false;
    			}
    }
    
    /**
     * The dialog offers only a positive button. Pressing it opens downloadlink in a browser and
     * then kills this app's process, so the user cannot continue without updating.
     */
    private void showUpdateDialog(){
    			new AlertDialog.Builder(this).setTitle(R.string.updatetitle).setMessage(R.string.updaterequired).setPositiveButton(R.string.updatebtnlink, new DialogInterface.OnClickListener() {
    			    @Override
    			    public void onClick(DialogInterface arg0, int arg1) {
    			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
    			        startActivity(browserIntent);
    			    	android.os.Process.killProcess(android.os.Process.myPid());
    			    }
    			    }).create().show();
    }
    
    /**
     * First run after 30 s, then every 30 s. TimerTask.run executes on the timer's own thread, so
     * each tick hops to the UI thread before starting the AsyncTask, which must be executed from
     * the UI thread.
     */
    private void setupEpgTimer(){
    	timerEpgNot = new Timer();
    	timerEpgNot.schedule(new TimerTask() {
    	  @Override
    	  public void run() {
    	    runOnUiThread(new Runnable(){
    	      public void run(){
    	    	  checkEpgNot();
    	      }
    	    });
    	  }
    	}, 30000, 30000);
    	
    }
    
    /**
     * One poll: asks the server for pending guide notices for MainActivity.user_logged_id, then
     * opens one EpgAlert screen per <kdata> entry. Three entries start three alert activities.
     */
    private void checkEpgNot(){
    	AsyncTask aTask = new AsyncTask() {

  	    @Override
  	    protected Object doInBackground(Object[] params) {

  			try{
  				// An empty user_logged_id, as after logout, still sends a request, just with an
  				// empty user_id value.
  				String surl = serverurl+"/kaneda/api/app/epgnot/?user_id="+MainActivity.user_logged_id;
    			    final URL url = new URL(surl);
    			    final URLConnection conn = url.openConnection();
    			
    				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    				// Do not expand entities from the server response
    				factory.setExpandEntityReferences(false);
    				final DocumentBuilder builder = factory.newDocumentBuilder();
    			
    				// Parses straight from the connection stream. Any network or parse error jumps
    				// to the catch, so that tick shows nothing and the next one retries 30 s
    				// later.
    				final Document doc = builder.parse(conn.getInputStream());
    				final NodeList nodes = doc.getElementsByTagName("kdata");
    			for (int i = 0; i < nodes.getLength(); i++) {
    			
    			final Element element = (Element) nodes.item(i);
  			
    			// Each <kdata> is expected to carry all four child elements. item(0) is read
    			// without a null check, and the text is only read later inside the UI runnable.
    			final Element epg_time_l = (Element) element.getElementsByTagName("epg_time").item(0);
    			final Element epg_desc_l = (Element) element.getElementsByTagName("epg_desc").item(0);
    			final Element channel_code_l = (Element) element.getElementsByTagName("channel_code").item(0);
    			final Element channel_name_l = (Element) element.getElementsByTagName("channel_name").item(0);	
  			
    			 runOnUiThread(new Runnable() {
      		        @Override
      		        public void run() {
      		        	// The length test filters placeholder times. For example, "20:15" (length
      		        	// 5) opens an alert, while "" or "0" is skipped.
      		        	if(epg_time_l.getTextContent().toString().length() > 2){
						String epg_time = epg_time_l.getTextContent().toString();
          		        String epg_desc = epg_desc_l.getTextContent().toString();
          		        String channel_code = channel_code_l.getTextContent().toString();
          		        String channel_name = channel_name_l.getTextContent().toString();
          		        showEpgNotDialog(epg_time, epg_desc, channel_code, channel_name);
      		        	}
      		        }
      		    });
  			
    			}
   			
    			} catch (Exception e) {
    				  runOnUiThread(new Runnable() {
    			      @Override
    			      public void run() {
    			      }
    				  });
    				  
    			}
  		    
  		    	// Nothing is returned. Results are delivered through the runOnUiThread calls
  		    	// above, so onPostExecute has no work beyond the default.
  		    	return null;
  		    }
  		    @Override
  	        protected void onPostExecute(Object  c) {
  	            super.onPostExecute(c);
  		    }
  		};

  		aTask.execute();
    }
    
    private void showEpgNotDialog(String epg_time, String epg_desc, String channel_code, String channel_name){
    		 // Example: desc "News", time "20:15" and name "One" produce "News will start 20:15 on
    		 // One. Do you want to zap to it now?".
    		 String message = epg_desc+" will start "+epg_time+" on "+channel_name+". Do you want to zap to it now?";
    		 Intent intent = new Intent(getApplicationContext(), EpgAlert.class);
    		 intent.putExtra("MSG", message);
			 intent.putExtra("CHANNEL_CODE", channel_code);
			 intent.putExtra("CHANNEL_NAME", channel_name);
			 startActivity(intent);
    }
    
    /**
     * Requires timerEpgNot to be non-null. Cancelling stops future ticks, purge drops cancelled
     * tasks from the queue, and nulling lets the creation check in onCreate build a fresh timer.
     */
    private void clearEpgTimer(){
    	timerEpgNot.cancel();
    	timerEpgNot.purge();
    	timerEpgNot = null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are stopped so their tasks stop posting work to this destroyed activity.
        // Each is checked for null because either may never have been created.
        if(timerEpgNot!=null){ clearEpgTimer(); }
        if(timer!=null){ timer.cancel(); }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Runs on every resume, including after returning from any child screen. When an update is
        // required, the six icon buttons are disabled so only the update dialog stays usable.
        if(checkForUpdates()){
        	showUpdateDialog();
        	mtvBtnTv.setEnabled(false);
        	mtvBtnVod.setEnabled(false);
        	mtvBtnSearch.setEnabled(false);
        	mtvBtnAccount.setEnabled(false);
        	mtvBtnYt.setEnabled(false);
        	mtvBtnBrowser.setEnabled(false);
        }
        
        Log.e("DEBUG","onResume");
        // The login hint shows whenever no user is logged in, for example after returning from
        // LoginActivity without signing in.
        if(MainActivity.user_logged){ tvmloginalert.setVisibility(View.INVISIBLE); }else{ tvmloginalert.setVisibility(View.VISIBLE); }
        // Focusing the TV button fires its focus listener, which highlights it and loads its
        // background image.
        mtvBtnTv.requestFocus();
        playBg();
        Log.e("DEBUG","onResume");
        if(MainActivity.user_logged){
        	if(!sessionCheckRunning){
             sessionCheckRunning = true;
             timer = new Timer();
             // Fixed-rate schedule with a 60 s first delay and a 60 s period. Each tick runs
             // checkSession on the UI thread.
             timer.scheduleAtFixedRate(new TimerTask() {
               @Override
               public void run() {
                 runOnUiThread(new Runnable(){
                   public void run(){
                	   checkSession();
                   }
                 });
               }
             }, 60000, 60000);
        	} 
        }
    }
    
    /**
     * Counts consecutive "error" session answers. Any "ok" resets it to 0, and other answers leave
     * it unchanged.
     */
    int sessionErrors = 0;
    /**
     * Logs the user out when the server answers "nope" or after more than four consecutive "error"
     * answers. Example: five "error" replies in a row take the count to 5 > 4, which is about five
     * minutes at the 60 s period. Logout clears the shared login state, stops the timer,
     * broadcasts "finish_activity" to any listening screens and finishes this activity.
     */
    public void checkSession(){
    	sessionCheckRunning = true;
 		String sessionAnswer = Utils.checkSessionIsValid(MainActivity.user_logged_id,android_id);
 		if(sessionAnswer.equals("ok")){ sessionErrors=0; }
 		if(sessionAnswer.equals("error")){ sessionErrors++; }
 		
 		if(sessionAnswer.equals("nope") || sessionErrors>4) {
 			Toast.makeText(this, "You are logged in another device", Toast.LENGTH_LONG).show();
 			MainActivity.user_logged = false;
	        MainActivity.user_logged_id = "";
	        
	        if(timer!=null){
	        	timer.cancel();
	        	timer = null;
	        }
	        
	        Intent intent = new Intent("finish_activity");
		    sendBroadcast(intent);
		    
		    finish();
 		}
    }
    
    /**
     * Left/right on the VOD or account icon hides its submenu but returns normally, so default
     * focus movement still happens. On the submenu buttons, the same keys hide the submenu and
     * move focus explicitly to the neighbouring icon, consuming the key. The TV PLUS/LITE button
     * is not among those checked, so arrows there use default focus search.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
        if(mtvBtnVod.hasFocus()){ 
        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){ tvmSubmenuVod.setVisibility(View.INVISIBLE); }
        	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) { tvmSubmenuVod.setVisibility(View.INVISIBLE); }
        }
        
        if(mtvSbtnMovies.hasFocus() || mtvSbtnSeries.hasFocus() || mtvSbtnAdult.hasFocus() || mtvSbtnAnime.hasFocus()){
        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){ tvmSubmenuVod.setVisibility(View.INVISIBLE); mtvBtnTv.requestFocus(); return true; }
        	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) { tvmSubmenuVod.setVisibility(View.INVISIBLE); mtvBtnSearch.requestFocus(); return true; }
        }
        
        if(mtvBtnAccount.hasFocus()){
        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){ tvmSubmenuAcc.setVisibility(View.INVISIBLE); }
        	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) { tvmSubmenuAcc.setVisibility(View.INVISIBLE); }
        }
        
        if(mtvSbtnAcc.hasFocus() || mtvSbtnAccCoupon.hasFocus() || mtvSbtnAccLogout.hasFocus() || mtvSbtnAccUserSettings.hasFocus()){
        	if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){ tvmSubmenuAcc.setVisibility(View.INVISIBLE); mtvBtnSearch.requestFocus(); return true; }
        	if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) { tvmSubmenuAcc.setVisibility(View.INVISIBLE); mtvBtnYt.requestFocus(); return true; }
        }
        
        // Back is always consumed and asks for confirmation. On yes, it stops the EPG timer, opens
        // the home screen, finishes and kills the process. All other keys reach the final return
        // with handled still false.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
    	     
    	                //Confirmation Dialog
    	                    new AlertDialog.Builder(this).setTitle(R.string.exit_confim_title).setMessage(R.string.exit_confim_text).setNegativeButton(R.string.generic_no, null).setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
    	                        @Override
    	                        public void onClick(DialogInterface arg0, int arg1) {
    	                        	clearEpgTimer();
    	                        	Intent intent = new Intent(Intent.ACTION_MAIN);
    			                intent.addCategory(Intent.CATEGORY_HOME);
    			    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    	    	startActivity(intent);
    	                        	finish();
    	                        	android.os.Process.killProcess(android.os.Process.myPid());
    	                        }
    	                        }).create().show();
    	               	handled = true;
    	    	} 
    	    	
    	    	return handled;
    	    
    }
    
    /**
     * Each icon button gets a focus listener. On focus gain it swaps to the highlight drawable,
     * grows 1.0 to 1.2 on both axes, shows its hint and loads its background image; on focus loss
     * it reverses everything except the background. The submenu buttons instead switch their
     * background colour and scale only horizontally.
     */
    private void setupGui(){
    	
    	mtvBtnTv.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnTv.setImageResource(R.drawable.tvm_tv_256_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintTv.setVisibility(View.VISIBLE);
	        	changeBg("tv");
	        } else {
	        	mtvBtnTv.setImageResource(R.drawable.tvm_tv_256);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintTv.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});  
    	
    	mtvBtnVod.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnVod.setImageResource(R.drawable.tvm_vod_256_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintVod.setVisibility(View.VISIBLE);
	        	changeBg("vod");
	        } else {
	        	mtvBtnVod.setImageResource(R.drawable.tvm_vod_256);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintVod.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});
    	
    	mtvBtnSearch.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnSearch.setImageResource(R.drawable.tvm_search_256_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintSearch.setVisibility(View.VISIBLE);
	        	changeBg("search");
	        } else {
	        	mtvBtnSearch.setImageResource(R.drawable.tvm_search_256);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintSearch.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});
    	
    	mtvBtnAccount.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnAccount.setImageResource(R.drawable.tvm_account_256_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintAcc.setVisibility(View.VISIBLE);
	        	changeBg("account");
	        } else {
	        	mtvBtnAccount.setImageResource(R.drawable.tvm_account_256);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintAcc.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});
    	
    	mtvBtnYt.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnYt.setImageResource(R.drawable.yt_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintYt.setVisibility(View.VISIBLE);
	        	changeBg("yt");
	        } else {
	        	mtvBtnYt.setImageResource(R.drawable.yt);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintYt.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});
    	
    	mtvBtnBrowser.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) {   
	        	mtvBtnBrowser.setImageResource(R.drawable.internet_hilight);
	        	scaleView(v,1.0f,1.2f,false);
	        	hintBrowser.setVisibility(View.VISIBLE);
	        	changeBg("web");
	        } else {
	        	mtvBtnBrowser.setImageResource(R.drawable.internet);
	        	scaleView(v,1.2f,1.0f,false);
	        	hintBrowser.setVisibility(View.INVISIBLE);
	        }
	        }  
    	});
    	
    	
		// Submenu buttons scale width only (xonly true), so the row height stays fixed.
		mtvSbtnMovies.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnSeries.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAdult.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAnime.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAcc.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAccCoupon.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAccLogout.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAccSettings.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    	mtvSbtnAccUserSettings.setOnFocusChangeListener(new OnFocusChangeListener() {  
	        @Override  
	        public void onFocusChange(View v, boolean hasFocus) {  
	        if(hasFocus ) { 
	        	v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
	        	scaleView(v,1.0f,1.2f,true);
	        } else {
	        	v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
	        	scaleView(v,1.2f,1.0f,true);
	        }
	        }  
    	});
    	
    }
    
    /**
     * Each focus gain starts a separate download of "<name>.jpg" from the selected server into
     * imageView10. The name keys are tv, vod, search, account, yt and web.
     */
    private void changeBg(String name){
    	new ImageDownloader(imageView10).execute(serverurl + "/kaneda/web/app/bg/" + name + ".jpg");
    }
    
    /**
     * Only hides the video view. No background video is started.
     */
    private void playBg(){
    	mVideoView.setVisibility(View.GONE);
    }
    
    public void mtvBtnSearchClick(View view){
    	if(!MainActivity.user_logged) { Toast.makeText(this,"Please Login", Toast.LENGTH_LONG).show(); }else{
    		Intent intent = new Intent(this, SearchTvActivity.class);
    		startActivity(intent);
    	}
    }
    
    private void showLogin(){
    	Intent intent = new Intent(this, LoginActivity.class);
    	startActivity(intent);
    }
    
    /**
     * The animation pivots on the view's centre and lasts 500 ms. Because fillAfter keeps the end
     * scale, the focused view stays enlarged until the blur animation scales it back from 1.2 to
     * 1.0.
     */
    public void scaleView(View v, float startScale, float endScale, Boolean xonly) {
          Animation anim;
          if(!xonly) {
        	  anim = new ScaleAnimation(
             	 startScale, endScale, // Start and end values for the X axis scaling
                 startScale, endScale, // Start and end values for the Y axis scaling
                 Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                 Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
          }else{
        	  anim = new ScaleAnimation(
               	 startScale, endScale, // Start and end values for the X axis scaling
                   1.0f, 1.0f, // Start and end values for the Y axis scaling
                   Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                   Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
          }
          
          anim.setDuration(500); // Duration in ms
          anim.setFillAfter(true); // Keep the scaling after the animation has ended
          v.startAnimation(anim);
    }

    
    /**
     * Requires login. The stored mode chooses between the lite and full player screens.
     */
    public void mtvBtnTvClick(View view){
    	if(!MainActivity.user_logged) { Toast.makeText(this,"Please Login", Toast.LENGTH_LONG).show(); }else{
    		if(vanillamode){
    			Intent intent = new Intent(this, VanillaModeActivity.class);
        		startActivity(intent);
    		}else{
    			Intent intent = new Intent(this, PlayerTvActivity.class);
	    		startActivity(intent);
    		}
	    	
    	}
    }
    
    
    /**
     * Requires login. Opening the VOD submenu hides the account submenu; clicking again while it
     * is shown closes it.
     */
    public void mtvBtnVodClick(View view){
    	if(!MainActivity.user_logged) { Toast.makeText(this,"Please Login", Toast.LENGTH_LONG).show(); }else{
    		
    		if(tvmSubmenuVod.getVisibility()==View.INVISIBLE){
    			tvmSubmenuVod.setVisibility(View.VISIBLE);
    			tvmSubmenuAcc.setVisibility(View.INVISIBLE);
    		}else{
    			tvmSubmenuVod.setVisibility(View.INVISIBLE);
    		}
    	}
    }
    
    /**
     * No login check here: this button is only reachable through the VOD submenu, which opens only
     * for a logged-in user.
     */
    public void mtvSbtnMoviesClick(View view){
    	
		tvmSubmenuVod.setVisibility(View.INVISIBLE);
    	Intent intent = new Intent(this, MovListingTvActivity.class);
		startActivity(intent);
    }
    
    public void mtvSbtnAdultClick(View view){
    	
		// With no adult access yet, the user is sent to the AdultPin screen instead of the
		// listing. The submenu is hidden in both branches.
		if(xxxaccess){ 
			
			tvmSubmenuVod.setVisibility(View.INVISIBLE);
    		Intent intent = new Intent(this, MovListingAdultTvActivity.class);
    		startActivity(intent); 
		}else{
			tvmSubmenuVod.setVisibility(View.INVISIBLE);
			Intent intent = new Intent(this, AdultPin.class);
			startActivity(intent);
    	}
    }
    
    public void mtvSbtnSerClick(View view){
    	
		tvmSubmenuVod.setVisibility(View.INVISIBLE);
    	Intent intent = new Intent(this, MovListingSeriesTvActivity.class);
		startActivity(intent);
    }
    
    /**
     * Requires login, unlike mtvSbtnAccUserSettingsClick, which opens the same screen without a
     * check.
     */
    public void mtvBtnSettingsClick(View view){
    	if(!MainActivity.user_logged) { Toast.makeText(this,"Please Login", Toast.LENGTH_LONG).show(); }else{
    		Intent intent = new Intent(this, TvSettings.class);
    		startActivity(intent);
    	}	
   }
    
    /**
     * When logged out, the account icon opens the login screen instead of its submenu. Opening the
     * account submenu hides the VOD one.
     */
    public void mtvBtnAccountClick(View view){
    	if(!MainActivity.user_logged){
    		showLogin();
    	}else{
    	
			if(tvmSubmenuAcc.getVisibility()==View.INVISIBLE){
				tvmSubmenuAcc.setVisibility(View.VISIBLE);
				tvmSubmenuVod.setVisibility(View.INVISIBLE);
			}else{
				tvmSubmenuAcc.setVisibility(View.INVISIBLE);
			}
	  }
    }
    
	/**
	 * Without the YouTube package installed, it opens the store listing through a market: URI.
	 * Otherwise it opens the fixed video through a vnd.youtube: URI and also passes the id as the
	 * VIDEO_ID extra.
	 */
	public void mtvBtnYtClick(View view){
			   String videoId = "gplgnujaE6U";
	    	   boolean app_installed = appInstalledOrNot("com.google.android.youtube");
		  	 	if (!app_installed) {
		  	 		Toast.makeText(this,"Youtube is not installed", Toast.LENGTH_LONG).show();
		  	 		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")));
		  	 		
		  	 	}else{
		  	 		Toast.makeText(this,"Launching YouTube", Toast.LENGTH_LONG).show();
		  	 		Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("vnd.youtube:" + videoId));
				  	intent.putExtra("VIDEO_ID", videoId);
				  	startActivity(intent);
		  	 		
		  	 	}
	}
	
	/**
	 * The parameter is a package name. getPackageInfo throws NameNotFoundException when no such
	 * package is installed, which maps to false. This uses the static pm set in onCreate.
	 */
	private boolean appInstalledOrNot(String uri) {
    	boolean app_installed = false;
    	try {
    		pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
    		app_installed = true;
    		}                
    	catch (NameNotFoundException e) {
    		app_installed = false;
    		}
    	return app_installed ;
   }
	
	/**
	 * Opens a fixed web page in whatever browser handles ACTION_VIEW, without a login check.
	 */
	public void mtvBtnBrowserClick(View view){
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com"));
	     startActivity(browserIntent);
	}
	
	public void debugBtnClick(View view){
		Intent intent = new Intent(this, UltronPlayerActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Reuses the series listing screen with the ANIME extra set to true.
	 */
	public void mtvSbtnAnimeClick(View view){
		tvmSubmenuVod.setVisibility(View.INVISIBLE);
    	Intent intent = new Intent(this, MovListingSeriesTvActivity.class);
    	intent.putExtra("ANIME", true);
		startActivity(intent);
    }
	
	/**
	 * Clears the in-memory login and overwrites the stored EMAIL and PASSWORD with empty strings,
	 * using a synchronous commit. It then resets the menu UI and starts the login screen.
	 */
	private void logOut(){
		MainActivity.user_logged = false;
        MainActivity.user_logged_id = "";
        Editor edit = preferences.edit();
        edit.putString("EMAIL", "");
        edit.putString("PASSWORD", "");
        edit.commit();
        tvmloginalert.setVisibility(View.VISIBLE);
        tvmSubmenuAcc.setVisibility(View.INVISIBLE);
        mtvBtnAccount.requestFocus();
        showLogin();
	}
	
	/**
	 * Opens the account web page in a browser, passing the device identity as the auid query
	 * parameter.
	 */
	public void mtvSbtnAccClick(View view){
		Log.e("ACCOUNT", serverurl+"/kaneda/account/");
		 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(serverurl+"/kaneda/account/?auid="+android_id));
	     startActivity(browserIntent);
	     tvmSubmenuAcc.setVisibility(View.INVISIBLE);
	}
	
	public void mtvSbtnAccCouponClick(View view){
		Intent intent = new Intent(this, CouponActivity.class);
    	startActivity(intent);
    	tvmSubmenuAcc.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Logout happens only after the user confirms. No leaves everything unchanged.
	 */
	public void mtvSbtnAccLogoutClick(View view){
		 new AlertDialog.Builder(this).setTitle(R.string.action_logout).setMessage(R.string.logout_confirm_desc).setNegativeButton(R.string.generic_no, null).setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
		        	logOut();
		        }
		        }).create().show();
	}
	
	/**
	 * Returns the lowercase hex MD5 of s, or "" if MD5 is unavailable. BigInteger drops leading
	 * zeros, so a digest starting with a zero nibble gives fewer than 32 characters. The byte
	 * count passed is s.length(), which matches the byte array only when every character encodes
	 * to one byte, as with the IP digits used here.
	 */
	public static String md5(String s) {
	    String s1 = "";

	    try
	    {

	      MessageDigest messagedigest = MessageDigest.getInstance("MD5");
	      messagedigest.update(s.getBytes(), 0, s.length());
	        s1 = new BigInteger(1, messagedigest.digest()).toString(16);     
	    }
	    catch(NoSuchAlgorithmException nosuchalgorithmexception)
	    {
	      nosuchalgorithmexception.printStackTrace();
	    }
	    
	      return s1;
	  }
	
	/**
	 * Fetches a bitmap off the UI thread and puts it into the given ImageView on completion.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public ImageDownloader(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    /**
	     * On any failure, the error message is logged and null is returned.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String url = urls[0];
	        Bitmap mIcon = null;
	        try {
	            InputStream in = new java.net.URL(url).openStream();
	            mIcon = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            
	        }
	        return mIcon;
	    }

	    protected void onPostExecute(Bitmap result) {
	        // A null result from a failed download clears the image. The fade to full opacity over
	        // 1000 ms is only visible if the view's alpha starts below 1.
	        bmImage.setImageBitmap(result);
	        bmImage.animate().alpha(1.0f).setDuration(1000);
	    }
	    
	}
	
	// the server chosen in ServerSelectActivity, "Auto" asking the directory
	public static void selectServer(SharedPreferences preferences){
        // Only "Auto" calls getServer, which sets server_name, epgurl and epg_server_name as side
        // effects and returns the app URL. The three fixed choices set all four fields themselves,
        // sharing one EPG URL and the EPG name "A". Any other stored value leaves the statics as
        // they were, which is null on a fresh process.
        String userserver = preferences.getString("main_selserver", "Auto");
        if(userserver.equals("Auto")) serverurl = getServer();
        if(userserver.equals("Server1")){
        	serverurl = "http://server1.example";
            server_name = "EXT1";
            epgurl = "http://epg.example";
            epg_server_name = "A";
        }
        if(userserver.equals("Server2")){ serverurl = "http://appserver2.example";
        server_name = "INT2";
        epgurl = "http://epg.example";
        epg_server_name = "A";
        }
        if(userserver.equals("Server3")){ 
        	serverurl = "http://appserver3.example";
        server_name = "INT3";
        epgurl = "http://epg.example";
        epg_server_name = "A";
        }
	}

	/**
	 * Reads the directory's XML and stores the server name, EPG URL and EPG name in the statics.
	 * It returns only the url_app value and does not assign serverurl itself.
	 */
	public static String getServer(){
		
        String xmlsrv = Utils.readXmlOutput("http://directory.example/sites.php");
        String serverdomain = SimpleXml.getNodeValue(xmlsrv, "url_app");
        server_name = SimpleXml.getNodeValue(xmlsrv, "server_name");
        String epgdomain = SimpleXml.getNodeValue(xmlsrv, "url_epg");
        epgurl = epgdomain;
        epg_server_name = SimpleXml.getNodeValue(xmlsrv, "epg_server_name");
        return serverdomain;
	}
	
	/**
	 * Flips lite/plus mode, updates the button label to match, and persists the new value
	 * immediately so the next onCreate restores it.
	 */
	public void mtvSbtnAccSettingsClick(View view){
		if(vanillamode){ vanillamode=false; mtvSbtnAccSettings.setText("TV PLUS"); }else{ vanillamode=true; mtvSbtnAccSettings.setText("TV LITE"); }
		Editor edit = preferences.edit();
    	edit.putBoolean("vanillamode", vanillamode);
    	edit.commit();
	}
	
	/**
	 * Opens the settings screen from the account submenu without checking
	 * MainActivity.user_logged.
	 */
	public void mtvSbtnAccUserSettingsClick(View view){
		Intent intent = new Intent(getApplicationContext(), TvSettings.class);
    	startActivity(intent);
	}
}
