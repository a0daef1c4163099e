package com.evlenor.ecloud.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.proxy.UserProxy;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.DatabaseHelper;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.im.ImServer;

/** The shell logged in as zhangsan with its organisation database, the IM and IM HTTP stand-ins running and the IM service bindable. */
class ShellImSession {
    ImServer im;
    ImHttpStandIn http;

    /** Each test has its own application: the store and the picker of an earlier one are dropped. */
    ShellImSession start(Application app, boolean linked) throws Exception {
        ReflectionHelpers.setStaticField(IMManager.class, "manager", null);
        ReflectionHelpers.setStaticField(DBLog.class, "thread", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ReflectionHelpers.setField(OrganizationDAO.getInstance(), "helper", DatabaseHelper.getInstance(app));
        ReflectionHelpers.setStaticField(LinkManager.class, "mUserProxy", new UserProxy());
        ReflectionHelpers.setStaticField(UserProxy.class, "mCurrentChat", null);
        im = new ImServer(new File("stubs/im-server.txt"), 9002, 9003);
        im.start();
        http = new ImHttpStandIn(new File("stubs"));
        if (linked) http.linkIm(im);
        http.start();
        ShellSession.server();
        ShellSession.login(app, "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        // the shell's login starts an IM login of its own; a test's login waits until it has ended
        StartDriver.waitFor(() -> !(Boolean) ReflectionHelpers.getField(IMManager.getInstance(), "isLogin"), 60000);
        StartDriver.bindable(CommunicationService.class);
        IMManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).get());
        return this;
    }

    /** The IM login of the user: online at the IM stand-in, and its answer taken by the service (the stand-in counts the user online before it answers). */
    void imLogin(Application app, String name, String password, int userid) {
        IMManager.getInstance().initIMManager(app, name, password, null);
        assertTrue(StartDriver.waitFor(() -> im.onlineUsers().contains(userid) && ECloudApp.i().isLoginSuccess
                && ECloudApp.i().getLoginInfo().getUserid() == userid, 60000));
    }

    void stop() {
        StartDriver.logImOut();
        http.stop();
        im.stop();
    }
}
