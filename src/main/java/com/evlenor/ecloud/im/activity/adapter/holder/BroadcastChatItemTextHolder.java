/*
 * Adds the text content widget to the broadcast row holder. The first getContentText call finds it
 * in the inherited row view, and later calls reuse the cached reference.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class BroadcastChatItemTextHolder extends BroadcastChatItemHolder{
	
	private TextView contentText;
	
	public BroadcastChatItemTextHolder(View convertView) {
		super(convertView);
	}
	
	public TextView getContentText(){
		if(contentText == null){
			contentText = view.findViewById(R.id.content_tv);
		}
		return contentText;
	}
}
