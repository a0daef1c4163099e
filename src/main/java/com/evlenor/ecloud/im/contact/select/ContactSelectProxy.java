/*
 * Shows the shared selection held by ContactSelectManager as a horizontal strip of picked
 * contacts, with a submit button whose text carries the count. ContactSelectManager.init builds
 * the proxy, which copies the current picks into its own elements list, and then registers it.
 * After that, the manager's add, addList, remove, removeList and clear calls arrive here and keep
 * elements in step. A tap on an item asks the manager to remove it, so the strip changes only
 * through the manager's callback, and the owning screen must call onDestroy to unregister.
 */
package com.evlenor.ecloud.im.contact.select;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.OnOperationListener;
import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The proxy for unified use of contact select list
 *<p><b>please see {@link ContactSelectManager} to learn more</b></p>
 * @see ContactSelectManager
 */
public class ContactSelectProxy implements ContactSelectManager.OnSelectChangeListener {

    private Button mSubmit;
    private RecyclerView mSelectRv;
    private Context context;
    private ContactSelectAdapter mSelectAdapter;
    /**
     * Local mirror of the manager's picks, handed to the adapter when it is built; only the
     * callbacks below change it.
     */
    private List<DeptElement> elements;
    /**
     * Container or parent view for submit view
     */
    private View mParent;
    private OnSubmitListener mSubmitListener;

    /**
     * Called from ContactSelectManager.init, which registers the proxy after this constructor
     * returns.
     */
    ContactSelectProxy(Activity mActivity, int containerId, OnSubmitListener mSubmitListener) {
        this.context = mActivity;
        this.mSubmitListener = mSubmitListener;
        this.mParent = mActivity.findViewById(containerId);

        initViews(mParent);
        initListeners();
    }

    private void initViews(View parent) {
        // Fails fast when the container id is not in the activity layout, or when the list or
        // submit button is missing inside it.
        if (parent == null) throw new IllegalArgumentException("SelectView can not be null!!!");

        parent.setVisibility(View.VISIBLE);
        mSelectRv = (RecyclerView) parent.findViewById(R.id.contact_select_rv);
        mSubmit = (Button) parent.findViewById(R.id.contact_select_submit);

        if (mSelectRv == null || mSubmit == null) {
            throw new IllegalArgumentException("SelectRecyclerView or SubmitView can not be null!!!");
        }

        elements = new LinkedList<>();

        mSelectAdapter = new ContactSelectAdapter(context, elements);

        mSelectRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mSelectRv.setAdapter(mSelectAdapter);
        mSelectRv.scrollToPosition(elements.size() - 1);
        // Seeds the strip with whatever the manager already holds when the proxy is built.
        elements.addAll(ContactSelectManager.inst.getUserList());

        // Hides the container again when there are no picks, undoing the VISIBLE set above.
        notifyChanged();
    }

    private void initListeners() {
        mSelectAdapter.setOnOperationListener(new OnOperationListener() {
            @Override
            public void onOperation(int type, int index, View view) {
                // Ignores indexes that fall outside the list.
                if (index < 0 || index > elements.size() - 1) return;
                // type 0: cancel the selection of this item
                if (type == ContactSelectAdapter.CLICK_TAP) {
                    DeptElement element = elements.get(index);
                    // The manager removes the pick and calls remove on every listener, this proxy
                    // included, which updates elements before the listener below runs. In single
                    // mode remove has already called onSingleChanged once, so the listener hears
                    // it twice for one tap.
                    unSelect(element);
                    if (mSubmitListener != null) {
                        mSubmitListener.onSingleChanged(element);
                    }
                }
            }
        });
        // onSubmit passes no picks, so the listener has to read them elsewhere, such as from
        // ContactSelectManager.getUserList.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitListener.onSubmit();
            }
        });
    }

    private void unSelect(DeptElement element) {
        ContactSelectManager.inst.remove(element);
    }

    /**
     * Unregisters from the manager; without this call the manager keeps the proxy and goes on
     * updating its views.
     */
    public void onDestroy() {
        ContactSelectManager.inst.removeListener(this);
    }

    private void notifyChanged() {
        setBottomStatus();
        if (mSelectAdapter != null) {
            mSelectAdapter.notifyDataSetChanged();
        }
        updateCount();
    }

    /**
     * The whole container, button included, is hidden while nothing is picked.
     */
    public void setBottomStatus() {
        if (elements.isEmpty()) {
            mParent.setVisibility(View.GONE);
        } else {
            mParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With three picks the button reads 确定(3); with none the count is left out.
     */
    private void updateCount() {
        if (mSubmit != null) {
            int count = elements.size();
            if (count > 0) {
                mSubmit.setText("确定(" + count + ")");
            } else {
                mSubmit.setText("确定");
            }
        }
    }

    @Override
    public void add(DeptElement elem) {
        elements.add(elem);
        setBottomStatus();
        if (mSelectAdapter != null) {
            // The new element is always last, so when the list grows from 2 to 3 items, position 2
            // is the one inserted.
            mSelectAdapter.notifyItemInserted(elements.size() - 1);
        }
        updateCount();
        // In single mode each new pick is also passed to onSingleChanged, which needs a non-null
        // submit listener.
        if (ContactSelectManager.inst.isSingle()) {
            mSubmitListener.onSingleChanged(elem);
        }
    }

    @Override
    public void addList(ArrayList<DeptElement> list) {
        elements.addAll(list);
        notifyChanged();
    }

    @Override
    public void remove(DeptElement elem) {
        // Matches by getId and removes only the first hit; the loop breaks at once because size
        // was read before the removal.
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            DeptElement element = elements.get(i);
            if (elem.getId() == element.getId()) {
                elements.remove(element);
                setBottomStatus();
                if (mSelectAdapter != null) {
                    mSelectAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        // The count update and the single-mode notice run even when no element matched.
        updateCount();
        if (ContactSelectManager.inst.isSingle()) {
            mSubmitListener.onSingleChanged(elem);
        }
    }

    @Override
    public void removeList(ArrayList<DeptElement> list) {
        // Uses the manager's id-based removal on the local list, then refreshes once for the whole
        // batch.
        for (DeptElement element : list) {
            ContactSelectManager.remove(element, elements);
        }
        notifyChanged();
    }

    @Override
    public void clear() {
        elements.clear();
        notifyChanged();
    }

    /**
     * Implemented by the screen: onSubmit for the button, and onSingleChanged for picks added or
     * removed in single mode and for items tapped in the strip.
     */
    public interface OnSubmitListener {
        void onSubmit();

        void onSingleChanged(DeptElement elem);
    }
}
