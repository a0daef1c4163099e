/*
 * Loads avatars into ImageViews. A single user gets a sex-based default bitmap from
 * nameImageCache, which Glide uses as placeholder and error image while it fetches the user's
 * avatar URL. A group gets a composite from groupImageCache, or on a miss one built by
 * GlideGroupIconHelper. Both paths store an ID in the view's R.id.glide_tag slot before loading,
 * and the async callbacks compare against it to drop results once the view has been rebound.
 * GlideGroupIconHelper reads and fills both static caches.
 */
package com.evlenor.ecloud.link.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.profile.ProfileManager;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatMemberModel;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennorex.ecloud.utils.glide.GlideRoundTransform;

import java.util.List;

/**
 * LinkSDK头像工具类
 * 目前支持的图片来源:
 * 1.用户头像
 * 2.群头像 {@link GlideGroupIconHelper}
 * 3.默认头像
 */
public class AvatarUtil {

    /**
     * Composed group icons keyed by group ID. Capacity and sizeOf are both in kilobytes, so the
     * budget is one eighth of the max heap, e.g. a 256 MB heap gives 32768 KB.
     */
    public static LruCache<String,Bitmap> groupImageCache = new LruCache<String,Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Size in KB, e.g. a 120x120 ARGB_8888 tile is 480 * 120 / 1024 = 56.
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };

    /**
     * Decoded default avatars keyed by the user ID string, limited to one sixteenth of the max
     * heap in KB.
     */
    public static LruCache<String,Bitmap> nameImageCache = new LruCache<String,Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)
    ){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };



    public static void loadSingle(final Context context, final int userID, final ImageView view,int sex) {
        loadSingle(context,null,userID,view,sex);
    }

    public static void loadSingle(final Context context,String name, final int userID, final ImageView view, int sex) {
        final String tag = String.valueOf(userID);
        // Set before any async work so the listener below can tell whether the view still belongs
        // to this user.
        view.setTag(R.id.glide_tag,tag);
        Bitmap nameBitmap = nameImageCache.get(tag);
        // A recycled bitmap can't be drawn, so it is decoded again and replaces the entry. Sex 2
        // gets m_lady and every other value gets m_boy.
        if(nameBitmap == null || nameBitmap.isRecycled()){
            if(sex==1){
                nameBitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.m_boy);
            }else if(sex==2){
                nameBitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.m_lady);
            }else{
                nameBitmap = BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.m_boy);
            }
            nameImageCache.put(tag,nameBitmap);
        }
        String url = getAvatarUrl(userID);
        // An empty URL, as returned for an unknown user, means no network load and the default
        // stays.
        if (!ValidUtils.isValid(url)) {
            view.setImageBitmap(nameBitmap);
        } else {
            final Bitmap finalNameBitmap = nameBitmap;
            // The default serves as both placeholder and error image, so a failed download leaves
            // the view showing it.
            Glide.with(context)
                    .load(url)
                    .placeholder(new BitmapDrawable(context.getResources(), finalNameBitmap))
                    .error(new BitmapDrawable(context.getResources(), finalNameBitmap))
                    .dontAnimate()
                    .transform(new GlideRoundTransform(context))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // skip the result if the view has since been bound to another user
                            return !TextUtils.isEmpty(tag) && !view.getTag(R.id.glide_tag).equals(tag);
                        }
                    })
                    .into(view);
        }
    }


    /**
     * Loads a direct URL with m_boy as placeholder and error image. Both listener methods return
     * false, so Glide handles display itself.
     */
    public static void loadSingle(final Context context, final String url,final ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.m_boy)
                .error(R.drawable.m_boy)
                .dontAnimate()
                .transform(new GlideRoundTransform(context))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }
    /**
     * A cached composite is reused here only for groups with more than three members. Otherwise
     * the default shows and the helper checks the cache again and builds the icon from up to four
     * members.
     */
    public static void loadGroup(final Context context,String groupID, List<ChatMemberModel> members, final ImageView view){

        if(view == null){
            DBLog.writeV10Mesage("Group Avatar ImageView null");
            return;
        }
        Bitmap bitmap = groupImageCache.get(groupID);
        view.setTag(R.id.glide_tag,groupID);
        if(bitmap != null
                && !bitmap.isRecycled()
                &&members.size()>3){
            view.setImageBitmap(bitmap);
        }else{
            view.setImageResource(R.drawable.daiban_default);
            new GlideGroupIconHelper(context,groupID,members,view).invoke();
        }
    }

    /**
     * Looks the user up through LinkManager's user proxy and returns an empty string when no
     * UserInfo is found.
     */
    public static String getAvatarUrl(int userID) {
        ECloudApp app = ECloudApp.i();
        UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(app, userID);
        String url = "";
        if (userInfo != null) {
            url = userInfo.getAvatar();
        } else {
            url = "";
        }
        return url;
    }


    /**
     * Appends a query to the profile's album download URL with the logged-in user's ID as srcid
     * and the given ID as dstid, e.g. srcid=7&dstid=42&type=1.
     */
    public static String getHeaderUrl( int userId) {
        String format = ProfileManager.profile().getAlbumDownloadUrl() + "?srcid=%s&dstid=%s&type=1";
        String url = String.format(format, ECloudApp.i().getLoginInfo().getUserid(), userId);
        LogHelper.test( "getHeaderUrl url======>>>"+url);
        return url;
    }

    /**
     * 清除对应群的bitmap缓存
     * @param groupID
     */
    public static void clearGroupCache(String groupID){
        // LruCache rejects null keys with a NullPointerException, so a null ID is ignored.
        if(groupID != null){
            groupImageCache.remove(groupID);
        }
    }

    public static void clear(Context context){
        LinkManager.getAvatarProxy().clearAvatarListener(context);
    }
}
