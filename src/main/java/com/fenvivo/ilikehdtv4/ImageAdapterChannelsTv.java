package com.fenvivo.ilikehdtv4;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

// Schedule rows: the channel with its current and next programme.
public class ImageAdapterChannelsTv extends ImageAdapter {

	public ImageAdapterChannelsTv(Context c, ArrayList<HashMap<String, String>> items) {
		super(c, items);
	}

	@Override
	protected String title(HashMap<String, String> item) {
		return item.get("channel_name") + "\nNow: " + item.get("epg1") + "\nNext: " + item.get("epg2");
	}
}
