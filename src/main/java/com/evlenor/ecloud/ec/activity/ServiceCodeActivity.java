/*
 * Lists the user's service platforms from PlatFormDao and opens PlatformChatActivity for the
 * tapped one. The list is loaded once in onCreate by an AsyncTask and copied into listData, the
 * list the adapter was built on. A tap passes that platform's pid, title, description and image
 * path as extras.
 */
package com.evlenor.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.adapter.ServiceCodeAdapter;
import com.evlenor.ecloud.ec.model.Platform;
import com.evlenor.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

public class ServiceCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	public static final String TAG = "ServiceCodeActivity";

	private ListView serviceListView;
	private ServiceCodeAdapter adapter;

	private PlatFormDao platformDAO;

	private List<Platform> listData = new ArrayList<Platform>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_code);
		platformDAO = PlatFormDao.getInstance();
		initView();
		// Runs only at creation, so the list is not fetched again when the activity resumes.
		loadData();
	}

	private void initView(){
		initHeader();
		setTopTitle(R.string.org_header_name);
		hiddenFunctionButton();

		serviceListView = (ListView)findViewById(R.id.service_listview);
		serviceListView.setOnItemClickListener(this);
		adapter = new ServiceCodeAdapter(this, listData, serviceListView);
		serviceListView.setAdapter(adapter);
	}

	private void loadData(){
		new AsyncTask<Void, Void, List<Platform>>() {

			@Override
			protected List<Platform> doInBackground(Void... params) {
				return platformDAO.getServivceCode(userid);
			}

			@Override
			protected void onPostExecute(List<Platform> result) {
				// Refilling in place keeps the adapter's list reference valid; a null DAO result
				// would make addAll throw.
				listData.clear();
				listData.addAll(result);
				adapter.notifyDataSetChanged();
			};

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listData, which backs the adapter, so it selects the tapped platform.
		Platform platform = listData.get(position);

		Intent intent = new Intent(this, PlatformChatActivity.class);
		intent.putExtra("pid", platform.getPid());
		intent.putExtra("subject", platform.getTitle());
		// The description here comes straight from the Platform model, not from a separate DAO
		// lookup.
		intent.putExtra("desc", platform.getDesc());
		intent.putExtra("imagePath", platform.getImgpath());

		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
