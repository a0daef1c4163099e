/*
 * Binds one DeptElement row of the picker: a circular avatar from the user's cached small avatar
 * file, or a name-and-color placeholder when no valid file exists, and a tap that is reported to
 * the adapter with the row position.
 */
package com.evlenor.ecloud.im.contact.select;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.CircleAlbum;
import com.evlenor.ecloud.component.adapter.holder.BaseHolder;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.bumptech.glide.Glide;
import com.rennorex.ecloud.utils.glide.GlideCircleTransform;

import java.io.File;

/**
 * 联系人列表数据
 */

public class ContactSelectHolder extends BaseHolder<DeptElement> {

    public ContactSelectHolder(View itemView) {
        super(itemView);
    }

    public ContactSelectHolder(Context context, BaseRelations relations, ViewGroup parent, int resId) {
        super(context, relations, parent, resId);
    }



    //列表子数据
    private CircleAlbum mAlbum;
    private TextView mName;

    @Override
    protected void initChildren(View itemView) {
        mAlbum = (CircleAlbum) mHelper.findView(R.id.contact_select_album);
        mName = (TextView) mHelper.findView(R.id.contact_select_name);
    }

    @Override
    public void onBindHolder(DeptElement model, final int position) {
        // A null model leaves the recycled row showing whatever it was last bound to.
        if (model == null) return;
        File file = FileHelper.getUserSmallAvatarFile(model.getId());
        if (ValidUtils.isValid(file)) {
            Glide.with(context).load(Uri.fromFile(file))
                    .dontAnimate().transform(new GlideCircleTransform(context))
                    .into(mAlbum);
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // user's avatar cannot arrive after the placeholder is drawn.
            Glide.clear(mAlbum);
            // The placeholder is drawn from the user's id and title, then refresh redraws the
            // view.
            mAlbum.setNameAndColor(model.getId(), model.getTitle());
            mAlbum.refresh();
        }
        // The listener is replaced on each bind, so a tap reports the position of the most recent
        // binding.
        mHelper.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyOperation(ContactSelectAdapter.CLICK_TAP, position, null);
            }
        });
    }
}
