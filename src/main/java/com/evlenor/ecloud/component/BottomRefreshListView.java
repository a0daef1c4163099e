/*
 * A ListView with a fixed footer row that works as a tap-to-load-more button. Tapping the footer
 * shows its progress bar, switches its text to the loading string and calls the registered
 * OnRefreshListener. The owner then calls onRefreshComplete when its data has arrived, which hides
 * the progress bar and restores the "more" text. Both constructors inflate and attach the footer
 * through initView, so it exists before any adapter is set.
 */
package com.evlenor.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BottomRefreshListView extends ListView {
	/**
	 * Kept so the click handler and onRefreshComplete can look up string resources.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout footView;

	private TextView mFootTipsTextview;
	private TextView mFootLastUpdatedTextView;
	private ProgressBar mFootProgressBar;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	private OnRefreshListener refreshListener;
	private RelativeLayout loadingLayout;

	public BottomRefreshListView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public BottomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		initFootView();
		initAnimation();
	}

	private void initFootView() {
		// Inflated without a parent, then added with isSelectable false so the list doesn't treat
		// it as a selectable item.
		footView = (LinearLayout)mInflater.inflate(R.layout.pullrefresh_footer, null);
		mFootTipsTextview=(TextView) footView.findViewById(R.id.foot_tipsTextView);
        mFootLastUpdatedTextView = (TextView) footView.findViewById(R.id.foot_updatedTextView);
        mFootProgressBar =(ProgressBar) footView.findViewById(R.id.foot_progressBar);
        loadingLayout = (RelativeLayout) footView.findViewById(R.id.loadingLayout);
		addFooterView(footView, null, false);
		// The handler calls the listener directly, so setonRefreshListener must have been called
		// before the footer can be tapped.
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFootProgressBar.setVisibility(View.VISIBLE);
				mFootTipsTextview.setText(mContext.getResources().getString(R.string.loading));
				refreshListener.onLoadMore();
			}
		});
	}
	
	 /**
	  * Builds two linear rotations about the view's centre: 0 to -180 degrees over 250 ms, and
	  * back over 200 ms. setFillAfter keeps each final angle after the animation ends.
	  */
	 private void initAnimation(){
	        mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
	                0.5f);
	        mAnimation.setInterpolator(new LinearInterpolator());
	        mAnimation.setDuration(250);
	        mAnimation.setFillAfter(true);
	        mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
	                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	        mReverseAnimation.setInterpolator(new LinearInterpolator());
	        mReverseAnimation.setDuration(200);
	        mReverseAnimation.setFillAfter(true);
	    }
	 
	 public interface OnRefreshListener {
			/**
			 * 加载操作
			 */
			public void onLoadMore();
		}
	 /**
	  * Undoes the footer click's progress bar and text change once loading is done.
	  */
	 public void onRefreshComplete(){
		 mFootProgressBar.setVisibility(View.GONE);
		 mFootTipsTextview.setText(mContext.getResources().getString(R.string.more));
	 }
	 public void setonRefreshListener(OnRefreshListener refreshListener){
		 this.refreshListener=refreshListener;
	 }
	 
	 public void setFootUpdatedText(String lastUpdated) {
	        mFootLastUpdatedTextView.setText(lastUpdated);
	    }
		
		/**
		 * Hides only the inner loading layout, so the footer stays attached to the list and
		 * showFootView can bring it back.
		 */
		public void removeFootView() {
			loadingLayout.setVisibility(View.GONE);
		}
		public void showFootView(){
			loadingLayout.setVisibility(View.VISIBLE);
		}
		public void setListViewAdapter(BaseAdapter adapter)
	    {
	      super.setAdapter(adapter);
	    }
		
}
