package com.evlenor.ecloud.im;

import android.app.Activity;
import android.content.Intent;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.store.StoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class ExploreTest {
    @Test
    public void launchAll() throws Exception {
        ((ECloudApp) RuntimeEnvironment.getApplication()).getLoginInfo().setUserid(1001);
        ((ECloudApp) RuntimeEnvironment.getApplication()).getLoginInfo().setUsercode("zhangsan");
        String[] names = System.getProperty("explore", "").split(",");
        for (String n : names) {
            if (n.isEmpty()) continue;
            Intent i = new Intent().putExtra("chatid", "1002").putExtra("subject", "李四").putExtra("chattype", 0);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Activity a = Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
                com.ixvenor.EOP.StartDriver.run(300);
                System.out.println("EXPLORE OK " + com.ixvenor.EOP.StartDriver.screen(a));
            } catch (Throwable t) {
                System.out.println("EXPLORE FAIL " + n);
                t.printStackTrace(System.out);
            }
        }
    }
}
