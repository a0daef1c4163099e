/*
 * Renders upload records as rows with a status header, a title made of four fields, and a strip of
 * thumbnails. getView reuses rows through a holder, then runs showStatusView, showTitleText and
 * showImageView in turn. Each of these rewrites every view it touches, so a recycled row carries
 * nothing over from its previous item. Thumbnails are decoded at 120 by 120 once per file path and
 * kept in a soft-reference cache shared by all rows; destory empties it.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.ImageViewActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.adapter.holder.FlyItemHolder;
import com.evlenor.ecloud.model.FlyModel;
import com.evlenor.ecloud.utils.FileHelper;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FlyAdapter extends ArrayAdapter<FlyModel> {

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private LayoutInflater mInflater;
	private Context        context;
	/**
	 * Text colors of the status label as inflated, captured before any row turns it red, so
	 * uploading rows can put them back.
	 */
	private ColorStateList defaultStatusColors;
	/**
	 * Decoded thumbnails keyed by file path. Soft references let the VM drop them under memory
	 * pressure, and the next lookup then decodes again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	public FlyAdapter(Context context,  List<FlyModel> objects) {
		super(context, 0, objects);
		this.context=context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Recycles every cached bitmap still alive and empties the cache. Call it only once no row
	 * shows these thumbnails, because drawing a recycled bitmap throws.
	 */
	public void destory() {
		for (SoftReference<Bitmap> softReference : imageCache.values()) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		System.gc();
		imageCache.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FlyItemHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fly_item, null);
			holder = new FlyItemHolder(convertView);
			// Captured only from the first new row, while its status text still has the layout's
			// colors.
			if (defaultStatusColors == null) {
				defaultStatusColors = holder.getStatusItem().getTextColors();
			}
			convertView.setTag(holder);
		} else {
			holder = (FlyItemHolder) convertView.getTag();
		}
		FlyModel model = getItem(position);
		
		showStatusView(holder, model);
		
		showTitleText(holder.getTitleItem(), model);
		
		showImageView(holder, model);
		
		return convertView;
	}

	/**
	 * Maps the error code to a fixed message. Each listed code gets its own text, a non-empty code
	 * not in the list leaves the label empty, and a null or empty code shows a generic
	 * upload-failed text.
	 */
	private void showErrorMsg(TextView errText,FlyModel model){
		errText.setSingleLine(true);
		String errcode = model.getErrcode();
		String errmsg = "";
		if(!TextUtils.isEmpty(errcode)){
			if(errcode.equals("10001")){
				errmsg = "错误码：10001,MD5不匹配";
			}else if(errcode.equals("10002")){
				errmsg = "错误码：10002,文件接收长度大于文件长度";
			}else if(errcode.equals("10003")){
				errmsg = "错误码：10003,文件接收长度小于文件长度";
			}else if(errcode.equals("001")){
				errmsg = "错误码：001,单个服务点只能上传1次";
			}else if(errcode.equals("002")){
				errmsg = "错误码：002,每次上传图片总数超出5张";
			}else if(errcode.equals("003")){
				errmsg = "错误码：003,校验失败，图片路径无效";
			}else if(errcode.equals("004")){
				errmsg = "错误码：004,检验失败，图片数量不符";
			}else if(errcode.equals("005")){
				errmsg = "错误码：005,图片大小不能超过500kb";
			}else if(errcode.equals("006")){
				errmsg = "错误码：006,图片格式必须为jpg";
			}else if(errcode.equals("007")){
				errmsg = "错误码：007,校验失败，系统异常";
			}else if(errcode.equals("500")){
				errmsg = "500错误,服务器系统异常";
			}
			errText.setText(errmsg);
		}else{
			errText.setText("上传失败");
		}
	}
	
	/**
	 * Status 0 means uploading, 3 means failed, and any other value counts as done. Each branch
	 * sets the icon, the background and which of the status or time labels is shown.
	 */
	private void showStatusView(FlyItemHolder holder, FlyModel model) {
		if (model.getStatus() == 0) {
			holder.getTitleIconItem().setImageResource(R.drawable.fly_uploading_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_blue);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			holder.getStatusItem().setText(context.getResources().getString(R.string.uploading));
			// Restores the color that a failed row may have left red before this view was
			// recycled.
			if (defaultStatusColors != null) {
				holder.getStatusItem().setTextColor(defaultStatusColors);
			}
		} else  if(model.getStatus()==3){
			//上传失败
			holder.getTitleIconItem().setImageResource(R.drawable.fly_upload_fail_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_red);
			holder.getStatusItem().setVisibility(View.VISIBLE);
			holder.getTimeItem().setVisibility(View.GONE);
			showErrorMsg(holder.getStatusItem(),model);
			holder.getStatusItem().setTextColor(context.getResources().getColor(R.color.red));
		}else {
			holder.getTitleIconItem().setImageResource(R.drawable.fly_plane_icon);
			holder.getFlyItem().setBackgroundResource(R.drawable.fly_gray);
			holder.getStatusItem().setVisibility(View.GONE);
			holder.getTimeItem().setVisibility(View.VISIBLE);
			
			// The upload time is read as milliseconds since the epoch, so a value of 0 shows the
			// start of the epoch in the device time zone.
			String uploadTime = sdf.format(new Date(model.getUploadtime()));
		    holder.getTimeItem().setText(uploadTime);
		}
	}
	
	/**
	 * Joins the getDate, getFlyNum, getAirport and getLoginNum values with slashes, so A, B, C and
	 * D become "A/B/C/D".
	 */
	private void showTitleText(TextView titleItem, FlyModel model) {
		StringBuffer title = new StringBuffer();
		title.append(model.getDate());
		title.append("/");
		title.append(model.getFlyNum());
		title.append("/");
		title.append(model.getAirport());
		title.append("/");
		title.append(model.getLoginNum());
		
		titleItem.setText(title.toString());
	}

	private void showImageView(FlyItemHolder holder, FlyModel model){
		// Removes thumbnails left from the row's previous item before adding this item's.
		holder.getImageItem().removeAllViews();
		View view;
		for(int i=0; i<model.getImages().size(); i++){
			final String path = model.getImages().get(i).getDestPath();
			Bitmap bitmap = null;
			if (imageCache.containsKey(path)) {
				SoftReference<Bitmap> softReference = imageCache.get(path);
				bitmap = softReference.get();
			}
			
			// Both a cache miss and a reference already cleared by the collector land here. A file
			// that fails to decode is not cached and is skipped, so the strip can hold fewer
			// thumbnails than the model has images.
			if (bitmap == null) {
				bitmap = FileHelper.readImageFile(path, 120, 120);
				if (bitmap != null) {
					imageCache.put(path, new SoftReference<Bitmap>(bitmap));
				}
			}
			
			if (bitmap != null) {
				view = mInflater.inflate(R.layout.fly_image_view_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_item);
				iv.setImageBitmap(bitmap);
				holder.getImageItem().addView(view);
				// Tapping opens the full image viewer with this file path, which is final so the
				// listener can capture it.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
								ImageViewActivity.IMAGE_SOURCE_FILE);
						intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
								path);

						getContext().startActivity(intent);
					}
				});
			}
		}
	}
}
