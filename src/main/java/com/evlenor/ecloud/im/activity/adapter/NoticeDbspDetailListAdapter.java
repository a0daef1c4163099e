/*
 * Binds Broadcast notices to detail rows that show the subtype, title, content, created time and
 * send time. Tapping the detail area opens the notice's url in BrowserActivity. Rows are recycled
 * through a NoticeDetailListHolder stored as the view tag.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.NoticeDetailListHolder;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeDbspDetailListAdapter extends ArrayAdapter<Broadcast> {

	/**
	 * Full-second format used for the send time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater mInflater;

	private Context ctx;

	public NoticeDbspDetailListAdapter(Context context, List<Broadcast> objects) {
		super(context, 0, objects);
		ctx = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeDetailListHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dbsp_detail_item, null);
			holder = new NoticeDetailListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoticeDetailListHolder) convertView.getTag();
		}

		final Broadcast broadcast = getItem(position);

		// The header shows subtype, Title fills the sender field and Content fills the subject
		// field.
		holder.TVtitle.setText(broadcast.subtype);
		holder.tvSendName.setText(broadcast.Title);
		holder.tvSubject.setText(broadcast.Content);

		holder.tvChatTime
				.setText(StringUtil.getCurrentTimeFormat(broadcast.cdate));

		// SendTime is in seconds; the multiply by 1000L is done in long arithmetic, so 1 becomes
		// 1000 ms.
		long sendtime = broadcast.SendTime * 1000L;
		Date d = new Date(sendtime);
		holder.tvSendTime.setText(sdf.format(d));

		
		// The listener is replaced on each bind, so a recycled row opens the url of the broadcast
		// it now shows. The title extra is empty.
		holder.get_detail_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, BrowserActivity.class);
				intent.putExtra("titlename", "");
				intent.putExtra("url", broadcast.url);
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

}
