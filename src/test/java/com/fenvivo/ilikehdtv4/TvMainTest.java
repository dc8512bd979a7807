/*
 * Tests TvMain, the TV home screen: server choice, login and saved credentials, the periodic
 * session and update checks, the EPG reminder, the menu buttons and submenus with their D-pad
 * focus moves, the coupon screen and the debug player. State is shared through static fields of
 * TvMain and MainActivity, such as serverurl, user_logged and user_logged_id, and through the
 * ILIKEHDTV4 preferences, so the tests read those after each step. Timer-driven checks are called
 * directly, by method or by reflection, so their effects show at once.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class TvMainTest extends AppTestBase {

	/**
	 * The top menu buttons that must be disabled while the update dialog is showing.
	 */
	private static final int[] MENU = {R.id.mtvBtnTv, R.id.mtvBtnVod, R.id.mtvBtnSearch, R.id.mtvBtnAccount,
			R.id.mtvBtnYt, R.id.mtvBtnBrowser};

	private static String nextUri(Activity from) {
		return shadowOf(from).getNextStartedActivity().getDataString();
	}

	private static SharedPreferences prefs(Activity a) {
		// The app's preferences file, opened with mode 0, which is Context.MODE_PRIVATE; login
		// stores the email and password here.
		return a.getSharedPreferences("ILIKEHDTV4", 0);
	}

	@Test
	public void serverChoiceIsStoredShownAndUsedByTvMain() {
		SelectModeActivity select = launch();
		// Each server button stores its name and finishes the chooser, and the select screen's
		// label shows the stored choice. Server3 is picked last, so TvMain connects through it.
		int[] buttons = {R.id.btnServer1, R.id.btnServerA, R.id.btnServer2, R.id.btnServer3};
		String[] names = {"Server1", "Auto", "Server2", "Server3"};
		for (int i = 0; i < buttons.length; i++) {
			click(select, R.id.btnServer);
			ServerSelectActivity servers = follow(select, ServerSelectActivity.class);
			click(servers, buttons[i]);
			assertTrue(servers.isFinishing());
			returnTo(select);
			assertEquals(names[i], text(select, R.id.textServer));
		}
		click(select, R.id.btnSelmodeTv);
		follow(select, TvMain.class);
		assertEquals("http://appserver3.example", TvMain.serverurl);
		// The toast names the server and EPG that the directory returned for this choice.
		assertEquals("Connecting to server INT3/A", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginLogsInSavesItAndTheNextStartLogsInByItself() {
		TvMain tv = openTvMainLoggedIn("bob@example.com", "bob123");
		assertEquals("102", MainActivity.user_logged_id);
		assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmloginalert));
		// A successful login saves the email and password in preferences and copies TvMain's
		// android_id to MainActivity, and the session check for user 102 on that id answers ok.
		assertEquals("bob@example.com", prefs(tv).getString("EMAIL", ""));
		assertEquals("bob123", prefs(tv).getString("PASSWORD", ""));
		assertEquals(tv.android_id, MainActivity.android_id);
		assertEquals("ok", Utils.checkSessionIsValid("102", tv.android_id));

		MainActivity.user_logged = false; // a new start of the app
		TvMain again = openTvMain();
		// With saved credentials, the login screen TvMain opens finishes at once and the user is
		// logged in again.
		assertTrue(follow(again, LoginActivity.class).isFinishing());
		assertTrue(MainActivity.user_logged);
		assertEquals("ok", Utils.checkSessionIsValid("102", again.android_id));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() {
		LoginActivity login = follow(openTvMain(), LoginActivity.class);
		login.loginEmail.setText("bob@example.com");
		click(login, R.id.btnLogin);
		// An empty password gives the missing-field toast and a wrong one the credentials toast;
		// afterwards nothing is saved and the login screen stays open.
		assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
		login.loginPassword.setText("alice123");
		click(login, R.id.btnLogin);
		assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.user_logged);
		assertFalse(login.isFinishing());
		assertEquals("", prefs(login).getString("EMAIL", ""));
	}

	@Test
	public void logoutFromTheAccountSubmenuClearsTheLoginAndOpensLogin() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		click(tv, R.id.mtvBtnAccount);
		click(tv, R.id.mtvSbtnAccLogout);
		// Confirming the logout dialog clears the flag, the user id and the stored email. It then
		// shows the login hint, hides the submenu and opens a login screen that stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(MainActivity.user_logged);
		assertEquals("", MainActivity.user_logged_id);
		assertEquals("", prefs(tv).getString("EMAIL", "x"));
		assertEquals(View.VISIBLE, visibility(tv, R.id.tvmloginalert));
		assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmSubmenuAcc));
		assertFalse(follow(tv, LoginActivity.class).isFinishing());
	}

	@Test
	public void sessionCheckLogsOutOnceAnotherDeviceLogsIn() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		click(tv, R.id.mtvBtnTv);
		PlayerTvActivity player = follow(tv, PlayerTvActivity.class);
		java.util.Timer sessionTimer = tv.timer;
		returnTo(tv);
		// The session Timer stays the same object across opening the player and resuming TvMain,
		// so resuming does not replace it.
		assertSame("one session timer however often TvMain resumes", sessionTimer, tv.timer);
		tv.checkSession();
		assertTrue(MainActivity.user_logged);

		// Logging the same account in with another ukey replaces this device's session on the
		// stub. The next check then logs out, shows a toast and finishes both TvMain and the
		// player it opened.
		Utils.readXmlOutput(TvMain.serverurl + "/kaneda/api/users/login/?email=alice@example.com&password=alice123&ukey=other");
		tv.checkSession();
		settle();
		assertEquals("You are logged in another device", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.user_logged);
		assertTrue(player.isFinishing());
		assertTrue(tv.isFinishing());
	}

	@Test
	public void sessionCheckLogsOutAfterFiveFailedChecksInARow() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		String server = TvMain.serverurl;
		// An unreachable URL makes a check fail. Four failures keep the login, one answer resets
		// the count, and the fifth failure in a row logs out with the same toast as a takeover.
		TvMain.serverurl = "http://localhost:1";
		for (int i = 0; i < 4; i++) tv.checkSession();
		TvMain.serverurl = server;
		tv.checkSession(); // an answer starts the count again
		TvMain.serverurl = "http://localhost:1";
		for (int i = 0; i < 4; i++) tv.checkSession();
		assertTrue(MainActivity.user_logged);
		tv.checkSession();
		assertFalse(MainActivity.user_logged);
		assertEquals("You are logged in another device", ShadowToast.getTextOfLatestToast());
		assertTrue(tv.isFinishing());
	}

	@Test
	public void updateCheckShowsTheDialogOnlyForANewerVersion() {
		TvMain tv = openTvMain();
		next(tv, LoginActivity.class);
		// Without a newer version no dialog appears and the menu stays enabled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(tv.findViewById(R.id.mtvBtnTv).isEnabled());

		// After the stub reports version 41, resuming TvMain shows the update dialog and disables
		// each MENU button; yes then opens the APK download URI.
		BackendStub.setAppVersion("41");
		returnTo(tv);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		for (int id : MENU) assertFalse(tv.findViewById(id).isEnabled());
		// Robolectric's Process.killProcess only records the pid, so the button can be clicked here
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://kaneda-app.example/kaneda/web/app/app.apk", nextUri(tv));
	}

	@Test
	public void epgReminderOpensEpgAlertWhoseYesZapsAndNoCloses() throws Exception {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		// checkEpgNot runs only from TvMain's private 30 s timer; reflection runs it at once
		Method check = TvMain.class.getDeclaredMethod("checkEpgNot");
		check.setAccessible(true);
		check.invoke(tv);
		settle();
		// The first reminder names a programme on News 24. Once that package is granted, Yes
		// starts the player on that channel and finishes the alert.
		EpgAlert alert = follow(tv, EpgAlert.class);
		assertEquals("Evening News will start 20:30 on News 24. Do you want to zap to it now?", text(alert, R.id.epgAlertMsg));
		BackendStub.grantPackage("101", "news24");
		click(alert, R.id.epgAlertYes);
		PlayerTvActivity player = follow(alert, PlayerTvActivity.class);
		assertEquals("News 24", text(player, R.id.playerTvChannelName));
		assertEquals("http://stream1.example/live/news24.m3u8", shadowOf(player.playerTvVideo).getVideoURIString());
		assertTrue(alert.isFinishing());

		// A second check shows the next reminder, and No finishes the alert without starting
		// anything.
		check.invoke(tv);
		settle();
		alert = follow(tv, EpgAlert.class);
		assertTrue(text(alert, R.id.epgAlertMsg).startsWith("Football Live will start 21:00 on "));
		click(alert, R.id.epgAlertNo);
		assertTrue(alert.isFinishing());
		assertNull(shadowOf(alert).getNextStartedActivity());
	}

	@Test
	public void menuButtonsOpenTheirScreensAndTheTvModeIsKept() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		click(tv, R.id.mtvBtnTv);
		next(tv, PlayerTvActivity.class);
		click(tv, R.id.mtvBtnSearch);
		next(tv, SearchTvActivity.class);
		click(tv, R.id.mtvBtnSettings);
		next(tv, TvSettings.class);
		click(tv, R.id.mtvBtnBrowser);
		// Browser opens a web URI. YouTube, while not installed, shows a toast and opens its store
		// page; once installed, it opens the video URI.
		assertEquals("http://google.com", nextUri(tv));
		click(tv, R.id.mtvBtnYt);
		assertEquals("Youtube is not installed", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.google.android.youtube", nextUri(tv));
		install(tv, "com.google.android.youtube");
		click(tv, R.id.mtvBtnYt);
		assertEquals("vnd.youtube:gplgnujaE6U", nextUri(tv));

		int[] vod = {R.id.mtvSbtnMovies, R.id.mtvSbtnSeries, R.id.mtvSbtnAnime, R.id.mtvSbtnAdult};
		Class<?>[] opens = {MovListingTvActivity.class, MovListingSeriesTvActivity.class,
				MovListingSeriesTvActivity.class, AdultPin.class};
		// Each VOD submenu entry hides the submenu; only Anime, at index 2, passes ANIME as true,
		// and Adult opens the PIN screen.
		for (int i = 0; i < vod.length; i++) {
			click(tv, R.id.mtvBtnVod);
			assertEquals(View.VISIBLE, visibility(tv, R.id.tvmSubmenuVod));
			click(tv, vod[i]);
			assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmSubmenuVod));
			assertEquals(i == 2, next(tv, opens[i]).getBooleanExtra("ANIME", false));
		}
		click(tv, R.id.mtvBtnVod);
		click(tv, R.id.mtvSbtnAdult);
		AdultPin pin = follow(tv, AdultPin.class);
		((TextView) pin.findViewById(R.id.pinTxt)).setText("1234");
		click(pin, R.id.buttonCheckPin);
		// After the PIN is accepted once, the adult entry opens the adult listing without asking
		// again.
		next(pin, MovListingAdultTvActivity.class);
		click(tv, R.id.mtvBtnVod);
		click(tv, R.id.mtvSbtnAdult);
		next(tv, MovListingAdultTvActivity.class);

		click(tv, R.id.mtvBtnAccount);
		assertEquals(View.VISIBLE, visibility(tv, R.id.tvmSubmenuAcc));
		click(tv, R.id.mtvSbtnAcc);
		// The account entry opens the web account page with MainActivity.android_id as auid and
		// hides the submenu.
		assertEquals(TvMain.serverurl + "/kaneda/account/?auid=" + MainActivity.android_id, nextUri(tv));
		assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmSubmenuAcc));
		click(tv, R.id.mtvBtnAccount);
		click(tv, R.id.mtvSbtnAccUserSettings);
		next(tv, TvSettings.class);
		// The settings entry switches to TV LITE, so TV then opens VanillaModeActivity; a new
		// TvMain shows the same label and mode, so the choice is stored.
		click(tv, R.id.mtvSbtnAccSettings);
		assertEquals("TV LITE", text(tv, R.id.mtvSbtnAccSettings));
		click(tv, R.id.mtvBtnTv);
		next(tv, VanillaModeActivity.class);

		TvMain again = openTvMain();
		assertEquals("TV LITE", text(again, R.id.mtvSbtnAccSettings));
		follow(again, LoginActivity.class);
		click(again, R.id.mtvBtnTv);
		next(again, VanillaModeActivity.class);
	}

	@Test
	public void menuGatesDpadBackAndFocusBackground() {
		TvMain tv = openTvMain();
		next(tv, LoginActivity.class);
		// While logged out, each of the four buttons only shows Please Login and the VOD submenu
		// stays closed; Account then opens the login screen.
		int toasts = ShadowToast.shownToastCount();
		for (int id : new int[] {R.id.mtvBtnTv, R.id.mtvBtnVod, R.id.mtvBtnSearch, R.id.mtvBtnSettings}) click(tv, id);
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertEquals("Please Login", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmSubmenuVod));
		click(tv, R.id.mtvBtnAccount);
		LoginActivity login = follow(tv, LoginActivity.class);
		login.loginEmail.setText("carol@example.com");
		login.loginPassword.setText("carol123");
		click(login, R.id.btnLogin);
		returnTo(tv);

		// button that opens the submenu, submenu, focused view, key, view focused after it
		int l = KeyEvent.KEYCODE_DPAD_LEFT, r = KeyEvent.KEYCODE_DPAD_RIGHT;
		// Right from a submenu's own button keeps focus on it. From the VOD submenu, left from
		// Anime goes to TV and right from Movies to Search. In the account submenu, left from
		// Coupon goes to Search and right from User Settings to YouTube. Every move closes the
		// submenu.
		int[][] moves = {{R.id.mtvBtnVod, R.id.tvmSubmenuVod, R.id.mtvBtnVod, r, R.id.mtvBtnVod},
				{R.id.mtvBtnVod, R.id.tvmSubmenuVod, R.id.mtvSbtnAnime, l, R.id.mtvBtnTv},
				{R.id.mtvBtnVod, R.id.tvmSubmenuVod, R.id.mtvSbtnMovies, r, R.id.mtvBtnSearch},
				{R.id.mtvBtnAccount, R.id.tvmSubmenuAcc, R.id.mtvBtnAccount, l, R.id.mtvBtnAccount},
				{R.id.mtvBtnAccount, R.id.tvmSubmenuAcc, R.id.mtvSbtnAccCoupon, l, R.id.mtvBtnSearch},
				{R.id.mtvBtnAccount, R.id.tvmSubmenuAcc, R.id.mtvSbtnAccUserSettings, r, R.id.mtvBtnYt}};
		for (int[] m : moves) {
			click(tv, m[0]);
			assertEquals(View.VISIBLE, visibility(tv, m[1]));
			assertTrue(tv.findViewById(m[2]).requestFocus());
			tv.onKeyDown(m[3], new KeyEvent(KeyEvent.ACTION_DOWN, m[3]));
			assertEquals(View.INVISIBLE, visibility(tv, m[1]));
			assertTrue(tv.findViewById(m[4]).hasFocus());
		}

		// Back is consumed and shows the exit confirmation dialog.
		assertTrue(tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(tv.getString(R.string.exit_confim_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The background image is cleared first, so focusing Browser is seen to set a new bitmap
		// and show the browser hint.
		tv.imageView10.setImageDrawable(null);
		tv.mtvBtnBrowser.requestFocus();
		settle();
		assertEquals(View.VISIBLE, visibility(tv, R.id.hintBrowser));
		assertNotNull(((BitmapDrawable) tv.imageView10.getDrawable()).getBitmap());
	}

	@Test
	public void couponFromTheAccountSubmenuShowsTheServersAnswer() {
		TvMain tv = openTvMainLoggedIn("bob@example.com", "bob123");
		click(tv, R.id.mtvBtnAccount);
		click(tv, R.id.mtvSbtnAccCoupon);
		// Opening the coupon screen hides the account submenu. An empty code, an unknown code and
		// a known code each give their own toast.
		assertEquals(View.INVISIBLE, visibility(tv, R.id.tvmSubmenuAcc));
		CouponActivity coupon = follow(tv, CouponActivity.class);
		click(coupon, R.id.btnCoupon);
		assertEquals("Please enter your coupon code", ShadowToast.getTextOfLatestToast());
		coupon.couponCode.setText("FREE30");
		click(coupon, R.id.btnCoupon);
		assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
		// addCoupon makes FREE30 valid with the stub's message, which the screen shows as given.
		BackendStub.addCoupon("FREE30", "30 days added");
		click(coupon, R.id.btnCoupon);
		assertEquals("30 days added", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void debugButtonOpensTheTestPlayerOnItsFixedStream() {
		TvMain tv = openTvMain();
		next(tv, LoginActivity.class);
		click(tv, R.id.debugBtn);
		// The debug button works while logged out and starts the test player on a fixed stream,
		// which is already playing.
		UltronPlayerActivity player = follow(tv, UltronPlayerActivity.class);
		assertEquals("http://stream1.example:182/NoAuth/avengers-th/avengers-th_360p.mkv",
				shadowOf(player.VideoViewUltron).getVideoURIString());
		assertTrue(player.VideoViewUltron.isPlaying());
	}
}
