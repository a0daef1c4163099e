/*
 * Adapts a list of DeptElement contacts for the picker, with every row drawn from
 * item_contact_select by ContactSelectHolder.
 */
package com.evlenor.ecloud.im.contact.select;

import android.content.Context;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.BasePureAdapter;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.im.activity.DeptElement;

import java.util.List;

/**
 * 联系人选择列表适配器
 */

public class ContactSelectAdapter extends BasePureAdapter<DeptElement> {

    /**
     * Operation code the holder reports through notifyOperation when a row is tapped.
     */
    public static final int CLICK_TAP = 0;

    public ContactSelectAdapter(Context context, List<DeptElement> models) {
        super(context, models);
    }

    @Override
    protected BaseRelations initRelations() {
        return new Relations();
    }

    private static class Relations extends BaseRelations<DeptElement> {

        @Override
        protected void initRelations() {
            // Registers one view type, 3, with its layout and holder class.
            registerRelations(3, R.layout.item_contact_select, ContactSelectHolder.class);
        }

        @Override
        public int getModelType(DeptElement model) {
            // Returns 3 for every model, so each row uses the only registered type.
            return 3;
        }
    }

}
