/*
 * Shows face images, where each item is a drawable resource id that getView places into a newly
 * inflated item layout.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evlenor.ecloud.R;

import java.util.List;

public class FaceImageAdapter extends ArrayAdapter<Integer> {
	private LayoutInflater inflater;

	public FaceImageAdapter(Context context, List<Integer> face_array) {
		super(context, 0, face_array);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unboxes the id, so a null entry throws here. convertView is ignored, and each call
		// inflates a fresh item.
		int faceId = getItem(position);
		View view = inflater.inflate(R.layout.im_chat_face_item, null);
		ImageView faceView = (ImageView) view.findViewById(R.id.face_iv);
		faceView.setImageResource(faceId);
		return view;
	}
}
