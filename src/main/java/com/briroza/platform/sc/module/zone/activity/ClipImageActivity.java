/*
 * Shows the largest centred square of the image whose path arrives in the intent, scaled down to
 * at most 640 pixels a side. On confirmation it writes the square as a JPEG next to the source and
 * returns the new path. A missing path or a file that cannot be decoded shows an error and closes
 * the screen at once.
 */
package com.briroza.platform.sc.module.zone.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.framework.utils.ToastUtils;
import com.briroza.platform.sc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：取 takePicturePath 图片中间的正方形，存为同目录下的 *_clip.jpg，
 * 确定后把新路径放在 takePicturePath 里带回
 */
public class ClipImageActivity extends Activity {

	private static final int MAX_SIZE = 640;

	private Bitmap clipped;
	private String sourcePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		((TextView) findViewById(R.id.common_top_title)).setText(R.string.clip_image);
		// Leaving by the back arrow sets no result, so the caller sees a cancel.
		findViewById(R.id.common_top_left).setOnClickListener(v -> finish());
		sourcePath = getIntent().getStringExtra("takePicturePath");
		Bitmap source = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
		if (source == null) {
			ToastUtils.showToast(this, getString(R.string.load_fail));
			finish();
			return;
		}
		int size = Math.min(source.getWidth(), source.getHeight());
		// A 1200x800 image gives size 800 and a crop starting at x 200, y 0; because 800 is over
		// 640, the crop is then scaled to 640x640.
		clipped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		if (size > MAX_SIZE) {
			clipped = Bitmap.createScaledBitmap(clipped, MAX_SIZE, MAX_SIZE, true);
		}
		((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(clipped);
		findViewById(R.id.tv_common_top_right).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_common_top_right).setOnClickListener(v -> save());
	}

	private void save() {
		String name = new File(sourcePath).getName();
		int dot = name.lastIndexOf('.');
		// photo.png becomes photo_clip.jpg in the same folder; a name with no dot, or with only a
		// leading dot, keeps its whole name before the suffix.
		File target = new File(new File(sourcePath).getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_clip.jpg");
		try (FileOutputStream out = new FileOutputStream(target)) {
			clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			ToastUtils.showToast(this, getString(R.string.save_failed));
			// After a failed write the screen stays open, so the user can try again.
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("takePicturePath", target.getAbsolutePath()));
		finish();
	}
}
