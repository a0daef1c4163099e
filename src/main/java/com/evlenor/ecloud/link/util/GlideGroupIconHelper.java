/*
 * Builds a group's composite avatar from its first four members. invoke() shows a cached composite
 * from AvatarUtil.groupImageCache if there is one. Otherwise it loads member avatars one at a
 * time, and each Glide callback goes to onCompleted or onFailed, which append the bitmap and
 * request the next index. When every member has finished, combine() draws the grid with
 * createCGroupIcon, rounds it, caches it and shows it, but only if the view's R.id.glide_tag still
 * holds the group ID. Failed loads fall back to sex-based defaults shared through
 * AvatarUtil.nameImageCache.
 */
package com.evlenor.ecloud.link.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 群头像加载助手类
 */
public class GlideGroupIconHelper{

    /**
     * Loads finished so far, whether they succeeded or failed. Because loads run strictly in
     * order, this is also the index of the next member to load.
     */
    private AtomicInteger loaded = new AtomicInteger(0);
    /**
     * Copy of the caller's list cut to at most four entries.
     */
    private List<ChatMemberModel> members;
    /**
     * Member bitmaps in load order, which decides each one's slot in the grid.
     */
    private List<Bitmap> bitmapList;
    private ImageView view;
    private Context context;
    /**
     * Group ID, used both as the cache key and as the value the view's glide_tag must still hold
     * for the result to be shown.
     */
    private final String tag;


    public GlideGroupIconHelper(Context context,String tag, List<ChatMemberModel> members, ImageView view) {
        this.context = context;
        this.tag = tag;
        this.members =new LinkedList<>(members);
        // The grid has four slots, so a 9-member group uses members 0 to 3.
        if(members.size() >4){
            this.members = this.members.subList(0,4);
        }
        bitmapList = new ArrayList<>();
        this.view = view;
    }


    public void invoke() {
        view.setTag(R.id.glide_tag,tag);
        Bitmap bitmap = AvatarUtil.groupImageCache.get(tag);
        // Unlike loadGroup, this shows any cached composite whatever the member count.
        if(bitmap != null){
            view.setImageBitmap(bitmap);
        }else{
            if(checkTag()){
                view.setImageResource(R.drawable.daiban_default);
            }
            // Starts the chain. Each later index is requested from onCompleted or onFailed.
            invoke(0);
        }
    }

    public void invoke(final int index) {
        // An empty list stops here with nothing combined, so the view keeps the default image.
        if(!ValidUtils.isValid(members) || index > members.size()-1){
            return;
        }
        final int id = members.get(index).getUserid();
        Glide.with(context.getApplicationContext())
                .load(AvatarUtil.getAvatarUrl(id))
                .placeholder(R.drawable.daiban_default)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the member's default avatar stands in, read from or added to
                        // the shared nameImageCache the same way as in AvatarUtil.loadSingle.
                        Bitmap nameBitmap;

                        String tagID = String.valueOf(id);
                        nameBitmap = AvatarUtil.nameImageCache.get(tagID);
                        if (nameBitmap == null || nameBitmap.isRecycled()) {
                            if (members.get(index).getSex() == 1) {
                                nameBitmap = BitmapFactory.decodeResource(
                                        context.getResources(), R.drawable.m_boy);
                            } else if (members.get(index).getSex() == 2) {
                                nameBitmap = BitmapFactory.decodeResource(
                                        context.getResources(), R.drawable.m_lady);
                            } else {
                                nameBitmap = BitmapFactory.decodeResource(
                                        context.getResources(), R.drawable.m_boy);
                            }
                            AvatarUtil.nameImageCache.put(tagID, nameBitmap);
                        }

                        onFailed(nameBitmap);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning true keeps Glide from handing the drawable to the target, so
                        // single avatars never appear in the view and only the composite does.
                        onCompleted(drawableToBitmap(resource));
                        return true;
                    }
                })
                .into(new ViewTarget<ImageView, GlideDrawable>(view) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    }
                });
    }


    /**
     * Success and failure share this bookkeeping. With three members, the third callback brings
     * loaded to 3 and calls combine(); any earlier callback requests the member at the new count.
     */
    public void onCompleted(Bitmap bitmap) {
        bitmapList.add(bitmap);
        loaded.addAndGet(1);
        if(loaded.get() == members.size()){
            combine();
        }else{
            invoke(loaded.get());
        }
    }

    public void onFailed(Bitmap bitmap) {
        bitmapList.add(bitmap);
        loaded.addAndGet(1);
        if(loaded.get() == members.size()){
            combine();
        }else{
            invoke(loaded.get());
        }
    }

    private void combine() {
        if(view == null)return;

        // If the view was retagged for another group during the loads, the result is neither
        // cached nor shown.
        if(checkTag()){
            Bitmap cGroupIcon = ImageUtil.toRoundCorner(createCGroupIcon(bitmapList, context),10);
            AvatarUtil.groupImageCache.put(tag,cGroupIcon);
            view.setImageBitmap(cGroupIcon);
        }else{
            LogHelper.test("GlideGroupIconHelper,tag checked invalid");
            LogHelper.test(view.getTag(R.id.glide_tag));
        }
        // Cleared in both branches so the collected bitmaps aren't held.
        bitmapList.clear();
    }

    private boolean checkTag() {
        return !TextUtils.isEmpty(tag)
                && view.getTag(R.id.glide_tag).equals(tag);
    }


    /**
     * Draws the drawable into a new bitmap at its intrinsic size. It uses RGB_565 for opaque
     * drawables, at half the bytes per pixel, and ARGB_8888 otherwise.
     */
    public Bitmap drawableToBitmap(Drawable drawable){

        Bitmap bitmap = Bitmap.createBitmap(

                drawable.getIntrinsicWidth(),

                drawable.getIntrinsicHeight(),

                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),

                drawable.getIntrinsicHeight());

        drawable.draw(canvas);

        return bitmap;

    }


    /**
     * 创建群头像bitmap
     * <p></p>
     * 1、人数小于3时，头像布局为1行
     * <p></p>
     * 2、人数>=3时，头像布局为2行
     */
    public static Bitmap createCGroupIcon(List<Bitmap> headerBitmapList, Context context) {
        // Null and recycled bitmaps are removed from the caller's list itself, so the layout
        // depends on how many drawable bitmaps remain.
        Iterator<Bitmap> it = headerBitmapList.iterator();
        while (it.hasNext()) {
            Bitmap b = it.next();
            if (b == null || b.isRecycled()) {
                it.remove();
            }
        }
        int bitmapWidth = 120;
        int bitmapHeight = 120;
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(0xffe9e9e9);
        int leftMargin = 0;
        // 头像直径
        int picWidth = (bitmapWidth - leftMargin * 2) / 2;
        // With a 120 px canvas, picWidth is 60; cells are 59 px apart from their start and
        // separated by this 2 px gap.
        int defaultMargin = 2;
        Bitmap top = null;

        // A single bitmap is returned unchanged rather than drawn. With zero bitmaps, control
        // falls through to the grid branch and the result is a plain grey tile.
        if (headerBitmapList.size() == 1) {
            return headerBitmapList.get(0);
        } else if (headerBitmapList.size() == 2) {
            // Each avatar is stretched to 119x120. dstLeft spans x -60 to 59, showing the right
            // half of the first avatar, and dstRight spans 61 to 180, showing the left half of the
            // second. A one-pixel grey column stays at x 60.
            RectF dstLeft = new RectF();
            dstLeft.top = leftMargin;
            dstLeft.bottom = bitmap.getHeight() - leftMargin;
            dstLeft.left = -leftMargin - 60;
            dstLeft.right = dstLeft.left + bitmapWidth - 1;

            RectF dstRight = new RectF();
            dstRight.top = leftMargin;
            dstRight.bottom = bitmapWidth;
            dstRight.left = -leftMargin + picWidth + 1;
            dstRight.right = dstRight.left + bitmapWidth - 1;

            top = headerBitmapList.get(0);
            canvas.drawBitmap(top, null, dstLeft, null);
            top = headerBitmapList.get(1);
            canvas.drawBitmap(top, null, dstRight, null);
            return bitmap;
        } else if (headerBitmapList.size() == 3) {
            // One cell is centred on top at x 30 to 89, y 0 to 59. Two cells sit below from y 61,
            // at x 0 to 59 and 61 to 120.
            RectF dst1 = new RectF();
            dst1.top = leftMargin;
            dst1.bottom = dst1.top + picWidth - 1;
            dst1.left = leftMargin + (bitmapWidth - picWidth) / 2;
            dst1.right = dst1.left + picWidth - 1;

            RectF dst2 = new RectF();
            dst2.top = dst1.bottom + defaultMargin;
            dst2.bottom = dst2.top + picWidth - 1;
            dst2.left = leftMargin;
            dst2.right = dst2.left + picWidth - 1;

            RectF dst3 = new RectF();
            dst3.top = dst1.bottom + defaultMargin;
            dst3.bottom = dst3.top + picWidth - 1;
            dst3.left = dst2.right + defaultMargin;
            dst3.right = dst3.left + picWidth - 1;

            top = headerBitmapList.get(0);
            canvas.drawBitmap(top, null, dst1, null);
            top = headerBitmapList.get(1);
            canvas.drawBitmap(top, null, dst2, null);
            top = headerBitmapList.get(2);
            canvas.drawBitmap(top, null, dst3, null);
            return bitmap;
        }
        // Four or more bitmaps fill a 2x2 grid whose rows and columns start at 0 and 61, e.g. dst4
        // spans 61 to 120 both ways.
        RectF dst1 = new RectF();
        dst1.top = leftMargin;
        dst1.bottom = dst1.top + picWidth - 1;
        dst1.left = leftMargin;
        dst1.right = dst1.left + picWidth - 1;

        RectF dst2 = new RectF();
        dst2.top = leftMargin;
        dst2.bottom = dst2.top + picWidth - 1;
        dst2.left = dst1.right + defaultMargin;
        dst2.right = dst2.left + picWidth - 1;

        RectF dst3 = new RectF();
        dst3.top = dst1.bottom + defaultMargin;
        dst3.bottom = dst3.top + picWidth - 1;
        dst3.left = leftMargin;
        dst3.right = dst3.left + picWidth - 1;

        RectF dst4 = new RectF();
        dst4.top = dst1.bottom + defaultMargin;
        dst4.bottom = dst4.top + picWidth - 1;
        dst4.left = dst3.right + defaultMargin;
        dst4.right = dst4.left + picWidth - 1;
        int picNum = 1;
        for (Bitmap b : headerBitmapList) {
            if (b == null) {
                continue;
            }
            switch (picNum) {
                case 1:
                    canvas.drawBitmap(b, null, dst1, null);
                    break;
                case 2:
                    canvas.drawBitmap(b, null, dst2, null);
                    break;
                case 3:
                    canvas.drawBitmap(b, null, dst3, null);
                    break;
                case 4:
                    canvas.drawBitmap(b, null, dst4, null);
                    break;
                default:
                    break;
            }
            picNum++;
            // Stops after the fourth drawn bitmap, so any further entries are ignored.
            if (picNum == 5) {
                break;
                // 只显示4张图
            }
        }
        return bitmap;
    }
}
