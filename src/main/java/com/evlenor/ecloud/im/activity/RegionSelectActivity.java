/*
 * Lets the user pick one country, one state within it and any number of cities within that state,
 * each list read from OrganizationDAO by companyid and parent region id. A previous choice can
 * arrive as a RegionResult in the "region" extra and is pre-filled. Picking a different country
 * clears the state and the cities, and picking a different state clears the cities. submit_click
 * returns the ids and a "country/state/cities" label as a RegionResult under the same extra name.
 */
package com.evlenor.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.RegionResult;
import com.evlenor.ecloud.model.UserRegion;
import com.evlenor.ecloud.store.OrganizationDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class RegionSelectActivity extends BaseActivity {
	public static final String TAG = "RegionSelectActivity";
	private RegionResult regionResult;
	private OrganizationDAO dao;
	private TextView tvCountry, tvState, tvCity;
	private String[] stateNameArray, countryNameArray, cityNameArray;
	/**
	 * Parallel to cityNameArray and citys: entry i is true when city i is checked in the open city
	 * dialog.
	 */
	private boolean[] citySelectFlag;
	private ArrayList<UserRegion> states, citys, countrys;

	/**
	 * Ids of the chosen cities. It lasts across openings of the city dialog and may be replaced by
	 * the set from the incoming RegionResult.
	 */
	private HashSet<Integer> selectCitys;

	/**
	 * Region ids; 0 means nothing chosen yet.
	 */
	private int selectCountry, selectState;

	/**
	 * Checked position used by each single-choice dialog; -1 shows no item checked.
	 */
	private int stateIndex = -1, countryIndex = -1;

	/**
	 * The outgoing selection. regionResult holds the incoming one.
	 */
	private RegionResult result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_region_select);
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle(R.string.chat_select_region_lable);
		// Created before the extra is read, so the set is never null when there is no earlier
		// selection.
		selectCitys = new HashSet<Integer>();
		tvCountry = (TextView) findViewById(R.id.tv_country);
		tvState = (TextView) findViewById(R.id.tv_state);
		tvCity = (TextView) findViewById(R.id.tv_city);

		Serializable serializable = getIntent().getSerializableExtra("region");
		if (serializable != null) {
			regionResult = (RegionResult) serializable;
		}
		dao = OrganizationDAO.getInstance();
		// 初始化之前选择的
		if (regionResult != null) {
			// The country is always copied. State and cities are copied only when set, which
			// leaves their defaults of 0 and an empty set.
			selectCountry = regionResult.getSelectCountry();
			if (regionResult.getSelectState() != 0) {
				selectState = regionResult.getSelectState();
				tvState.setText(dao.getRegionName(selectState));
			}
			if (regionResult.getSelectCity().size() > 0) {
				selectCitys = regionResult.getSelectCity();
				String cityNames = "";
				for (Iterator<Integer> iterator = selectCitys.iterator(); iterator
						.hasNext();) {
					int cityId = iterator.next();
					String cityName = dao.getRegionName(cityId);
					cityNames = cityNames + "," + cityName;
				}
				// cityNames starts with a comma, so substring(1) drops it. For example, ",A,B" becomes
				// "A,B". The size check guarantees at least one entry.
				tvCity.setText(cityNames.substring(1));
			}
		}

		// Parent id 0 gives the top-level list. countryIndex is set to the position of the
		// pre-selected country, if there is one.
		countrys = dao.getRegion(companyid, 0);
		countryNameArray = new String[countrys.size()];
		for (int i = 0; i < countrys.size(); i++) {
			countryNameArray[i] = countrys.get(i).toString();
			if (selectCountry == countrys.get(i).getRegionid()) {
				countryIndex = i;
				tvCountry.setText(countrys.get(i).toString());
			}
		}
	}

	/**
	 * Builds the label from the visible texts. For example, country C, state S and cities A,B give
	 * "C/S/A,B"; without cities it is "C/S".
	 */
	public void submit_click(View view) {
		Intent intent = new Intent();
		result = new RegionResult();
		// Without a country, no result is set, so the caller receives the default cancelled
		// result.
		if (selectCountry != 0) {
			result.setSelectCountry(selectCountry);
			result.setSelectState(selectState);
			result.setSelectCity(selectCitys);
			String regionText = tvCountry.getText().toString();
			// 选择了省份
			if (selectState != 0) {
				regionText = regionText + "/" + tvState.getText().toString();
			}

			// 选择了城市
			if (selectCitys.size() > 0) {
				regionText = regionText + "/" + tvCity.getText().toString();
			}

			result.setResult(regionText);

			intent.putExtra("region", result);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * showDialog(1) leads to onCreateDialog case 1. Activity creates a managed dialog once and
	 * reuses it, so its list and initial check come from the first call.
	 */
	public void select_country(View view) {
		// 因为showDialog是定义在Activity中的方法，所以直接调用即可
		showDialog(1);
	}

	/**
	 * Does nothing until a country is chosen. The state list is read again on each call, and
	 * stateIndex is set to the position of the current state.
	 */
	public void select_state(View view) {
		if (selectCountry != 0) {
			states = dao.getRegion(companyid, selectCountry);
			stateNameArray = new String[states.size()];
			for (int i = 0; i < states.size(); i++) {
				stateNameArray[i] = states.get(i).toString();
				if (selectState == states.get(i).getRegionid()) {
					stateIndex = i;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.province));
			// 指定下拉列表的显示数据
			// 设置一个下拉的列表选择项
			builder.setSingleChoiceItems(stateNameArray, stateIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvState.setText(stateNameArray[which]);
							selectState = states.get(which).getRegionid();
							// Cities are cleared only when a different position is picked; picking
							// the same state again keeps them.
							if (stateIndex != which) {
								// 切换了 需要清空城市
								selectCitys.clear();
								tvCity.setText("");
							}
							stateIndex = which;
							dialog.dismiss();
						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	public void select_city(View view) {
		// Does nothing until a state is chosen. The checked flags are rebuilt from selectCitys
		// each time the dialog opens.
		if (selectState != 0) {
			citys = dao.getRegion(companyid, selectState);

			cityNameArray = new String[citys.size()];

			citySelectFlag = new boolean[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				cityNameArray[i] = citys.get(i).toString();
				if (selectCitys.contains(citys.get(i).getRegionid())) {
					citySelectFlag[i] = true;
				} else {
					citySelectFlag[i] = false;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.region));
			builder.setMultiChoiceItems(cityNameArray, citySelectFlag,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							// Each toggle updates the id set and the flag, then rebuilds the label
							// from the flags in list order. For example, flags [true,false,true]
							// over A,B,C give ",A,C", then "A,C".
							citySelectFlag[which] = isChecked;
							String results = "";
							if (isChecked) {
								selectCitys.add(citys.get(which).getRegionid());
							} else {
								selectCitys.remove(citys.get(which)
										.getRegionid());
							}
							for (int i = 0; i < citySelectFlag.length; i++) {
								if (citySelectFlag[i]) {
									results += ","
											+ cityNameArray[i];

								}
							}
							// results is empty when nothing is checked, so the city text becomes
							// "".
							if (results.length() > 1) {
								results = results.substring(1);
								tvCity.setText(results);
							} else {
								tvCity.setText(results);
							}

						}
					});

			// The OK button only closes the dialog; each toggle has already been applied.
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}

	}

	// 显示对话框时的回调方法
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.country));
			// 指定下拉列表的显示数据
			// 设置一个下拉的列表选择项
			builder.setSingleChoiceItems(countryNameArray, countryIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tvCountry.setText(countryNameArray[which]);
							int countryId = countrys.get(which).getRegionid();
							// Picking the same country again keeps the state and cities chosen
							// before.
							if (countryId != selectCountry) {
								// 因为切换了国家，所以清空省份
								tvState.setText("");
								selectState = 0;
								stateIndex = -1;
								// 切换了国家，所以清空城市
								selectCitys.clear();
								tvCity.setText("");
							}
							selectCountry = countryId;
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

}
