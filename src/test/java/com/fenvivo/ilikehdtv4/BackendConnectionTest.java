/*
 * Checks how the app picks its backend address. With no stored choice, opening TvMain shows a
 * connecting toast and sets the static TvMain.serverurl from the directory answer. A stored
 * Server1 choice in the app preferences leads to that server's own address and a login that yields
 * user id 102.
 */
package com.fenvivo.ilikehdtv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackendConnectionTest extends AppTestBase {

	@Test
	public void autoAsksTheDirectoryForTheServer() {
		openTvMain();

		assertTrue(ShadowToast.showedToast("Connecting to server STUB1/EPG1"));
		assertEquals("http://kaneda-app.example", TvMain.serverurl);
	}

	@Test
	public void server1ReachesTheBackendThroughItsOwnName() {
		// The choice is written under main_selserver in the ILIKEHDTV4 preferences before TvMain
		// opens, so it is already in place when TvMain resolves its server.
		RuntimeEnvironment.getApplication().getSharedPreferences("ILIKEHDTV4", Context.MODE_PRIVATE)
				.edit().putString("main_selserver", "Server1").commit();

		openTvMainLoggedIn("bob@example.com", "bob123");

		assertEquals("http://server1.example", TvMain.serverurl);
		assertEquals("102", MainActivity.user_logged_id);
	}
}
