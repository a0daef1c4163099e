/*
 * Looks up the views of a to-do notice row lazily: each getter searches the row view once and
 * caches what it finds. A rebind of a recycled row then costs no lookups, while a missing id gives
 * null and is searched again on the next call.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 待办消息行：标题、主题、发送人、时间
 */
public class ChatItemTodoHolder extends ChatItemHolder {
	/**
	 * Bound to the notice_detail_lyout view, and tvTitle is bound to the TVtitle id, so these
	 * layout ids must keep those exact spellings.
	 */
	private LinearLayout dbspLinearlayout;
	private RelativeLayout detailRel;
	private TextView tvChatTime;
	private TextView tvSendName;
	private TextView tvSendTime;
	private TextView tvSubject;
	private TextView tvTitle;

	public ChatItemTodoHolder(View convertView) {
		super(convertView);
	}

	public LinearLayout getDbspLinearlayout() {
		if (dbspLinearlayout == null) {
			dbspLinearlayout = view.findViewById(R.id.notice_detail_lyout);
		}
		return dbspLinearlayout;
	}

	public RelativeLayout getDetailRel() {
		if (detailRel == null) {
			detailRel = view.findViewById(R.id.get_detail_rel);
		}
		return detailRel;
	}

	public TextView getTvChatTime() {
		if (tvChatTime == null) {
			tvChatTime = view.findViewById(R.id.tvChatTime);
		}
		return tvChatTime;
	}

	public TextView getTvSendName() {
		if (tvSendName == null) {
			tvSendName = view.findViewById(R.id.tvSendName);
		}
		return tvSendName;
	}

	public TextView getTvSendTime() {
		if (tvSendTime == null) {
			tvSendTime = view.findViewById(R.id.tvSendTime);
		}
		return tvSendTime;
	}

	public TextView getTvSubject() {
		if (tvSubject == null) {
			tvSubject = view.findViewById(R.id.tvSubject);
		}
		return tvSubject;
	}

	public TextView getTvTitle() {
		if (tvTitle == null) {
			tvTitle = view.findViewById(R.id.TVtitle);
		}
		return tvTitle;
	}
}
