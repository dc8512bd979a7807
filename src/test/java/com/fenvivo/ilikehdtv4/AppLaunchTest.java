/*
 * Starts the app through its launcher and checks the first screen: the server label, the version
 * that MainActivity reads, and that Back closes the screen.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class AppLaunchTest extends AppTestBase {

	@Test
	public void launcherOpensSelectModeShowingAutoWhenNoServerWasChosenAndBackLeavesIt() {
		SelectModeActivity select = launch();

		assertEquals("Auto", text(select, R.id.textServer));
		assertEquals("40", MainActivity.app_version);
		// Activity handles Back on the key-up that follows a tracked key-down, so both events are
		// sent.
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(select.isFinishing());
	}
}
