/*
 * Exercises the internal VOD player, TesseractUltraMkX, opened from movie and series details
 * through the player choice screen. The player's state is read back from LibVLC.getInstance:
 * media, playing URL, time, tracks, volume and hardware mode. One test walks the controls, from
 * the quality and track lists to seek, volume, aspect ratio and the keys that close panels, then
 * checks that the stored position comes back through Resume. The others cover a movie without
 * tracks, a failing play answer, and series playback moving on to the next episode until the
 * season ends.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.videolan.libvlc.LibVLC;

import backend.BackendStub;

/**
 * Installs the resource shadow below for the tests in this class, so the HW and aspect-ratio
 * button icon lookups resolve.
 */
@Config(shadows = TesseractPlayerTest.ResourceNames.class)
public class TesseractPlayerTest extends AppTestBase {

	/**
	 * The HW and aspect ratio buttons look their icons up as getIdentifier("@drawable/...", ...);
	 * Android drops the "@" of such a name, Robolectric 4.18 does not (and answers 0), so this does.
	 */
	@Implements(Resources.class)
	public static class ResourceNames extends ShadowResources {
		@RealObject Resources real;

		@Implementation
		protected int getIdentifier(String name, String defType, String defPackage) {
			return reflector(Real.class, real).getIdentifier(name.replaceFirst("^@", ""), defType, defPackage);
		}

		@ForType(Resources.class)
		interface Real {
			@Direct
			int getIdentifier(String name, String defType, String defPackage);
		}
	}

	/**
	 * The LibVLC instance through which the tests read what the player has set.
	 */
	private final LibVLC vlc = LibVLC.getInstance();

	/** The player choice that details just opened, through its internal player button. */
	private TesseractUltraMkX play(Activity details) {
		// The internal player button on the choice screen starts TesseractUltraMkX; the helper
		// returns that player.
		PlayerSelectActivity choice = follow(details, PlayerSelectActivity.class);
		click(choice, R.id.playeBtnInternal);
		return follow(choice, TesseractUltraMkX.class);
	}

	/** Answers the dialog just shown with yes; returns its title. */
	private String confirm() {
		// Takes the latest dialog, clicks yes and settles, so the switch the dialog asked for has
		// happened before its title is returned for checking.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return shadowOf(dialog).getTitle().toString();
	}

	private static String info(Activity player) {
		// The five info labels joined with pipes, in this order: title, resolution, audio, subs
		// and time.
		return text(player, R.id.tsrInfoTitle) + "|" + text(player, R.id.tsrInfoRes) + "|" + text(player, R.id.tsrInfoAudio)
				+ "|" + text(player, R.id.tsrInfoSubs) + "|" + text(player, R.id.tsrInfoTime);
	}

	private void key(TesseractUltraMkX player, int code) {
		// Calls onKeyDown directly with a matching down event, without dispatching through the
		// focused view.
		player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void playerPlaysTheDefaultQualityAndItsControlsDriveLibVlcUntilLeavingStoresTheTime() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		// Row 2 of the movie listing is the movie whose streams start with mov01_; with no quality
		// chosen, it plays the 720p file.
		MovDetailsActivity details = tap(follow(tv, MovListingTvActivity.class), 2, MovDetailsActivity.class);
		click(details, R.id.btnMovPlay);
		TesseractUltraMkX p = play(details);
		String url = "http://stream1.example/vod/mov01_";
		assertEquals(url + "720p.mp4", vlc.getMediaList().getMRL(0));
		assertEquals("Action Movie One|VIDEO: 720p|AUDIO: English|SUBS: OFF|0:00:00/1:00:00", info(p));
		returnTo(p); // covered and brought back: onPause, then onResume
		assertFalse(ShadowToast.showedToast("Stream Error!"));
		// The pause and resume leave the same media playing and show no stream error.
		assertEquals(url + "720p.mp4 VIDEO: 720p", vlc.getPlaying() + " " + text(p, R.id.tsrInfoRes));

		click(p, R.id.tsrBtnFf);
		// One fast forward from 0 moves the time to 60000 ms.
		assertEquals(60000, vlc.getTime());
		click(p, R.id.btnHwMode);
		// Each HW button press asks first, and yes toggles between full and disabled acceleration.
		assertEquals("Switch to HW mode?", confirm());
		assertEquals(LibVLC.HW_ACCELERATION_FULL, vlc.getHardwareAcceleration());
		click(p, R.id.btnHwMode);
		assertEquals("Switch to SW mode?", confirm());
		assertEquals(LibVLC.HW_ACCELERATION_DISABLED, vlc.getHardwareAcceleration());

		click(p, R.id.imageButton4);
		click(p, R.id.tsrSetResBtn);
		// The quality list becomes visible only after imageButton4 and then tsrSetResBtn are
		// clicked.
		assertEquals(View.VISIBLE, visibility(p, R.id.tsrListQuality));
		pick(p.tsrListQuality, 1);
		// Picking quality row 1 switches to the 480p file, keeps the position at 60000 ms and
		// hides the list.
		assertEquals(url + "480p.mp4 60000 VIDEO: 480p", vlc.getPlaying() + " " + vlc.getTime() + " " + text(p, R.id.tsrInfoRes));
		assertEquals(View.GONE, visibility(p, R.id.tsrListQuality));
		pick(p.tsrListQuality, 3);
		// Row 3, 1080p, asks whether to switch to HW decoding, and yes plays that file with full
		// acceleration.
		assertEquals("Switch to HW decoding?", confirm());
		assertEquals(url + "1080p.mp4 VIDEO: 1080p", vlc.getPlaying() + " " + text(p, R.id.tsrInfoRes));
		assertEquals(LibVLC.HW_ACCELERATION_FULL, vlc.getHardwareAcceleration());

		pick(p.tsrListAudio, 1);
		pick(p.tsrListSubs, 2);
		// Audio row 1 selects track id 2 and subtitle row 2 selects id 4. Subtitle row 0 then sets
		// -1 and the label reads OFF.
		assertEquals("2 4 AUDIO: Thai SUBS: Thai", vlc.getAudioTrack() + " " + vlc.getSpuTrack() + " "
				+ text(p, R.id.tsrInfoAudio) + " " + text(p, R.id.tsrInfoSubs));
		pick(p.tsrListSubs, 0);
		assertEquals("-1 SUBS: OFF", vlc.getSpuTrack() + " " + text(p, R.id.tsrInfoSubs));

		// The play/pause button toggles playing off and back on.
		click(p, R.id.tsrBtnPlayPause);
		assertFalse(vlc.isPlaying());
		click(p, R.id.tsrBtnPlayPause);
		assertTrue(vlc.isPlaying());
		click(p, R.id.tsrBtnFf);
		click(p, R.id.tsrBtnFf);
		click(p, R.id.tsrBtnFr);
		// Two forwards and one rewind make one net step, landing on 120000 ms.
		assertEquals(120000, vlc.getTime());
		SeekBar seek = p.seekBarTesseract;
		// The seek bar's maximum is the media length, and the seek is applied on stop tracking,
		// here at 600000 ms.
		assertEquals(LibVLC.MEDIA_LENGTH, seek.getMax());
		seek.setProgress(600000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(600000, vlc.getTime());

		// imageButton lowers the volume from 100 to 90 and imageButton2 raises it back. Moving
		// volBar sets the volume straight to its progress, 40.
		click(p, R.id.imageButton);
		assertEquals(90, vlc.getVolume());
		click(p, R.id.imageButton2);
		assertEquals(100, vlc.getVolume());
		p.volBar.setProgress(40);
		assertEquals(40, vlc.getVolume());

		String ratios = "";
		// Three aspect-ratio presses step through FIT, 16:9 and DEFAULT.
		for (int i = 0; i < 3; i++) {
			click(p, R.id.btnAspectRatio);
			ratios += p.ar + " ";
		}
		assertEquals("FIT 16:9 DEFAULT ", ratios);

		settle();
		click(p, R.id.tsrSetAudioBtn);
		// Key and view pairs; the expected visible views after each key are in the array below.
		// The first Back closes the audio list, the next the settings panel and the third the
		// overlay, and Enter brings the overlay back.
		int[] steps = {KeyEvent.KEYCODE_BACK, R.id.tsrSettingsLayout, KeyEvent.KEYCODE_BACK, R.id.playerOverlay,
				KeyEvent.KEYCODE_BACK, 0, KeyEvent.KEYCODE_ENTER, R.id.playerOverlay};
		for (int i = 0; i < steps.length; i += 2) {
			key(p, steps[i]);
			String shown = (p.tsrListAudio.getVisibility() == View.VISIBLE ? "list " : "")
					+ (p.tsrSettingsLayout.getVisibility() == View.VISIBLE ? "settings " : "")
					+ (p.playerOverlay.getVisibility() == View.VISIBLE ? "overlay" : "");
			assertEquals("after key " + steps[i], new String[] {"settings overlay", "overlay", "", "overlay"}[i / 2], shown.trim());
		}
		// With the overlay showing, two more Back presses leave the player finishing.
		key(p, KeyEvent.KEYCODE_BACK);
		key(p, KeyEvent.KEYCODE_BACK);
		assertTrue(p.isFinishing());
		leave(p);
		returnTo(details);
		// Leaving stored the 600000 ms position, so details shows Resume and the resumed player
		// starts from there.
		assertEquals(View.VISIBLE, visibility(details, R.id.btnMovResume));
		click(details, R.id.btnMovResume);
		TesseractUltraMkX resumed = play(details);
		assertEquals(600000, vlc.getTime());
		leave(resumed);
	}

	@Test
	public void playersStayUpForAMovieWithoutTracksAndForAFailedPlayAnswer() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		MovDetailsActivity details = tap(follow(tv, MovListingTvActivity.class), 4, MovDetailsActivity.class);
		click(details, R.id.btnMovPlay);
		TesseractUltraMkX p = play(details); // mov06 has no audio or subtitle tracks
		// Without tracks the audio label stays empty while subs read OFF, and the player still
		// shows its title, 480p and the time.
		assertEquals("Family Trip|VIDEO: 480p||SUBS: OFF|0:00:00/1:00:00", info(p));
		leave(p);

		// With the play request failing, the internal player still opens and is not finishing. The
		// external player route, after a quality pick, starts an intent with empty data.
		BackendStub.fail("/kaneda/api/vod/mov/play");
		click(details, R.id.btnMovPlay);
		p = play(details);
		assertFalse(p.isFinishing());
		leave(p);
		click(details, R.id.btnMovPlay);
		PlayerSelectActivity choice = follow(details, PlayerSelectActivity.class);
		install(choice, "com.mxtech.videoplayer.ad");
		click(choice, R.id.playeBtnMx);
		// The quality menu dialog's view is read as a ListView and its row 0 is picked.
		pick((ListView) shadowOf(choice.qualityMenuDialog).getView(), 0);
		assertEquals("", shadowOf(choice).getNextStartedActivity().getDataString());
	}

	@Test
	public void seriesPlayerPlaysTheNextEpisodeAtTheEndAndHidesItsButtonOnTheSeasonsLast() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnAnimeClick(null);
		MovDetailsSeriesActivity serie = tap(follow(tv, MovListingSeriesTvActivity.class), 0, MovDetailsSeriesActivity.class);
		// Episode row 0 of the first series in the anime listing plays s1e1 at 480p with the
		// next-episode button shown.
		pick(serie.serEpisodesList, 0);
		TesseractUltraMkX first = play(serie);
		assertEquals("http://stream1.example/vod/series/ser03_s1e1_480p.mp4", vlc.getPlaying());
		assertEquals(View.VISIBLE, visibility(first, R.id.nextEpisodeBtn));
		vlc.setTime(LibVLC.MEDIA_LENGTH); // the episode plays to its end
		settle();
		// Reaching the end finishes this player, and another one is started for s1e2.
		assertTrue(first.isFinishing());
		leave(first);

		TesseractUltraMkX second = follow(first, TesseractUltraMkX.class);
		assertEquals("First Battle " + "http://stream1.example/vod/series/ser03_s1e2_480p.mp4",
				text(second, R.id.tsrInfoTitle) + " " + vlc.getPlaying());
		// On the season's last episode the next button is hidden, and reaching the end shows a
		// toast that no episodes remain before the player finishes.
		assertEquals(View.GONE, visibility(second, R.id.nextEpisodeBtn));
		vlc.setTime(LibVLC.MEDIA_LENGTH);
		settle();
		assertEquals("No more episodes found in this season", ShadowToast.getTextOfLatestToast());
		assertTrue(second.isFinishing());
		leave(second);
	}
}
