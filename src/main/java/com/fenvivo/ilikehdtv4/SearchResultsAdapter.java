/*
 * Feeds a grid from maps holding data_type, data_code and data_title. getView reuses or inflates a
 * cell, builds an image URL from the item's type and code, loads it through ImageLoader, and shows
 * the title. getItem and getItemId return null and 0 for every position, so getCount and getView
 * carry all the data.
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

public class SearchResultsAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> mItems;
	private Context mContext;
		 
	public ImageLoader imageLoader;
		
		//CONSTRUCTOR RECIEVES CONTEXT AND DATA
		//WE ASSIGN THE VALUES HERE
		public SearchResultsAdapter(Context c, ArrayList<HashMap<String, String>>items) {
			mContext = c;
			mItems = items;
			
			// One ImageLoader serves every cell this adapter creates.
			imageLoader=new ImageLoader(mContext);
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			//GETTING AN INSTANCE / IF CONVERTVIEW IS NULL WE USE LAYOUT INFLATER ELSE WE USE CONVERTVIEW
			View v = convertView;
			// A recycled convertView is reused as it is, so every field set below must be set
			// again for each position.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.channels_list_tvmode, null);
			}
			
			//GETTING THE VIEW OBJECTS
			ImageView image_channellogo = (ImageView) v.findViewById(R.id.icon_image);
			TextView text_channelname = (TextView) v.findViewById(R.id.text_cname);
			
			//SETTING CURRENT VALUES AND LOADING THEM UP
			String imgurl = "";
			
			// Each item must have a data_type value; a type other than the four handled leaves
			// imgurl empty. For example, type "mov" with code "123" gives serverurl +
			// "/kaneda/web/vod/thumbs/123.jpg".
			if(mItems.get(position).get("data_type").equals("tv")) {
				imgurl = TvMain.serverurl + "/kaneda/web/tv/images/channels_icons_app/" + mItems.get(position).get("data_code") + ".png";
			}
			
			if(mItems.get(position).get("data_type").equals("mov")) {
				imgurl = TvMain.serverurl + "/kaneda/web/vod/thumbs/" + mItems.get(position).get("data_code") + ".jpg";
			}
			
			if(mItems.get(position).get("data_type").equals("serie")) {
				// Series thumbnails sit in a folder named after the code, as in
				// ".../series/thumbs/123/thumb.jpg".
				imgurl = TvMain.serverurl + "/kaneda/web/series/thumbs/" + mItems.get(position).get("data_code") + "/thumb.jpg";
			}
			
			if(mItems.get(position).get("data_type").equals("xxx")) {
				imgurl = TvMain.serverurl + "/kaneda/web/xxx/thumbs/" + mItems.get(position).get("data_code") + ".jpg";
			}
			
			imageLoader.DisplayImage(imgurl, image_channellogo);
			// The title comes from data_title; a missing key gives a null value to setText.
			text_channelname.setText(mItems.get(position).get("data_title"));
			
			return v;
		}


}
