package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppLaunchTest extends AppTestBase {

	@Test
	public void launcherOpensSelectModeShowingAutoWhenNoServerWasChosen() {
		SelectModeActivity select = launch();

		assertEquals("Auto", text(select, R.id.textServer));
		assertEquals("40", MainActivity.app_version);
	}
}
