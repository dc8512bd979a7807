/*
 * Drives the video-on-demand screens end to end under Robolectric: movie, series and adult
 * listings, the adult PIN, the details pages, the player choice, MX Player and the internal
 * player. Each test opens a main screen, follows the activity each click or tap starts, and
 * compares what is shown or the started intent's extras with fixed strings. Grid contents are read
 * as codes joined by spaces, so a test states a whole listing and its order at once. The PIN sets
 * the static TvMain.xxxaccess flag, which later adult entries in the same test rely on. Every test
 * runs with the NoTouchScreen shadow.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.fenvivo.ilikehdtv4.util.AdultPin;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.videolan.libvlc.LibVLC;

/**
 * Registering the shadow here applies it to every test, so each activity is built as on a TV,
 * outside touch mode.
 */
@Config(shadows = VodTest.NoTouchScreen.class)
public class VodTest extends AppTestBase {

	/**
	 * A TV: not in touch mode. (Robolectric's device is a phone, whose views, before their window
	 * is shown, count as in touch mode, so a Button's requestFocus in onCreate would fail.)
	 */
	@Implements(Resources.class)
	public static class NoTouchScreen extends ShadowResources {
		/**
		 * The shadowed instance, needed to call the unshadowed getBoolean for every other id.
		 */
		@RealObject Resources real;

		/**
		 * Answers false for the system's default-touch-mode flag and defers to the real method for
		 * any other id.
		 */
		@Implementation
		protected boolean getBoolean(int id) {
			// The @Direct call skips this shadow, so it reaches the real implementation instead of
			// calling back into itself.
			return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
					&& reflector(Real.class, real).getBoolean(id);
		}

		/**
		 * Reflector view of Resources, used only to reach the real getBoolean from inside the
		 * shadow.
		 */
		@ForType(Resources.class)
		interface Real {
			@Direct
			boolean getBoolean(int id);
		}
	}

	/** Checks the codes (under key) of the grid, in its order. */
	private static void assertGrid(Activity listing, String key, String codes) {
		// Reads the adapter's item maps rather than the grid's child views, so the order checked
		// is the adapter's order.
		GridView grid = (GridView) listing.findViewById(R.id.gridViewMov);
		StringBuilder shown = new StringBuilder();
		// Each code gets a leading space and the result is trimmed, so an empty listing compares
		// equal to "" and items mov04, mov02 give "mov04 mov02".
		for (HashMap<String, String> item : ((ImageAdapter) grid.getAdapter()).mItems) shown.append(' ').append(item.get(key));
		assertEquals(codes, shown.toString().trim());
		// Both the TV and the phone layouts are expected to show five columns.
		assertEquals(5, grid.getNumColumns());
	}

	/** Clicks each button of (id, codes) pairs and checks the listing that it loads. */
	private void assertListings(Activity listing, String key, Object... buttonsAndCodes) {
		// Arguments come in pairs (button id, expected codes), so i steps by two; an odd count
		// would fail at i + 1 after the last click.
		for (int i = 0; i < buttonsAndCodes.length; i += 2) {
			click(listing, (Integer) buttonsAndCodes[i]);
			// The listing loads after the click returns, so the grid is checked only after
			// settling.
			settle();
			assertGrid(listing, key, (String) buttonsAndCodes[i + 1]);
		}
	}

	/**
	 * The focused category button carries a "► " prefix and the holo blue background; the others
	 * show their bare label on the dark background.
	 */
	private static void assertMarked(Button button, String text, int colour) {
		assertEquals(text, button.getText().toString());
		// Throws ClassCastException if the background is not a plain ColorDrawable.
		assertEquals(button.getResources().getColor(colour), ((ColorDrawable) button.getBackground()).getColor());
	}

	/**
	 * Returns the same activity, so a call can feed straight into follow.
	 */
	private static AdultPin enterPin(AdultPin pin, String code) {
		((EditText) pin.findViewById(R.id.pinTxt)).setText(code);
		click(pin, R.id.buttonCheckPin);
		return pin;
	}

	/**
	 * Builds "ShortClassName|v1|v2…" in key order; a missing extra appends as "null", as in the
	 * RESUME column of the first play check.
	 */
	private static String extras(Intent intent, String... keys) {
		StringBuilder b = new StringBuilder(intent.getComponent().getShortClassName());
		for (String key : keys) b.append('|').append(intent.getExtras().get(key));
		return b.toString();
	}

	private ListView qualityMenu(PlayerSelectActivity choice) {
		// The quality dialog exists only after the MX button is clicked, so the click comes first.
		click(choice, R.id.playeBtnMx);
		return (ListView) shadowOf(choice.qualityMenuDialog).getView();
	}

	@Test
	public void moviesLoadEachListingInTvAndMobileLayoutsAndOpenDetailsAndSearch() {
		// The three sort orders are reused for the TV and the phone layouts.
		String upd = "mov06 mov03 mov04 mov01 mov02 mov05", pop = "mov05 mov01 mov02 mov03 mov04 mov06",
				top = "mov03 mov01 mov04 mov02 mov06 mov05";
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		MovListingTvActivity movies = follow(tv, MovListingTvActivity.class);
		assertMarked(movies.btnMovCatNew, "\u25ba New", android.R.color.holo_blue_light);
		assertGrid(movies, "movie_code", "mov04 mov02 mov01 mov05 mov06 mov03");
		// Focus alone moves the marker without loading anything; this requestFocus works because
		// the class shadow keeps views out of touch mode.
		movies.btnMovCatUpd.requestFocus();
		assertMarked(movies.btnMovCatNew, "New", android.R.color.background_dark);
		assertMarked(movies.btnMovCatUpd, "\u25ba Updated", android.R.color.holo_blue_light);
		assertListings(movies, "movie_code", R.id.btnMovCatUpd, upd, R.id.btnMovCatFav, "mov01 mov04",
				R.id.btnMovCatPop, pop, R.id.btnMovCatTop, top, R.id.btnMovCatComedy, "mov03",
				R.id.btnMovCatDrama, "", R.id.btnMovCatChildren, "mov04", R.id.btnMovCatScifi, "",
				R.id.btnMovCatHorror, "mov05", R.id.btnMovCatWw, "", R.id.btnMovCatDocumentary, "",
				R.id.btnMovCatMusic, "mov06", R.id.btnMovCatAction, "mov01 mov02");
		// The grid still holds the Action listing "mov01 mov02", so index 1 is mov02.
		assertEquals("Action Movie Two", text(tap(movies, 1, MovDetailsActivity.class), R.id.movDetailsTitle));
		click(movies, R.id.btnMovSearch);
		assertEquals(".SearchTvActivity", shadowOf(movies).getNextStartedActivity().getComponent().getShortClassName());

		MobileMain mobile = openMobileMain();
		click(mobile, R.id.btnMobMovies);
		MovListingTvActivity phone = follow(mobile, MovListingTvActivity.class);
		// The phone layout has no genre buttons, so its test covers only the five sort and
		// favourite buttons.
		assertNull(phone.btnMovCatAction);
		assertListings(phone, "movie_code", R.id.btnMovCatUpd, upd, R.id.btnMovCatFav, "mov01 mov04",
				R.id.btnMovCatPop, pop, R.id.btnMovCatTop, top, R.id.btnMovCatNew, "mov04 mov02 mov01 mov05 mov06 mov03");
	}

	@Test
	public void seriesLoadEachCategoryOpenOnAnimeFromTvMainAndOpenDetails() {
		// Updated, popular and top all expect this same order, so one string serves all three.
		String byViews = "ser01 ser03 ser02";
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnSerClick(null);
		MovListingSeriesTvActivity series = follow(tv, MovListingSeriesTvActivity.class);
		assertTrue(series.btnMovCatNew.isFocused());
		assertGrid(series, "serie_code", "ser03 ser02 ser01");
		assertListings(series, "serie_code", R.id.btnMovCatUpd, byViews, R.id.btnMovCatFav, "ser01",
				R.id.btnMovCatPop, byViews, R.id.btnMovCatTop, byViews, R.id.btnMovCatAction, "ser01",
				R.id.btnSerCatUsa, "ser01", R.id.btnSerCatKorea, "", R.id.btnSerCatAnime, "ser03",
				R.id.btnSerCatCartoon, "", R.id.btnSerCatReality, "", R.id.btnSerCatUk, "",
				R.id.btnSerCatChina, "", R.id.btnSerCatThai, "ser02");
		// The last listing loaded is Thai, "ser02", so index 0 opens ser02.
		assertEquals("Hospital Days", text(tap(series, 0, MovDetailsSeriesActivity.class), R.id.serDetailsTitle));

		// The anime entry opens the same series listing with Anime focused and its grid already
		// filtered.
		tv.mtvSbtnAnimeClick(null);
		MovListingSeriesTvActivity anime = follow(tv, MovListingSeriesTvActivity.class);
		assertTrue(anime.btnSerCatAnime.isFocused());
		assertGrid(anime, "serie_code", "ser03");
	}

	@Test
	public void adultPinOpensTheAdultListingOnceWhoseButtonsLoadAndOpenDetails() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnAdultClick(null);
		// A wrong PIN only toasts: the flag stays false and the PIN screen stays open.
		AdultPin pin = enterPin(follow(tv, AdultPin.class), "4321");
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		assertFalse(TvMain.xxxaccess || pin.isFinishing());
		// An empty pin element yields one empty string, which the concatenation shows as "1 ".
		String[] missing = pin.getXmlData("<kdata><pin></pin></kdata>", "pin", "pin_result", "");
		assertEquals("1 ", missing.length + " " + missing[0]);
		enterPin(pin, "1234");
		// The right PIN both sets the static access flag and closes the PIN screen.
		assertTrue(TvMain.xxxaccess && pin.isFinishing());
		MovListingAdultTvActivity adult = follow(pin, MovListingAdultTvActivity.class);
		assertGrid(adult, "movie_code", "xxx04 xxx02 xxx03 xxx01");
		assertListings(adult, "movie_code", R.id.btnMovCatUpd, "xxx04 xxx03 xxx02 xxx01", R.id.btnMovCatFav, "xxx02",
				R.id.btnMovCatPop, "xxx03 xxx01 xxx02 xxx04", R.id.btnMovCatTop, "xxx04 xxx02 xxx01 xxx03",
				R.id.btnMovCatXAmerica, "xxx01 xxx02", R.id.btnMovCatXJapan, "xxx03 xxx04");
		// The grid holds the Japan listing "xxx03 xxx04", so index 0 is xxx03.
		assertEquals("Adult Movie Three", text(tap(adult, 0, MovDetailsAdultActivity.class), R.id.movDetailsTitle));

		// With the flag already set, the adult entry is expected to open the listing directly,
		// skipping the PIN.
		tv.mtvSbtnAdultClick(null);
		follow(tv, MovListingAdultTvActivity.class);
	}

	@Test
	public void aTapWhileTheNextListingLoadsOpensTheItemShownAndLeavingUnregisters() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		MovListingTvActivity movies = follow(tv, MovListingTvActivity.class);
		click(movies, R.id.btnMovCatUpd); // its listing is not loaded yet when the grid is tapped
		// The tap opens mov04, first of the New listing still shown, not mov06, first of Updated.
		assertEquals("mov04", tap(movies, 0, MovDetailsActivity.class).getIntent().getStringExtra("MOVIE_CODE"));

		tv.mtvSbtnSerClick(null);
		MovListingSeriesTvActivity series = follow(tv, MovListingSeriesTvActivity.class);
		click(series, R.id.btnMovCatUpd);
		// Likewise ser03 comes from the New order "ser03 ser02 ser01", not ser01 from Updated.
		assertEquals("ser03", tap(series, 0, MovDetailsSeriesActivity.class).getIntent().getStringExtra("SERIE_CODE"));
		int registered = finishReceivers();
		leave(series);
		// Leaving the series listing must lower the receiver count by exactly one.
		assertEquals(registered - 1, finishReceivers());

		tv.mtvSbtnAdultClick(null);
		MovListingAdultTvActivity adult = follow(enterPin(follow(tv, AdultPin.class), "1234"), MovListingAdultTvActivity.class);
		click(adult, R.id.btnMovCatXAmerica);
		// xxx04 heads the New listing "xxx04 xxx02 xxx03 xxx01", while America would start with
		// xxx01.
		assertEquals("xxx04", tap(adult, 0, MovDetailsAdultActivity.class).getIntent().getStringExtra("MOVIE_CODE"));
	}

	@Test
	public void detailsShowTheTitleAndOpenThePlayerChoiceForTheMovieOrEpisode() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		// Index 2 of the New order "mov04 mov02 mov01 …" is mov01.
		MovDetailsActivity movie = tap(follow(tv, MovListingTvActivity.class), 2, MovDetailsActivity.class);
		assertEquals("Action Movie One: A hero saves the city.", text(movie, R.id.movDetailsTitle) + ": " + text(movie, R.id.movDetailsDesc));
		// A first play hides Resume, matching the null RESUME extra below.
		assertEquals(View.GONE, visibility(movie, R.id.btnMovResume));
		click(movie, R.id.btnMovPlay);
		// One key order serves both the movie and the adult checks; XXX tells the two apart.
		String[] keys = {"MOVIE_CODE", "MOVIE_TITLE", "QUALITIES", "AUDIOTRACKS", "SUBSTRACKS", "XXX", "RESUME"};
		assertEquals(".PlayerSelectActivity|mov01|Action Movie One|360p,480p,720p,1080p|English,Thai|English,Thai|false|null",
				extras(shadowOf(movie).getNextStartedActivity(), keys));

		tv.mtvSbtnAdultClick(null);
		AdultPin pin = enterPin(follow(tv, AdultPin.class), "1234");
		MovDetailsAdultActivity xxx = tap(follow(pin, MovListingAdultTvActivity.class), 0, MovDetailsAdultActivity.class);
		assertEquals("Adult Movie Four: Adult feature four.", text(xxx, R.id.movDetailsTitle) + ": " + text(xxx, R.id.movDetailsDesc));
		click(xxx, R.id.btnMovPlay);
		assertEquals(".PlayerSelectActivity|xxx04|Adult Movie Four|360p|Thai|English|true|null",
				extras(shadowOf(xxx).getNextStartedActivity(), keys));

		tv.mtvSbtnSerClick(null);
		// Index 2 of "ser03 ser02 ser01" is ser01.
		MovDetailsSeriesActivity serie = tap(follow(tv, MovListingSeriesTvActivity.class), 2, MovDetailsSeriesActivity.class);
		assertEquals("City Detectives", text(serie, R.id.serDetailsTitle));
		assertEquals(2, serie.serSeasonSpinner.getCount());
		serie.serSeasonSpinner.setSelection(1);
		// Episodes for the chosen season load after the selection, so the list is read only after
		// settling.
		settle();
		assertEquals("3 1. New Partner", serie.serEpisodesList.getCount() + " " + serie.serEpisodesList.getItemAtPosition(0));
		// Position 1 of the second season gives SEASON 2 and EP 2, as the intent check shows.
		pick(serie.serEpisodesList, 1);
		assertEquals(".PlayerSelectActivity|true|2|2|ser01|Cold Trail|360p,480p|English,Thai|English,Thai",
				extras(shadowOf(serie).getNextStartedActivity(), "SERIE", "SEASON", "EP", "MOVIE_CODE", "MOVIE_TITLE",
						"QUALITIES", "AUDIOTRACKS", "SUBSTRACKS"));
	}

	@Test
	public void playerChoiceOpensTheInternalPlayerOrMxWhoseResultOffersResume() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		MovDetailsActivity details = tap(follow(tv, MovListingTvActivity.class), 2, MovDetailsActivity.class);
		click(details, R.id.btnMovPlay);
		PlayerSelectActivity choice = follow(details, PlayerSelectActivity.class);
		// MX is reported installed so the choice opens it rather than sending the user to the
		// store.
		install(choice, "com.mxtech.videoplayer.ad");
		ListView menu = qualityMenu(choice);
		// Four qualities are listed, and index 3 is 1080p, which the stream URL below carries.
		assertEquals("4 1080p", menu.getCount() + " " + menu.getItemAtPosition(3));
		pick(menu, 3);
		Intent mx = shadowOf(choice).getNextStartedActivity();
		assertEquals("http://stream1.example/vod/mov01_1080p.mp4 com.mxtech.videoplayer.ad Action Movie One 0",
				mx.getDataString() + " " + mx.getPackage() + " " + mx.getStringExtra("title") + " " + mx.getIntExtra("position", -1));
		// MX returns at 754000; the choice finishes, and the details page then offers Resume.
		shadowOf(choice).receiveResult(mx, Activity.RESULT_OK, new Intent().putExtra("position", 754000));
		assertTrue(choice.isFinishing());

		returnTo(details);
		click(details, R.id.btnMovResume);
		PlayerSelectActivity resume = follow(details, PlayerSelectActivity.class);
		// Index 2 is 720p, and the MX intent now starts at the saved position rather than 0.
		pick(qualityMenu(resume), 2);
		assertEquals(754000, shadowOf(resume).getNextStartedActivity().getIntExtra("position", -1));
		click(resume, R.id.playeBtnInternal);
		assertTrue(resume.isFinishing());
		// The internal player gets RESUME true and RESUMETIME 754000; SERIE and XXX are false,
		// SEASON and EP absent.
		assertEquals(".TesseractUltraMkX|mov01|Action Movie One|360p,480p,720p,1080p|English,Thai|English,Thai|true|754000|false|null|null|false",
				extras(shadowOf(resume).getNextStartedActivity(), "MOVIE_CODE", "MOVIE_TITLE", "QUALITIES", "AUDIOTRACKS",
						"SUBSTRACKS", "RESUME", "RESUMETIME", "SERIE", "SEASON", "EP", "XXX"));
	}

	@Test
	public void bothPlayersPlayTheListedQualityPickedAndAnEmptyMxResultOnlyCloses() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnMoviesClick(null);
		MovDetailsActivity details = tap(follow(tv, MovListingTvActivity.class), 1, MovDetailsActivity.class);
		click(details, R.id.btnMovPlay);
		PlayerSelectActivity choice = follow(details, PlayerSelectActivity.class);
		install(choice, "com.mxtech.videoplayer.ad");
		// Index 0 of mov02's quality list gives a 480p stream.
		pick(qualityMenu(choice), 0);
		Intent mx = shadowOf(choice).getNextStartedActivity();
		assertEquals("http://stream1.example/vod/mov02_480p.mp4", mx.getDataString());
		// A cancelled result with no data only closes the choice.
		shadowOf(choice).receiveResult(mx, Activity.RESULT_CANCELED, null);
		assertTrue(choice.isFinishing());

		click(details, R.id.btnMovPlay);
		choice = follow(details, PlayerSelectActivity.class);
		click(choice, R.id.playeBtnInternal);
		TesseractUltraMkX player = follow(choice, TesseractUltraMkX.class);
		LibVLC vlc = LibVLC.getInstance();
		// The internal player starts mov02 at 720p and labels the resolution to match.
		assertEquals("http://stream1.example/vod/mov02_720p.mp4 VIDEO: 720p", vlc.getPlaying() + " " + text(player, R.id.tsrInfoRes));
		// Picking another listed quality restarts the stream at that quality and updates the
		// label.
		pick(player.tsrListQuality, 0);
		assertEquals("http://stream1.example/vod/mov02_480p.mp4 VIDEO: 480p", vlc.getPlaying() + " " + text(player, R.id.tsrInfoRes));
		leave(player);
	}

	@Test
	public void mxPicksUseTheSeriesAndAdultEndpointsAndWithoutMxOpenTheStore() {
		TvMain tv = openTvMainLoggedIn("alice@example.com", "alice123");
		tv.mtvSbtnSerClick(null);
		MovDetailsSeriesActivity serie = tap(follow(tv, MovListingSeriesTvActivity.class), 1, MovDetailsSeriesActivity.class);
		// Episode index 1 of season 1 becomes s1e2 in the stream URL.
		pick(serie.serEpisodesList, 1);
		PlayerSelectActivity choice = follow(serie, PlayerSelectActivity.class);
		pick(qualityMenu(choice), 2);
		// Without MX the pick toasts and opens the store page for the MX package.
		assertEquals("Please install MX Player", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(choice).getNextStartedActivity().getDataString());
		install(choice, "com.mxtech.videoplayer.ad");
		pick(qualityMenu(choice), 2);
		assertEquals("http://stream1.example/vod/series/ser02_s1e2_720p.mp4", shadowOf(choice).getNextStartedActivity().getDataString());

		tv.mtvSbtnAdultClick(null);
		AdultPin pin = enterPin(follow(tv, AdultPin.class), "1234");
		// Index 1 of the adult New order is xxx02; quality index 1 gives 480p.
		MovDetailsAdultActivity xxx = tap(follow(pin, MovListingAdultTvActivity.class), 1, MovDetailsAdultActivity.class);
		click(xxx, R.id.btnMovPlay);
		choice = follow(xxx, PlayerSelectActivity.class);
		pick(qualityMenu(choice), 1);
		assertEquals("http://stream1.example/vod/xxx02_480p.mp4", shadowOf(choice).getNextStartedActivity().getDataString());
	}

	@Test
	public void loggedOutListingTapAndSearchOnlyToast() {
		MobileMain mobile = openMobileMain();
		click(mobile, R.id.btnMobMovies);
		MovListingTvActivity movies = follow(mobile, MovListingTvActivity.class);
		// Logged out, tapping an item only toasts.
		pick(movies.gridViewMov, 0);
		assertEquals("Please LOG IN to watch this channel!", ShadowToast.getTextOfLatestToast());
		click(movies, R.id.btnMovSearch);
		assertEquals("Please Login", ShadowToast.getTextOfLatestToast());
		// No activity was started by either the tap or the search click.
		assertNull(shadowOf(movies).getNextStartedActivity());
	}
}
