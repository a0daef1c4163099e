package com.ixvenor.EOP;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.utils.DBLog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.evlenor.ecloud.standin.ImHttpStandIn;

import standin.eop.EopHttpServer;
import standin.im.ImServer;

/** Drives the app under Robolectric: runs the main looper in real time and follows the screens it starts. */
public class StartDriver {
    private EopHttpServer eop;
    public ImServer im;
    private ImHttpStandIn http;

    /** The EOP stand-in and, withIm, the IM and IM HTTP stand-ins, linked as one server side. */
    public void startServers(boolean withIm) throws Exception {
        // one log thread per application: an earlier test's may have died
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        // one IM manager per application: an earlier test's may still count an IM login as under way
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        // one EOP stand-in per JVM, shared with the module tests
        eop = com.ixvenor.EOP.module.ShellSession.server();
        if (withIm) {
            im = new ImServer(new File("stubs/im-server.txt"), 9002, 9003).linkEop(eop);
            im.start();
            http = new ImHttpStandIn(new File("stubs")).linkIm(im).linkEop(eop).start();
        }
    }

    public void stopServers() {
        logImOut();
        if (http != null) http.stop();
        if (im != null) im.stop();
    }

    /** Logs the IM service out as the user's logout would, so that it does not log in again once the test has ended. */
    public static void logImOut() {
        for (ServiceController<? extends Service> controller : services.values()) {
            if (controller.get() instanceof CommunicationService) ((CommunicationService) controller.get()).exitApp();
        }
    }

    /** Services the app started or bound, by class; Robolectric runs none of them by itself. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String className) throws Exception {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create();
            services.put(className, controller);
        }
        return controller;
    }

    /** Lets bindService reach the real service, as the system would. */
    public static void bindable(Class<? extends Service> cls) throws Exception {
        services.clear();
        ServiceController<? extends Service> controller = service(cls.getName());
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls),
                controller.get().onBind(new Intent(app(), cls)));
    }

    /** Runs the onStartCommand of each service the app started. */
    private static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the user would allow on the permission dialogs. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for about ms milliseconds of real and app time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            run(60);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the next activity the app starts and creates it; null when none starts in time. */
    @SuppressWarnings("unchecked")
    public static Activity next(long timeoutMs) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
        if (started[0] == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, started[0]).setup().get();
        run(200);
        return activity;
    }

    public static Activity launch(Class<? extends Activity> cls) {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        run(200);
        return activity;
    }

    /** IM settings -> 通用 -> 多语言 -> the row (0 中文, 1 English), tapped; the restart at the login that it starts is dropped. */
    public static void language(int row) {
        android.widget.ListView rows = launch(com.evlenor.ecloud.LanguageSettingActivity.class).findViewById(com.evlenor.ecloud.R.id.lang_listview);
        assertShown(rows);
        tap(rows.getChildAt(row));
        shadowOf(app()).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run(100);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(":");
        dump(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void dump(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText e = (EditText) view;
            sb.append(" [").append(e.getText().length() > 0 ? e.getText() : e.getHint()).append("]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" «").append(((TextView) view).getText()).append("»");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), sb);
        }
    }

    /** Lays out the window of each view at 1080x1920 px (a popup or dialog at its own size) and asserts that the
     *  view is shown, above 0 px, and shows a word or a picture, itself or in a child: what a user can see and tap. */
    public static void assertShown(View... views) {
        for (View view : views) {
            View root = view.getRootView();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            root.measure(spec(lp == null ? -1 : lp.width, 1080), spec(lp == null ? -1 : lp.height, 1920));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            if (!view.isShown() || !shows(view)) {
                String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
                throw new AssertionError(name + " shows nothing: " + view.getWidth() + "x" + view.getHeight());
            }
        }
    }

    /** A finger's tap: a touch (DOWN, then UP) through the window's root at the middle of the place where the view is
     *  drawn, its window laid out at 1080x1920 px (a popup or dialog at its own size), so that whatever covers the view
     *  or keeps a list's item click from firing does so here too. False when the view shows nowhere on the window. */
    public static boolean tap(View v) {
        return touch(v, 80);
    }

    public static boolean longPress(View v) {
        return touch(v, 900);
    }

    /** A finger held on the view for heldMs of the app's time (the looper's and the wall clock's), then lifted. */
    public static boolean touch(View v, long heldMs) {
        View root = v.getRootView();
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        int ws = spec(lp == null ? -1 : lp.width, 1080), hs = spec(lp == null ? -1 : lp.height, 1920);
        if (root.isLayoutRequested() || View.MeasureSpec.getMode(ws) != View.MeasureSpec.EXACTLY
                || View.MeasureSpec.getMode(hs) != View.MeasureSpec.EXACTLY
                || root.getWidth() != View.MeasureSpec.getSize(ws) || root.getHeight() != View.MeasureSpec.getSize(hs)) {
            root.measure(ws, hs);
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        for (View c = v; c != root; c = (View) c.getParent()) {
            if (c.getVisibility() != View.VISIBLE || !(c.getParent() instanceof View)) return false;
            x += c.getLeft() - ((View) c.getParent()).getScrollX() + (int) c.getTranslationX();
            y += c.getTop() - ((View) c.getParent()).getScrollY() + (int) c.getTranslationY();
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0 || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) return false;
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        long lift = System.currentTimeMillis() + heldMs;
        org.robolectric.shadows.ShadowLooper.idleMainLooper(heldMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        // held as long by the wall clock too, which the app's own code reads (System.currentTimeMillis)
        try {
            Thread.sleep(Math.max(0, lift - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + heldMs, android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(400);
        return true;
    }

    private static int spec(int size, int screen) {
        if (size > 0) return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static boolean shows(Drawable d) {
        return d != null && !(d instanceof ColorDrawable && ((ColorDrawable) d).getAlpha() == 0);
    }

    private static boolean shows(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return false;
        if (shows(v.getBackground())) return true;
        if (v instanceof ImageView) return shows(((ImageView) v).getDrawable());
        if (v instanceof TextView) {
            for (Drawable d : ((TextView) v).getCompoundDrawables()) if (shows(d)) return true;
            return ((TextView) v).getText().toString().trim().length() > 0;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i))) return true;
            return false;
        }
        return true;
    }
}
