/*
 * Wraps each group-verification server call in an RxJava Observable: the body runs on an io thread
 * when subscribed, checks its input, sends the request through Net.enqueue and forwards the reply
 * to the emitter, and results reach the subscriber on the Android main thread. Request beans are
 * serialized with Gson and passed to RequestFactory as JSON strings. Each Observable emits at most
 * one value and never calls onComplete. On invalid input it logs, writes to DBLog, and then emits
 * nothing at all. The model keeps no state between calls, so the methods can be called in any
 * order.
 */
package com.evlenor.ecloud.function.groupmanagement.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlenor.ecloud.function.groupmanagement.bean.AuditConfirmationBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupAuditStatusBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupCheckReqBean;
import com.evlenor.ecloud.function.groupmanagement.bean.GroupDeleteReqBean;
import com.evlenor.ecloud.http.request.Net;
import com.evlenor.ecloud.http.request.RequestFactory;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Model
 */

public class GroupAuditModel implements IGroupAuditModel {
    //  客户端自定义joinGroup类型
    public static final String JOIN_GROUP = "joinGroup";
    // 客户端自定义type 群人员的邀请
    public static final String INVITE_GROUP = "inviteGroup";
    /**
     * Prefix for the log lines and DBLog entries in this class. It is joined without a separator,
     * giving for example "GroupAuditModelgroupid is null".
     */
    private static final String TAG = GroupAuditModel.class.getSimpleName();

    /**
     * Empty because the model holds no per-instance state; the Disposables returned by the inner
     * subscribe calls are not stored anywhere.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * The result comes from Gson parsing the raw String reply of queryGroupInfoRequest into a
     * GroupAuditBean.
     */
    @Override
    public Observable<GroupAuditBean> loadGroupAudit(Context context, String groupid) {
        // Nothing runs until subscribe, and each new subscription sends a fresh request.
        return Observable.create(new ObservableOnSubscribe<GroupAuditBean>() {
            @Override
            public void subscribe(final ObservableEmitter<GroupAuditBean> subscriber) throws Exception {
                // An empty or null groupid returns before any request is made, so the subscriber
                // gets neither onNext nor onError.
                if (TextUtils.isEmpty(groupid)) {
                    Log.e(TAG, "groupid is null");
                    DBLog.writeLoseMesage(TAG + "groupid is null");
                    return;
                }
                // Replies arrive in the first Consumer. Network errors go to the second Consumer,
                // and so does anything thrown inside the first, because RxJava's lambda subscriber
                // routes a throwing onNext to its error handler.
                Net.enqueue(RequestFactory.queryGroupInfoRequest(groupid), String.class).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        if (response != null) {
                            LogHelper.test(response);
                            if (!TextUtils.isEmpty(response)) {
                                LogHelper.test("查询成功");
                                // Malformed JSON makes Gson throw here, and that exception reaches
                                // the subscriber through the error Consumer below.
                                GroupAuditBean bean = new Gson().fromJson(response, GroupAuditBean.class);
                                if (bean != null) {
                                    subscriber.onNext(bean);
                                    return;
                                }
                            }

                        } else {
                            LogHelper.e(TAG, "response is null");
                        }

                        // Reached when the reply is null or empty, or when it parses to null (for
                        // example, the literal reply "null" gives a null bean); all of these
                        // report the same message.
                        subscriber.onError(new Throwable("response is null"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        try {
                            // Only this error path checks isDisposed, so an error that arrives
                            // after the subscriber has gone is dropped; the catch keeps any throw
                            // from onError inside this callback.
                            if (!subscriber.isDisposed()) {
                                subscriber.onError(e);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the inverse of isCheck: true sends 0 and false sends 1, which GroupAuditBean's check
     * field documents as "no verification" and "verification".
     */
    @Override
    public Observable<Integer> updateGroupCheck(final int uid, final String groupid, final boolean isCheck) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> subscriber) throws Exception {
                // Both a missing groupid and uid 0 are rejected, and the log shows both values,
                // for example "groupid=null, uid=0".
                if (TextUtils.isEmpty(groupid) || uid == 0) {
                    LogHelper.test(TAG, "groupid=" + groupid + ", uid=" + uid);
                    DBLog.writeLoseMesage(TAG + "groupid=" + groupid + ", uid=" + uid);
                    return;
                }
                Net.enqueue(RequestFactory.updateGroupCheck(uid, groupid, isCheck ? 0 : 1)
                        , Integer.class).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer response) throws Exception {
                        if (response != null) {
                            LogHelper.test("---------------------response=" + response);
                            // Only 0 reaches onNext. Any other non-null code is logged and
                            // passed to the caller as an error.
                            if (response == 0) {
                                LogHelper.test("设置成功");
                                subscriber.onNext(response);
                            } else {
                                subscriber.onError(new Throwable("update group check failed, code=" + response));
                            }
                        } else {
                            LogHelper.e(TAG, "response is null");
                            // A null reply becomes an error rather than a silent end.
                            subscriber.onError(new Throwable("respon is null"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Network failures are passed through unchanged.
                        subscriber.onError(e);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the whole request bean as JSON and emits every non-null reply code through onNext, so
     * callers must check for 0 themselves; updateGroupCheck, by contrast, turns non-zero codes
     * into errors.
     */
    @Override
    public Observable<Integer> groupCheckReq(final GroupCheckReqBean groupCheckReqBean) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> subscriber) throws Exception {
                // A null bean emits nothing, as with the other input guards.
                if (groupCheckReqBean == null) {
                    LogHelper.test(TAG + "groupCheckReqBean is null!");
                    DBLog.writeLoseMesage(TAG + "groupCheckReqBean is null!");
                    return;
                }
                Gson gson = new Gson();
                String s = gson.toJson(groupCheckReqBean);
                // RequestFactory receives the JSON string built from the bean, not the bean
                // object.
                Net.enqueue(RequestFactory.groupCheckReq(s), Integer.class)
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer response) throws Exception {
                                if (response != null) {
                                    LogHelper.test(response);
                                    if (response == 0) {
                                        LogHelper.test(TAG + "添加申请成功");
                                    }
                                    // Non-zero codes, for example 1, are still emitted here; a 0
                                    // only adds a success log.
                                    subscriber.onNext(response);
                                } else {
                                    LogHelper.test(TAG + "response is null");
                                    subscriber.onError(new Throwable("respon is null"));
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogHelper.test(TAG + "onError--e.getMessage()=" + throwable.getMessage());
                                subscriber.onError(throwable);
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same flow as groupCheckReq, but with a GroupDeleteReqBean and the delete-member request: any
     * non-null code is emitted, and a null reply becomes an error.
     */
    @Override
    public Observable<Integer> deleteGroupMemberReq(final GroupDeleteReqBean groupDeleteReqBean) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> subscriber) throws Exception {
                if (groupDeleteReqBean == null) {
                    LogHelper.test(TAG, "groupDeleteReqBean is null!");
                    DBLog.writeLoseMesage(TAG + "groupDeleteReqBean is null!");
                    return;
                }
                Gson gson = new Gson();
                String s = gson.toJson(groupDeleteReqBean);
                Net.enqueue(RequestFactory.groupDeleteMemberReq(s), Integer.class).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer response) throws Exception {
                        if (response != null) {
                            LogHelper.test(response);
                            if (response == 0) {
                                LogHelper.test("删除申请成功");
                            }
                            subscriber.onNext(response);

                        } else {
                            LogHelper.test(TAG, "response is null");
                            subscriber.onError(new Throwable("respon is null"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        subscriber.onError(throwable);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 管理员同意为后台操作
     *
     * @param auditConfirmationBean
     * @return
     */
    @Override
    public Observable<Integer> groupAuditConfirmationReq(final AuditConfirmationBean auditConfirmationBean) {
        // Same serialize, post and emit flow as groupCheckReq, using the audit confirmation
        // request; the reply code is emitted whatever its value.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> subscriber) throws Exception {
                if (auditConfirmationBean == null) {
                    LogHelper.e(TAG, "auditConfirmationBean is null!");
                    DBLog.writeLoseMesage(TAG + "auditConfirmationBean is null!");
                    return;
                }
                Gson gson = new Gson();
                String s = gson.toJson(auditConfirmationBean);
                Net.enqueue(RequestFactory.groupAuditConfirmationReq(s), Integer.class).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer response) throws Exception {
                        if (response != null) {
                            LogHelper.test(response);
                            if (response == 0) {
                                LogHelper.test("审核确认成功");
                            }
                            subscriber.onNext(response);
                        } else {
                            LogHelper.e(TAG, "response is null");
                            subscriber.onError(new Throwable("respon is null"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        subscriber.onError(throwable);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This status-query overload takes uid and groupid instead of a bean and asks Net.enqueue to
     * convert the reply to GroupAuditStatusBean rather than Integer.
     */
    @Override
    public Observable<GroupAuditStatusBean> groupAuditConfirmationReq(final int uid, final String groupid) {
        return Observable.create(new ObservableOnSubscribe<GroupAuditStatusBean>() {
            @Override
            public void subscribe(final ObservableEmitter<GroupAuditStatusBean> subscriber) throws Exception {
                // uid 0 is rejected with the same "groupid is null" message as an empty groupid,
                // so the log does not tell the two cases apart.
                if (TextUtils.isEmpty(groupid) || uid == 0) {
                    LogHelper.e(TAG, "groupid is null");
                    DBLog.writeLoseMesage(TAG + "groupid is null");
                    return;
                }
                Net.enqueue(RequestFactory.groupAuditStatusRequest(uid, groupid), GroupAuditStatusBean.class).subscribe(new Consumer<GroupAuditStatusBean>() {
                    @Override
                    public void accept(GroupAuditStatusBean response) throws Exception {
                        // Any non-null status bean is emitted as is; its contents are not
                        // inspected here.
                        if (response != null) {
                            LogHelper.test("状态查询成功");
                            subscriber.onNext(response);
                        } else {
                            LogHelper.e(TAG, "response is null");
                            subscriber.onError(new Throwable("respon is null"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        subscriber.onError(throwable);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
