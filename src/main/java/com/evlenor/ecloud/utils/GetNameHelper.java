/*
 * Fills in the missing display name and pinyin of each chat member, then sorts the list and hands
 * it to the callback once every member is resolved. Members that already have a name count at
 * once. Missing names come from the local organization store, or failing that from a
 * UserInfoRequest run on the io scheduler, with the result handled on the main thread. An
 * instance-wide AtomicInteger, reset by each call, counts resolved members, and each resolution
 * calls callback.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.http.request.UserInfoRequest;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.store.OrganizationDAO;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import opensource.jpinyin.PinyinHelper;

/**
 * 先尝试在本地组织架构中获取成员姓名，获取不到时通过网络获取该人的职员信息
 * 所有成员的姓名都获取到后进行排序并回调
 */
public class GetNameHelper {

    private PinyinHelper pinyinHelper;

    /**
     * Number of members resolved so far in the current getUserName call. It is compared against
     * the list size to decide when to deliver.
     */
    private AtomicInteger count = new AtomicInteger(0);

    public GetNameHelper(){
        pinyinHelper = new PinyinHelper();
    }

    /*
	 * 获取成员名字
	 */
    public void getUserName(final List<ChatMemberModel> listData, final GetNameCallBack callBack) {

        count.set(0);

        // An empty list is delivered at once, since with no members nothing would ever reach
        // callback.
        if (listData.isEmpty()) {
            if (callBack != null) {
                callBack.callBack(listData);
            }
            return;
        }

        // 初始化没有获取到用户名称的成员姓名
        for (int i = 0; i < listData.size(); i++) {
            final ChatMemberModel model = listData.get(i);

            if (!ValidUtils.isValid(model.getUsername())) {
                String employeeName = OrganizationDAO.getInstance().getEmployeeName(model.getUserid());
                if (ValidUtils.isValid(employeeName)) {
                    count.incrementAndGet();
                    model.setUsername(employeeName);

                    final String pinYing = pinyinHelper.getPinYin(model.getUsername());
                    model.setPingYing(pinYing);
                    callback(listData, callBack);
                } else {
                    // If the request never calls back, count never reaches the list size and the
                    // list is not delivered.
                    Observable.create((ObservableOnSubscribe<String>) emitter ->
                            UserInfoRequest.getUserInfo(String.valueOf(model.getUserid()), new com.evlenor.ecloud.link.method.Callback<String>() {
                                @Override
                                public void callback(String result) {
                                    emitter.onNext(result);
                                }
                            })).subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(name -> {
                                count.incrementAndGet();
                                model.setUsername(name);

                                final String pinYing = pinyinHelper.getPinYin(model.getUsername());
                                LogHelper.test("getUserInfo username ： " + pinYing);
                                model.setPingYing(pinYing);

                                callback(listData, callBack);
                            });
                }
            } else {
                count.incrementAndGet();

                final String pinYing = pinyinHelper.getPinYin(model.getUsername());
                model.setPingYing(pinYing);
                callback(listData, callBack);
            }
        }
    }

    /**
     * Fires only when the last member is resolved. For example, with 3 members, two resolved
     * locally leave count at 2, and the network reply raises it to 3, which sorts the list by
     * ChatMemberModel's natural order and delivers it.
     */
    private void callback(List<ChatMemberModel> listData, GetNameCallBack callBack) {
        if (count.get() == listData.size()) {
            Collections.sort(listData);
            if (callBack != null) {
                callBack.callBack(listData);
            }
        }
    }

    public interface GetNameCallBack {
        void callBack(List<ChatMemberModel> listData);
    }
}
