/*
 * Builds and transforms the IM's bitmaps: default avatars drawn from a name, group icons made from
 * up to four member avatars, sampled decoding, EXIF rotation, rounded corners, grayscale, JPEG
 * saving, NV21 conversion and file-type icons. A default avatar passes through clearBracket and
 * isContainChinese to choose the two characters drawn, then through getGray and toRoundCorner.
 * Decoding reads the bounds first with inJustDecodeBounds and then decodes with a power-of-two
 * sample size, taken from sampleSize here or from FileHelper.readImageFile. All methods are static
 * and share only the two constant fields.
 */
package com.evlenor.ecloud.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.link.util.GlideGroupIconHelper;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.model.ConstantModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Bitmap work of the IM: default avatars, decoding, rotation, corners and file-type icons.
 */
public class ImageUtil {

	/**
	 * getRandomResid picks one of these four backgrounds by the id modulo their count.
	 */
	private static final int[] ALBUM_BG = {R.drawable.default_album_bg_1, R.drawable.default_album_bg_2,
			R.drawable.default_album_bg_3, R.drawable.default_album_bg_4};

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * The background of a generated avatar, fixed per id.
	 */
	public static int getRandomResid(int id) {
		// Math.abs after the modulo keeps negative ids in range: -6 % 4 is -2, so index 2, and id
		// 7 gives index 3.
		return ALBUM_BG[Math.abs(id % ALBUM_BG.length)];
	}

	/**
	 * The default avatar for a user's sex (0 = female) and online state (0, 3 = offline).
	 */
	public static int getUserStatusRes(int userid, int sex) {
		int onlinetype = ECloudApp.i().getUserOnLineType(userid);
		// Only OFFLINE and LOGOUT select the offline drawable; every other online type counts as
		// online.
		boolean offline = onlinetype == ConstantModel.UserStatus.OFFLINE || onlinetype == ConstantModel.UserStatus.LOGOUT;
		// Any sex value other than 0 gets the male drawables.
		if (sex == 0) {
			return offline ? R.drawable.lady_offline : R.drawable.m_lady;
		}
		return offline ? R.drawable.man_offline : R.drawable.m_boy;
	}

	/**
	 * Draws the short form of a name (a Chinese name's last two characters, else the first two)
	 * centred on the background, in the colour given, with rounded corners.
	 */
	public static Bitmap getDefaultAlbum(Context context, Bitmap bg, String name, int textSizeSp, int colorRes,
										 boolean gray) {
		// Without a background, the canvas is 120 x 120 px and stays transparent behind the text.
		int w = bg != null ? bg.getWidth() : 120;
		int h = bg != null ? bg.getHeight() : 120;
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		if (bg != null) {
			canvas.drawBitmap(bg, 0, 0, null);
		}
		String show = name == null ? "" : name;
		// Names of up to two characters are drawn whole. Longer names lose their bracketed parts
		// first, and a remainder shorter than two is drawn as it is. For example, "张三丰(IT)"
		// becomes "张三丰", which contains Chinese, so "三丰" is drawn, while "Alice" gives "Al".
		if (show.length() > 2) {
			show = clearBracket(show);
			if (show.length() >= 2)
				show = isContainChinese(show) ? show.substring(show.length() - 2) : show.substring(0, 2);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(colorRes));
		// The size is converted from sp with the context's metrics, so it follows the user's font
		// scale.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
				context.getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyph box.
		// With ascent -30 and descent 8, the baseline sits at h/2 + 11.
		canvas.drawText(show, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, paint);
		// Graying runs before rounding, and the result is always rounded with a 10 px radius, in
		// pixels rather than dp.
		if (gray) {
			out = getGray(out);
		}
		return toRoundCorner(out, 10);
	}

	/**
	 * The default avatar of the user with this id, named as the contacts know them.
	 */
	public static Bitmap getDefaultAlbum(Context context, Bitmap bg, int userid, int textSizeSp, int colorRes) {
		UserInfo info = LinkManager.getUserProxy().getUserInfo(context, userid);
		// An unknown user falls back to the decimal id, so id 10234 shows "10".
		String name = info != null ? info.getUserName() : String.valueOf(userid);
		return getDefaultAlbum(context, bg, name, textSizeSp, colorRes, false);
	}

	/**
	 * The four first members' avatars (stored ones, else their default) on one group icon.
	 */
	public static Bitmap createCGroupIcon(List<ChatMemberModel> members, Context context) {
		// A null or empty member list gives null, not an empty icon.
		if (members == null || members.isEmpty()) {
			return null;
		}
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Members are taken in list order until four entries exist, and each visited member adds
		// one entry.
		for (int i = 0; i < members.size() && bitmaps.size() < 4; i++) {
			ChatMemberModel m = members.get(i);
			// The small avatar is tried first, decoded near 60 x 60, and readUserAlbum falls back
			// to the full one. Without either, the sex and online-state drawable is used.
			Bitmap b = FileHelper.readUserAlbum(m.getUserid(), 60, 60, 1);
			if (b == null) {
				b = BitmapFactory.decodeResource(context.getResources(), getUserStatusRes(m.getUserid(), m.getSex()));
			}
			bitmaps.add(b);
		}
		return GlideGroupIconHelper.createCGroupIcon(bitmaps, context);
	}

	/**
	 * Draws an opaque rounded rectangle, then the source with SRC_IN, so only pixels inside that
	 * shape survive and the corners become transparent. The result is a new ARGB_8888 bitmap of
	 * the same size.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap getGray(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 turns each pixel into its weighted gray and keeps alpha. The source bitmap
		// is left as it was.
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/**
	 * Decodes a picture, scaled down by powers of two to at most about 1280 px on its long side.
	 */
	public static Bitmap decodeImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A 4000 x 3000 file gets sample 2 and decodes to 2000 x 1500. An undecodable file reports
		// -1 sizes, so the sample stays 1 and the second decode returns null.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, 1280, 1280);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * A camera picture decoded small enough to show (about 480 x 800).
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A 3000 x 4000 photo gets sample 4 and decodes to 750 x 1000.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, 480, 800);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap resizeBitmap(File file, int w, int h) {
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap src = FileHelper.readImageFile(file, w, h);
		if (src == null) {
			return null;
		}
		// Sampling keeps at least w x h, and this stretch then forces exactly w x h, so the aspect
		// ratio is not kept.
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	private static int sampleSize(int ow, int oh, int w, int h) {
		int sample = 1;
		// The sample keeps doubling while either side at the next step would still reach its
		// target. FileHelper.readImageFile stops once either side would fall below its target, so
		// this loop samples further: 2560 x 1000 against 1280 gives 2, which is 1280 x 500.
		while (ow / (sample * 2) >= w || oh / (sample * 2) >= h) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The rotation the EXIF data of a JPEG asks for, in degrees.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flips, other orientations, a missing tag and an unreadable file all give 0.
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
		// With degree 0 or a null bitmap, the input itself is returned, not a copy.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		// The rotation is about the centre, and createBitmap sizes the output to the rotated
		// bounds, so 90 or 270 degrees swaps width and height.
		m.setRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Saves the bitmap as JPEG (quality 80) in folder/fileName; returns the path, or null.
	 */
	public static String compressImage(Bitmap bitmap, String folder, String fileName) {
		File dir = new File(folder);
		dir.mkdirs();
		// An existing file is overwritten. If the folder could not be made, opening the stream
		// fails and null is returned.
		File file = new File(dir, fileName);
		try {
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The picture as NV21 (Y plane, then interleaved V/U), as the QR decoder reads it.
	 */
	public static byte[] rgb2YUV(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// NV21 takes width*height luma bytes plus half as many chroma bytes, so a 4 x 2 image
		// needs 8 + 4 = 12.
		byte[] yuv = new byte[width * height * 3 / 2];
		int uvIndex = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int p = pixels[j * width + i];
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				// These are integer BT.601 studio-range coefficients. White gives (220*255+128)>>8
				// = 219, plus 16 = 235.
				int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
				// Chroma is taken once per 2 x 2 block from its top-left pixel and written V
				// before U. The bound check stops writes past the array's end.
				if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < yuv.length) {
					int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
					int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
					yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
					yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
				}
			}
		}
		return yuv;
	}

	/**
	 * The file path behind a file:// or content:// uri, or null.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		// Content uris are resolved through the MediaStore DATA column. Other schemes, or a result
		// without that row or column, give null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * The icon of a file by its extension.
	 */
	public static int getFileIcon(String fileName, Context context) {
		// Locale.ROOT keeps the lower-casing the same on every device locale.
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
		// Only the text after the last dot counts, so "a.tar.gz" gives "gz" and the generic icon,
		// as does a name without a dot.
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
		switch (ext) {
			case "doc":
			case "docx":
				return R.drawable.file_icon_doc;
			case "xls":
			case "xlsx":
				return R.drawable.file_icon_xls;
			case "ppt":
			case "pptx":
				return R.drawable.file_icon_ppt;
			case "pdf":
				return R.drawable.file_icon_pdf;
			case "zip":
			case "rar":
			case "7z":
				return R.drawable.file_icon_zip;
			case "jpg":
			case "jpeg":
			case "png":
			case "gif":
			case "bmp":
				return R.drawable.file_icon_image;
			default:
				return R.drawable.file_icon;
		}
	}

	/**
	 * Removes bracketed parts such as "(IT)" or "（外包）" from a name.
	 */
	public static String clearBracket(String name) {
		if (name == null) {
			return null;
		}
		// Each run from an opening round or square bracket, ASCII or full-width, up to the next
		// closing one is removed. The kinds need not pair and nesting is not handled, so "李四 (IT)"
		// becomes "李四" after the trim.
		return name.replaceAll("[(（\\[【][^)）\\]】]*[)）\\]】]", "").trim();
	}

	public static boolean isContainChinese(String text) {
		// Null gives false, and one ideograph anywhere is enough.
		return text != null && CHINESE.matcher(text).find();
	}
}
