/*
 * Drives the whole shell through StartDriver: it starts the servers, logs in through the login
 * screen, waits for the IM connection, then switches the language twice through the IM settings.
 * After each switch, screen texts are compared with strings in which labels appear in «» and field
 * values in [], and the login is checked to have survived. layoutScreens gathers the texts of
 * several layout-built screens into one string, and pickLanguage walks the menu and the restart
 * chain. Servers are stopped in finally.
 */
package com.evlenor.ecloud;

import static com.ixvenor.EOP.StartDriver.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.module.workbench.model.WorkTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageLoginTest {

    /** 多语言 -> English restarts into the main screen (and its 我的 and 消息 tabs, and screens built from layouts) in English, still logged in; -> 中文 turns it back. */
    @Test
    public void languageSwitchShowsTheLanguageAndKeepsTheLogin() throws Exception {
        StartDriver driver = new StartDriver();
        driver.startServers(true);
        try {
            // Runtime permissions are granted before any screen starts.
            grantPermissions();
            CommConstants.IS_RUNNING = true;   // as the splash screen leaves it
            bindable(CommunicationService.class);
            MFSPHelper.setString("ip", "eop.corp.example:8070");
            // The stored address and the URLs built from it must agree, so both get the same host
            // and port.
            CommConstants.initUrl("eop.corp.example:8070");
            Activity login = launch(com.ixvenor.EOP.activity.LoginActivity.class);
            type(login, com.sunac.EOP.R.id.et_username, "zhangsan");
            type(login, com.sunac.EOP.R.id.et_password, "zs123456");
            click(login, com.sunac.EOP.R.id.btn_login);
            // The screen that follows login, given up to 15000 ms; only later is it checked to be
            // MainActivity.
            Activity main = next(15000);
            // The IM connection gets its own wait of up to 60000 ms.
            assertTrue(waitFor(() -> ECloudApp.i().isConnect(), 60000));

            // Row 1 of the language list is English and row 0 Chinese; the returned screen, the
            // one the restart ends on, replaces main.
            main = pickLanguage(main, 1);
            assertTrue(screen(main), main instanceof MainActivity
                    && screen(main).endsWith("«Workbench» «Messages» «Contacts» «Me»"));
            // Both the IM link and the shell's server login must survive the restart.
            assertTrue(ECloudApp.i().isConnect() && CommConstants.IS_LOGIN_EOP_SERVER);
            ((MainActivity) main).showTab(3);
            // Tab 3 is the Me tab, and its entries are compared in their order.
            assertTrue(screen(main), screen(main).contains("«My posts» «My favorites» «Help and feedback» «Notifications» «Downloads» «My invoices» «Settings» «Profile»"));
            ((MainActivity) main).showTab(1);
            assertTrue(screen(main), screen(main).contains("«Search»") && !screen(main).contains("«OK»"));
            String screens = layoutScreens((MainActivity) main);
            assertTrue(screens, screens.contains("«Pull down to sync contacts»") && screens.contains("«Select people»")
                    && screens.contains("«Announcements» «Updates» «Notifications»") && screens.contains("«New message notifications» «On»"));
            // A fresh login screen keeps the user name filled in while the password field shows
            // its hint.
            String loginScreen = screen(launch(com.ixvenor.EOP.activity.LoginActivity.class));
            assertTrue(loginScreen, loginScreen.contains("«Log in» [zhangsan] [Enter your password] «Log in»"));

            main = pickLanguage(main, 0);
            assertTrue(screen(main), main instanceof MainActivity && screen(main).endsWith("«工作台» «消息» «通讯录» «我的»"));
            screens = layoutScreens((MainActivity) main);
            assertTrue(screens, screens.contains("«下拉同步通讯录»") && screens.contains("«选择人员»")
                    && screens.contains("«公告» «动态» «通知»") && screens.contains("«新消息通知» «开»"));
        } finally {
            // Stops the servers whether or not an assertion failed.
            driver.stopServers();
        }
    }

    /** The texts of screens built from layouts: the contacts tab and its 组织架构, the workbench's 公告动态, IM settings -> 新消息通知. */
    private static String layoutScreens(MainActivity main) throws Exception {
        // Tab 2 is contacts; its text is taken before its first row is opened.
        main.showTab(2);
        ListView entries = main.findViewById(com.sunac.EOP.R.id.contact_list);
        StringBuilder screens = new StringBuilder(screen(main));
        // getView builds row 0 on the spot, and clicking it opens the organization screen that
        // next picks up.
        entries.getAdapter().getView(0, null, entries).performClick();   // 组织架构
        screens.append(screen(next(60000)));
        main.showTab(0);
        ViewGroup categories = main.findViewById(com.sunac.EOP.R.id.ll_categories);
        // Tiles are searched only once at least one category exists, since the categories arrive
        // after the tab is shown.
        assertTrue(waitFor(() -> categories.getChildCount() > 0, 60000));
        GridView tiles = categories.getChildAt(0).findViewById(com.sunac.EOP.R.id.gv_work_table);
        // Every tile named 公告动态 in the first category's grid is clicked; the next screen is taken
        // once, after the loop.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            if ("公告动态".equals(((WorkTable) tiles.getAdapter().getItem(i)).getName())) tiles.performItemClick(null, i, i);
        }
        screens.append(screen(next(60000)));
        IMManager.getInstance().openIMSetting(main);
        // The IM settings screen opens, and its notification row leads to the screen whose text
        // ends the string.
        next(60000).findViewById(R.id.common_notify_layout).performClick();
        return screens.append(screen(next(60000))).toString();
    }

    /** IM settings -> 通用 -> 多语言 -> the row; returns the screen that the restart ends on. */
    private static Activity pickLanguage(Activity host, int row) throws Exception {
        IMManager.getInstance().openIMSetting(host);
        next(3000).findViewById(R.id.common_language_layout).performClick();
        // The shadow fires the list's item click listener for the given row.
        shadowOf((ListView) next(3000).findViewById(R.id.lang_listview)).performItemClick(row);
        next(3000); // the IM's login screen, which passes the restart on to the shell's
        next(3000); // the shell's login screen
        // The third screen after the pick is the one the restart ends on.
        return next(3000);
    }
}
