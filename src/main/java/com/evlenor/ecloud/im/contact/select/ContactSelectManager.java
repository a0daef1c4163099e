/*
 * Keeps one process-wide contact selection that every picker screen shares. mUsers holds the
 * current picks, and mFixedUsers holds members that count against the cap and block re-selection.
 * Each change made through add, addList, remove, removeList or clear is pushed to the registered
 * OnSelectChangeListener objects, which are the ContactSelectProxy views created by init. Set the
 * mode (multi or single) and chatType before adding, because add and addList read them to choose
 * the cap and to replace an earlier single pick.
 */
package com.evlenor.ecloud.im.contact.select;

import android.app.Activity;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.rennorex.ecloud.utils.T;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选人管理类
 *
 * @see ContactSelectManager#init
 */
public class ContactSelectManager {
    /**
     * Cap used instead of the configured group maximum when chatType is 2.
     */
    private static final int FGROUP_MAX_MEMBER_COUNT = 1000;

    private ContactSelectManager() {
    }

    /**
     * Holds the single instance, and inst copies it, so every screen works on the same lists and
     * listeners.
     */
    private static final class Holder {
        private static final ContactSelectManager holder = new ContactSelectManager();
    }

    public static final ContactSelectManager inst = Holder.holder;

    /**
     * Current picks, in the order they were added; in single mode add and addList drop the first
     * entry before adding.
     */
    private List<DeptElement> mUsers = new LinkedList<DeptElement>();
    //群里面已经存在的群成员，一般用于选人页面
    private List<DeptElement> mFixedUsers = new LinkedList<DeptElement>();
    /**
     * Receivers of every change. Entries stay until removeListener is called, so each proxy has to
     * unregister through its onDestroy.
     */
    private List<OnSelectChangeListener> mListeners = new ArrayList<OnSelectChangeListener>();
    public static final int MULTI = 0;
    public static final int SINGLE = 1;

    /**
     * MULTI or SINGLE; clear does not reset it.
     */
    private int mode = MULTI;
    /**
     * Starting value only, because add and addList overwrite it from chatType before every cap
     * check.
     */
    private int maxMemberNum = 80;

    public void multi() {
        mode = MULTI;
    }

    public boolean isMulti() {
        return mode == MULTI;
    }

    public void single() {
        mode = SINGLE;
    }

    public boolean isSingle() {
        return mode == SINGLE;
    }

    /**
     * Uses the default container id, so the activity layout must hold that view with the select
     * list and submit button inside it, or the proxy constructor throws.
     */
    public ContactSelectProxy init(Activity mActivity, ContactSelectProxy.OnSubmitListener mSubmitListener) {
        return init(mActivity, R.id.contact_select_container, mSubmitListener);
    }

    /**
     * The proxy fills its strip from the current picks while it is built and is registered
     * afterwards, so it receives every later change until removeListener.
     */
    public ContactSelectProxy init(Activity mActivity, int containerId, ContactSelectProxy.OnSubmitListener mSubmitListener) {
        ContactSelectProxy proxy = new ContactSelectProxy(mActivity, containerId, mSubmitListener);
        mListeners.add(proxy);
        return proxy;
    }

    public void removeListener(OnSelectChangeListener target) {
        mListeners.remove(target);
    }

    /**
     * Returns false only when the cap is reached; a duplicate is ignored but still returns true.
     */
    public boolean add(DeptElement elem) {
        /**
         * 初始化界面时，如果是新建单聊和多聊，设置maxMemberNum为ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()
         * 如果是新建部门群，那么maxMemberNum被设成一个固定的常量FGROUP_MAX_MEMBER_COUNT
         */
        if (chatType == 2) {
            maxMemberNum = FGROUP_MAX_MEMBER_COUNT;
        } else {
            maxMemberNum = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
        }

        // Fixed members count toward the cap: with a cap of 80, 30 fixed and 50 picked, 30 + 50 =
        // 80 is not below 80, so nothing more is added.
        if (((mUsers.size()) + mFixedUsers.size()) >= maxMemberNum) {
            // The call to T.show runs on a fresh thread, and any exception it throws is only
            // logged; add returns false without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        T.show("不能再选择更多的联系人了");
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }
                }
            }.start();
            return false;
        }

        // In single mode the earlier first pick is removed, and listeners hear remove before the
        // new add. If elem is a fixed member, the old pick is still gone and nothing takes its
        // place; if elem is the old pick itself, it is removed and then added back.
        if (isSingle()) {
            synchronized (inst) {
                if (mUsers.size() > 0) {
                    DeptElement removeElement = mUsers.get(0);
                    remove(removeElement);
                }
            }
        }

        // Matches by equals or by getId against both picks and fixed members, so a fixed member
        // never enters mUsers here.
        if (!containList(elem)) {
            mUsers.add(elem);
            for (OnSelectChangeListener mListener : mListeners) {
                mListener.add(elem);
            }
        }

        return true;
    }

    /**
     * Stops silently at the cap and still returns true. In single mode only the first new element
     * is added. Listeners get only the elements actually added, which may be an empty list.
     */
    public boolean addList(ArrayList<DeptElement> list) {
        ArrayList<DeptElement> realList = new ArrayList<>();

        if (chatType == 2) {
            maxMemberNum = FGROUP_MAX_MEMBER_COUNT;
        } else {
            maxMemberNum = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
        }

        // Read once, since the loop never changes mFixedUsers.
        int fixedUserSize = mFixedUsers.size();

        // The old single pick is dropped even when the list turns out to be empty or to hold only
        // duplicates.
        if (isSingle()) {
            synchronized (inst) {
                if (mUsers.size() > 0) {
                    DeptElement removeElement = mUsers.get(0);
                    remove(removeElement);
                }
            }
        }

        for (DeptElement elem : list) {
            if (containList(elem)) continue;
            // Checked for each element: with a cap of 80, 78 fixed and 0 picked, two new elements
            // go in and the loop stops at the third.
            if (mUsers.size() + fixedUserSize >= maxMemberNum) {
                break;
            }
            mUsers.add(elem);
            realList.add(elem);
            if (isSingle()) break;
        }

        for (OnSelectChangeListener mListener : mListeners) {
            mListener.addList(realList);
        }

        return true;
    }


    /**
     * Removes the first pick with the same getId. Fixed members are never removed here, and
     * listeners hear nothing when no pick matches.
     */
    public void remove(DeptElement elem) {
        if (remove(elem, mUsers)) {
            for (OnSelectChangeListener mListener : mListeners) {
                mListener.remove(elem);
            }
        }
    }

    /**
     * Listeners always get removeList, holding only the elements that were found, which may be
     * none.
     */
    public void removeList(ArrayList<DeptElement> list) {
        ArrayList<DeptElement> realList = new ArrayList<>();
        for (DeptElement elem : list) {
            if (remove(elem, mUsers)) {
                realList.add(elem);
            }
        }

        for (OnSelectChangeListener mListener : mListeners) {
            mListener.removeList(realList);
        }
    }

    /**
     * Empties the fixed members too, so a screen that needs them must call addFixed again; mode
     * and chatType keep their values.
     */
    public void clear() {
        mUsers.clear();
        mFixedUsers.clear();
        for (OnSelectChangeListener mListener : mListeners) {
            mListener.clear();
        }
    }

    /**
     * Tries the equals check first, then matches on getId compared with ==, so a different object
     * with the same id counts as present.
     */
    public boolean containList(DeptElement elem) {
        if (mUsers.contains(elem) || mFixedUsers.contains(elem)) return true;
        for (DeptElement element : mUsers) {
            if (element.getId() == elem.getId()) {
                return true;
            }
        }
        for (DeptElement element : mFixedUsers) {
            if (element.getId() == elem.getId()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes at most one element. Returning right after data.remove means the for-each iterator
     * is never advanced over a list it has just changed, which could throw
     * ConcurrentModificationException.
     */
    static boolean remove(DeptElement target, List<DeptElement> data) {
        for (DeptElement element : data) {
            if (target.getId() == element.getId()) {
                data.remove(element);
                return true;
            }
        }
        return false;

    }

    /**
     * Makes no duplicate or cap check and calls no listener. Fixed members only affect the cap,
     * containList, containsFixed and getFixedList.
     */
    public void addFixed(DeptElement elem) {
        mFixedUsers.add(elem);
    }

    /**
     * Default 1; only the value 2 switches the cap to FGROUP_MAX_MEMBER_COUNT.
     */
    private int chatType = 1;

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void addFixed(List<DeptElement> mGroupMemberList) {
        mFixedUsers.addAll(mGroupMemberList);
    }

    /**
     * Same equals-then-getId match as containList, limited to fixed members.
     */
    public boolean containsFixed(DeptElement element) {
        if (mFixedUsers.contains(element)) return true;
        for (DeptElement fixedUser : mFixedUsers) {
            if (fixedUser.getId() == element.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each callback receives only changes that really happened, never elements that were skipped.
     */
    public interface OnSelectChangeListener {
        void add(DeptElement elem);

        void addList(ArrayList<DeptElement> list);

        void remove(DeptElement elem);

        void removeList(ArrayList<DeptElement> list);

        void clear();
    }

    /**
     * Returns a new ArrayList, so callers can read or change the snapshot without touching the
     * selection.
     */
    public List<DeptElement> getUserList() {
        return new ArrayList<>(mUsers);
    }

    public List<DeptElement> getFixedList() {
        return new ArrayList<>(mFixedUsers);
    }
}
