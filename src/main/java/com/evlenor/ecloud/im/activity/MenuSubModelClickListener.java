/*
 * Handles a click on one item of a chat's custom menu on behalf of ChatActivity. A leaf item acts
 * by its content code. Code "3" opens a browser on a URL with the user's token and code filled in.
 * Code "1" sends the item text as a chat message through the activity's controller. Code "2" opens
 * a browser on the item URL, adding login parameters for platform pages. An item with children
 * instead opens a PopMenus built from them, anchored at the clicked view. Exceptions are printed
 * and swallowed, so a failing item does nothing.
 */
package com.evlenor.ecloud.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.menupop.PopMenus;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.expand.platform.MenuSubModel;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Utils;
import com.evlenor.ecloud.utils.ValidUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

class MenuSubModelClickListener implements View.OnClickListener {
    final MenuSubModel menuSubModel;
    /**
     * The item count and position are only passed on to PopMenus, when the item has children.
     */
    final int size;
    final int finalPosition;

    final ChatActivity chatActivity;

    MenuSubModelClickListener(ChatActivity chatActivity, MenuSubModel menuSubModel, int finalPosition, int size) {
        this.chatActivity = chatActivity;
        this.menuSubModel = menuSubModel;
        this.finalPosition = finalPosition;
        this.size = size;
    }

    @Override
    public void onClick(View v) {
        String url = "";
        try {
            if (menuSubModel.getChildmenu().size() == 0) {

                if (menuSubModel.getContent().equals("3")) {
                    Intent url_intent;
                    String usercode = ECloudApp.i().getLoginInfo()
                            .getLoginName();
                    SharedPreferences sp = ECloudApp.i()
                            .getSharedPreferences(chatActivity.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
                    // Stored token, or empty when none has been saved.
                    String othersToken = sp.getString("oatoken", "");

                    String othersUrl = "";
                    try {
                        othersUrl = menuSubModel.getText();
                        String syscode = "";
                        if (ValidUtils.isValid(othersUrl)) {
                            // syscode is read from the URL's query only when the text mentions it;
                            // e.g. a text whose query holds syscode=abc gives "abc".
                            if (othersUrl.contains("syscode")) {
                                syscode = Utils.getQueryString(othersUrl, "syscode");
                            }
                        }

                        String token = URLDecoder.decode(othersToken, "utf-8");

                        // With a syscode the token is looked up in the decoded JSON, otherwise the stored token is used as is
                        if (syscode.length() > 0) {
                            // Here the decoded token must be a JSON object keyed by syscode; e.g.
                            // {"abc":"t1"} gives t1, while a missing key or non-JSON text throws
                            // JSONException, and the browser never opens.
                            JSONObject jsonObject = new JSONObject(token);
                            token = jsonObject.getString(syscode);
                        } else {
                            token = othersToken;
                        }

                        // String.replace swaps every occurrence literally; a URL without
                        // placeholders passes through unchanged.
                        if (othersUrl.contains("${token}")) {
                            othersUrl = othersUrl.replace("${token}", token);
                        }

                        if (othersUrl.contains("${usercode}")) {
                            othersUrl = othersUrl.replace("${usercode}", usercode);
                        }

                        LogHelper.test("other url========================>>>>"
                                + menuSubModel.getText());
                        url_intent = new Intent(chatActivity,
                                BrowserActivity.class);

                        url_intent.putExtra("titlename", "");
                        url_intent.putExtra("url", othersUrl);
                        chatActivity.startActivity(url_intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (menuSubModel.getContent().equals("1")) {
                    // The trimmed text decides whether anything is sent, so whitespace-only text
                    // is skipped, but the untrimmed text is what is sent.
                    String textMessage = String.valueOf(menuSubModel.getText()).trim();
                    if (ValidUtils.isValid(textMessage)) {
                        // 发自定义消息
                        chatActivity.controller.sendTextMessage(menuSubModel.getText(), 0, 0);
                    }

                } else if (menuSubModel.getContent().equals("2")) {
                    // Login parameters are appended with '&' only to platform URLs already holding
                    // the "index.html#/?" query start, so they join that query; any other URL
                    // opens as given.
                    if (ValidUtils.isValid(menuSubModel.getText())
                            && menuSubModel.getText()
                            .contains("index.html#/?")
                            && Api.isPlatformUrl(menuSubModel.getText())) {
                        url = menuSubModel.getText()
                                + String.format(
                                "&userid=%s&secret=%s&token=%s&usercode=%s",
                                ECloudApp.i()
                                        .getLoginInfo().getUserid(),
                                RequestFactory.platform_secret,
                                RequestFactory.platform_token,
                                ECloudApp.i()
                                        .getLoginInfo()
                                        .getUsercode());
                    } else {
                        url = menuSubModel.getText();
                    }

                    Intent intent = new Intent(chatActivity,
                            BrowserActivity.class);

                    intent.putExtra("url", url);
                    chatActivity.startActivity(intent);
                }
            } else {

                // The popup is stored on the activity, replacing any earlier one, and receives the
                // controller after it is shown.
                chatActivity.popupWindow_custommenu = new PopMenus(
                        chatActivity.getApplicationContext(),
                        menuSubModel.getChildmenu(), 480, 0, finalPosition,
                        size);

                chatActivity.popupWindow_custommenu.showAtLocation(v);
                chatActivity.popupWindow_custommenu.setControl(chatActivity.controller);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
