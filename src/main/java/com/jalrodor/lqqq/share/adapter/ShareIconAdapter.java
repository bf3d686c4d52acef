/*
 * Feeds a list or grid of three share targets. Each row is a centered black TextView showing one
 * label with its icon drawn above it. The icon is found by looking up the label in a map that the
 * constructor fills once. The order of the labels array sets the positions, the item ids and the
 * icon order in initIcons, so they must change together.
 */
package com.jalrodor.lqqq.share.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrodor.lqqq.share.R;

import java.util.HashMap;

public class ShareIconAdapter extends BaseAdapter {
	
	/**
	 * The position order here is the order shown on screen, and initIcons maps icons by these same
	 * indexes.
	 */
	private String[] labels = new String[] {
			"微信好友",
			"微信朋友圈",
			"保存到本地", };
	private Context context;
	private HashMap<String, Integer> iconMap;

	public ShareIconAdapter(Context context) {

		this.context = context;
		iconMap = new HashMap<String, Integer>();
		initIcons();
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	public String getLabel(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		// Only a freshly created view gets a holder tag; a recycled convertView already carries
		// one from an earlier call.
		if (v == null) {
			holder = new ViewHolder();
			v = new TextView(context);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) v).setGravity(Gravity.CENTER);
			((TextView) v).setTextColor(context.getResources().getColor(R.color.black));
			holder.label = (TextView) v;
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		holder.label.setText(labels[position]);
		// Every label needs an entry in iconMap, or intValue on the null result throws. The
		// drawable goes in the top slot, so the icon sits above the text.
		holder.label.setCompoundDrawablesWithIntrinsicBounds(0,
				iconMap.get(labels[position]).intValue(), 0, 0);
		return v;
	}

	private void initIcons()
	{

		iconMap.put(labels[0], R.drawable.icon_24_wechat);
		iconMap.put(labels[1], R.drawable.icon_24_friend);
		iconMap.put(labels[2], R.drawable.icon_save_album);
	}

	class ViewHolder {

		TextView label;
	}
}
