package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.AppModel;
import com.evlenor.ecloud.utils.BitmapLruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for app entries. An entry with a null appid renders as a divider row. Entries whose
 * appid contains "111" are dropped.
 */
public class AppLightAdapter extends BaseAdapter {

    private List<Integer> listTag = new ArrayList<>();
    private LayoutInflater inflater;
    private ArrayList<AppModel> myApps;
    private Context mContext;
    private ImageLoader mImageLoader;

    public AppLightAdapter(Context context,
    						ArrayList<AppModel> menus) {
    	inflater = LayoutInflater.from(context);
        mContext = context;
        myApps = menus;
        // Each adapter instance builds its own Volley queue and bitmap cache.
        RequestQueue mQueue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(mQueue, new BitmapLruCache());
		// Removes from the caller's list in place. The i-- re-checks the element that shifts into
		// slot i, e.g. [a111, b111, c] drops both.
		if (myApps.size() > 0) {
			for (int i = 0; i < myApps.size(); i++) {
				if (myApps.get(i).getAppid() != null && myApps.get(i).getAppid().contains("111")) {
					myApps.remove(i);
					i--;
				}
			}
		}

    }

    @Override
    public int getCount() {

        return myApps.size();
    }

    @Override
    public Object getItem(int position) {
        return myApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions listed in listTag are not clickable.
        if (listTag.contains(position)) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row is inflated on every call, so divider rows and app rows never share a recycled
    	// view.
    	AppModel model = myApps.get(position);
    	if (model.getAppid() == null) {
    		View splitView = inflater.inflate(R.layout.im_my_main_split_item, null);
    		return splitView;
    	}
        View itemView = inflater.inflate(R.layout.im_my_main_item, null);

        ImageView image = (ImageView) itemView.findViewById(R.id.iv_icon);
        TextView appname = (TextView) itemView.findViewById(R.id.iv_app_name);
        TextView unReadBigView = (TextView) itemView.findViewById(R.id.unread_big_tv);
        TextView unReadSmallView = (TextView) itemView.findViewById(R.id.unread__small_tv);
        TextView unReadNewView = (TextView) itemView.findViewById(R.id.unread__new_tv);

        ImageView haveNewWork = (ImageView) itemView.findViewById(R.id.isHaveNewWorkO);
        
        appname.setText(model.getAppName());

        String tip = model.getAppTip();
        System.out.println("tip===>" + tip);
        String appUrl = model.getAppUrl();
        // Tip "1" shows only the new badge. Tip "0" hides just the new badge. Any other tip,
        // including null, falls through to the count logic.
        if(tip != null && tip.equals("1")){
            unReadNewView.setVisibility(View.VISIBLE);
            unReadSmallView.setVisibility(View.GONE);
            unReadBigView.setVisibility(View.GONE);
        } else if(tip != null && tip.equals("0")) {
            unReadNewView.setVisibility(View.GONE);
        } else {
            int retNum =  retNum(model.getUnReadCount());
            System.out.println("appUrl===>>>" + appUrl);
            // Counts appear only for URLs with these markers or for appid "110". Otherwise the
            // count views keep their layout state.
            if (appUrl != null && (appUrl.contains("SHOW_COUNT_NUM")
            		|| appUrl.contains("263.net"))) {
                // retNum is the digit count. 1 to 99 is shown as is, and 100 or more (3+ digits)
                // shows "99+".
                if(retNum <= 2) {
                    if (model.getUnReadCount() > 0) {
                    	unReadSmallView.setVisibility(View.VISIBLE);
                    	unReadSmallView.setText(String.valueOf(model.getUnReadCount()));
                    } else {
                    	unReadSmallView.setVisibility(View.GONE);
                    }
                    unReadBigView.setVisibility(View.GONE);
                } else {
                    if (model.getUnReadCount() > 0) {
                    	unReadSmallView.setVisibility(View.VISIBLE);
                    	unReadSmallView.setText("99+");
                    } else {
                    	unReadSmallView.setVisibility(View.GONE);
                    }
                    unReadBigView.setVisibility(View.GONE);
                }
            }
    
            if(appUrl != null && "110".equals(model.getAppid())) {
                if(retNum <= 2) {
                    if (model.getUnReadCount() > 0) {
                    	unReadSmallView.setVisibility(View.VISIBLE);
                    	unReadSmallView.setText(String.valueOf(model.getUnReadCount()));
                    } else {
                    	unReadSmallView.setVisibility(View.GONE);
                    }
                    unReadBigView.setVisibility(View.GONE);
                } else {
                    if (model.getUnReadCount() > 0) {
                    	unReadSmallView.setVisibility(View.VISIBLE);
                    	unReadSmallView.setText("99+");
                    } else {
                    	unReadSmallView.setVisibility(View.GONE);
                    }
                    unReadBigView.setVisibility(View.GONE);
                }
            }
        }
        
        try {
            // ic_menu_rotate shows while loading and file_icon on error. Errors while starting the
            // request are only logged.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, android.R.drawable.ic_menu_rotate, R.drawable.file_icon);
            mImageLoader.get(model.getAppLogoUrl(), listener); 
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemView;
        
    }
    
    /**
     * Length of the decimal text including any minus sign: 7 gives 1, 150 gives 3, -5 gives 2.
     */
    public int retNum(int num) {
        return String.valueOf(num).length();
    }
    
    /**
     * Replaces the data and filters out "111" appids as the constructor does, which changes the
     * passed list itself.
     */
    public void setApps (ArrayList<AppModel> apps) {
		try {
			myApps = apps;
			if (myApps.size() > 0) {
				for (int i = 0; i < myApps.size(); i++) {
					if (myApps.get(i).getAppid() != null && myApps.get(i).getAppid().contains("111")) {
						myApps.remove(i);
						i--;
					}
				}
			}
			System.out.println("myApps====>>>" + myApps);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
