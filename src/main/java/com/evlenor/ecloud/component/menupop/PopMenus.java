/*
 * Builds a popup with one tappable text row per menu entry and shows it near an anchor view,
 * either as a drop-down or offset by the anchor's index among its sibling buttons. Each row's view
 * id is the entry's content parsed as a number, and its tag is the entry's text. A click
 * dispatches on that id to open a URL in the in-app browser or send text through the chat
 * controller, then dismisses the popup.
 */
package com.evlenor.ecloud.component.menupop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.IMChatController;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.expand.platform.MenuSubModel;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopMenus {
    private Context context;
    private PopupWindow popupWindow;
    private int width = 0;
    private int height = 0;
    private LinearLayout listView = null;
    private View containerView = null;
    private IMChatController controller;
    private List<MenuSubModel.Menu> menus;
    private int parent_position = 0;
    private int parent_size = 0;

    public void setControl(IMChatController controller) {
        this.controller = controller;
    }

    /**
     * A popupWidth or popupHeight of 0 means wrap content. parentPosition and parentSize give the
     * anchor's index and the number of buttons, used for the horizontal offset in showAtLocation.
     */
    public PopMenus(Context ctx, List<MenuSubModel.Menu> menuList, int popupWidth, int popupHeight, int parentPosition, int parentSize) {
        context = ctx;
        menus = menuList;
        width = popupWidth;
        height = popupHeight;
        parent_size = parentSize;

        parent_position = parentPosition;
        // 获取自定义布局文件popmenus.xml的视图
        containerView = LayoutInflater.from(ctx).inflate(R.layout.popmenus,
                null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        containerView.setLayoutParams(lp);
        listView = (LinearLayout) containerView
                .findViewById(R.id.layout_subcustommenu);


        // setSubMenu needs containerView and listView already looked up, so it must stay after
        // them; a JSONException is only logged, leaving whatever rows were added.
        try {
            setSubMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 设置ListView
        listView.setBackgroundColor(context.getResources().getColor(R.color.black));
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        popupWindow = new PopupWindow(containerView,
                width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width,
                height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height);
    }

    // 在指定View下方显示菜单
    public void showAsDropDown(View parent) {
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(parent);
        // 使其聚集 (下拉列表菜单获得用户焦点)
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // 为菜单添加关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {


            }
        });
    }

    // 根据菜单数量与位置计算偏移后显示窗口
    public void showAtLocation(View parent) {
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        containerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 获取屏幕的宽度
        int width = dm.widthPixels;

        int[] location = new int[2];

        parent.getLocationOnScreen(location);

        int x = 0;
        int y = parent.getHeight();
        // Shifts the popup by the anchor's index. With a 360 px anchor and three buttons, index 0
        // gives -360, 1 gives 0 and 2 gives 360. With two buttons the shift is half a width, and
        // any other count leaves x at 0. y is the anchor height, measured from the bottom edge
        // because of Gravity.BOTTOM.
        if (parent_size == 1) {
            x = 0;
        } else if (parent_size == 2) {
            if (parent_position == 0) {
                x = -(parent.getWidth() / 2);
            } else if (parent_position == 1) {
                x = parent.getWidth() / 2;
            }
        } else if (parent_size == 3) {
            if (parent_position == 0) {
                x = -parent.getWidth();
            } else if (parent_position == 1) {
                x = 0;
            } else if (parent_position == 2) {
                x = parent.getWidth();
            }
        }
        LogHelper.test("PopMenus---showAtLocation---x=" + x + ",y=" + y);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, x, y);

        // 使其聚集 (下拉列表菜单获得用户焦点)
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // 为菜单添加关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {

            }
        });
    }

    // 隐藏菜单
    public void dismiss() {
        popupWindow.dismiss();
    }

    void setSubMenu() throws JSONException {

        // Old rows are cleared first, so calling this again rebuilds the list without duplicates.
        listView.removeAllViews();
        for (int i = 0; i < this.menus.size(); i++) {
            LinearLayout layoutItem = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pomenu_menuitem, null);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            containerView.setLayoutParams(lp);
            layoutItem.setFocusable(true);

            TextView tv_funbtntitle = (TextView) layoutItem
                    .findViewById(R.id.pop_item_textView);

            View pop_item_line = layoutItem.findViewById(R.id.pop_item_line);
            // Hides the divider under the last row only.
            if (i + 1 == this.menus.size()) {
                pop_item_line.setVisibility(View.GONE);
            }

            tv_funbtntitle.setText(this.menus.get(i).getName());
            tv_funbtntitle.setTag(this.menus.get(i).getText());
            try {
                // A content value that is not an integer leaves the text view with its layout id
                // and is only logged.
                tv_funbtntitle.setId(Integer.valueOf(this.menus.get(i).getContent()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_funbtntitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LogHelper.test("onClick v.getId()=======>>>" + String.valueOf(v.getId()));
                    LogHelper.test("onClick gettag()=======>>>" + v.getTag());
                    // Id 3 treats the tag as a URL template and fills ${token}, ${usercode} and
                    // ${password} with the stored token, login name and login password before
                    // opening the browser.
                    if (v.getId() == Integer.valueOf("3")) {
                        String usercode = ECloudApp.i().getLoginInfo().getLoginName();
                        String token = ECloudApp.i().getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE).getString("oatoken", "");

                        try {
                            String url = String.valueOf(v.getTag());
                            String syscode = "";
                            // When the URL has a syscode query parameter, the stored token is
                            // URL-decoded, parsed as JSON and the value under that syscode is
                            // used; otherwise the raw token is used. Any failure, such as bad JSON
                            // or a missing key, is caught, so no browser opens but the menu still
                            // closes.
                            if (ValidUtils.isValid(url) && url.contains("syscode")) {
                                syscode = Utils.getQueryString(url, "syscode");
                            }
                            String mtoken = token;
                            if (syscode.length() > 0) {
                                String decodeToken = URLDecoder.decode(token, "utf-8");
                                JSONObject jsonObject = new JSONObject(decodeToken);
                                mtoken = jsonObject.getString(syscode);
                            }
                            if (url.contains("${token}")) {
                                url = url.replace("${token}", mtoken);
                            }
                            if (url.contains("${usercode}")) {
                                url = url.replace("${usercode}", usercode);
                            }
                            if (url.contains("${password}")) {
                                url = url.replace("${password}", ECloudApp.i().getLoginInfo().getLoginPassword());
                            }
                            Intent intent = new Intent(context, BrowserActivity.class);  //打开内部浏览器
                            intent.putExtra("titlename", "");
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else if (v.getId() == Integer.valueOf("1")) {//如果是文本
                        String content = String.valueOf(v.getTag()).trim();
                        if (ValidUtils.isValid(content)) {//发送文本消息
                            // Needs setControl to have been called before a text entry is tapped.
                            controller.sendTextMessage(content, 0, 0);
                        }
                    } else if (v.getId() == Integer.valueOf("2")) {
                        //如果是链接
                        String url = String.valueOf(v.getTag());
                        if (ValidUtils.isValid(url)) {
                            // Platform URLs containing "index.html#/?" get user id, platform
                            // secret, platform token and user code appended as query parameters.
                            if (url.contains("index.html#/?") && Api.isPlatformUrl(url)) {
                                String mparam = "&userid=%s&secret=%s&token=%s&usercode=%s";

                                String param = String.format(mparam, ECloudApp.i().getLoginInfo().getUserid()
                                        , RequestFactory.platform_secret, RequestFactory.platform_token, ECloudApp.i().getLoginInfo().getUsercode());
                                url += param;
                            }

                        }
                        Intent intent = new Intent(context, BrowserActivity.class);  //打开内部浏览器
                        intent.putExtra("url", url);
                        // NEW_TASK lets the browser start from a context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    // Runs for every tapped row, so the popup closes after any branch, including
                    // one that failed.
                    PopMenus.this.dismiss();

                }
            });
            listView.addView(layoutItem);
        }
        listView.setVisibility(View.VISIBLE);

    }


}
