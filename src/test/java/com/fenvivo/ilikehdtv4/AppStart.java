package com.fenvivo.ilikehdtv4;

import org.junit.Test;

/**
 * The start command of the README: starts the backend stand-in and the launcher (MainActivity)
 * under Robolectric, and prints the screen that comes up.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		SelectModeActivity screen = launch();
		System.out.println("Started " + screen.getClass().getSimpleName() + ", server: " + text(screen, R.id.textServer));
	}
}
