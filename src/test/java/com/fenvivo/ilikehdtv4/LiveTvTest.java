/*
 * Drives the live TV screens end to end against the stubbed backend: the full player list, the
 * lite grid with its category, schedule, adult and favourite filters, the mobile search, and the
 * refusals for a logged-out user or a channel outside the user's packages. Each test logs in
 * through the base class helpers and grants a package on BackendStub so that one channel may play.
 * Results are read from adapter rows, toasts, the next started intent, the video view's URI or
 * static fields of TvMain and MainActivity.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class LiveTvTest extends AppTestBase {

	/**
	 * Prefix of the live stream URLs asserted here; the channel code plus .m3u8 completes it, so
	 * digital2 plays from this prefix followed by digital2.m3u8.
	 */
	private static final String LIVE = "http://stream1.example/live/";

	/**
	 * Builds the row view fresh from the adapter rather than reading a drawn child of the list, so
	 * any row position can be checked; the name comes from its text_cname label.
	 */
	private static String row(AdapterView<?> list, int pos) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.text_cname)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Opens search from the mobile home, types the query, presses the search button and returns
	 * the results screen started from it.
	 */
	private SearchResults search(MobileMain mobile, String query) {
		click(mobile, R.id.btnMobSearch);
		SearchActivity search = follow(mobile, SearchActivity.class);
		search.searchTextEdit.setText(query);
		click(search, R.id.btnSearch);
		return follow(search, SearchResults.class);
	}

	@Test
	public void tvPlusListsDigitalChannelsAndPlaysTheGrantedOne() {
		TvMain tvMain = openTvMainLoggedIn("alice@example.com", "alice123");
		BackendStub.grantPackage("101", "digital2");
		click(tvMain, R.id.mtvBtnTv);
		PlayerTvActivity player = follow(tvMain, PlayerTvActivity.class);

		// Three digital channels are listed but only digital2 is granted to user 101, so row 1 is
		// the pick that reaches the video view and sets MainActivity.selchannel.
		assertEquals(3, player.playerTvChannels.getCount());
		assertEquals("Digital Two", row(player.playerTvChannels, 1));
		pick(player.playerTvChannels, 1);
		assertEquals(LIVE + "digital2.m3u8", shadowOf(player.playerTvVideo).getVideoURIString());
		assertEquals("Digital Two", text(player, R.id.playerTvChannelName));
		assertEquals("digital2", MainActivity.selchannel);
	}

	@Test
	public void tvLiteListsCategoriesScheduleAdultAndPlaysInMxAndAddsFavourites() {
		TvMain tvMain = openTvMainLoggedIn("alice@example.com", "alice123");
		click(tvMain, R.id.mtvBtnAccount);
		// The account submenu's settings entry switches TvMain to lite mode, so the TV button that
		// follows opens VanillaModeActivity instead of the player.
		click(tvMain, R.id.mtvSbtnAccSettings);
		click(tvMain, R.id.mtvBtnTv);
		VanillaModeActivity lite = follow(tvMain, VanillaModeActivity.class);
		GridView grid = lite.tvmChannelsListView;
		assertEquals("Digital One", row(grid, 0));

		click(lite, R.id.mtvBtnCat16);
		// settle runs after each category click, before the grid is read again.
		settle();
		assertEquals(1, grid.getCount());
		assertEquals("Local TV", row(grid, 0));
		click(lite, R.id.btnSchedule);
		settle();
		// The schedule view turns the grid into one column whose rows join the channel name with
		// its now and next programmes on separate lines.
		assertEquals(1, grid.getNumColumns());
		assertEquals("News 24\nNow: Morning News\nNext: World Report", row(grid, 0));
		assertTrue(lite.mtvBtnCat1.requestFocus());
		// Focus goes back to the first category button, which carries a scale animation.
		assertTrue(lite.mtvBtnCat1.getAnimation() instanceof ScaleAnimation);

		// The first click on the adult category asks for the PIN. Only after the PIN is accepted
		// and the grid is shown again does a second click list the two adult channels.
		click(lite, R.id.mtvBtnCat99);
		AdultPin pin = follow(lite, AdultPin.class);
		((TextView) pin.findViewById(R.id.pinTxt)).setText("1234");
		click(pin, R.id.buttonCheckPin);
		returnTo(lite);
		click(lite, R.id.mtvBtnCat99);
		settle();
		assertEquals(2, grid.getCount());
		assertEquals("Late Night Two", row(grid, 1));

		BackendStub.grantPackage("101", "night2");
		pick(grid, 1);
		// With the package granted but the external player not installed, a pick shows a toast and
		// opens the store page. After install, the same pick starts that package with the stream
		// URL as data and the channel name as the title extra.
		assertEquals("Please install MX Player", toast());
		assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(lite).getNextStartedActivity().getDataString());
		install(lite, "com.mxtech.videoplayer.ad");
		pick(grid, 1);
		Intent play = shadowOf(lite).getNextStartedActivity();
		assertEquals("com.mxtech.videoplayer.ad", play.getPackage());
		assertEquals(LIVE + "night2.m3u8", play.getDataString());
		assertEquals("Late Night Two", play.getStringExtra("title"));

		// A long press on row 1 adds that channel to favourites; the favourites category then
		// lists it at position 2.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		assertEquals("Late Night Two added to your favourites", toast());
		click(lite, R.id.mtvBtnCatFav);
		settle();
		assertEquals("Late Night Two", row(grid, 2));

		click(lite, R.id.btnMovSearch);
		// In lite mode the search button opens the TV search screen, not the mobile search.
		assertEquals(SearchTvActivity.class.getName(), shadowOf(lite).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mobileSearchListsMatchingChannelsAndPlaysThePickInPlayerTv() {
		MobileMain mobile = openMobileMain();
		click(mobile, R.id.btnMobLogin);
		LoginActivity login = follow(mobile, LoginActivity.class);
		login.loginEmail.setText("bob@example.com");
		login.loginPassword.setText("bob123");
		click(login, R.id.btnLogin);
		BackendStub.grantPackage("102", "digital3");
		click(mobile, R.id.btnMobSearch);
		SearchActivity search = follow(mobile, SearchActivity.class);
		search.searchTextEdit.setText("Digital");
		// The Enter key on the text field starts the search, the same as the button used by the
		// search helper.
		search.searchTextEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		SearchResults results = follow(search, SearchResults.class);

		assertEquals("Results for Digital", results.getTitle().toString());
		// A search for Digital lists the three digital channels; user 102 holds only digital3,
		// which sits at position 2.
		assertEquals(3, results.gridViewResults.getCount());
		pick(results.gridViewResults, 2);
		assertEquals("digital3", MainActivity.selchannel);
		PlayerTvActivity player = follow(results, PlayerTvActivity.class);
		assertEquals(LIVE + "digital3.m3u8", shadowOf(player.playerTvVideo).getVideoURIString());
		// finishReceivers is read before and after leaving the results and search screens, and the
		// value drops by two, one for each screen left.
		int registered = finishReceivers();
		leave(results);
		leave(search);
		assertEquals(registered - 2, finishReceivers());
	}

	@Test
	public void channelTapsAreRefusedWhenLoggedOutOrWithoutPackage() {
		MobileMain mobile = openMobileMain();
		SearchResults results = search(mobile, "news");
		pick(results.gridViewResults, 0);
		// While logged out, a pick only shows a toast and starts nothing.
		assertEquals("Please LOG IN to watch this channel!", toast());
		assertNull(shadowOf(results).getNextStartedActivity());

		// After logging in as user 103, who has not been granted this channel, the same pick gives
		// the package refusal instead.
		TvMain tvMain = openTvMainLoggedIn("carol@example.com", "carol123");
		pick(results.gridViewResults, 0);
		assertEquals("This channel is not in yor active packages", toast());
		assertNull(shadowOf(results).getNextStartedActivity());

		click(tvMain, R.id.mtvBtnTv);
		PlayerTvActivity player = follow(tvMain, PlayerTvActivity.class);
		pick(player.playerTvChannels, 0);
		assertEquals("This channel is not in yor active packages", toast());
		assertNull(shadowOf(player.playerTvVideo).getVideoURIString());

		click(tvMain, R.id.mtvBtnAccount);
		click(tvMain, R.id.mtvSbtnAccSettings);
		click(tvMain, R.id.mtvBtnTv);
		VanillaModeActivity lite = follow(tvMain, VanillaModeActivity.class);
		// The toast record is cleared so the assertion below sees a toast from this pick and not
		// an earlier one with the same text.
		ShadowToast.reset();
		pick(lite.tvmChannelsListView, 0);
		assertEquals("This channel is not in yor active packages", toast());
		assertNull(shadowOf(lite).getNextStartedActivity());

		// With the channel lookup failing on the stub, both the search results and the lite grid
		// fall back to the same package refusal.
		BackendStub.fail("/kaneda/api/tv/channels/channel");
		for (AdapterView<?> grid : new AdapterView<?>[] {results.gridViewResults, lite.tvmChannelsListView}) {
			ShadowToast.reset();
			pick(grid, 0);
			assertEquals("This channel is not in yor active packages", toast());
		}
		BackendStub.grantPackage("103", "digital1");
		// Even with digital1 granted, a failing play request leaves the lite grid starting no
		// activity.
		BackendStub.fail("/kaneda/api/tv/channels/play");
		pick(lite.tvmChannelsListView, 0);
		assertNull(shadowOf(lite).getNextStartedActivity());
	}
}
