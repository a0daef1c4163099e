package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.NewsModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final SimpleDateFormat format1 ;
	private Context mContext;
	private ArrayList<NewsModel> newsList;

	private final long MAX_CLICK_DURATION = 2000L;


	private OnNewsItemClickListener listener;
	
	private float pressedX;
	private float pressedY;
	private int mSlop;
	private long pressStartTime;
	
	public NewsListAdapter(Context context, ArrayList<NewsModel> newsList) {
		this.mContext = context;
		this.newsList = newsList;
		format1 = new SimpleDateFormat("yyyy-M-d");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.news_item, parent, false);
		return new NewListHolder(view);
	}

	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		NewsModel newModel = newsList.get(position);
		NewListHolder newListHolder = (NewListHolder)holder;
		newListHolder.tv_title.setText(newModel.getLabel());
		newListHolder.tv_time.setText(newModel.getCreated());
		// Loads a 20%-size thumbnail first and falls back to the default icon if loading fails.
		Glide.with(mContext)
				.load(newModel.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL)
				.error(R.drawable.default_home_new_icon)   //异常时的图像资源
				.thumbnail(0.2f)
				.crossFade()           //渐变效果
				.centerCrop()
				.into(newListHolder.iv_news);

		// The count is a numeric string; a non-numeric value throws. Counts over 999 are capped
		// for display, e.g. "1500" becomes "999+" and "12" stays "12".
		if(Integer.valueOf(newModel.getCount()) > 0) {
			String count = "";
			if(Integer.valueOf(newModel.getCount()) > 999) {
				count = "999+";
			}else {
				count = newModel.getCount();
			}
			newListHolder.news_count.setText(count);
		}

		// The listener is read at click time, so it may be set after binding. The position is the
		// one captured when the row was bound.
		newListHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onNewsItemClick(position);
				}
			}
		});
	}
	
	public void setNewsItemClickListener(OnNewsItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return newsList.size();
	}

	public interface OnNewsItemClickListener {

		
		public void onNewsItemClick(int position);
	}

	
	private class NewListHolder extends RecyclerView.ViewHolder{

		TextView tv_title,tv_time;
		private ImageView iv_news;
		private TextView news_count;
		
		public NewListHolder(View view) {
			super(view);
			tv_title = (TextView)view.findViewById(R.id.title_tv);
			tv_time = (TextView)view.findViewById(R.id.time_tv);
			iv_news = (ImageView)view.findViewById(R.id.news_iv);
			news_count = (TextView)view.findViewById(R.id.news_conut);
		}
	}
	
}
