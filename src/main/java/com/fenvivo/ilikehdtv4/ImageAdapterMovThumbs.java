/*
 * Movie grid rows: the thumbnail comes from the vod thumbs path by movie_code, and the caption is
 * the English name, movie_name_en.
 */
package com.fenvivo.ilikehdtv4;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapterMovThumbs extends ImageAdapter {

	public ImageAdapterMovThumbs(Context c, ArrayList<HashMap<String, String>> items) {
		super(c, items);
	}

	@Override
	protected String imageUrl(HashMap<String, String> item) {
		return TvMain.serverurl + "/kaneda/web/vod/thumbs/" + item.get("movie_code") + ".jpg";
	}

	@Override
	protected String title(HashMap<String, String> item) {
		return item.get("movie_name_en");
	}
}
