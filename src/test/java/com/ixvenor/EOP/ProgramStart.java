/*
 * Runs the first start of the app the way a user would, against local servers that include IM. It
 * launches SplashActivity, moves the guide pager to its last page and taps its start button. It
 * then enters a code on the next screen, logs in and waits for the main screen, printing each
 * screen's visible text along the way. Finally it waits for the IM login broadcast and for the
 * sensitive words to be stored, switches to the second tab, and asserts login code 0 and the exact
 * word list.
 */
package com.ixvenor.EOP;

import static com.ixvenor.EOP.StartDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;

import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.store.SensitiveWordDAO;
import com.ixvenor.EOP.activity.MainActivity;
import com.ixvenor.EOP.activity.SplashActivity;
import com.sunac.EOP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Starts the program as a user would: the stand-ins run, Robolectric creates the Application from the manifest,
 * SplashActivity is launched and each screen on the way to the main screen is printed.
 * Run: mvn -B -q test -Dtest=ProgramStart
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        StartDriver driver = new StartDriver();
        driver.startServers(true);
        try {
            System.out.println("Application: " + app().getClass().getName());
            // Stays -1 until the IM login broadcast arrives; the receiver then stores the
            // broadcast's code.
            int[] imLogin = {-1};
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    imLogin[0] = intent.getIntExtra("code", -1);
                }
            }, new IntentFilter(IMManager.INTENT_ACTION_IMLOGIN));
            grantPermissions();
            bindable(CommunicationService.class);

            Activity splash = launch(SplashActivity.class);
            run(1500);
            System.out.println(screen(splash));
            // first run: the guide pages; the last one has the start button
            ViewPager pager = (ViewPager) splash.findViewById(R.id.view_pager);
            // The count minus one is the last page's index, so 3 guide pages give index 2, the
            // page with the start button.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            run(200);
            System.out.println(screen(splash));
            clickGuideStart(pager);

            Activity code = next(5000);
            System.out.println(screen(code));
            type(code, R.id.et_code, "example");
            click(code, R.id.btn_confirm);

            Activity login = next(10000);
            System.out.println(screen(login));
            type(login, R.id.et_username, "zhangsan");
            type(login, R.id.et_password, "zs123456");
            click(login, R.id.btn_login);

            // next returns null when nothing starts within 15 s, and the assertion reports that as
            // a missing main screen.
            Activity main = next(15000);
            assertNotNull("main screen", main);
            run(2000);
            System.out.println(screen(main));
            // The result of this wait is ignored; the assertEquals at the end fails if the code is
            // not 0.
            waitFor(() -> imLogin[0] >= 0, 60000);
            System.out.println("IM login result: " + imLogin[0] + (imLogin[0] == 0 ? " (logged in)" : ""));
            // the login's requests to the IM HTTP stand-in: the sensitive words are stored
            waitFor(() -> !SensitiveWordDAO.getInstance().getSensitiveWords().isEmpty(), 60000);
            System.out.println("Sensitive words: " + SensitiveWordDAO.getInstance().getSensitiveWords());
            ((MainActivity) main).showTab(1);
            run(2000);
            System.out.println(screen(main));
            assertEquals(0, imLogin[0]);
            assertEquals(Arrays.asList("赌博", "诈骗"), SensitiveWordDAO.getInstance().getSensitiveWords());
        } finally {
            driver.stopServers();
        }
    }

    /**
     * Searches the pager's attached page views for the first one whose start button is visible,
     * clicks it, and runs the looper for 300 ms. When no such button is found, nothing is clicked.
     */
    private static void clickGuideStart(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View button = pager.getChildAt(i).findViewById(R.id.view_pager_btn);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                button.performClick();
                run(300);
                return;
            }
        }
    }
}
