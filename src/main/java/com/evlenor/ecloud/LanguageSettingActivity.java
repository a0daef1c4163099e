/*
 * Lets the user pick the app language from a two-item list and stores the choice in private shared
 * preferences. It then restarts at the login screen so the new language takes effect. The stored
 * index preselects the list when the screen opens, and a tap applies the choice at once through
 * call.
 */
package com.evlenor.ecloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.ecloud.ec.activity.adapter.SelectListAdapter;
import com.evlenor.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.ArrayList;

public class LanguageSettingActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    public static final String TAG = "LanguageSettingActivity";

    private ArrayList<SelectItemHolder> listData = new ArrayList<SelectItemHolder>();

    private ListView langListView;
    private SelectListAdapter adapter;

    private int curLangIndex;

    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_set);
        initHeader();
        hiddenFunctionButton();
        setFunctionText(getString(R.string.button_ok));
        setTopTitle(R.string.language_setting);
        initView();

    }

    private void initView() {
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
        langListView = (ListView) findViewById(R.id.lang_listview);
        langListView.setOnItemClickListener(this);
        // Index 0 is 中文 and 1 is English. The stored value must be one of these, since it indexes
        // listData directly.
        curLangIndex = mPrefs.getInt("lang_select_index", 0);
        listData.add(new SelectItemHolder("中文", false));
        listData.add(new SelectItemHolder("English", false));
        listData.get(curLangIndex).setSelected(true);
        adapter = new SelectListAdapter(this, listData);
        langListView.setAdapter(adapter);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    private void restart() {
        // CLEAR_TASK with NEW_TASK drops every activity in the task, so no screen built in the old
        // language remains. The extra tells the login screen it was opened after a language
        // change.
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isSetLanguage", true);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Single selection: every item is cleared before the tapped one is marked.
        for (SelectItemHolder holder : listData) {
            holder.setSelected(false);
        }
        listData.get(position).setSelected(true);
        adapter.notifyDataSetChanged();
        curLangIndex = position;
        call();
    }

    @Override
    protected void call() {
        ECloudApp.i().switchLanguage(curLangIndex);
        // commit writes synchronously, so the index is stored before the restart.
        mPrefs.edit().putInt("lang_select_index", curLangIndex).commit();
        ECloudApp.i().SetCurrnetLang(curLangIndex);
        restart();
    }
}
