/*
 * Series grid rows: each series has its own thumbs folder named by serie_code holding thumb.jpg,
 * and the caption is serie_name.
 */
package com.fenvivo.ilikehdtv4;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapterSerThumbs extends ImageAdapter {

	public ImageAdapterSerThumbs(Context c, ArrayList<HashMap<String, String>> items) {
		super(c, items);
	}

	@Override
	protected String imageUrl(HashMap<String, String> item) {
		return TvMain.serverurl + "/kaneda/web/series/thumbs/" + item.get("serie_code") + "/thumb.jpg";
	}

	@Override
	protected String title(HashMap<String, String> item) {
		return item.get("serie_name");
	}
}
