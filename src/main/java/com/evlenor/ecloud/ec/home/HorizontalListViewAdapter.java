package com.evlenor.ecloud.ec.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.AppModel;
import com.evlenor.ecloud.utils.LogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Adapter for app icons with a name capped at four characters and an unread badge.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private static final String TAG = "HorizontalListViewAdapter";
	private ArrayList<AppModel> mBeanList = null;
	private LayoutInflater inflater;
	/**
	 * -1 means no item is selected; no position ever equals it.
	 */
	private int mSelectedIndex = -1;

	private DisplayImageOptions options;

	public HorizontalListViewAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// RGB_565 drops alpha and uses two bytes per pixel; the error drawable covers loading,
		// empty and failed images.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.tabinfo_error)
				.showImageForEmptyUri(R.drawable.tabinfo_error).showImageOnFail(R.drawable.tabinfo_error)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(ArrayList<AppModel> beanList) {
		this.mBeanList = beanList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBeanList == null ? 0 : mBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AppModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_horizontal_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_list_item);
			holder.title = (TextView) convertView.findViewById(R.id.text_list_item);
			holder.count = (TextView) convertView.findViewById(R.id.main_info_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// init the item view's display
		if (position >= mBeanList.size())
			return convertView;
		// Past the guard above, so the index is in range for the current list.
		AppModel bean = mBeanList.get(position);

		if (position == mSelectedIndex) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}

		String name = bean.getAppName();
		// Keeps the first four characters, e.g. "ABCDEFG" shows as "ABCD".
		if (name != null && name.length() > 4) {
			name = name.substring(0, 4);
		}
		holder.title.setText(name);

		LogHelper.test("HorizontalListViewAdaptergetUnReadCount=============>>>>>>>" + bean.getUnReadCount());
		// Badge rule: 0 or less hides it, 1 to 99 shows the number, 100 or more shows "99+".
		if (bean.getUnReadCount() > 0) {
			holder.count.setVisibility(View.VISIBLE);
			if (bean.getUnReadCount() < 100) {
				holder.count.setText(String.valueOf(bean.getUnReadCount()));
			} else {
				holder.count.setText("99+");
			}
		} else if (bean.getUnReadCount() <= 0) {
			holder.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Replaces the list like setData and redraws every item.
	 */
	public void updateCount(ArrayList<AppModel> countBeanList) {
		this.mBeanList = countBeanList;
		this.notifyDataSetChanged();
	}

	public void updataView(final int posi, HorizontalListView listView, final AppModel appModel) {
		// 拿到第一个可见的item位置
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		// 拿到最后一个可见的item位置
		int visibleLastPosi = listView.getLastVisiblePosition();
		// Only a visible row has a child view to patch in place.
		if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {
			// 拿到要更新的view
			View view = listView.getChildAt(posi - visibleFirstPosi);
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.count.setText(String.valueOf(appModel.getUnReadCount()));
			mBeanList.set(posi, appModel);
		} else {
			final AppModel app = mBeanList.get(posi);
			mBeanList.set(posi, app);
		}

	}
}
