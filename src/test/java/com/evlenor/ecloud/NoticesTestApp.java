package com.evlenor.ecloud;

import android.content.Context;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.FileHelper;
import com.rennorex.log.LogDBService;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.store.ScheduleDAO;
import com.evlenor.ecloud.store.SensitiveWordDAO;

import java.lang.reflect.Field;

/**
 * The IM application without its start-up work (service, sync, location): the notice, schedule and
 * settings screens need only the context, the stores and the login.
 */
public class NoticesTestApp extends ECloudApp {

    @Override
    public void onCreate() {
        LogDBService.init(this, FileHelper.ECLOUD_LOG, "log");
        mPrefs = getSharedPreferences(getResources().getString(R.string.packagename), 0);
    }

    /**
     * Logs the user in for the screens and points the store singletons, made by an earlier test's
     * application, at this one.
     */
    public static void login(int userid) throws Exception {
        ECloudApp app = ECloudApp.i();
        // one log thread per application: an earlier test's may have died
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        app.getLoginInfo().setUserid(userid);
        app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE)
                .edit().putInt("userid", userid).commit();
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        // the screens bind the IM service of the program
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, CommunicationService.class));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommunicationService.class), binder);
        for (Object dao : new Object[]{ScheduleDAO.getInstance(), SensitiveWordDAO.getInstance(), OrganizationDAO.getInstance()}) {
            for (Field field : dao.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getType() == DatabaseHelper.class) {
                    field.set(dao, helper);
                } else if (field.getType() == Context.class) {
                    field.set(dao, app);
                }
            }
        }
    }
}
