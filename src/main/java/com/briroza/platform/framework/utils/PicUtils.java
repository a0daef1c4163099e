/*
 * Bitmap helpers: rounded-corner copies of a resource or a bitmap, and a broadcast that asks the
 * media scanner to index a file. Rounding draws a rounded-rectangle mask on a transparent canvas
 * and then draws the source through that mask.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;

public class PicUtils {

    /** 资源图片加圆角 */
    public static Bitmap getRoundedCornerBitmap(Context context, int resId, float roundPx) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // decodeResource returns null when it cannot decode the resource; a 1×1 blank bitmap lets
        // the rounding step still run.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return getRoundedCornerBitmap(bitmap, roundPx);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        // A new ARGB_8888 bitmap of the same size; its alpha channel keeps the cut corners
        // transparent, and the source bitmap is left unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears to fully transparent before drawing the mask.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, so everything outside
        // the rounded rectangle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 通知媒体库扫描新图片 */
    public static void scanImages(Context context, String path) {
        // The path becomes a file Uri; the scan itself runs asynchronously in the media scanner.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
