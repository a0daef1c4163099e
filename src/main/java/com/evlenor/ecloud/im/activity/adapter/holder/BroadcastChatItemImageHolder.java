/*
 * Adds the image content widget to the broadcast row holder. It is found in the inherited row view
 * on the first call and cached after that.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

public class BroadcastChatItemImageHolder extends BroadcastChatItemHolder{
	
	private ImageView contentView;
	public BroadcastChatItemImageHolder(View convertView) {
		super(convertView);
	}
	public ImageView getContentView() {
		if(contentView == null){
			contentView = view.findViewById(R.id.content_iv);
		}
		return contentView;
	}
}
