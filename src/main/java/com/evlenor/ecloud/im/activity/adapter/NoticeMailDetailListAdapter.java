/*
 * Binds mail-type Broadcast notices to rows showing title, subject, content and created time.
 * Tapping the row layout opens the notice's url in BrowserActivity. It shares
 * NoticeDetailListHolder with the approval adapter but inflates mail_detail_item and fills other
 * fields.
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
import java.util.List;

public class NoticeMailDetailListAdapter extends ArrayAdapter<Broadcast> {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater mInflater;

	private Context ctx;

	public NoticeMailDetailListAdapter(Context context, List<Broadcast> objects) {
		super(context, 0, objects);
		ctx = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NoticeDetailListHolder holder;
		
		// A new row is inflated only when no recycled view is offered, and its holder is stored as
		// the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.mail_detail_item, null);
			holder = new NoticeDetailListHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (NoticeDetailListHolder) convertView.getTag();
		}

		final Broadcast broadcast = getItem(position);

		// Title goes in the sender field, subject in the subject field and Content in the content
		// field; no send time is shown here.
		holder.tvSendName.setText(broadcast.Title);
		holder.tvSubject.setText(broadcast.subject);
		holder.tvContent.setText(broadcast.Content);

		holder.tvChatTime
				.setText(StringUtil.getCurrentTimeFormat(broadcast.cdate));

		// The listener is replaced on each bind, so a recycled row opens the url of its current
		// broadcast, with an empty title extra.
		holder.notice_detail_lyout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx,BrowserActivity.class);
				intent.putExtra("titlename", "");
				intent.putExtra("url", broadcast.url);
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

}
