/*
 * Shows a paged list of activities of one type for the logged-in user, with a keyword search that
 * shows its results in a second list in place of the main one. The type comes from the arguments
 * set by newInstance and is sent with each request to CommConstants.URL_ACTIVITY_LIST. Each list
 * pairs an XListView with an accumulating ArrayList and a cursor StringBuilder. getActivityList
 * and searchData append each returned page, build the cursor from the last item's order values,
 * and send it back on load-more. Tapping a row opens the create screen for drafts or the detail
 * screen otherwise, and an OK result with the refresh code reloads the main list from its first
 * page.
 */
package com.ixvenor.EOP.module.bdoActivity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.entities.BaseModel;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.DateUtils;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.base.BaseFragment;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOCreateActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.adapter.BDOActivitiesAdapter;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;

public class MyActivitiesFragment extends BaseFragment {
	
	/**
	 * searchResultList accumulates search-result pages, and bdoActivityList accumulates main-list pages.
	 */
	private ArrayList<BDOActivity> searchResultList = 
			new ArrayList<BDOActivity>();
	private ArrayList<BDOActivity> bdoActivityList = 
			new ArrayList<BDOActivity>();
	private XListView listView;
	private XListView searchList;
	private EditText searchText;
	/**
	 * Empty-state image shared by both lists; either request can show or hide it.
	 */
	private ImageView ivEmpty;
	private ImageView searchClear;
	private LinearLayout searchBar;
	private BDOActivitiesAdapter adapter;
	private BDOActivitiesAdapter searchAdapter;
	/**
	 * Sent to the server as the type and tested against "my", "join" and "draft".
	 */
	private String activitiesType;
	/**
	 * Last submitted search keyword, reused by search refresh and load-more.
	 */
	private String content;
	/**
	 * Cursor for the main list's next page: the comma-joined order values of the last loaded item.
	 */
	private StringBuilder limitValue;
	/**
	 * Same kind of cursor for the search list, maintained by searchData.
	 */
	private StringBuilder searchLimitValue;
	private InputMethodManager inputmanger;
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is stored in the inherited mRootView before the base implementation runs, and
        // the base result is what the fragment returns.
        mRootView = inflater.inflate(R.layout.fragment_my_activities, null, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built another way has none to read.
        activitiesType = getArguments().getString("ActivitiesType");
		inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.activities_listView);
		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		searchText = (EditText) findViewById(R.id.search_key); 
    	searchText.setHint(R.string.my_activity_search_hint);
		searchClear = (ImageView) findViewById(R.id.search_clear); 
		ivEmpty=(ImageView) findViewById(R.id.iv_activity_empty);
		searchList = (XListView) findViewById(R.id.search_list);
		
		searchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing returns to the main list without reloading it; the old results stay in
				// searchResultList until the next search.
				searchText.setText("");
				searchClear.setVisibility(View.INVISIBLE);
				inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(),0);
				listView.setVisibility(View.VISIBLE);
				searchList.setVisibility(View.GONE);
	    		ivEmpty.setVisibility(View.GONE);
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	// Reacts only to Enter's down event, so the matching up event does not start a
		    	// second search.
		    	if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
		    		content=searchText.getText().toString();
		    		if(StringUtils.notEmpty(content)){
		    			searchClear.setVisibility(View.VISIBLE);
		    			searchList.setVisibility(View.VISIBLE);
		    			listView.setVisibility(View.GONE);
		    			// A new keyword starts from an empty result list and re-enables load-more,
		    			// which an earlier empty page may have turned off.
		    			searchResultList.clear();
		    			searchList.setPullLoadEnable(true);
		    			searchData("", content+"");
		    		}else{	
		    			searchClear.setVisibility(View.INVISIBLE);
		    			searchList.setVisibility(View.GONE);
		    			listView.setVisibility(View.VISIBLE);
		    		}	
					inputmanger.hideSoftInputFromWindow(searchText.getWindowToken(),0);
				}
		    	
		    	// Returning false lets the key event go on to the EditText's own handling.
		    	return false;
		    }
		});

	}
	
	public static MyActivitiesFragment newInstance(String activityType) {
		MyActivitiesFragment myFragment = new MyActivitiesFragment();
		Bundle args = new Bundle();
		args.putString("ActivitiesType", activityType);
		myFragment.setArguments(args);
    	return myFragment;
	}

	@Override
	protected void initDatas() {
		// Loads the first page at once; an empty cursor means the first page.
		getActivityList("");
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh starts over: it drops loaded items, re-enables load-more and requests
				// the first page.
				bdoActivityList.clear();
				listView.setPullLoadEnable(true);
				getActivityList("");
			}

			@Override
			public void onLoadMore() {
				// Sends the cursor left by the last successful page, or the one restored after a
				// failure.
				getActivityList(limitValue.toString());
			}
		});
		
		searchList.setPullRefreshEnable(true);
		searchList.setPullLoadEnable(true);
		searchList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				searchResultList.clear();
				searchList.setPullLoadEnable(true);
				searchData("",content);
			}

			@Override
			public void onLoadMore() {
				// Pairs the stored cursor with the last submitted keyword, so editing the text
				// without pressing Enter does not change what is paged.
				searchData(searchLimitValue.toString(),content);
			}
		});
	}

	public void refreshDate() {
		// Unlike onRefresh, this swaps in a fresh list instead of clearing the old one; setAdapter
		// hands the new list to the adapter when the first page arrives.
		bdoActivityList = new ArrayList<BDOActivity>();
		listView.setPullLoadEnable(true);
		getActivityList("");
	}

	@Override
	protected void resumeDatas() {
		// The search bar appears only for the "my" and "join" types.
		if (activitiesType.equals("my") || activitiesType.equals("join")) {
			searchBar.setVisibility(View.VISIBLE);
		} else {
			searchBar.setVisibility(View.GONE);
		}
	}
	
	private void setAdapter(ArrayList<BDOActivity> list) {
		// Skips binding when a response arrives while the fragment is not added to an activity.
		if(isAdded() && !isDetached()){
			// The first call creates the adapter and the click listener; later calls only pass the
			// list to setData so the view redraws.
			if (adapter == null) {
				adapter = new BDOActivitiesAdapter(getActivity());
				adapter.setData(list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent;
						// Drafts open the create screen with the item; other types open the detail
						// screen, which also receives the type.
						if (activitiesType.equals("draft")) {
							intent = new Intent(getActivity(),
									BDOCreateActivitiesActivity.class);
						} else {
							intent = new Intent(getActivity(),
									BDOActivitiesDetailActivity.class);
							intent.putExtra("ActivitiesType", activitiesType);
						}

						// The clicked position is one ahead of the adapter index, so position 1
						// reads item 0.
						intent.putExtra("bdoActivity",
								adapter.getItem(position - 1));
						// Started on the host activity, so the result goes to that activity's
						// onActivityResult first.
						getActivity().startActivityForResult(intent, BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
					}
				});
			} else {
				adapter.setData(list);
			}
		}
	}
	
	private void setSearchAdapter(ArrayList<BDOActivity> list) {
		if(isAdded() && !isDetached()){
			// Mirrors setAdapter for the search list, with its own adapter and listener.
			if (searchAdapter == null) {
				searchAdapter = new BDOActivitiesAdapter(getActivity());
				searchAdapter.setData(list);
				searchList.setAdapter(searchAdapter);
				searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent;
						if (activitiesType.equals("draft")) {
							intent = new Intent(getActivity(),
									BDOCreateActivitiesActivity.class);
						} else {
							intent = new Intent(getActivity(),
									BDOActivitiesDetailActivity.class);
							intent.putExtra("ActivitiesType", activitiesType);
						}

						intent.putExtra("bdoActivity",
								searchAdapter.getItem(position - 1));
						getActivity().startActivityForResult(intent, BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE);
					}
				});
			} else {
				searchAdapter.setData(list);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code ACTIVITIES_REFRESH_CODE with RESULT_OK triggers a reload from the first page.
        if (resultCode == Activity.RESULT_OK
				&& requestCode == BDOActivitiesActivity.ACTIVITIES_REFRESH_CODE) {
			refreshDate();
		}    
	}
	
	//获取活动记录
	private void getActivityList(String limitValues) {
		// Reset on every request and rebuilt only when the page has items, so an empty page leaves
		// it "". A failed next page puts the sent value back, so load-more asks for it again.
		limitValue = new StringBuilder();
		// The main list is fetched with GET, sending user id, type and cursor as parameters.
		OkHttpUtils.getWithToken().url(CommConstants.URL_ACTIVITY_LIST)
				.addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
				.addParams("type", activitiesType)
				.addParams("limitValues", limitValues)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				// An empty cursor marks a first-page request, which decides whether the refresh or
				// the load-more indicator is stopped.
				if (TextUtils.isEmpty(limitValues)) {
					listView.stopRefresh();
				} else {
					limitValue.append(limitValues);
					listView.stopLoadMore();
				}
			}

			@Override
			public void onResponse(String response) throws JSONException {
				BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
				if (baseModel != null) {
					if (baseModel.getOk()) {
						// The payload in objValue is parsed as a JSON array of BDOActivity.
						List<BDOActivity> list = JSONObject.parseArray(baseModel.getObjValue().toString(), BDOActivity.class);
						if(list.size() > 0){
							bdoActivityList.addAll(list);
							BDOActivity bdoActivity = list.get(list.size() -1);//最后一条数据
							// Example: order values ["a", "15"] build "a,15,", and the trailing
							// comma is then deleted, leaving the cursor "a,15".
							String[] orderValues = bdoActivity.getOrderValues();
							for(String values : orderValues){
								limitValue.append(values).append(",");
							}
							limitValue.delete(limitValue.length() - 1,limitValue.length());
			    			ivEmpty.setVisibility(View.GONE);
						}else{
							// An empty page means no more data, so load-more stays off until a
							// refresh or reload turns it back on.
							listView.setPullLoadEnable(false);
						}
						
						// Rebinds even when the page was empty, so a cleared list is drawn as
						// empty.
						setAdapter(bdoActivityList);
						
						//下拉刷新/上拉加载
						if (TextUtils.isEmpty(limitValues)) {
			    			// The empty-state image is shown only when the first page itself has
			    			// no items.
			    			if(list.size() <= 0){
								ivEmpty.setVisibility(View.VISIBLE);
							}
			    			listView.stopRefresh();
			    			// Stamps the list's refresh time with the current date as formatted by
			    			// DateUtils.
			    			listView.setRefreshTime(DateUtils.date2Str(new Date()));
			    		} else {
			    			listView.stopLoadMore();
			    		}
					} else {
						// A response that is not ok shows its value as a toast and then is handled
						// like a network error.
						ToastUtils.showToast(getActivity(), baseModel.getValue());
						if (TextUtils.isEmpty(limitValues)) {
							listView.stopRefresh();
						} else {
							limitValue.append(limitValues);
							listView.stopLoadMore();
						}
					}
				}

			}
		});
	}
	
	//搜索数据
	private void searchData(String limitValues, String searchKey) {
		searchLimitValue = new StringBuilder();
		// Search uses POST to the same list URL and adds the keyword as searchKey.
		OkHttpUtils.postWithToken().url(CommConstants.URL_ACTIVITY_LIST)
				.addParams("userId", CommConstants.loginConfig.getmUserInfo().getId())
				.addParams("type", activitiesType)
				.addParams("limitValues", limitValues)
				.addParams("searchKey", searchKey)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				if (TextUtils.isEmpty(limitValues)) {
					searchList.stopRefresh();
				} else {
					// Restores the sent cursor so a later load-more asks for the same page again.
					searchLimitValue.append(limitValues);
					searchList.stopLoadMore();
				}
			}

			@Override
			public void onResponse(String response) throws JSONException {
				BaseModel baseModel = JSONObject.parseObject(response, BaseModel.class);
				if (baseModel != null) {
					if (baseModel.getOk()) {
						List<BDOActivity> list = JSONObject.parseArray(baseModel.getObjValue().toString(), BDOActivity.class);
						if(list.size() > 0){
							// Results accumulate here until the Enter handler or a search refresh
							// clears the list.
							searchResultList.addAll(list);
							BDOActivity bdoActivity = list.get(list.size() -1);//最后一条数据
							String[] orderValues = bdoActivity.getOrderValues();
							for(String values : orderValues){
								searchLimitValue.append(values).append(",");
							}
							// Builds the cursor the same way as the main list, from the last
							// item's order values.
							searchLimitValue.delete(searchLimitValue.length() - 1,searchLimitValue.length());
			    			ivEmpty.setVisibility(View.GONE);
						}else{
							searchList.setPullLoadEnable(false);
						}
						
						setSearchAdapter(searchResultList);
						
						//下拉刷新/上拉加载
						if (TextUtils.isEmpty(limitValues)) {
			    			if(list.size() <= 0){
								ivEmpty.setVisibility(View.VISIBLE);
							}
							searchList.stopRefresh();
							searchList.setRefreshTime(DateUtils.date2Str(new Date()));
			    		} else {
			    			searchList.stopLoadMore();
			    		}
					} else {
						// Same handling as the main list: a toast, then stop the matching
						// indicator and restore the cursor on load-more.
						ToastUtils.showToast(getActivity(), baseModel.getValue());
						if (TextUtils.isEmpty(limitValues)) {
							searchList.stopRefresh();
						} else {
							searchLimitValue.append(limitValues);
							searchList.stopLoadMore();
						}
					}
				}

			}
		});
	}
}
