package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendStub;

/**
 * Starts the backend stand-in, runs the app's AsyncTasks on a paused executor, and resets the
 * app's static state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected PausedExecutorService executor;
	private final ArrayList<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startBackend() {
		BackendStub.start();
		BackendStub.reset();
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		MainActivity.user_logged = false;
		MainActivity.user_logged_id = "";
		MainActivity.selchannel = null;
		MainActivity.android_id = null;
		TvMain.xxxaccess = false;
		TvMain.vanillamode = false;
		TvMain.serverurl = null;
	}

	@After
	public void stopTimers() {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() instanceof TvMain) {
				TvMain tvMain = (TvMain) controller.get();
				if (tvMain.timer != null) tvMain.timer.cancel();
				if (tvMain.timerEpgNot != null) tvMain.timerEpgNot.cancel();
			}
		}
		executor.shutdown();
	}

	/** Runs the background tasks and the main looper until neither has anything left. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The launcher, as the device starts it; returns the screen it opens. */
	protected SelectModeActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return follow(main, SelectModeActivity.class);
	}

	/** MobileMain as SelectModeActivity's mobile button opens it. */
	protected MobileMain openMobileMain() {
		SelectModeActivity select = launch();
		select.btnSelmodeMobileClick(null);
		return follow(select, MobileMain.class);
	}

	/** TvMain as SelectModeActivity's TV button opens it (LoginActivity not yet answered). */
	protected TvMain openTvMain() {
		SelectModeActivity select = launch();
		select.btnSelmodeTvClick(null);
		return follow(select, TvMain.class);
	}

	/** TvMain with the user logged in through the LoginActivity that it opens. */
	protected TvMain openTvMainLoggedIn(String email, String password) {
		TvMain tvMain = openTvMain();
		logIn(tvMain, email, password);
		return tvMain;
	}

	/** Logs in through the LoginActivity that from started last, then brings from back. */
	protected void logIn(Activity from, String email, String password) {
		LoginActivity login = follow(from, LoginActivity.class);
		login.loginEmail.setText(email);
		login.loginPassword.setText(password);
		login.btnLoginClick(null);
		assertEquals(true, MainActivity.user_logged);
		returnTo(from);
	}

	/** The intent that from started last, checked to open the given screen. */
	protected static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Installs another app (by its package name) on the device. */
	protected static void install(Activity activity, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Builds and starts the activity that from started last, checking its class. */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		controllers.add(controller);
		settle();
		return controller.get();
	}

	/** Brings back an activity that another one covered (onPause ... onResume). */
	protected void returnTo(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) controller.pause().stop().restart().start().resume();
		}
		settle();
	}

	/** Takes an activity built by follow through onPause ... onDestroy, as when it is left. */
	protected void leave(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) controller.pause().stop().destroy();
		}
		settle();
	}

	/** Taps a row of an AdapterView. */
	protected void pick(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Taps an item of a listing's grid and follows to the screen that it opens. */
	protected <T extends Activity> T tap(Activity listing, int position, Class<T> opens) {
		pick((GridView) listing.findViewById(R.id.gridViewMov), position);
		return follow(listing, opens);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** How many receivers of the "finish_activity" broadcast are registered. */
	protected static int finishReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("finish_activity")).size();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertEquals(true, view.performClick());
	}
}
