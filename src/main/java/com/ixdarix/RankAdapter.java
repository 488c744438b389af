/*
 * Feeds leaderboard rows to a ListView. It inflates the rank_item layout by resource name and
 * caches the row's three TextViews in a ViewHolder, so recycled rows skip the view lookups.
 */
package com.ixdarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrotix.util.ContextMix;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference. A null list makes getCount return zero.
	 */
	ArrayList<RankDataUpdate> rdus;Context context;
	public RankAdapter(Context context, ArrayList<RankDataUpdate> rdus) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.rdus = rdus;
	}
	@Override
	public int getCount() {
		return rdus!=null?rdus.size():0;
	}
	/**
	 * getView reads rows from rdus directly, so getItem and getItemId only return fixed values.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A new row is inflated with no parent and tagged with its holder. A recycled row takes
        // its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(ContextMix.getLayout(context,"rank_item"), null);
            holder = new ViewHolder();
            holder.tv_id = (TextView) convertView.findViewById(ContextMix.getId(context,"tv_id"));
            holder.tv_name = (TextView) convertView.findViewById(ContextMix.getId(context,"tv_name"));
            holder.tv_score = (TextView) convertView.findViewById(ContextMix.getId(context,"tv_score"));
            convertView.setTag(holder);
        }else {holder = (ViewHolder) convertView.getTag();}
        // id, name and score are strings and are set as text without conversion.
        RankDataUpdate rdu = rdus.get(position);
        holder.tv_id.setText(rdu.id);
        holder.tv_name.setText(rdu.name);
        holder.tv_score.setText(rdu.score);
        return convertView;
	}
	static class ViewHolder {
		TextView tv_id;
		TextView tv_name;
		TextView tv_score;
    }
}
