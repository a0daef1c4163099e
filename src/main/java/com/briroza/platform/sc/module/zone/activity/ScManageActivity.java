/*
 * Builds a screen with three swipeable pages, each a ZoneManageFragment created with type 1, 2 or
 * 3, shown in a ViewPager linked to a PagerSlidingTabStrip. onCreate applies an optional skin
 * background, sets the title and back button, and fills the tabs map and fragments list. It then
 * calls iniViewPage, whose adapter reads those same collections, so they must be filled first.
 * Both listener callbacks have empty bodies.
 */
package com.briroza.platform.sc.module.zone.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.widget.PagerSlidingTabStrip;
import com.briroza.platform.sc.R;
import com.briroza.platform.sc.module.zone.fragment.ZoneFragment;
import com.briroza.platform.sc.module.zone.fragment.ZoneManageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScManageActivity extends FragmentActivity implements ZoneFragment.IZoneFragment,
        ZoneManageFragment.OnFragmentInteractionListener {

    private TextView common_top_title;

    private FragmentPagerAdapter fragmentPagerAdapter;
    private PagerSlidingTabStrip strip;

    /**
     * Page titles keyed by pager position; keys 0 to 2 must line up with the indexes in fragments,
     * since a position with no key gives a null title.
     */
    private Map<Integer, String> tabs = new HashMap<>();
    /**
     * The adapter reads this list by index and takes its size as the page count, so its order
     * fixes the page order.
     */
    public List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_manage);
        // Non-default skins supply their own top bar background image
        if (!"default".equals(MFSPHelper.getString("skinType"))) {
            RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
            if (topLayout != null) {
                String skinType = MFSPHelper.getString("skinType");
                // The image path is the app-private "theme" directory, then a folder named by the
                // skin value, then top_bg.png.
                File dir = getDir("theme", MODE_PRIVATE);
                File skinDir = new File(dir, skinType);
                BitmapDrawable top_bg = new BitmapDrawable(getResources(), skinDir + "/top_bg.png");
                topLayout.setBackground(top_bg);
            }
        }
        common_top_title = (TextView) findViewById(R.id.common_top_title);
        common_top_title.setText("发现管理");
        // The top-left view acts like the system back key.
        findViewById(R.id.common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabs.clear();
        tabs.put(0, "新说说");
        tabs.put(1, "异常说说");
        tabs.put(2, "已隔离");

        // Fragment types start at 1 while positions start at 0, so position i shows type i+1; for
        // example, position 1 shows newInstance(2).
        fragments.add(ZoneManageFragment.newInstance(1));
        fragments.add(ZoneManageFragment.newInstance(2));
        fragments.add(ZoneManageFragment.newInstance(3));
        iniViewPage();
    }

    private void iniViewPage() {
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position);
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

        };

        viewpager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 covers both other pages, so none of the three fragments is dropped while
        // swiping.
        viewpager.setOffscreenPageLimit(3);
        strip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        strip.setAllCaps(false);
        strip.setShouldExpand(true);
        // The strip takes its titles from the pager's adapter through getPageTitle, so the adapter
        // is set first.
        strip.setViewPager(viewpager);
        strip.setUnderlineHeight(0);
        strip.setDividerColorResource(R.color.transparent);
        strip.setTextColorResource(R.color.black);
    }


    @Override
    public void setBottomTabStatus(boolean isShow) {

    }


    @Override
    public void onFragmentInteraction(Bundle params) {

    }
}
