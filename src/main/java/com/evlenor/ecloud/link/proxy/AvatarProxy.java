package com.evlenor.ecloud.link.proxy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.method.CursorFactory;
import com.evlenor.ecloud.link.method.CursorParser;
import com.evlenor.ecloud.link.method.OnAvatarListener;
import com.evlenor.ecloud.utils.DBLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AvatarProxy extends AbsLinkProxy {
	
	public static final String AVATAR_PREFIX = "";
	
	public static final int MAX_WIDTH = 120;
	
	public static final int MAX_HEIGHT = 120;
	
	private Map<Context, SparseArray<OnAvatarListener>> mAvatarMap = new HashMap<>();
	
	public String getAvatar(Context context, final int userid, OnAvatarListener listener) {
		String path = getAvatarPath(context, userid);
		
		boolean success = requestIfInvalid(context, userid, path, listener);
		return success ? path : "";
	}

	public boolean requestIfInvalid(Context context, final int userid, String path, OnAvatarListener listener) {
		if (checkAvatar(path)) {
			if (listener != null) {
				listener.onSuccess(userid, path);
			}
			return true;
		} else if (!TextUtils.isEmpty(path)) {
			// 此处不能因为userid相同而拦截，否则在avatarMap中会丢失之前获取到的listener
			SparseArray<OnAvatarListener> avatarArray = mAvatarMap.get(context);
			if (avatarArray == null) {
				avatarArray = new SparseArray<>();
				mAvatarMap.put(context, avatarArray);
			}

			if (listener != null) {
				listener.onFailed();
			}
			avatarArray.put(userid, listener);

			requestAvatar(context, userid);
		}
		return false;
	}
	
	public void onAvatarSuccess(final int userid) {
		getAvatarListener(userid, new Callback<OnAvatarListener>() {

			@Override
			public void callback(OnAvatarListener listener) {
				listener.onSuccess(userid);
			}
		});
	}
	
	public void onAvatarFailed(final int userid) {
		getAvatarListener(userid, new Callback<OnAvatarListener>() {

			@Override
			public void callback(OnAvatarListener listener) {
				listener.onFailed();
			}
		});
	}
	
	private void getAvatarListener(int userid, Callback<OnAvatarListener> callback) {
		for (SparseArray<OnAvatarListener> avatarArray : mAvatarMap.values()) {
			OnAvatarListener listener = avatarArray.get(userid);
			if (listener != null) {
				callback.callback(listener);
			}
		}
	}

	public void clearAvatarListener(Context context) {
		mAvatarMap.remove(context);
	}

	private void removeAvatarListener(int userid) {
		for (SparseArray<OnAvatarListener> avatarArray : mAvatarMap.values()) {
			avatarArray.remove(userid);
		}
	}

	public String getAvatarPath(final Context context, final int userid) {
		final ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		
		final String[] avatarPath = new String[1];
		dbAction(new CursorFactory() {
			
			@Override
			public Cursor getCursor() {
				return contentResolver.query(buildUserUri(userid), new String[] {"userIcon"}, null, null, null);
			}
		}, new CursorParser() {
			
			@Override
			public void parse(Cursor cursor) {
				if (cursor != null && cursor.moveToNext()) {
					avatarPath[0] = AVATAR_PREFIX + cursor.getString(0);
				} else {
					DBLog.writeV10Mesage("查不到人员信息: " + userid);
				}
			}
		});
		
		return avatarPath[0];
	}

	/**
	 * 检查头像文件是否存在
	 * @param path
	 * @return
	 */
	private boolean checkAvatar(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File check = new File(path);
		if (check.exists()) {
			return true;
		} else  {
			return false;
		}
	}
	
	private void requestAvatar(Context context, int userid) {
		Intent intent = new Intent("com.im.ljth.getavatar.action");
		intent.putExtra("userId", userid);
		context.sendBroadcast(intent);
	}
}
