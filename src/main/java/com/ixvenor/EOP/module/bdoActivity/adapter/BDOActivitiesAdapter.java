/*
 * Binds a list of BDOActivity records to rows of the activity list layout for a ListView. Callers
 * pass the list through setData, which keeps that same list and asks the view to redraw. getView
 * then fills one recycled row per position. It loads the picture from CommConstants.URL_DOWN plus
 * the record's picture path and falls back to a bundled avatar.
 */
package com.ixvenor.EOP.module.bdoActivity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.briroza.platform.im.widget.CircleImageView;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sunac.EOP.R;

import java.util.List;

public class BDOActivitiesAdapter extends BaseAdapter {  
	  
    private LayoutInflater mInflater;  
    private Context context;  
    /**
     * Held by reference, not copied, and null until setData is first called; getCount reports that
     * null state as zero rows.
     */
    private List<BDOActivity> mData;  
  
    public BDOActivitiesAdapter(Context context){  
        this.context = context;  
        mInflater = LayoutInflater.from(context);  
    }  
  
    public void setData(List<BDOActivity> data){  
        this.mData = data;  
        notifyDataSetChanged();  
    }  
  
    public int getCount() {  
        return mData == null ? 0 : mData.size();  
    }  

    /**
     * Reads straight from the list, so it assumes setData has supplied a list that holds this
     * position.
     */
    public BDOActivity getItem(int position) {  
        return mData.get(position);  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder;  
        // A new row is inflated and its child views are looked up once, then cached in the tag. A
        // recycled row reuses the cached holder so the lookups are not repeated.
        if (convertView == null){  
            holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.bdo_activities_list_item, parent, false);  
            holder.status = (ImageView) convertView.findViewById(R.id.iv_activity_status); 
            holder.name = (TextView) convertView.findViewById(R.id.tv_activities_name);  
            holder.time = (TextView) convertView.findViewById(R.id.tv_activities_time);  
            holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_activities_icon); 
            holder.count = (TextView) convertView.findViewById(R.id.tv_regist_count); 
            convertView.setTag(holder);  
        }else{  
            holder = (ViewHolder) convertView.getTag();  
        }

        BDOActivity bdoActivity = mData.get(position);  
        holder.name.setText(bdoActivity.getTitle());

        // An empty or null count is shown as "0" in the formatted registration-count text.
        if(TextUtils.isEmpty(bdoActivity.getRegisterUserCount())){
        	holder.count.setText(String.format(context.getString(R.string.my_registration_count), "0")); 
        }else{	
        	holder.count.setText(String.format(context.getString(R.string.my_registration_count), bdoActivity.getRegisterUserCount())); 
        }	
        
        // With no cut-off date, a single space fills the formatted text instead.
        if(TextUtils.isEmpty(bdoActivity.getRegisterCutDate())){
        	holder.time.setText(String.format(context.getString(R.string.my_activities_last_time), " ")); 
        }else{  
        	holder.time.setText(String.format(context.getString(R.string.my_activities_last_time), bdoActivity.getRegisterCutDate())); 
        }  
        
        // Both branches set the icon so that a recycled row does not keep the image from the row
        // it last showed.
        if(!TextUtils.isEmpty(bdoActivity.getPicture())){
        	final ViewHolder holderRef = holder;
        	MFImageHelper.setImageView(CommConstants.URL_DOWN + bdoActivity.getPicture(), holder.icon,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					// A failed download replaces whatever the loader left in the view with the
					// default avatar.
					super.onLoadingFailed(imageUri, view, failReason);
					holderRef.icon.setImageResource(R.drawable.icon_bdo_activity_avatar);
				}
        	});  
        }else{
        	holder.icon.setImageResource(R.drawable.icon_bdo_activity_avatar);
        }  
        
        // Only status "R" shows the marker image; any other value, null included, hides it, which
        // also resets recycled rows.
        if ("R".equals(bdoActivity.getStatus())) {
        	holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.GONE);
		}
        
        return convertView;  
    }  
  
    /**
     * Caches a row's child views in that row's tag between getView calls.
     */
    public final class ViewHolder{  
    	public CircleImageView icon;
    	public ImageView status;  
        public TextView name;  
        public TextView count;  
        public TextView time;     
    }  
}
