/*
 * Shows the user's message list, loaded page by page from the messageList endpoint. sortFreshData
 * builds the request from the search keyword, the read filter and the id of the last loaded
 * message, then appends the reply to mos, which also backs the adapter. Every action that changes
 * the query or the data clears mos first, so the next request starts again from the first page.
 * These actions are search, clear, filter change, mark-read and delete. The top-right text view
 * toggles an edit mode, and the current mode is read back by comparing its text with the cancel
 * string. In edit mode the item click checks messages for the bulk read and delete buttons.
 */
package com.ixvenor.EOP.module.workbench.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fangxu.allangleexpandablebutton.AllAngleExpandableButton;
import com.fangxu.allangleexpandablebutton.ButtonData;
import com.fangxu.allangleexpandablebutton.ButtonEventListener;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshBase;
import com.briroza.platform.mail.pulltorefresh.PullToRefreshListView;
import com.ixvenor.EOP.module.workbench.adapter.MessageAdapter;
import com.ixvenor.EOP.module.workbench.model.MessageMo;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity {

    @Bind(R.id.button_expandable)
    AllAngleExpandableButton buttonExpandable;
    @Bind(R.id.common_top_title)
    TextView title;
    @Bind(R.id.tv_common_top_right)
    TextView tvCommonTopRight;
    @Bind(R.id.listView)
    PullToRefreshListView listView;
    /**
     * Shared by the adapter and the paging logic: the id of its last element is the cursor for the
     * next page, and an empty list means the first page is requested.
     */
    private List<MessageMo> mos = new ArrayList<MessageMo>();
    private static final int PAGESIZE = 10;
    private MessageAdapter adapter;
    @Bind(R.id.search_key)
    EditText searchKey;
    @Bind(R.id.search_clear)
    ImageView searchClear;
    @Bind(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @Bind(R.id.readed)
    TextView readed;
    @Bind(R.id.txt_delete)
    TextView delete;

    /**
     * Ids of checked messages whose isRead is "0". The item click keeps it in step with the
     * adapter's checked ids, and it only decides whether the readed button is enabled.
     */
    private List<String> selectUnreadIds = new ArrayList<>();

    /**
     * Sent as readFilter with every load. It is set by the expand button: "0", "1", or "" for the
     * starting state and the third choice.
     */
    private String readFilter = "";

    private InputMethodManager inputmanger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // Must follow setContentView so that the bound ids exist; iniView and iniData then rely on
        // the bound fields.
        ButterKnife.bind(this);
        inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        iniView();
        iniData();
    }

    private void iniData() {
        adapter = new MessageAdapter(this, mos);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from the start, and pull-up, which fetches the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView textView = new TextView(this);
        textView.setText("暂无消息");
        textView.setGravity(Gravity.CENTER);
        listView.setEmptyView(textView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the parent's adapter rather than from mos, so the
                // position is resolved by the same adapter the list view uses.
                MessageMo mo = (MessageMo) parent.getAdapter().getItem(position);
                // Edit mode is detected by the header text currently being the cancel string,
                // which onViewClicked sets on entering edit mode.
                if (getString(R.string.cancel).equals(tvCommonTopRight.getText())) {
                    if (adapter.getCheckedIds().contains(mo.getId())) {
                        adapter.getCheckedIds().remove(mo.getId());
                        if (mo.getIsRead().equals("0")) {
                            selectUnreadIds.remove(mo.getId());
                        }
                    } else {
                        adapter.getCheckedIds().add(mo.getId());
                        if (mo.getIsRead().equals("0")) {
                            selectUnreadIds.add(mo.getId());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Example: checking a single message whose isRead is "1" leaves
                    // selectUnreadIds empty, so readed is disabled while delete is enabled.
                    if (selectUnreadIds.size() > 0) {
                        readed.setEnabled(true);
                    } else {
                        readed.setEnabled(false);
                    }

                    if (adapter.getCheckedIds().size() > 0) {
                        delete.setEnabled(true);
                        readed.setText(R.string.readed);
                    } else {
                        delete.setEnabled(false);
                        readed.setText(R.string.all_readed);
                        readed.setEnabled(true);
                    }
                } else {
                    // Outside edit mode, opening a message marks it read on the server, and that
                    // request's success reloads the list from the first page.
                    readed(mo.getId());

                    if (StringUtils.notEmpty(mo.getUrl())) {
                        Intent intent = new Intent(MessageListActivity.this, WebViewActivity.class);
                        intent.putExtra("URL", mo.getUrl());
                        startActivity(intent);
                    } else {
                        Toast.makeText(MessageListActivity.this, getString(R.string.message_emputy),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes sortFreshData send an empty lastId, so the list is replaced
                // by the first page.
                mos.clear();
                sortFreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mos is kept, so lastId is the id of the last loaded message and the reply is
                // appended after it; on an empty list this requests the first page.
                sortFreshData();
            }
        });
        sortFreshData();
    }

    private void iniView() {
        iniExpandButton();
        title.setText(R.string.message_center);
        tvCommonTopRight.setText(R.string.my_activity_detail_edit);
        tvCommonTopRight.setVisibility(View.VISIBLE);
        searchKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter triggers a search, so one press does not search
                // twice. Returning false lets the key event continue to other handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = searchKey.getText().toString();
                    // The clear icon is shown only when a keyword was submitted; the search still
                    // runs with an empty keyword.
                    if (content != null && !"".equals(content)) {
                        searchClear.setVisibility(View.VISIBLE);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                    }
                    inputmanger.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                    mos.clear();
                    sortFreshData();
                }
                return false;
            }
        });
    }

    private void iniExpandButton() {
        List<ButtonData> buttonDatas = new ArrayList<>();
        String[] text = {"未读", "已读", "全部"};
        for (int i = 0; i < text.length; i++) {
            ButtonData buttonData = ButtonData.buildTextButton(text[i]);
            buttonData.setBackgroundColorId(this, R.color.blue);
            buttonDatas.add(buttonData);
        }

        // Icon button passed separately from the three text buttons as the first button of the
        // expandable control.
        ButtonData firstButtonData = ButtonData.buildIconButton(this, R.drawable.cancel, 0);
        firstButtonData.setBackgroundColor(Color.TRANSPARENT);

        buttonExpandable.setButtonDatas(buttonDatas, firstButtonData);
        buttonExpandable.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {
                // Index 0 leaves readFilter unchanged but still reloads. Indices 1, 2 and 3 set it
                // to "0", "1" and "" respectively.
                switch (index) {
                    case 0:
                        break;
                    case 1:
                        readFilter = "0";
                        break;
                    case 2:
                        readFilter = "1";
                        break;
                    case 3:
                        readFilter = "";
                        break;
                }
                mos.clear();
                sortFreshData();
            }

            @Override
            public void onExpand() {

            }

            @Override
            public void onCollapse() {

            }
        });
    }

    /**
     * 加载数据
     */
    private void sortFreshData() {
        JSONObject object = new JSONObject();
        try {
            // The keyword is read from the field at request time, so pull-to-refresh also reuses
            // whatever text is typed, even if Enter was never pressed.
            object.put("keyWords",searchKey.getText().toString());
            object.put("readFilter",readFilter);
            // Example: with 10 messages loaded, lastId is the id at index 9 and the server is
            // asked for the next PAGESIZE (10) after it.
            if (mos.size() > 0){
                object.put("lastId",mos.get(mos.size() - 1).getId());
            }else {
                object.put("lastId","");
            }
            object.put("pageSize",PAGESIZE);
            object.put("loginName", CommConstants.loginConfig.getmUserInfo().getEmpAdname());
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with the fields put
            // before the failure.
            e.printStackTrace();
        }

        String url = CommConstants.URL_EOP_API + "/p/api/message/messageList";
        HttpManager.postJsonWithToken(url, object.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Both callbacks end the refresh so the pull indicator does not stay visible after
                // a failed or finished load.
                listView.onRefreshComplete();
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                listView.onRefreshComplete();
                JSONObject result = new JSONObject(response);
                boolean ok = result.optBoolean("ok");
                // Messages are appended only when ok is true; otherwise mos and the adapter stay
                // as they were.
                if (ok) {
                    List<MessageMo> list = MessageMo.arrayMessageMoFromData(result.optString("objValue"));
                    mos.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @OnClick({R.id.common_top_left, R.id.tv_common_top_right, R.id.search_clear, R.id.readed, R.id.txt_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.common_top_left:
                onBackPressed();
                break;
            case R.id.tv_common_top_right:
                // The same view both enters and leaves edit mode. Leaving it goes through
                // clearCheck, as do the bulk read and delete actions.
                if (getString(R.string.cancel).equals(tvCommonTopRight.getText())) {
                    clearCheck();
                } else {
                    tvCommonTopRight.setText(R.string.cancel);
                    buttonExpandable.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Entering edit mode hides the filter button, shows the bottom bar and
                    // switches the adapter to its checkable state.
                    adapter.slideOpen();
                    adapter.setEditState(true);
                }
                break;
            case R.id.search_clear:
                searchKey.setText("");
                searchClear.setVisibility(View.INVISIBLE);
                inputmanger.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
                mos.clear();
                sortFreshData();
                break;
            case R.id.readed:
                // With no checked ids, getCheckStr returns "" and every message is marked read;
                // otherwise only the checked ids are sent.
                if (StringUtils.empty(getCheckStr()))
                    readAll();
                else
                    readed(getCheckStr());
                // Edit mode is left as soon as the request is sent, without waiting for the
                // response.
                clearCheck();
                break;
            case R.id.txt_delete:
                delete(getCheckStr());
                clearCheck();
                break;
        }
    }

    private void delete(String checkStr) {
        JSONObject object = new JSONObject();
        // Ids travel in the query string as a comma-separated list, and the JSON body is an empty
        // object.
        String url = CommConstants.URL_EOP_API + "/p/api/message/delete" +"?ids="+ checkStr;
        HttpManager.postJsonWithToken(url, object.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.getMessage();
            }

            @Override
            public void onResponse(String data) throws JSONException {
                // Any response, whatever its content, clears mos and reloads the first page so
                // deleted rows disappear.
                mos.clear();
                sortFreshData();
            }
        });
    }

    private void readed(String checkStr) {
        JSONObject object = new JSONObject();
        String url = CommConstants.URL_EOP_API + "/p/api/message/read" + "?ids=" + checkStr;
        HttpManager.postJsonWithToken(url, object.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.getMessage();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // Reloading from the start refreshes the read state shown for every loaded
                // message, not only the ones sent.
                mos.clear();
                sortFreshData();
            }
        });
    }

    private void readAll() {
        JSONObject object = new JSONObject();
        String url = CommConstants.URL_EOP_API + "/p/api/message/readAll";
        HttpManager.postJsonWithToken(url, object.toString(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // Same reload as after delete and single read, so all loaded rows show the new
                // read state.
                mos.clear();
                sortFreshData();
            }
        });
    }

    /**
     * Joins the adapter's checked ids with commas, in the order that collection iterates. Example:
     * ids "a" and "b" give "a,b," and the trailing comma is cut to "a,b"; no ids give "".
     */
    private String getCheckStr() {
        String result = "";
        for (String id : adapter.getCheckedIds()) {
            result += id + ",";
        }
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Returns the screen to browse mode: the header text goes back to edit and readed to its
     * read-all label, and delete is disabled until something is checked again.
     */
    private void clearCheck() {
        bottomLayout.setVisibility(View.INVISIBLE);
        buttonExpandable.setVisibility(View.VISIBLE);
        adapter.slideClose();
        adapter.setEditState(false);
        selectUnreadIds.clear();
        tvCommonTopRight.setText(R.string.my_activity_detail_edit);
        readed.setText(R.string.all_readed);
        readed.setEnabled(true);
        delete.setEnabled(false);
    }
}
