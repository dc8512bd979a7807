/*
 * Tests the TV search screen, the mobile home and both settings screens against the stubbed
 * backend. TV search sorts matches into four lists whose heights follow their row counts, and each
 * row starts the matching player or details screen with a code extra; terms shorter than three
 * characters are refused. The mobile settings spinners and the TV settings text fields show the
 * values the stub holds for the user and write picks back, so a reopened screen shows them. They
 * fall back to defaults or blanks when a stub endpoint fails.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class SearchSettingsTest extends AppTestBase {

	/**
	 * Clicks a row view built fresh from the adapter, then returns the intent that the list's
	 * activity started, passing the expected screen class on to next.
	 */
	private Intent pick(ListView list, int pos, Class<?> expected) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return next((Activity) list.getContext(), expected);
	}

	/**
	 * The enter flag chooses between an Enter key on the text field and the search image button,
	 * so callers can cover both triggers; settle follows either one before the screen is returned.
	 */
	private SearchTvActivity openSearch(TvMain tvMain, String term, boolean enter) {
		click(tvMain, R.id.mtvBtnSearch);
		SearchTvActivity search = follow(tvMain, SearchTvActivity.class);
		search.searchTvTxt.setText(term);
		if (enter) search.searchTvTxt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		else click(search, R.id.imageButtonSrch);
		settle();
		return search;
	}

	private SettingsActivity openSettings(MobileMain mobile) {
		click(mobile, R.id.btnMobSettings);
		return follow(mobile, SettingsActivity.class);
	}

	/**
	 * Spinner positions for quality, server and ISP, in that order, so they can be compared as one
	 * array string.
	 */
	private static int[] selections(SettingsActivity s) {
		return new int[] { s.spinnerQuality.getSelectedItemPosition(), s.spinnerServer.getSelectedItemPosition(),
				s.spinnerIsp.getSelectedItemPosition() };
	}

	@Test
	public void tvSearchSplitsResultsIntoSizedListsWhoseRowsOpenTheirScreens() {
		TvMain tvMain = openTvMainLoggedIn("alice@example.com", "alice123");
		SearchTvActivity search = openSearch(tvMain, "movie", false);

		assertEquals(View.VISIBLE, visibility(search, R.id.searchResLayout));
		// Each result list is sized as its row count times 75 plus 75: one TV channel gives 150,
		// two movies 225, no series leaves 75 and four adult titles 375.
		assertEquals(1 * 75 + 75, search.searchTvList.getLayoutParams().height);
		assertEquals(2 * 75 + 75, search.searchMovList.getLayoutParams().height);
		assertEquals(75, search.searchSeriesList.getLayoutParams().height);
		assertEquals(4 * 75 + 75, search.searchAdultList.getLayoutParams().height);
		Intent tv = pick(search.searchTvList, 0, PlayerTvActivity.class);
		// The TV row passes both the channel code and its display name to PlayerTvActivity, while
		// movie, adult and series rows pass only a code extra.
		assertEquals("movie1", tv.getStringExtra("CHANNEL_CODE"));
		assertEquals("Movie Channel", tv.getStringExtra("CHANNEL_NAME"));
		assertEquals("mov02", pick(search.searchMovList, 1, MovDetailsActivity.class).getStringExtra("MOVIE_CODE"));
		assertEquals("xxx03", pick(search.searchAdultList, 2, MovDetailsAdultActivity.class).getStringExtra("MOVIE_CODE"));
		// After these picks the search screen is finishing, so the next search opens a new one.
		assertEquals(true, search.isFinishing());

		search = openSearch(tvMain, "robot", true);
		// A search for robot finds one series, so that list grows to 1 times 75 plus 75, which is
		// 150.
		assertEquals(150, search.searchSeriesList.getLayoutParams().height);
		assertEquals("ser03", pick(search.searchSeriesList, 0, MovDetailsSeriesActivity.class).getStringExtra("SERIE_CODE"));
	}

	@Test
	public void tvSearchRefusesFewerThanThreeCharactersFromEnterAndButton() {
		TvMain tvMain = openTvMainLoggedIn("alice@example.com", "alice123");
		// Both triggers are checked with a two-character term. The toast record is reset each
		// round so the asserted text comes from this round, and the results layout stays hidden.
		for (boolean enter : new boolean[] { true, false }) {
			ShadowToast.reset();
			SearchTvActivity search = openSearch(tvMain, "tw", enter);
			assertEquals("Search too short, please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, visibility(search, R.id.searchResLayout));
		}
	}

	@Test
	public void mobileHomeUsesTheSharedServerChoiceAndOpensEachScreen() {
		MobileMain mobile = openMobileMain();
		// Opening the mobile home alone sets the same static server URL and name that TvMain uses.
		assertEquals("http://kaneda-app.example", TvMain.serverurl);
		assertEquals("STUB1", TvMain.server_name);

		click(mobile, R.id.btnMobLogin);
		logIn(mobile, "alice@example.com", "alice123");
		// The Movies and Series buttons each start their listing with MOBILE_MODE set to true.
		int[] ids = { R.id.btnMobMovies, R.id.btnMobSeries };
		Class<?>[] listings = { MovListingTvActivity.class, MovListingSeriesTvActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(mobile, ids[i]);
			assertEquals(true, next(mobile, listings[i]).getBooleanExtra("MOBILE_MODE", false));
		}
		click(mobile, R.id.btnMobSearch);
		next(mobile, SearchActivity.class);
		click(mobile, R.id.btnMobSettings);
		next(mobile, SettingsActivity.class);

		// The adult button asks for the PIN the first time. Once it is accepted, TvMain.xxxaccess
		// is true and a later click skips the PIN and opens the adult listing directly.
		click(mobile, R.id.btnMobAdult);
		AdultPin pin = follow(mobile, AdultPin.class);
		((TextView) pin.findViewById(R.id.pinTxt)).setText("1234");
		click(pin, R.id.buttonCheckPin);
		assertEquals(true, TvMain.xxxaccess);
		assertEquals(true, next(pin, MovListingAdultTvActivity.class).getBooleanExtra("MOBILE_MODE", false));
		click(mobile, R.id.btnMobAdult);
		assertEquals(true, next(mobile, MovListingAdultTvActivity.class).getBooleanExtra("MOBILE_MODE", false));
	}

	@Test
	public void mobileSettingsShowStoredChoicesSendChangesAndKeepMx() {
		MobileMain mobile = openMobileMain();
		click(mobile, R.id.btnMobLogin);
		logIn(mobile, "bob@example.com", "bob123");
		SettingsActivity settings = openSettings(mobile);

		Spinner servers = settings.spinnerServer;
		// The server spinner has Auto plus three servers, and all three spinners start at position
		// 1 from the stored user settings.
		assertEquals(4, servers.getCount());
		assertEquals("Auto", servers.getItemAtPosition(0));
		assertEquals("Server 3", servers.getItemAtPosition(3));
		assertEquals("[1, 1, 1]", Arrays.toString(selections(settings)));
		// shadowOf(settings).getOptionsMenu() stays null: it records the menu only when the override calls super
		Menu menu = new RoboMenu(settings);
		// The menu is built on a RoboMenu handed straight to the override, so the settings item
		// can be found and selected.
		settings.onCreateOptionsMenu(menu);
		assertEquals(true, settings.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

		settings.spinnerQuality.setSelection(2);
		settings.spinnerServer.setSelection(3);
		settings.spinnerIsp.setSelection(2);
		// settle follows the three selections so their listeners' work completes before the MX
		// switch is toggled and the screen is reopened.
		settle();
		click(settings, R.id.switchMx);

		// A new settings screen reads the saved choices back, positions 2, 3 and 2, with the
		// switch still on.
		settings = openSettings(mobile);
		assertEquals("[2, 3, 2]", Arrays.toString(selections(settings)));
		assertEquals(true, settings.switchMx.isChecked());

		// When the server list request fails, the spinner holds a single entry selected at 0.
		BackendStub.fail("/app/3.5/livetv/xml/servers.php");
		Spinner shortList = openSettings(mobile).spinnerServer; // Server 88 is stored
		assertEquals("1 0", shortList.getCount() + " " + shortList.getSelectedItemPosition());
		// When the user settings request also fails, all three spinners fall back to position 0.
		BackendStub.fail("/kaneda/api/users/settings");
		assertEquals("[0, 0, 0]", Arrays.toString(selections(openSettings(mobile))));
	}

	@Test
	public void tvSettingsShowTheUsersValuesAndEachEditSavesAPick() {
		TvMain tvMain = openTvMainLoggedIn("alice@example.com", "alice123");
		click(tvMain, R.id.mtvBtnAccount);
		click(tvMain, R.id.mtvSbtnAccUserSettings);
		// The user settings entry in the account submenu and the settings button both open
		// TvSettings.
		next(tvMain, TvSettings.class);
		click(tvMain, R.id.mtvBtnSettings);
		TvSettings settings = follow(tvMain, TvSettings.class);
		// The stub's values for this user are quality 720, server 80 and ISP 1.
		assertEquals("720 80 1", text(settings, R.id.txtQuality) + " " + text(settings, R.id.txtServer) + " " + text(settings, R.id.txtIsp));

		int[] edits = { R.id.btnEditQuality, R.id.btnEditServer, R.id.btnEditIsp };
		int[] shown = { R.id.txtQuality, R.id.txtServer, R.id.txtIsp };
		// For each field these give the row to pick, its label in the list and the value shown
		// afterwards; for example, the ISP row labelled True stores 3.
		int[] rows = { 1, 3, 2 };
		String[][] picks = { { "480p", "480" }, { "Server 88", "88" }, { "True", "3" } };
		for (int i = 0; i < edits.length; i++) {
			click(settings, edits[i]);
			settle();
			// While the edit list is open the main layout is hidden; a pick hides the list again,
			// shows the layout and updates the field's text.
			assertEquals(View.GONE, visibility(settings, R.id.mylayout));
			ListView list = settings.listView;
			View row = list.getAdapter().getView(rows[i], null, list);
			assertEquals(picks[i][0], ((TextView) row.findViewById(R.id.text_cname)).getText().toString());
			list.performItemClick(row, rows[i], rows[i]);
			assertEquals(View.GONE, visibility(settings, R.id.listView));
			assertEquals(View.VISIBLE, visibility(settings, R.id.mylayout));
			assertEquals(picks[i][1], text(settings, shown[i]));
		}
		// getXmlData, given an answer without the requested tag, still returns a one-element array
		// that holds the passed default.
		String[] missing = settings.getXmlData("<result><default_res>480</default_res></result>", "result", "selected_isp", "");
		assertEquals("1 ", missing.length + " " + missing[0]);

		// If the app settings request fails, all three fields are left empty.
		BackendStub.fail("/kaneda/api/app/settings");
		click(tvMain, R.id.mtvBtnSettings);
		settings = follow(tvMain, TvSettings.class);
		assertEquals("||", text(settings, R.id.txtQuality) + "|" + text(settings, R.id.txtServer) + "|" + text(settings, R.id.txtIsp));
	}
}
