/*
 * Hosts a full-screen LibVLC video player for a movie or series episode whose code, title,
 * qualities and track lists arrive as Intent extras. Each onResume picks a default quality,
 * fetches an encrypted stream address from the server and decrypts it with getMovieUrl, then
 * builds a fresh player in createPlayer; onPause and onDestroy tear it down through releasePlayer,
 * which also reports the playback time back to the server. Player events and size changes reach
 * the UI thread through MyHandler, which drives the seek bar, time label and track reselection.
 * The overlay, settings menu and track lists are navigated by D-pad focus, and series playback
 * chains to the next episode by starting a new instance of this activity.
 */
package com.fenvivo.ilikehdtv4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TesseractUltraMkX extends Activity implements SurfaceHolder.Callback, IVideoPlayer {

    /**
     * Intent extra key for a file path; onCreate reads it into mFilePath, while the stream
     * actually played comes from getMovieUrl.
     */
    public static final String LOCATION = "com.compdigitec.libvlcandroidsample.VideoActivity.location";
    /**
     * Value of msg.what for size messages posted by setSurfaceLayout; MyHandler checks it first
     * and reads every other message as a libvlc event from its Bundle.
     */
    private static final int VideoSizeChanged = -1;

    public Boolean isfirstrun = true;

    Boolean guiTimerRunning = false;

    private SurfaceView mSurface;
    private SurfaceView mSurfaceSubs;

    private SurfaceHolder holderSubs;
    private SurfaceHolder holder;
    private LibVLC libvlc;
    private String mFilePath;

    // size of the video
    private int mVideoHeight;
    private int mVideoWidth;

    RelativeLayout playerOverlay;
    LinearLayout tsrSettingsLayout;

    ListView tsrListQuality;
    ListView tsrListAudio;
    ListView tsrListSubs;

    TextView tsrInfoTitle;
    TextView tsrInfoTime;

    String[] tsr_qualities;
    /**
     * Starts as an empty array so switchSubs can add its length even when no AUDIOTRACKS list was
     * supplied.
     */
    String[] tsr_audios = {};
    String[] tsr_subs;

    /**
     * Audio track id passed to libvlc: a list position plus one, so 0 means nothing has been
     * picked yet.
     */
    public int selectedaudio = 0;
    /**
     * Index among the subtitle names, excluding the leading "Disable" entry; switchSubs turns it
     * into a libvlc track id.
     */
    public int selectedsubs = 0;

    ImageButton tsrSetResBtn;
    ImageButton tsrSetAudioBtn;
    ImageButton tsrSetSubsBtn;

    ImageButton imageButton4;
    ImageButton tsrBtnPlayPause;
    ImageButton tsrBtnFr;
    ImageButton tsrBtnFf;

    ImageButton btnHwMode;
    ImageButton btnAspectRatio;

    ImageButton imageButton;
    ImageButton imageButton2;

    ImageButton nextEpisodeBtn;

    SeekBar seekBarTesseract;

    SeekBar volBar;

    ProgressBar bufferBar;

    /**
     * Set by loadMedia when it restores the old position, and consumed by the next
     * MediaPlayerPlaying event to reapply the chosen audio and subtitle tracks to the new media.
     */
    Boolean isjustresumed = false;

    /**
     * Quality number without the trailing "p"; onResume recomputes it before each player is
     * created, and createPlayer asks for hardware decoding when it is "1080".
     */
    String defq = "360";

    int countersp = 0;

    /**
     * True until the first MediaPlayerPlaying event, which turns subtitles off once and clears it.
     */
    Boolean justcreated = true;

    /**
     * Tracks whether the user confirmed hardware decoding; it chooses the dialog in
     * tsrHwModeBtnClick and the unfocused button image.
     */
    Boolean hwmode = false;

    /**
     * Aspect mode cycled by btnAspectRatioClick through "DEFAULT", "FIT" and "16:9"; the focus
     * listener picks the button image from it.
     */
    String ar = "DEFAULT";

    /**
     * Video size saved on the first switch away from DEFAULT, so the 16:9 step can return to it;
     * only stored while oldw is below 1.
     */
    int oldw = 0;
    int oldh = 0;

    /**
     * Title of the next episode, or "NA" while none has been found; playNextEpisode and the button
     * visibility both test for "NA".
     */
    String nextepisode_ep_title = "NA";
    BroadcastReceiver broadcast_reciever;

    /**
     * Sets up the window, views and listeners only; no player exists yet, because createPlayer
     * runs from onResume, so every libvlc call here sits inside a callback that fires later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_tesseract_ultra_mk_x);

        // Lifts thread-policy limits, so that getMovieUrl and updateListener can open network
        // connections directly on the UI thread from onResume, onPause and click handlers.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Any broadcast with the "finish_activity" action closes this player; onDestroy
        // unregisters the receiver.
        broadcast_reciever = new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if (action.equals("finish_activity")) {
                    finish();
                }
            }
        };
        registerReceiver(broadcast_reciever, new IntentFilter("finish_activity"));

        playerOverlay = (RelativeLayout) findViewById(R.id.playerOverlay);
        tsrSettingsLayout = (LinearLayout) findViewById(R.id.tsrSettingsLayout);

        tsrSetResBtn = (ImageButton) findViewById(R.id.tsrSetResBtn);
        tsrSetAudioBtn = (ImageButton) findViewById(R.id.tsrSetAudioBtn);
        tsrSetSubsBtn = (ImageButton) findViewById(R.id.tsrSetSubsBtn);

        imageButton4 = (ImageButton) findViewById(R.id.imageButton4);


        tsrBtnPlayPause = (ImageButton) findViewById(R.id.tsrBtnPlayPause);
        tsrBtnFr = (ImageButton) findViewById(R.id.tsrBtnFr);
        tsrBtnFf = (ImageButton) findViewById(R.id.tsrBtnFf);

        btnHwMode = (ImageButton) findViewById(R.id.btnHwMode);
        btnAspectRatio = (ImageButton) findViewById(R.id.btnAspectRatio);

        imageButton = (ImageButton) findViewById(R.id.imageButton);
        imageButton2 = (ImageButton) findViewById(R.id.imageButton2);

        nextEpisodeBtn = (ImageButton) findViewById(R.id.nextEpisodeBtn);

        tsrListQuality = (ListView) findViewById(R.id.tsrListQuality);
        tsrListAudio = (ListView) findViewById(R.id.tsrListAudio);
        tsrListSubs = (ListView) findViewById(R.id.tsrListSubs);

        tsrInfoTime = (TextView) findViewById(R.id.tsrInfoTime);

        bufferBar = (ProgressBar) findViewById(R.id.bufferBar);


        mFilePath = getIntent().getExtras().getString(LOCATION);

        seekBarTesseract = (SeekBar) findViewById(R.id.seekBarTesseract);

        volBar = (SeekBar) findViewById(R.id.volBar);

        mSurface = (SurfaceView) findViewById(R.id.surface);
        holder = mSurface.getHolder();
        holder.addCallback(this);

        // The second surface carries subtitles; its transparent pixel format lets the video
        // beneath show through, and it is handed to libvlc each time it changes, as long as a
        // player exists.
        mSurfaceSubs = (SurfaceView) findViewById(R.id.subtitles_surface);
        holderSubs = mSurfaceSubs.getHolder();
        holderSubs.setFormat(PixelFormat.TRANSPARENT);
        holderSubs.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (libvlc != null) {
                    libvlc.attachSubtitlesSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });


        // Without the SERIE flag the next-episode button is hidden; otherwise EP is parsed as an
        // integer and the following episode is looked up in the background, e.g. EP "4" sets
        // nextepisode to 5.
        if (getIntent().getBooleanExtra("SERIE", false) == false) {

            nextEpisodeBtn.setVisibility(View.GONE);

        } else {

            nextepisode = Integer.parseInt(getIntent().getStringExtra("EP")) + 1;

            findeNextEpisode();

        }


        setupGui();

        tsrInfoTitle = (TextView) findViewById(R.id.tsrInfoTitle);
        tsrInfoTitle.setText(getIntent().getStringExtra("MOVIE_TITLE"));

        // QUALITIES is a comma list such as "360p,720p"; the list shows the items as given, and a
        // click strips "p" before switchQuality.
        tsr_qualities = getIntent().getStringExtra("QUALITIES").split(",");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_tsr, tsr_qualities);

        tsrListQuality.setAdapter(adapter);

        tsrListQuality.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                switchQuality(tsr_qualities[position].replace("p", ""));

                tsrListQuality.setVisibility(View.GONE);

            }
        });


        // A track list shorter than two characters, including the empty string, is treated as
        // absent, which leaves the audio list without an adapter and tsr_audios empty.
        if (getIntent().getStringExtra("AUDIOTRACKS").length() > 1) {

            tsr_audios = getIntent().getStringExtra("AUDIOTRACKS").split(",");

            ArrayAdapter<String> adapter_audio = new ArrayAdapter<String>(this, R.layout.simple_list_item_tsr, tsr_audios);

            tsrListAudio.setAdapter(adapter_audio);

            tsrListAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // argument position gives the index of item which is clicked
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                    // Positions are 0-based but the value passed to libvlc is one higher; for
                    // example, the second entry (position 1) selects audio track 2.
                    selectedaudio = position + 1;
                    switchAudio(selectedaudio);

                    tsrListAudio.setVisibility(View.GONE);

                }
            });


            TextView tsrInfoAudio = (TextView) findViewById(R.id.tsrInfoAudio);


            try {
                tsrInfoAudio.setText("AUDIO: " + tsr_audios[0]);
            } catch (ArrayIndexOutOfBoundsException e) {

            }

        }


        if (getIntent().getStringExtra("SUBSTRACKS").length() > 1) {

            // "Disable" is prepended so position 0 turns subtitles off; for SUBSTRACKS "A,B" the
            // list is [Disable, A, B], and clicking B (position 2) stores selectedsubs 1.
            tsr_subs = ("Disable," + getIntent().getStringExtra("SUBSTRACKS")).split(",");

            ArrayAdapter<String> adapter_subs = new ArrayAdapter<String>(this, R.layout.simple_list_item_tsr, tsr_subs);

            tsrListSubs.setAdapter(adapter_subs);

            tsrListSubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // argument position gives the index of item which is clicked
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                    if (position > 0) {

                        selectedsubs = (position - 1);
                        switchSubs(selectedsubs);

                        tsrListSubs.setVisibility(View.GONE);

                    } else {

                        disableSubs();

                    }

                }
            });


            TextView tsrInfoSubs = (TextView) findViewById(R.id.tsrInfoSubs);


            try {
                tsrInfoSubs.setText("SUBS: Default");
            } catch (ArrayIndexOutOfBoundsException e) {

            }

        }


        // The progress is set before the listener is attached, so this initial change does not
        // reach changeVolume while libvlc is still null.
        volBar.setProgress(100);
        volBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                changeVolume(progress);

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

    /**
     * libvlc track -1 turns subtitles off; the list is hidden here as well because the click
     * handler only hides it for positions above 0.
     */
    private void disableSubs() {
        libvlc.setSpuTrack(-1);
        TextView tsrInfoSubs = (TextView) findViewById(R.id.tsrInfoSubs);
        tsrInfoSubs.setText("SUBS: OFF");
        tsrListSubs.setVisibility(View.GONE);
    }

    /**
     * Tapping the layout brings back a hidden overlay; every button then gets a focus listener
     * that swaps in its highlighted image and grows it to 1.2 times its size, then reverses both
     * when focus leaves.
     */
    private void setupGui() {

        RelativeLayout tsrLayout = (RelativeLayout) findViewById(R.id.tsrLayout);
        tsrLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (playerOverlay.getVisibility() == View.GONE) {
                    playerOverlay.setVisibility(View.VISIBLE);
                }
            }
        });

        tsrSetResBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrSetResBtn.setImageResource(R.drawable.pps_res_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrSetResBtn.setImageResource(R.drawable.pps_res);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        tsrSetAudioBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrSetAudioBtn.setImageResource(R.drawable.pps_audio_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrSetAudioBtn.setImageResource(R.drawable.pps_audio);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        tsrSetSubsBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrSetSubsBtn.setImageResource(R.drawable.pps_subs_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrSetSubsBtn.setImageResource(R.drawable.pps_subs);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });


        tsrBtnPlayPause.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrBtnPlayPause.setImageResource(R.drawable.pp_pause_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrBtnPlayPause.setImageResource(R.drawable.pp_pause);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        tsrBtnFf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrBtnFf.setImageResource(R.drawable.pp_ff_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrBtnFf.setImageResource(R.drawable.pp_ff);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        tsrBtnFr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    tsrBtnFr.setImageResource(R.drawable.pp_fr_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    tsrBtnFr.setImageResource(R.drawable.pp_fr);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        imageButton4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    imageButton4.setImageResource(R.drawable.tvm_settings_256_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    imageButton4.setImageResource(R.drawable.tvm_settings_256);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        imageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    imageButton.setImageResource(R.drawable.voldown_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    imageButton.setImageResource(R.drawable.voldown);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        imageButton2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    imageButton2.setImageResource(R.drawable.volup_hilight);
                    scaleView(v, 1F, 1.2F, false);

                } else {

                    imageButton2.setImageResource(R.drawable.volup);
                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        // The image depends on the current aspect mode, so the highlighted and plain variants are
        // chosen from ar rather than fixed.
        btnAspectRatio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    if (ar.equals("DEFAULT")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_default_hilight);
                    }

                    if (ar.equals("FIT")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_fit_hilight);
                    }

                    if (ar.equals("16:9")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_169_hilight);
                    }

                    scaleView(v, 1F, 1.2F, false);

                } else {

                    if (ar.equals("DEFAULT")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_default);
                    }

                    if (ar.equals("FIT")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_fit);
                    }

                    if (ar.equals("16:9")) {
                        btnAspectRatio.setImageResource(R.drawable.pp_screen_169);
                    }

                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

        // On focus the highlight image is the same in both modes; on blur hwmode decides between
        // the off and on images.
        btnHwMode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    btnHwMode.setImageResource(R.drawable.pp_hw_hilight);

                    scaleView(v, 1F, 1.2F, false);

                } else {

                    if (hwmode == false) {

                        btnHwMode.setImageResource(R.drawable.pp_hw);

                    } else {

                        btnHwMode.setImageResource(R.drawable.pp_hwon);

                    }

                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });


        nextEpisodeBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    nextEpisodeBtn.setImageResource(R.drawable.pp_nextepisode_hilight);

                    scaleView(v, 1F, 1.2F, false);

                } else {

                    nextEpisodeBtn.setImageResource(R.drawable.pp_nextepisode);

                    scaleView(v, 1.2F, 1F, false);

                }
            }
        });

    }

    /**
     * Scales around the view's centre over 500 ms; with xonly true the Y scale stays at 1 and only
     * the width changes.
     */
    public void scaleView(View v, float startScale, float endScale, Boolean xonly) {

        Animation anim;

        if (xonly != true) {
            anim = new ScaleAnimation(
                    startScale, endScale, // Start and end values for the X axis scaling
                    startScale, endScale, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        } else {
            anim = new ScaleAnimation(
                    startScale, endScale, // Start and end values for the X axis scaling
                    1F, 1F, // Start and end values for the Y axis scaling
                    Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                    Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        }

        anim.setDuration(500); // Animation duration
        anim.setFillAfter(true); // Needed to keep the result of the animation
        v.startAnimation(anim);

    }

    /**
     * Screen dimensions change with the configuration, so the stored video size is fitted again
     * through setSize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Must manually realign
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * Runs on every resume, so each return to the activity fetches a fresh stream address and
     * builds a new player, since onPause released the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Default index by list length: one item uses index 0, two use index 1, three or four use
        // index 2, and any other count keeps "360"; for example "360p,720p,1080p" gives "1080",
        // which later triggers the hardware-decoding prompt.
        defq = "360";

        if (tsr_qualities.length == 1) {
            defq = tsr_qualities[0].replace("p", "");
        }
        if (tsr_qualities.length == 2) {
            defq = tsr_qualities[1].replace("p", "");
        }

        if (tsr_qualities.length == 3) {
            defq = tsr_qualities[2].replace("p", "");
        }
        if (tsr_qualities.length == 4) {
            defq = tsr_qualities[2].replace("p", "");
        }

        TextView tsrInfoRes = (TextView) findViewById(R.id.tsrInfoRes);
        tsrInfoRes.setText("VIDEO: " + defq + "p");

        // getMovieUrl does a blocking network request here on the UI thread before the player is
        // created.
        String movUrl = getMovieUrl(getIntent().getStringExtra("MOVIE_CODE"), defq, getIntent().getBooleanExtra("XXX", false), getIntent().getBooleanExtra("SERIE", false));
        createPlayer(movUrl);

    }

    /**
     * The new address is fetched before any dialog is shown; loadMedia is then called with resume
     * true so playback continues from the current position in the new quality.
     */
    public void switchQuality(final String quality) {


        final String movUrl = getMovieUrl(getIntent().getStringExtra("MOVIE_CODE"), quality, getIntent().getBooleanExtra("XXX", false), getIntent().getBooleanExtra("SERIE", false));

        // 1080 is only loaded after the user agrees, and then with full hardware decoding;
        // choosing no leaves the current stream playing. Every other quality reloads with hardware
        // decoding disabled.
        if (quality.equals("1080")) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.hwacc_alert_title)
                    .setMessage(R.string.hwacc_info)
                    .setNegativeButton(R.string.generic_no, null)
                    .setPositiveButton(R.string.generic_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    TextView tsrInfoRes = (TextView) findViewById(R.id.tsrInfoRes);
                                    tsrInfoRes.setText("VIDEO: " + quality + "p");
                                    loadMedia(movUrl, true, true, false);

                                }
                            })
                    .create()
                    .show();

        } else {

            TextView tsrInfoRes = (TextView) findViewById(R.id.tsrInfoRes);
            tsrInfoRes.setText("VIDEO: " + quality + "p");

            loadMedia(movUrl, true, false, false);

        }


    }

    /**
     * audiotrack is the 1-based id; the label uses audiotrack - 1, so id 0 (nothing picked)
     * indexes -1, the exception is swallowed, the label is kept, and track 0 is still sent to
     * libvlc.
     */
    public void switchAudio(int audiotrack) {


        TextView tsrInfoAudio = (TextView) findViewById(R.id.tsrInfoAudio);
        try {
            tsrInfoAudio.setText("AUDIO: " + tsr_audios[audiotrack - 1]);
        } catch (ArrayIndexOutOfBoundsException e) {

        }

        libvlc.setAudioTrack(audiotrack);

    }

    /**
     * Without a subtitle list there is nothing to label or select.
     */
    public void switchSubs(int subtrack) {

        if (tsr_subs == null) {
            return;
        }

        // Subtitle ids are counted after the audio tracks: with two audio names and subtrack 0 the
        // id is 0 + 1 + 2 = 3. The +1 also skips "Disable" when indexing tsr_subs for the label.
        int strack = subtrack + 1 + tsr_audios.length;

        TextView tsrInfoSubs = (TextView) findViewById(R.id.tsrInfoSubs);
        tsrInfoSubs.setText("SUBS: " + tsr_subs[subtrack + 1]);

        libvlc.setSpuTrack(strack);

    }

    /**
     * Series requests take priority over the "XXX" flag, which takes priority over the plain movie
     * request; series requests also carry the SEASON and EP extras. The response is parsed as XML,
     * and the decrypted, trimmed text of the first url element in each kdata element is kept, so
     * the last kdata wins; an unparsed response or one without kdata returns an empty string.
     */
    private String getMovieUrl(String movie_code, String quality, Boolean is_adult, Boolean is_serie) {

        String VideoURL = "";

        String churl = TvMain.serverurl + "/kaneda/api/vod/mov/play/?user_id=" + MainActivity.user_logged_id + "&movie_code=" + movie_code + "&res=" + quality;

        if (is_adult) {
            churl = TvMain.serverurl + "/kaneda/api/vod/xxx/play/?user_id=" + MainActivity.user_logged_id + "&movie_code=" + movie_code + "&res=" + quality;
        }

        if (is_serie) {
            churl = TvMain.serverurl + "/kaneda/api/vod/series/play/?user_id=" + MainActivity.user_logged_id + "&serie_code=" + movie_code + "&serie_season=" + getIntent().getStringExtra("SEASON") + "&serie_episode=" + getIntent().getStringExtra("EP") + "&res=" + quality;
        }

        Log.e("churl", churl);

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

        if (doc == null) {
            return VideoURL;
        }

        NodeList nodes = doc.getElementsByTagName("kdata");
        for (int i = 0; i < nodes.getLength(); i++) {

            Element element = (Element) nodes.item(i);
            NodeList nl = element.getElementsByTagName("url");

            Element line = (Element) nl.item(0);
            VideoURL = decript(line.getTextContent()).trim();

        }

        return VideoURL;
    }

    /**
     * Wraps the result of MCrypt.decrypt in a new String. Any exception from MCrypt is caught and
     * printed, leaving decrypted at null.
     */
    public String decript(String encrypted) {

        MCrypt mcrypt = new MCrypt();
        String decrypted = null;
        try {
            decrypted = new String(mcrypt.decrypt(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("DECRYPTED", decrypted);

        return decrypted;
    }

    /**
     * The player is released on every pause, and onResume rebuilds it; releasePlayer also sends
     * the current time to the server.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }


    /**
     * releasePlayer returns early when onPause already released the player, so the second call
     * only matters if libvlc is still set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        unregisterReceiver(broadcast_reciever);
    }

    /*************
     * Surface
     *************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Attaches the video surface only once a player exists; this activity is passed as the
     * IVideoPlayer that later receives setSurfaceLayout and configureSurface calls.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        if (libvlc != null) {
            libvlc.attachSurface(holder.getSurface(), this);
        }

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

    }

    /**
     * Stores the size, then fits it to the window keeping its ratio. Sizes whose product is 1 or
     * less (such as the zeros left by releasePlayer) are stored but not applied. Example: a
     * 1280x720 video on a 1920x1200 landscape window has ratios 1.78 and 1.6, so the height
     * becomes 1920 / 1.78 = 1080 and the surface is laid out at 1920x1080.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null)
            return;

        // get screen size

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view may report dimensions that disagree with the orientation, so width and
        // height are swapped to match it.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // Whichever side is relatively shorter on the screen stays full and the other is cut down
        // to the video ratio, so the picture always fits inside the window.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        // The surface buffer keeps the video's own size while the view is scaled to the computed w
        // by h.
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

    }

    /**
     * The size is posted as a message instead of applied directly, so setSize always runs on the
     * thread that owns mHandler, the UI thread that constructed this activity.
     */
    @Override
    public void setSurfaceLayout(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        Message msg = Message.obtain(mHandler, VideoSizeChanged, width, height);
        msg.sendToTarget();
    }


    /*************
     * Player
     *************/

    private void createPlayer(final String media) {

        // The subtitle surface is placed above the video surface so subtitles draw over the
        // picture.
        mSurface.setZOrderOnTop(false);

        mSurfaceSubs.setZOrderOnTop(true);
        mSurfaceSubs.setZOrderMediaOverlay(true);

        // Drops any previous instance before configuring a new one, so only one event handler
        // registration and one surface attachment are active.
        releasePlayer();
        try {
            if (media.length() > 0) {
            }

            // Create a new media player
            libvlc = LibVLC.getInstance();
            // Output and decoding options are set before LibVLC.restart so the restarted instance
            // uses them.
            libvlc.setAout(2);
            libvlc.setTimeStretching(true);
            libvlc.setVerboseMode(true);
            if (LibVlcUtil.isGingerbreadOrLater()) {
                libvlc.setVout(2);
            } else {
                libvlc.setVout(0);
            }
            LibVLC.restart(this);
            // Events from libvlc flow to mHandler from here until releasePlayer removes it.
            EventHandler.getInstance().addHandler(mHandler);
            holder.setKeepScreenOn(true);

            Log.e("MEDIA", media);

            // At 1080 playback waits for the user's answer; only yes loads the media, with full
            // hardware decoding, so no leaves the player with nothing loaded.
            if (defq.equals("1080")) {

                new AlertDialog.Builder(this)
                        .setTitle(R.string.hwacc_alert_title)
                        .setMessage(R.string.hwacc_info)
                        .setNegativeButton(R.string.generic_no, null)
                        .setPositiveButton(R.string.generic_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        loadMedia(media, true, true, false);


                                    }
                                })
                        .create()
                        .show();

            } else {

                // The RESUME extra makes loadMedia jump to RESUMETIME after starting playback.
                if (getIntent().getBooleanExtra("RESUME", false)) {
                    loadMedia(media, true, false, true);
                } else {
                    loadMedia(media, true, false, false);
                }

            }


        } catch (Exception e) {

            Toast.makeText(this, "Stream Error!", Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Order matters: the old position is read before the media list is replaced and written back
     * after playIndex starts the new entry; the list is cleared first so index 0 is always the new
     * media. isjustresumed makes the next MediaPlayerPlaying event reapply the selected tracks.
     */
    public void loadMedia(String mediaurl, Boolean resume, Boolean hwacc, Boolean forcedresume) {

        bufferBar.setVisibility(View.VISIBLE);

        Float pos = 0f;

        if (resume) {
            pos = libvlc.getPosition();
        }

        if (hwacc) {
            libvlc.setHardwareAcceleration(LibVLC.HW_ACCELERATION_FULL);
        } else {
            libvlc.setHardwareAcceleration(LibVLC.HW_ACCELERATION_DISABLED);
        }

        MediaList list = libvlc.getMediaList();
        list.clear();
        list.add(new Media(libvlc, LibVLC.PathToURI(mediaurl)), false);

        libvlc.playIndex(0);

        if (resume) {

            libvlc.setPosition(pos);
            isjustresumed = true;

        }

        // RESUMETIME is parsed as a long and passed to setTime; a missing or non-numeric extra
        // throws here.
        if (forcedresume) {

            long rt = Long.parseLong(getIntent().getStringExtra("RESUMETIME"));

            libvlc.setTime(rt);


        }

    }

    /**
     * Called on each MediaPlayerPlaying event; the bar's range is the media length in
     * milliseconds, cast to int, and its progress is kept in step by MediaPlayerPositionChanged.
     */
    public void setupSeekBar() {
        long mduration = libvlc.getLength();
        seekBarTesseract.setMax((int) mduration);
        seekBarTesseract
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Seeking happens only when the user lets go of the bar, not during every
                    // progress change.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        libvlc.setTime(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });

        // D-pad left and right jump 30 seconds; returning false lets the seek bar handle the key
        // as well.
        seekBarTesseract.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                    libvlc.setTime(libvlc.getTime() - 30000);

                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    libvlc.setTime(libvlc.getTime() + 30000);

                }
                return false;
            }
        });
    }

    public void testClick(View view) {

    }


    /**
     * The time is read and reported before stopping, since libvlc is set to null afterwards; the
     * handler is removed so no late events reach this activity, and the video size is reset to 0
     * so setSize ignores it until a new size arrives.
     */
    private void releasePlayer() {
        if (this.libvlc == null)
            return;
        updateListener(libvlc.getTime());
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(mHandler);
        libvlc.stop();
        libvlc.detachSurface();
        this.libvlc = null;

        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
    }

    public static final String TAG = "LibVLCAndroidSample/VideoActivity";

    /**
     * Opening the settings row moves focus to its first button so D-pad navigation starts there.
     */
    public void tsrSettingBtnClick(View view) {

        if (tsrSettingsLayout.getVisibility() == View.GONE) {
            tsrSettingsLayout.setVisibility(View.VISIBLE);
            tsrSetResBtn.requestFocus();
        } else {
            tsrSettingsLayout.setVisibility(View.GONE);
        }


    }

    public void tsrSetResBtnClick(View view) {
        tsrListQuality.setVisibility(View.VISIBLE);
        tsrListQuality.requestFocus();
    }

    public void tsrSetAudioBtnClick(View view) {
        tsrListAudio.setVisibility(View.VISIBLE);
        tsrListAudio.requestFocus();
    }

    public void tsrSetSubsBtnClick(View view) {
        tsrListSubs.setVisibility(View.VISIBLE);
        tsrListSubs.requestFocus();
    }

    /**
     * Jumps one minute forward; tsrBtnFrClick mirrors this backwards.
     */
    public void tsrBtnFfClick(View view) {

        libvlc.setTime(libvlc.getTime() + 60000);

    }

    public void tsrBtnFrClick(View view) {

        libvlc.setTime(libvlc.getTime() - 60000);

    }

    /**
     * Shows the play image after pausing; the next MediaPlayerPositionChanged event sets the pause
     * image again.
     */
    public void tsrBtnPlayPauseClick(View view) {
        libvlc.pause();
        tsrBtnPlayPause.setImageResource(R.drawable.pp_play);
    }

    public void tsrBtnChapPrevClick(View view) {

    }

    public void tsrBtnChapNextClick(View view) {

    }

    /**
     * The current quality is recovered from the label text, e.g. "VIDEO: 720p" becomes "720", and
     * the stream address is fetched before the dialog appears.
     */
    public void tsrHwModeBtnClick(View view) {

        TextView tsrInfoRes = (TextView) findViewById(R.id.tsrInfoRes);
        final String quality = tsrInfoRes.getText().toString().replace("p", "").replace("VIDEO:", "").replace(" ", "");

        final String movUrl = getMovieUrl(getIntent().getStringExtra("MOVIE_CODE"), quality, getIntent().getBooleanExtra("XXX", false), getIntent().getBooleanExtra("SERIE", false));

        // hwmode only flips when the user confirms; each branch reloads the same stream at the
        // current position with the other decoding mode and swaps the button image.
        if (hwmode == false) {

            new AlertDialog.Builder(this)
                    .setTitle("Switch to HW mode?")
                    .setMessage("The app will try to use HW decoding. This may not be supported by all devices.")
                    .setNegativeButton(R.string.generic_no, null)
                    .setPositiveButton(R.string.generic_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    int imageResource = getResources().getIdentifier("@drawable/pp_hwon", null, getPackageName());
                                    Drawable res = getResources().getDrawable(imageResource);
                                    btnHwMode.setImageDrawable(res);

                                    TextView tsrInfoRes = (TextView) findViewById(R.id.tsrInfoRes);
                                    tsrInfoRes.setText("VIDEO: " + quality + "p");
                                    loadMedia(movUrl, true, true, false);

                                    hwmode = true;

                                }
                            })
                    .create()
                    .show();

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Switch to SW mode?")
                    .setMessage("The app will now switch to SW decoding. This may improve performance bot lower quality.")
                    .setNegativeButton(R.string.generic_no, null)
                    .setPositiveButton(R.string.generic_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                    int imageResource = getResources().getIdentifier("@drawable/pp_hw", null, getPackageName());
                                    Drawable res = getResources().getDrawable(imageResource);
                                    btnHwMode.setImageDrawable(res);

                                    loadMedia(movUrl, true, false, false);

                                    hwmode = false;

                                }
                            })
                    .create()
                    .show();

        }

    }

    /**
     * Each click moves one step through DEFAULT, FIT and 16:9 and back again, passing a size to
     * setSize that then becomes the stored video size.
     */
    public void btnAspectRatioClick(View view) {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if (ar.equals("DEFAULT")) {

            // The real video size is saved only once, since later steps overwrite mVideoWidth and
            // mVideoHeight with screen-based values.
            if (oldw < 1) {
                oldw = mVideoWidth;
                oldh = mVideoHeight;
            }

            // Passing the screen size as the video size gives the screen's ratio, so the surface
            // fills the window.
            setSize(width, height);

            int imageResource = getResources().getIdentifier("@drawable/pp_screen_fit", null, getPackageName());
            Drawable res = getResources().getDrawable(imageResource);
            btnAspectRatio.setImageDrawable(res);

            ar = "FIT";

        } else if (ar.equals("FIT")) {

            // Widens the screen width by the factor 1.1833; for example a 1920 wide display gives
            // 2271, which setSize fits to the window as a wider ratio.
            int w = (int) (width * 1.1833);

            setSize(w, height);

            int imageResource = getResources().getIdentifier("@drawable/pp_screen_169", null, getPackageName());
            Drawable res = getResources().getDrawable(imageResource);
            btnAspectRatio.setImageDrawable(res);

            ar = "16:9";

        } else if (ar.equals("16:9")) {

            // Returns to the size saved when DEFAULT was left.
            setSize(oldw, oldh);

            int imageResource = getResources().getIdentifier("@drawable/pp_screen_default", null, getPackageName());
            Drawable res = getResources().getDrawable(imageResource);
            btnAspectRatio.setImageDrawable(res);

            ar = "DEFAULT";

        }

    }

    /**
     * Episode number after the one playing, set in onCreate from the EP extra.
     */
    int nextepisode;

    public void nextEpisodeBtnClick(View view) {

        playNextEpisode();

    }

    /**
     * Downloads the season's episode list in the background and stores the ep_title of the episode
     * whose ep_number string equals nextepisode; parse errors leave the title at "NA", and
     * onPostExecute then hides the button on the UI thread.
     */
    public void findeNextEpisode() {

        AsyncTask aTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(TvMain.serverurl + "/kaneda/api/vod/series/episodes/?serie_code=" + getIntent().getStringExtra("MOVIE_CODE") + "&season=" + getIntent().getStringExtra("SEASON")); // getting XML from URL
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {

                } catch (NullPointerException e) {

                }

                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("episode");

                    for (int i = 0; i < nl.getLength(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);

                        if (parser.getValue(e, "ep_number").equals(String.valueOf(nextepisode))) {

                            nextepisode_ep_title = parser.getValue(e, "ep_title");

                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                if (nextepisode_ep_title.equals("NA")) {

                    nextEpisodeBtn.setVisibility(View.GONE);

                }

            }
        };

        aTask.execute();

    }

    /**
     * With no next episode known the activity simply closes. Otherwise a new copy of this activity
     * is started with the same code, season and quality list, the next EP number and its title.
     */
    public void playNextEpisode() {

        if (nextepisode_ep_title.equals("NA")) {

            Toast.makeText(getApplicationContext(), "No more episodes found in this season", Toast.LENGTH_SHORT).show();
            finish();

        } else {

            Intent intent = new Intent(this, TesseractUltraMkX.class);
            intent.putExtra("MOVIE_CODE", getIntent().getStringExtra("MOVIE_CODE"));
            intent.putExtra("MOVIE_TITLE", nextepisode_ep_title);
            intent.putExtra("AUDIOTRACKS", "");
            intent.putExtra("SUBSTRACKS", "");
            intent.putExtra("SERIE", true);
            intent.putExtra("SEASON", getIntent().getStringExtra("SEASON"));
            intent.putExtra("EP", String.valueOf(nextepisode));
            intent.putExtra("QUALITIES", getIntent().getStringExtra("QUALITIES"));
            // These later putExtra calls replace the empty AUDIOTRACKS and SUBSTRACKS values set
            // above, so the new activity receives the current lists.
            intent.putExtra("AUDIOTRACKS", getIntent().getStringExtra("AUDIOTRACKS"));
            intent.putExtra("SUBSTRACKS", getIntent().getStringExtra("SUBSTRACKS"));
            startActivity(intent);
            finish();

        }

    }

    /**
     * Receives both the size messages from setSurfaceLayout and libvlc events; the owner is held
     * weakly for setSize and releasePlayer, while the other steps use the outer activity's fields
     * directly.
     */
    private class MyHandler extends Handler {
        private WeakReference<TesseractUltraMkX> mOwner;

        public MyHandler(TesseractUltraMkX owner) {
            mOwner = new WeakReference<TesseractUltraMkX>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            TesseractUltraMkX player = mOwner.get();

            // SamplePlayer events
            if (msg.what == VideoSizeChanged) {
                // Size messages carry width in arg1 and height in arg2.
                player.setSize(msg.arg1, msg.arg2);
                return;
            }

            // Libvlc events
            Bundle b = msg.getData();
            // libvlc events put their type in the "event" integer of the message data.
            switch (b.getInt("event")) {

                // playback started
                case EventHandler.MediaPlayerPlaying:

                    // When playback starts after a reload, the saved audio and subtitle choices
                    // are sent again; on the very first start subtitles are switched off instead,
                    // and that happens only once.
                    setupSeekBar();

                    if (isjustresumed) {

                        isjustresumed = false;

                        switchAudio(selectedaudio);
                        switchSubs(selectedsubs);

                    }

                    if (justcreated) {
                        disableSubs();
                        justcreated = false;
                    }

                    break;
                // end of media reached
                case EventHandler.MediaPlayerEndReached:

                    // A movie ends by closing the player; a series episode continues with
                    // playNextEpisode, which itself closes the activity when no next episode was
                    // found.
                    if (getIntent().getBooleanExtra("SERIE", false) == false) {
                        Log.d(TAG, "MediaPlayerEndReached");
                        player.releasePlayer();
                        finish();
                    } else {

                        playNextEpisode();

                    }

                    break;
                // playback progress
                case EventHandler.MediaPlayerPositionChanged:

                    // A position update means data is flowing, so the buffering indicator is
                    // hidden and the bar and time label follow the player.
                    bufferBar.setVisibility(View.GONE);

                    try {

                        seekBarTesseract.setProgress((int) libvlc.getTime());

                        // Times are in milliseconds; for example 3725000 ms becomes 3725 seconds
                        // and shows as 1:02:05.
                        double seconds = libvlc.getTime() / 1000d;

                        double lenghtseconds = libvlc.getLength() / 1000d;

                        String tstring = convertSecondsToHMmSs((long) seconds) + "/" + convertSecondsToHMmSs((long) lenghtseconds);

                        tsrInfoTime.setText(tstring);
                        tsrInfoTitle.setText(getIntent().getStringExtra("MOVIE_TITLE"));

                        tsrBtnPlayPause.setImageResource(R.drawable.pp_pause);

                        countersp = countersp + 1;

                        if (countersp >= 30 && getIntent().getBooleanExtra("SERIE", false) == false && getIntent().getBooleanExtra("XXX", false) == false) {

                            countersp = 0;

                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Rounds the time and sends it with the movie code to the server's listener address; the
     * response is parsed only to complete the request and is then discarded. The request blocks
     * the calling thread.
     */
    private void updateListener(float position) {

        int p = Math.round(position);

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

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }

        try {
            builder.parse(conn.getInputStream());
        } catch (SAXException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Splits whole seconds into hours, minutes and seconds; hours wrap at 24, so 90000 seconds (25
     * hours) prints as 1:00:00.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h, m, s);
    }

    /**
     * Created when the activity is constructed, so it already exists when createPlayer registers
     * it and setSurfaceLayout posts to it.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * The dialog and the reload are run on the UI thread; switching to 720 reloads through
     * switchQuality's non-1080 path, which disables hardware decoding.
     */
    @Override
    public void eventHardwareAccelerationError() {
        Log.e(TAG, "Error with hardware acceleration");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new AlertDialog.Builder(TesseractUltraMkX.this)
                        .setTitle(R.string.hwacc_fail_title)
                        .setMessage(R.string.hwacc_fail_info)
                        .setNegativeButton(R.string.generic_no, null)
                        .create()
                        .show();


                switchQuality("720");

            }
        });
    }

    /**
     * Returns -1 on ICS or later or for a null surface, 0 for a zero-sized request, and 1 after
     * applying the format (when hal is non-zero) and the fixed size to the video holder.
     */
    @Override
    @SuppressWarnings("deprecation")
    public int configureSurface(Surface surface, int width, int height, int hal) {
        int ret = -1;

        Log.d(TAG, "configureSurface: width = " + width + ", height = " + height);
        if (LibVlcUtil.isICSOrLater() || surface == null) {
            ret = -1;
        } else if (width * height == 0) {
            ret = 0;
        } else {
            if (hal != 0)
                holder.setFormat(hal);
            holder.setFixedSize(width, height);
            ret = 1;
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Enter or D-pad centre reveals a hidden overlay and focuses play/pause.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (playerOverlay.getVisibility() == View.GONE) {
                playerOverlay.setVisibility(View.VISIBLE);
                tsrBtnPlayPause.requestFocus();
            }
        }

        // Back closes one layer at a time: any open track list first, then the settings row, then
        // the overlay, and only finishes the activity when nothing is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (tsrListQuality.getVisibility() == View.VISIBLE || tsrListAudio.getVisibility() == View.VISIBLE || tsrListSubs.getVisibility() == View.VISIBLE) {
                tsrListQuality.setVisibility(View.GONE);
                tsrListAudio.setVisibility(View.GONE);
                tsrListSubs.setVisibility(View.GONE);
            } else if (tsrSettingsLayout.getVisibility() == View.VISIBLE) {
                tsrSettingsLayout.setVisibility(View.GONE);
            } else if (playerOverlay.getVisibility() == View.VISIBLE) {
                clearGui();
            } else {
                finish();
            }
        }

        return false;
    }

    public void startGuiTimer() {

    }

    /**
     * Hides the overlay and applies the same immersive system UI flags that onCreate set.
     */
    private void clearGui() {

        playerOverlay.setVisibility(View.GONE);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    public void changeVolume(int vol) {
        libvlc.setVolume(vol);
    }

    /**
     * setProgress keeps the value within the bar's range, and changing it also fires the
     * listener's changeVolume; the explicit call still sets the volume when the bar was already at
     * a limit and did not move.
     */
    public void voldown(View view) {
        volBar.setProgress(volBar.getProgress() - 10);
        libvlc.setVolume(volBar.getProgress());
    }

    public void volup(View view) {
        volBar.setProgress(volBar.getProgress() + 10);
        libvlc.setVolume(volBar.getProgress());
    }


}
