/*
 * Adapts a list of Broadcast records into rows showing title, content, send time and an unread
 * marker. Recycled row views are reused through a BroadcastHolder kept in each view's tag.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.TimeUtil;

import java.util.Date;
import java.util.List;

public class BroadcastAdapter extends ArrayAdapter<Broadcast> {
    private LayoutInflater mInflater;
    public BroadcastAdapter(final Context context,
                            final List<Broadcast> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {
        BroadcastHolder holder;
        // A recycled view already carries its holder in its tag, so the view lookups run only when
        // a row is first inflated.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.broadcast_item, null);
            holder = new BroadcastHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BroadcastHolder) convertView.getTag();
        }
        Broadcast broadcast = getItem(position);
        holder.title.setText(broadcast.Title);
        holder.contentTv.setText(broadcast.Content);
        // SendTime is in seconds and is widened to long before the multiply so the millisecond
        // value cannot overflow an int. For example, 1700000000 becomes 1700000000000.
        long sendtime = ((long)broadcast.SendTime)*1000;
        holder.sendTime.setText(TimeUtil.getTimeStringFromBmob(new Date(sendtime)));
        // Read state is queried from ChatDAO on every bind. A flag of 0 shows the unread marker;
        // any other value hides it with INVISIBLE, so the row layout does not shift.
        int readflag = ChatDAO.getInstance().getBroadcastReadStatus(broadcast.Id);
        if (0 == readflag) {
            holder.iv_unread.setVisibility(View.VISIBLE);
        }else {
            holder.iv_unread.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
