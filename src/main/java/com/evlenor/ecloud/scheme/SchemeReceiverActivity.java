/*
 * Opens a chat from a custom-scheme URI. onCreate first requires a stored login name and password.
 * When the app is not connected, it binds CommunicationService, starts the IM login and waits for
 * the login callback, which posts invokeChat to the main thread; when connected, it calls
 * invokeChat at once. invokeChat reads the target query parameter and dispatches on the path: a
 * single chat looks up one user and opens ChatActivity, and a group chat splits a list of names,
 * warns about names it cannot find, and asks for confirmation before it creates the group.
 * onDestroy unregisters the callback, clears pending posts and unbinds.
 */
package com.evlenor.ecloud.scheme;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.ILoginCallback;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类名称：SchemeReceiverActivity
 * 类描述：自定义的scheme处理activity
 * */
public class SchemeReceiverActivity extends BaseActivity {

    /**
     * The only paths invokeChat recognises; any other path finishes the activity.
     */
    private final static String PATH_SINGLE = "/single";
    private final static String PATH_GROUP = "/group";
    /**
     * Query parameter that holds either one user name or a brace-wrapped, comma-separated list of
     * names for a group.
     */
    private final static String TARGET = "target";

    /**
     * Created only in the not-connected branch of onCreate. It carries login callbacks to the main
     * thread, and onDestroy treats a non-null handler as proof that bindService was called.
     */
    private Handler handler;
    /**
     * Set in onCreate before either path can reach invokeChat, which reads its path and query.
     */
    private Uri uri;
    private boolean binded = false;
    private ICommunicationService mCommunicationService;
    /**
     * Registers the login callback as soon as the binding completes, so the activity hears about
     * the login that onCreate started.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binded = false;
            try {
                mCommunicationService.unregisterLoginCallback(mLoginCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binded = true;
            mCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                mCommunicationService.registerLoginCallback(mLoginCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The stub is called on a binder thread, so it posts invokeChat to the main-thread handler
     * before any dialog or activity work. The flag value is not checked.
     */
    private ILoginCallback.Stub mLoginCallback = new ILoginCallback.Stub() {

        @Override
        public void onLogin(int flag) throws RemoteException {
            handler.post(() -> invokeChat());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored credentials, no layout is set, and the warning's button finishes the
        // activity.
        if (!checkLogin()) {
            showWarnDialog("您还未登录", null);
            return;
        }

        setContentView(R.layout.activity_scheme);

        // With no data URI there is nothing to open, so the method returns before it binds or logs
        // in.
        uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        // The handler must exist before the binding can deliver a login callback, because the
        // callback posts to it.
        if (!ECloudApp.i().isConnect()) {
            handler = new Handler();
            Intent i = new Intent(this, CommunicationService.class);
            bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
            IMManager.getInstance().initIMManager(this,
                    ECloudApp.i().getLoginInfo().getLoginName(),
                    ECloudApp.i().getLoginInfo().getLoginPassword(), null);
        } else {
            invokeChat();
        }
    }

    /**
     * Both the stored login name and the stored password must pass ValidUtils.isValid; if either
     * fails, the result is false.
     */
    private boolean checkLogin() {
        if (!ValidUtils.isValid(ECloudApp.i().getLoginInfo().getLoginName())
                || !ValidUtils.isValid(ECloudApp.i().getLoginInfo().getLoginPassword())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A dialog that cannot be cancelled and has one button. With a null listener the button
     * finishes the activity; a given listener replaces that behaviour, so the activity stays open
     * unless the listener closes it.
     */
    private void showWarnDialog(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("确认", listener == null ? (dialog, which) -> {
                    finish();
                } : listener)

                .setCancelable(false).show();

    }

    /**
     * Confirm runs the listener and cancel finishes the activity. Because the dialog cannot be
     * cancelled, back cannot leave the activity half-handled.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("确认", listener)
                .setNegativeButton("取消", (dialog, which) -> finish())
                .setCancelable(false).show();
    }

    /**
     * Example: path /single with target=u1 goes to parseSingleChat("u1"), and /group with
     * target={u1,u2} goes to parseGroupChat. A missing or invalid target returns without a dialog
     * or finish.
     */
    private void invokeChat() {
        String path = uri.getPath();
        String target = uri.getQueryParameter(TARGET);
        if (!ValidUtils.isValid(target)) {
            return;
        }
        if (PATH_SINGLE.equals(path)) {
            parseSingleChat(target);
        } else if (PATH_GROUP.equals(path)) {
            parseGroupChat(target);
        } else {
            finish();
        }

    }

    /**
     * Runs the user lookup on an io scheduler thread and delivers the result on the main thread. A
     * null lookup is turned into an error, which shows an invalid-user warning whose button
     * finishes the activity.
     */
    private void parseSingleChat(String target) {
        Observable.create(subscriber -> {
            UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(this,
                    target);
            if (userInfo == null) {
                subscriber.onError(new IllegalArgumentException());
            } else {
                subscriber.onNext(userInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((obj) -> {
                            UserInfo userInfo = (UserInfo) obj;
                            Intent intent = new Intent(this, ChatActivity.class);
                            // This single-chat path sends ChatActivity the user name as subject,
                            // the numeric user id as a string, and chattype 0.
                            intent.putExtra("subject", userInfo.getUserName());
                            intent.putExtra("chatid", String.valueOf(userInfo.getUserId()));
                            intent.putExtra("chattype", 0);
                            startActivity(intent);
                            // Finishes right after starting the chat, so back does not return to
                            // this activity.
                            finish();
                        },
                        (error) -> {
                            error.printStackTrace();
                            showWarnDialog("这是一个无效用户", null);
                        });
    }

    private void parseGroupChat(String target) {
        // Removes every brace and splits on commas, so {u1,u2,u3} becomes [u1,u2,u3]; spaces are
        // kept as part of the names. split returns at least one element, so {} gives a single
        // empty name.
        String[] users = target.replace("{", "").replace("}", "").split(",");
        Observable.create(subscriber -> {
            // Index 0 holds users that were found and index 1 holds placeholders for names that
            // were not; a placeholder carries only the raw name.
            List<UserInfo>[] result = new List[2];
            List<UserInfo> validList = new ArrayList<>();
            List<UserInfo> invalidList = new ArrayList<>();
            result[0] = validList;
            result[1] = invalidList;
            if (users.length > 0) {
                for (String s : users) {
                    UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(this,
                            s);
                    // A user counts as valid only when the lookup returns one with an id above
                    // zero.
                    if (userInfo != null && userInfo.getUserId() > 0) {
                        validList.add(userInfo);
                    } else {
                        userInfo = new UserInfo();
                        userInfo.setUserName(s);
                        invalidList.add(userInfo);
                    }
                }
            }
            // Emits the pair even when every name is invalid; createGroupChat handles an empty
            // valid list.
            subscriber.onNext((Object) result);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((obj) -> {
                            List<UserInfo>[] result = (List<UserInfo>[]) obj;
                            // When some names are invalid, the user is shown them first. Example:
                            // invalid u2 and u3 give "u2,u3是无效用户", and pressing the button goes on
                            // with the valid users rather than finishing.
                            if (ValidUtils.isValid(result[1])) {
                                StringBuilder sb = new StringBuilder();
                                for (UserInfo userInfo : result[1]) {
                                    sb.append(userInfo.getUserName()).append(",");
                                }
                                // Trims the trailing comma. A single empty name leaves only ","
                                // (length 1), which is kept.
                                if (sb.length() > 1) {
                                    sb.setLength(sb.length() - 1);
                                }
                                sb.append("是无效用户");
                                showWarnDialog(sb.toString(),
                                        (dialog, which) -> createGroupChat(result[0]));
                            } else {
                                createGroupChat(result[0]);
                            }
                        },
                        (error) -> {
                            error.printStackTrace();
                            showWarnDialog("创建群组发生错误", null);
                        });
    }

    /**
     * No valid users gives a warning that finishes the activity. Exactly one user falls back to
     * parseSingleChat by that user's name, which repeats the lookup. Two or more users lead to a
     * confirmation prompt.
     */
    private void createGroupChat(List<UserInfo> userList) {
        if (!ValidUtils.isValid(userList)) {
            showWarnDialog("没有有效的人员", null);
            return;
        }
        if (userList.size() == 1) {
            parseSingleChat(userList.get(0).getUserName());
            return;
        }
        // Collects the ids for createChat and a comma-joined name list for the prompt, for example
        // "u1,u4".
        ArrayList<Integer> userIds = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (UserInfo userInfo : userList) {
            userIds.add(userInfo.getUserId());
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(userInfo.getUserName());
        }
        // The logged-in user's own id goes to createChat as a separate argument from the selected
        // userIds.
        showConfirmDialog("是否与" + names + "创建群组",
                (dialog, which) -> LinkManager.getUserProxy().createChat(this,
                        ECloudApp.i().getLoginInfo().getUserid(), userIds,
                        (res) -> {
                            // A result of 0 finishes the activity; any other value shows a warning
                            // whose button finishes it.
                            if (res == 0) {
                                finish();
                            } else {
                                showWarnDialog("创建群组时发生错误", null);
                            }
                        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the login callback if the service connected.
        if (mCommunicationService != null) {
            try {
                mCommunicationService.unregisterLoginCallback(mLoginCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            // Removes any posted invokeChat that has not run yet, so it cannot start an activity
            // or a dialog after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // Unbinds whenever bindService was called; the handler exists only in that branch.
        if (handler != null) {
            unbindService(mServiceConnection);
        }
    }
}
