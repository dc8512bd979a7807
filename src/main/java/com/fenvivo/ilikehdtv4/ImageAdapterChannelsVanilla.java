package com.fenvivo.ilikehdtv4;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

// TV LITE channel grid: icon and channel name.
public class ImageAdapterChannelsVanilla extends ImageAdapter {

	public ImageAdapterChannelsVanilla(Context c, ArrayList<HashMap<String, String>> items) {
		super(c, items);
	}
}
