/*
 * Binds a list of string maps to rows of the channels_list_tvmode layout; getView asks the
 * overridable imageUrl and title for each row, so a subclass changes only what those two return.
 * Images load through the adapter's own ImageLoader.
 */
package com.fenvivo.ilikehdtv4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

// Channel grid: the channel's icon and, where the row has one, its name. The other grids and
// lists of the app change only the image and the text of a row.
public class ImageAdapter extends BaseAdapter {

	/**
	 * The caller's list itself, not a copy; each getView reads it again by position.
	 */
	protected ArrayList<HashMap<String, String>> mItems;
	private Context mContext;

	public ImageLoader imageLoader;

	public ImageAdapter(Context c, ArrayList<HashMap<String, String>> items) {
		mContext = c;
		mItems = items;

		imageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing here tells rows apart by id.
		return 0;
	}

	protected String imageUrl(HashMap<String, String> item) {
		// Example: channel_code "abc" gives serverurl followed by
		// "/kaneda/web/tv/images/channels_icons_app/abc.png".
		return TvMain.serverurl + "/kaneda/web/tv/images/channels_icons_app/" + item.get("channel_code") + ".png";
	}

	protected String title(HashMap<String, String> item) {
		return item.get("channel_name");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses the recycled row when the list offers one and inflates a fresh one otherwise.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.channels_list_tvmode, null);
		}

		ImageView image = (ImageView) v.findViewById(R.id.icon_image);
		TextView text = (TextView) v.findViewById(R.id.text_cname);

		String imgurl = imageUrl(mItems.get(position));
		// A null URL hides the icon, so the row shows text only.
		if (imgurl == null) {
			image.setVisibility(View.GONE);
		} else {
			imageLoader.DisplayImage(imgurl, image);
		}
		text.setText(title(mItems.get(position)));

		return v;
	}
}
