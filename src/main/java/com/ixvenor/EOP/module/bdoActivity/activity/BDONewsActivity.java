/*
 * Shows announcement lists in three tabs, each backed by its own XListView, list and adapter and
 * numbered by type 0, 1 and 2. iniData requests one page for a type, and its callback posts the
 * parsed items to handler with code 1, 2 or 4. handleMessage appends the items, creating the
 * adapter through setArapter, setArapter2 or setArapter3 on the first page and refreshing it on
 * later pages. The first tab loads when the screen opens, the other tabs on the first selection of
 * their radio button, and scrolling to the bottom asks for the next page using the last item as
 * cursor. Tapping a row fetches the full document by id and opens it in WebViewActivity, while any
 * failure reaches handler as code 99.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.framework.widget.xlistview.XListView;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.adapter.BDONewsAdapter;
import com.ixvenor.EOP.module.bdoActivity.model.BDONews;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;
import com.sunac.EOP.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告动态
 */
public class BDONewsActivity extends BaseActivity {
    String moduleId;
    TextView title;                   //顶部标题
    ImageView topRight, topLeft;      //顶部右侧,左侧按钮
    TextView topClose;

    XListView listView;
    XListView listView2;
    XListView listView3;

    List<BDONews> mList = new ArrayList<BDONews>();
    List<BDONews> mList2 = new ArrayList<BDONews>();
    List<BDONews> mList3 = new ArrayList<BDONews>();

    BDONewsAdapter adapter;
    BDONewsAdapter adapter2;
    BDONewsAdapter adapter3;

    RadioGroup radioGroup;
    /**
     * Set while a detail request started by a row tap is outstanding and cleared by codes 3 and
     * 99, so until then further taps only show the loading dialog.
     */
    boolean isLoading = false;
    // A first-page request per list type that has been sent and has not yet failed.
    private boolean[] firstPending = new boolean[3];
    /**
     * Set in onDestroy so that handleMessage ignores responses arriving after the screen is gone.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdo_activity_news);
        moduleId = getIntent().getStringExtra("moduleId");
        iniView();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Drops messages already queued, while the destroyed flag covers callbacks that post after
        // this point.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void iniView() {
        title = (TextView) findViewById(R.id.common_top_title);           //顶部标题
        topLeft = (ImageView) findViewById(R.id.common_top_img_left);   //顶部左侧按钮
        topRight = (ImageView) findViewById(R.id.common_top_img_right);//顶部右侧按钮
        topRight.setImageResource(R.drawable.bdo_cloud_takephoto);
        topClose = (TextView) findViewById(R.id.common_top_close);          //顶部关闭按钮
        topClose.setVisibility(View.VISIBLE);
        topClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (XListView) findViewById(R.id.news_listView);
        listView2 = (XListView) findViewById(R.id.news_listView2);
        listView3 = (XListView) findViewById(R.id.news_listView3);

        title.setText("公告动态");                                      //动态设置顶部标题
        topRight.setVisibility(View.GONE);
        topLeft.setOnClickListener(new View.OnClickListener() {//左侧按钮监听
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only paging at the bottom is used, which is why every onRefresh below is left empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true); // 开启上拉加载更多
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The last loaded item is the paging cursor: its creation date and istop value go
                // to iniData, so a page ending with an item dated D with istop 0 requests
                // datetime=D&istop=0&type=0. With nothing loaded there is no cursor and no request
                // is sent.
                if (!mList.isEmpty()) {
                    iniData(mList.get(mList.size() - 1).getDoccreatedate(), mList.get(mList.size() - 1).getIstop(), 0);
                }
            }
        });
        // Only the first list is visible at start, and the radio group switches which list is
        // shown.
        listView2.setVisibility(View.GONE);
        listView2.setPullRefreshEnable(false);
        listView2.setPullLoadEnable(true); // 开启上拉加载更多
        listView2.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!mList2.isEmpty()) {
                    iniData(mList2.get(mList2.size() - 1).getDoccreatedate(), mList2.get(mList2.size() - 1).getIstop(), 1);
                }
            }
        });
        listView3.setVisibility(View.GONE);
        listView3.setPullRefreshEnable(false);
        listView3.setPullLoadEnable(true); // 开启上拉加载更多
        listView3.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!mList3.isEmpty()) {
                    iniData(mList3.get(mList3.size() - 1).getDoccreatedate(), mList3.get(mList3.size() - 1).getIstop(), 2);
                }
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_news);
        // 切换标签时首次加载对应列表的数据
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_new1:
                        // Fetches the first page only if none has arrived (adapter still null) and
                        // none is in flight, so switching tabs back and forth before the reply
                        // does not send duplicates. A failure clears the flag, so the next
                        // selection retries.
                        if (adapter == null && !firstPending[0]) {
                            firstPending[0] = true;
                            progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                            iniData("", "1", 0);
                        }
                        listView.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        break;
                    case R.id.radio_new2:
                        if (adapter2 == null && !firstPending[1]) {
                            firstPending[1] = true;
                            progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                            iniData("", "1", 1);
                        }
                        listView2.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        listView3.setVisibility(View.GONE);
                        break;
                    case R.id.radio_new3:
                        if (adapter3 == null && !firstPending[2]) {
                            firstPending[2] = true;
                            progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                            iniData("", "1", 2);
                        }
                        listView3.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The first tab is shown at start, so its first page is requested here and marked pending,
        // which keeps its radio case from requesting it a second time.
        firstPending[0] = true;
        progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
        iniData("", "1", 0);
    }

    /**
     * Builds the list URL from the cursor and type and sends a GET with the token. An empty
     * dateTime with top "1" asks for the first page. Results go to handler instead of touching
     * views here.
     */
    private void iniData(String dateTime, String top, final int type) {
        String url = "";
        try {
            // The date is URL-encoded because it goes into the query string, while top and type
            // are appended as given.
            url = CommConstants.URL_EOP_API + "r/oa/list?datetime=" + URLEncoder.encode(dateTime, "UTF-8") + "&istop=" + top + "&type=" + type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.getWithToken().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Clearing the pending flag lets the first load of this tab run again on its next
                // selection.
                firstPending[type] = false;
                // arg1 carries the type, so code 99 stops the load-more footer of the matching
                // list.
                handler.obtainMessage(99, type, 0).sendToTarget();
            }

            @Override
            public void onResponse(String response) throws JSONException {
                // Each type has its own message code: type 0 sends 1, type 1 sends 2 and type 2
                // sends 4, because code 3 is used by the detail response.
                List<BDONews> bdoNews = JSON.parseArray(response, BDONews.class);
                if (type == 0) {
                    handler.obtainMessage(1, bdoNews).sendToTarget();
                } else if (type == 1) {
                    handler.obtainMessage(2, bdoNews).sendToTarget();
                } else if (type == 2) {
                    handler.obtainMessage(4, bdoNews).sendToTarget();
                }
            }
        });
    }

    /**
     * Called from handleMessage on the first page of type 0. It binds mList to listView and wires
     * row taps to a detail fetch.
     */
    private void setArapter() {
        adapter = new BDONewsAdapter(context, mList, listView, handler);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is shown on every tap, but only a tap that finds isLoading clear
                // starts a request. The next message that reaches handler dismisses the dialog.
                progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                if (!isLoading) {
                    isLoading = true;
                    // The click position is one past the list index, so position 1 reads
                    // mList.get(0).
                    BDONews news = mList.get(position - 1);
                    String idString = news.getId();
                    String url = CommConstants.URL_EOP_API + "r/oa/getById?id=" + idString;
                    OkHttpUtils.getWithToken().url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(99);
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            // The detail response is a JSON object, and getString throws
                            // JSONException if docsubject or doccontent is absent.
                            JSONObject object = new JSONObject(response);
                            String subject = object.getString("docsubject");
                            String content = object.getString("doccontent");
                            // Subject and content travel as a two-element array that code 3
                            // unpacks.
                            handler.obtainMessage(3, new String[]{subject, content}).sendToTarget();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as setArapter for mList2 and listView2, reached from message code 2.
     */
    private void setArapter2() {
        adapter2 = new BDONewsAdapter(context, mList2, listView2, handler);
        listView2.setAdapter(adapter2);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                if (!isLoading) {
                    isLoading = true;
                    BDONews news = mList2.get(position - 1);
                    String idString = news.getId();
                    String url = CommConstants.URL_EOP_API + "r/oa/getById?id=" + idString;
                    OkHttpUtils.getWithToken().url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(99);
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            JSONObject object = new JSONObject(response);
                            String subject = object.getString("docsubject");
                            String content = object.getString("doccontent");
                            handler.obtainMessage(3, new String[]{subject, content}).sendToTarget();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as setArapter for mList3 and listView3, reached from message code 4.
     */
    private void setArapter3() {
        adapter3 = new BDONewsAdapter(context, mList3, listView3, handler);
        listView3.setAdapter(adapter3);
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressDialogUtil.showLoadingDialog(context, getString(R.string.loading), false);
                if (!isLoading) {
                    isLoading = true;
                    BDONews news = mList3.get(position - 1);
                    String idString = news.getId();
                    String url = CommConstants.URL_EOP_API + "r/oa/getById?id=" + idString;
                    OkHttpUtils.getWithToken().url(url).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(99);
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {
                            JSONObject object = new JSONObject(response);
                            String subject = object.getString("docsubject");
                            String content = object.getString("doccontent");
                            handler.obtainMessage(3, new String[]{subject, content}).sendToTarget();
                        }
                    });
                }
            }
        });
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity
     * and handles every message there. Network callbacks post to it instead of changing views
     * themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages handled after onDestroy are dropped, so no view or dialog of a finished
            // activity is used.
            if (destroyed) {
                return;
            }
            // Any message ends the current loading state, so the dialog is dismissed before the
            // switch on the code.
            progressDialogUtil.dismiss();
            switch (msg.what) {
                case 1:
                    List<BDONews> items = (List<BDONews>) msg.obj;
                    // An empty page marks the end of the list: the user is told, and load-more is
                    // turned off for this list. The empty result is still added, so an empty first
                    // page still creates the adapter.
                    if (items.isEmpty()) {
                        ToastUtils.showToast(context, "没有数据了");
                        listView.setPullLoadEnable(false);
                    }
                    mList.addAll(items);
                    // The first page creates the adapter. Later pages stop the load-more footer
                    // started by onLoadMore and refresh the rows.
                    if (adapter == null) {
                        setArapter();
                    } else {
                        listView.stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    List<BDONews> items2 = (List<BDONews>) msg.obj;
                    if (items2.isEmpty()) {
                        ToastUtils.showToast(context, "没有数据了");
                        listView2.setPullLoadEnable(false);
                    }
                    mList2.addAll(items2);
                    if (adapter2 == null) {
                        setArapter2();
                    } else {
                        listView2.stopLoadMore();
                        adapter2.notifyDataSetChanged();
                    }
                    break;
                // The detail response of a row tap clears isLoading so that another row can be
                // opened.
                case 3:
                    isLoading = false;
                    String[] subjectAndContent = (String[]) msg.obj;
                    String subject = subjectAndContent[0];
                    String content = subjectAndContent[1];
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The document is passed as HTML under the URL extra, with the subject as a
                    // centred heading: subject S and content C give <h2 align="center">S</h2>C.
                    intent.putExtra("URL", "<h2 align=\"center\">" + subject + "</h2>" + content);
                    intent.putExtra("TITLE", subject);
                    intent.putExtra("oa", true);
                    startActivity(intent);
                    break;
                case 4:
                    List<BDONews> items3 = (List<BDONews>) msg.obj;
                    if (items3.isEmpty()) {
                        ToastUtils.showToast(context, "没有数据了");
                        listView3.setPullLoadEnable(false);
                    }
                    mList3.addAll(items3);
                    if (adapter3 == null) {
                        setArapter3();
                    } else {
                        listView3.stopLoadMore();
                        adapter3.notifyDataSetChanged();
                    }
                    break;
                // This failure code is shared by list and detail requests. Detail failures use
                // sendEmptyMessage, so arg1 is 0 and only the footer of listView is stopped.
                case 99:
                    isLoading = false;
                    // arg1 holds the list type set by iniData.
                    if (msg.arg1 == 1) {
                        listView2.stopLoadMore();
                    } else if (msg.arg1 == 2) {
                        listView3.stopLoadMore();
                    } else {
                        listView.stopLoadMore();
                    }
                    ToastUtils.showToast(context, "获取信息失败");
                    break;
            }
        }
    };
}
