/*
 * Posts a status-bar notification only when ActivityCollector reports that the app is in the
 * background, and cancels notifications by id. Sound and vibration follow two preference flags,
 * both defaulting to true, combined with the device ringer mode. The context comes from Utils, so
 * Utils.init must run first.
 */
package com.rennorex.ecloud.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationUtil {

    private static Context mContext;

    public static void init(Context context) {
        NotificationUtil.mContext = context;
    }

    public static void showNotification(int id, int img, String title, String content, Intent intent) {

        // In the foreground the call shows nothing.
        if (ActivityCollector.isBackground()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getContext())
                    .setAutoCancel(true)
                    .setSmallIcon(img)
                    .setTicker(title)//第一次提示消息的时候显示在通知栏上
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis());

            // The priority setting is applied only on API 16 and newer.
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            // The id is also the PendingIntent request code, so with FLAG_UPDATE_CURRENT a new
            // intent for the same id replaces the extras of the earlier one.
            if (intent != null)
                builder.setContentIntent(PendingIntent.getActivity(Utils.getContext(), id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));

            SharedPreferences sharedPreferences = Prefs.getPrefs();
            boolean playbytang = sharedPreferences.getBoolean("playbytang", true);
            boolean playbyshake = sharedPreferences.getBoolean("playbyshake", true);

            AudioManager volMgr = (AudioManager) Utils.getSystemService(Context.AUDIO_SERVICE);
            int currentMode = volMgr.getRingerMode();
            int defaults = Notification.DEFAULT_LIGHTS;
            // Silent mode gives lights only. Vibrate mode adds vibration if allowed. Normal mode
            // also adds sound if allowed.
            if (AudioManager.RINGER_MODE_SILENT != currentMode) {
                if (playbytang && AudioManager.RINGER_MODE_NORMAL == currentMode)
                    defaults |= Notification.DEFAULT_SOUND;
                // The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 100 ms.
                if (playbyshake)
                    builder.setVibrate(new long[]{0, 100, 200, 100});
            }
            NotificationManager nm = (NotificationManager) Utils.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification showNotify = builder.setDefaults(defaults).build();
            // Posting with an id already shown replaces that notification.
            nm.notify(id, showNotify);
        }
    }


    public static void cancel(int id) {
        NotificationManager nm = (NotificationManager) Utils.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
