/*
 * Backs a list view with a list of string maps, one per listing, and builds each row from the
 * annonce_item layout. Rows read the keys nouveau, ville, texte, prix and img. setContexte must be
 * called before the first getView, because the context is used to inflate rows and read colours.
 * addItem appends to the same list object that was passed to the constructor and tells the list
 * view to refresh.
 */
package com.calrafen.android.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCustomAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();
	private Context c;
	private LayoutInflater mInflater;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * getViewTypeCount reports two types, while getItemViewType only ever returns TYPE_ITEM.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	public MyCustomAdapter(ArrayList<HashMap<String, String>> currentList)
	{
		
		// The caller's list is kept by reference, so changes made to it outside this class show up
		// here once notifyDataSetChanged runs.
		mData = currentList;
		
	}
	public void setContexte(Context context) {
		this.c = context;
	}

	public void addItem(HashMap<String, String> item) {
		System.out.println("Add Item Map:total:" + mData.size());
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HashMap<String,String> annonce = mData.get(position);
		
		System.out.println("GETVIEW : new: " + annonce.get("nouveau"));
		
		if(c == null)
		{
			System.out.println("MyCustom context = NULL");
		}
		
		// If c is still null, the line above only logs, and this call then throws
		// NullPointerException.
		LayoutInflater layoutInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A fresh row is inflated every time; convertView is not recycled
		convertView = layoutInflater.inflate(R.layout.annonce_item, null);
		
		if(annonce != null)
		{
			System.out.println("GETVIEW : map ok");
			// Every map must hold a nouveau value, or this line throws NullPointerException; "1"
			// selects newColor and any other value selects white.
			if (annonce.get("nouveau").equals("1")) {
				LinearLayout ll = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				ll.setBackgroundColor(c.getResources().getColor(R.color.newColor));
			} else {
				LinearLayout ll = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				ll.setBackgroundColor(c.getResources().getColor(R.color.white));
			}
		
			TextView titre  = (TextView) convertView.findViewById(R.id.titre);
			if(titre != null)
			{
				titre.setText(annonce.get("ville"));
			}
			
			TextView texte  = (TextView) convertView.findViewById(R.id.texte);
			if(texte != null)
			{
				texte.setText(annonce.get("texte"));
			}
			TextView prix  = (TextView) convertView.findViewById(R.id.prix);
			if(prix != null)
			{
				prix.setText(annonce.get("prix"));
			}
			ImageView img  = (ImageView) convertView.findViewById(R.id.img);
			if(img != null)
			{
				Log.v("IMAGE", annonce.get("img").toString());
				System.out.println("GETVIEW : " + annonce.get("img").toString());
				// Only images already stored on the device are shown
				if(annonce.get("img").toString().startsWith("/data")){
				
				// createFromPath yields null for a file it cannot decode, which leaves the row
				// with no image; paths outside /data keep whatever the layout sets.
				Drawable DR = Drawable.createFromPath(annonce.get("img"));
				img.setImageDrawable(DR);
				}
			}
		}
		return convertView;
	}
	public static class ViewHolder {
		public TextView textView;
	}

}
