/*
 * Lays a watermark over a screen, either from a proxy view supplied through LinkManager or from
 * the water_marker layout, whose touch-ignoring grid repeats one text. The text is a leading
 * newline, then the app name, the login name and today's date, each on its own line.
 * init(Activity) covers the activity's whole content frame, and init(Activity, ViewGroup) attaches
 * inside a given parent and returns the view to keep. update rebuilds the text on that view so the
 * name and date can be refreshed.
 */
package com.evlenor.ecloud.ec.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.utils.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WaterMarkerUtil {
    private final static String format = "yyyy/MM/dd";

    /**
     * One static formatter is shared by every call in this class.
     */
    private static SimpleDateFormat mSdf = new SimpleDateFormat(format);

    public static void init(Activity activity) {
        String name = getCode();
        String info = String.format("\n%s\n%s\n%s", "" + activity.getString(R.string.im_notify_app_name), name, mSdf.format(new Date(System.currentTimeMillis())));

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        FrameLayout container = null;
        // When a proxy is set it takes over entirely, and the built-in grid is never created.
        if (LinkManager.getWatermarkProxy() != null) {
            LogHelper.test("add proxy watermark");
            View view = LinkManager.getWatermarkProxy().inflate(activity, content);
            content.addView(view);
        } else {
            // The layout is inflated without attaching and then added last, so it sits above every
            // existing child of the content frame.
            container = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.water_marker, content, false);
            WaterMarkerRecyclerView list = (WaterMarkerRecyclerView) container.findViewById(R.id.water_marker_list);
            list.setLayoutManager(new GridLayoutManager(activity, 2));
            list.setAdapter(new WaterMarkerAdapter(activity, info));
            content.addView(container);
        }
        System.out.println("children : " + content.getChildCount());
    }

    private static String getCode() {
        // Falls back to the IM manager's name only when the login name is null. An empty login
        // name is kept as it is.
        String code = ECloudApp.i().getLoginInfo().getLoginName();
        return code != null ? code : IMManager.getInstance().getName();
    }

    public static View init(Activity activity, ViewGroup parent) {
        String name = getCode();
        String info = String.format("\n%s\n%s\n%s", "" + activity.getString(R.string.im_notify_app_name), name, mSdf.format(new Date(System.currentTimeMillis())));
        RelativeLayout container = null;
        Context context = parent.getContext();
        View content = null;

        if (LinkManager.getWatermarkProxy() != null) {
            LogHelper.test("add proxy watermark");
            content = LinkManager.getWatermarkProxy().inflate(activity, parent);
            parent.addView(content);
        } else {
            // With attachToRoot true, inflate returns parent itself. So content is the parent, and
            // the list is found by searching inside it.
            container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.water_marker, parent, true);
            content = container;
            WaterMarkerRecyclerView list = (WaterMarkerRecyclerView) container.findViewById(R.id.water_marker_list);
            list.setLayoutManager(new GridLayoutManager(context, 2));
            list.setAdapter(new WaterMarkerAdapter(context, info));
        }
        return content;
    }

    public static void update(Context context, View content) {
        WaterMarkerRecyclerView list = (WaterMarkerRecyclerView) content.findViewById(R.id.water_marker_list);
        // Does nothing when the view holds no watermark list, such as a proxy view without that
        // id. Otherwise a new adapter replaces the old one, so all four cells rebind with the
        // current name and date.
        if (list != null) {
            String name = getCode();
            String info = String.format("\n%s\n%s\n%s", "" + context.getString(R.string.im_notify_app_name), name, mSdf.format(new Date(System.currentTimeMillis())));
            list.setAdapter(new WaterMarkerAdapter(context, info));
        }
    }
}
