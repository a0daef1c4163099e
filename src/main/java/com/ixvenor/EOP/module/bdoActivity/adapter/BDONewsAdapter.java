/*
 * Shows a list of BDONews items, one recycled row each, with subject, creation date and creator,
 * plus a marker image for items flagged as top. getCount, getItem and getView all read the list
 * passed to the constructor directly.
 */
package com.ixvenor.EOP.module.bdoActivity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.EOP.module.bdoActivity.model.BDONews;
import com.sunac.EOP.R;

import java.util.List;

public class BDONewsAdapter extends BaseAdapter {
	private List<BDONews> mData;  
	private ListView listView;
	private LayoutInflater mInflater;  
	private Handler handler;
	private Context context;  
	  
	public BDONewsAdapter(Context context, List<BDONews> mData, ListView listView, Handler handler){  
	    this.context = context;  
	    this.mData = mData;  
	    mInflater = LayoutInflater.from(context);  
	    this.listView = listView;
	    this.handler = handler;
	} 	
	
	@Override
	public int getCount() {
		// Counts the constructor's list as it stands at the time of the call.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View converView, ViewGroup parent) {
		ViewHolder holder;
		// The row's child views are looked up once and kept in the tag, so recycled rows skip the
		// lookups.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mInflater.inflate(R.layout.bdo_news_list_item, parent, false);
			holder.name = (TextView) converView.findViewById(R.id.list_item_news_name);
			holder.time=(TextView) converView.findViewById(R.id.list_item_news_time);
			holder.top=(ImageView) converView.findViewById(R.id.list_item_news_top);
			holder.user=(TextView) converView.findViewById(R.id.list_item_news_user);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		BDONews news = (BDONews) getItem(postion);
		// A null item leaves the recycled row showing whatever it held before.
		if (news != null) {
			holder.name.setText(news.getDocsubject());
			holder.time.setText(news.getDoccreatedate());
			holder.user.setText(news.getDoccreateuser());
			// Only the exact string "1" shows the top marker; any other value hides it.
			if (news.getIstop().equals("1")) {
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}
		}

		return converView;
	}
	
	/**
	 * Holds a row's child views between getView calls.
	 */
	public final class ViewHolder {
		public ImageView top;
		public TextView name;
		public TextView time;
		public TextView user;
	}

}
