/*
 * Adds the voice message widgets to the broadcast row holder: an icon, a size text and their
 * container. Each one is searched for in the inherited row view on its first call and cached
 * afterwards.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BroadcastChatItemVoiceHolder extends BroadcastChatItemHolder{
	
	private ImageView voiceIconView;
	private TextView voiceSizeText;
	private RelativeLayout voiceLayout;
	public BroadcastChatItemVoiceHolder(View convertView) {
		super(convertView);
	}
	public ImageView getVoiceIconView() {
		if(voiceIconView == null){
			voiceIconView = view.findViewById(R.id.ivVoiceIco);
		}
		return voiceIconView;
	}
	public TextView getVoiceSizeText() {
		if(voiceSizeText == null){
			voiceSizeText = view.findViewById(R.id.tvVoiceSize);
		}
		return voiceSizeText;
	}
	public RelativeLayout getVoiceLayout() {
		if(voiceLayout == null){
			// The explicit cast throws ClassCastException if the voice_layout element in the
			// inflated layout is not a RelativeLayout.
			voiceLayout = (RelativeLayout) view.findViewById(R.id.voice_layout);
		}
		return voiceLayout;
	}
}
