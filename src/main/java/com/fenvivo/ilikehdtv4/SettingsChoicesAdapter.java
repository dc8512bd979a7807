/*
 * Rows are text only: imageUrl is always null, so ImageAdapter.getView hides every icon and no
 * image is fetched.
 */
package com.fenvivo.ilikehdtv4;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

// TvSettings' choices: text rows with the choice's public name.
public class SettingsChoicesAdapter extends ImageAdapter {

	public SettingsChoicesAdapter(Context c, ArrayList<HashMap<String, String>> items) {
		super(c, items);
	}

	@Override
	protected String imageUrl(HashMap<String, String> item) {
		return null;
	}

	@Override
	protected String title(HashMap<String, String> item) {
		return item.get("public_name");
	}
}
