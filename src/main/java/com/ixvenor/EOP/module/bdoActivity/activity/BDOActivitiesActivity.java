/*
 * Shows a four-tab screen of event lists: mine, joined, created and drafts. Each tab is a
 * MyActivitiesFragment given its own type key, and a ViewPager with an underline indicator
 * switches between them. Tab changes come from swiping, reported through VPOnPageChangeListener,
 * or from tapping a header in onTipClick. Both paths store the index in currentItem and recolour
 * the headers. The top-right button opens the create screen, and a successful result there makes
 * every tab reload its data.
 */
package com.ixvenor.EOP.module.bdoActivity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.framework.view.pageIndicator.UnderlinePageIndicator;
import com.ixvenor.EOP.base.BaseActivity;
import com.ixvenor.EOP.module.bdoActivity.fragment.MyActivitiesFragment;
import com.ixvenor.EOP.module.workbench.adapter.FragmentPageAdapter;
import com.sunac.EOP.R;

import java.util.ArrayList;
import java.util.List;

public class BDOActivitiesActivity extends BaseActivity {
    /**
     * Type keys that pick the list each fragment loads; the last four are passed to
     * MyActivitiesFragment.newInstance in initData.
     */
    public static final String ACTIVITIES_TYPE = "ActivitiesType";
    public static final String ACTIVITIES_MY = "my";
    public static final String ACTIVITIES_JOIN = "join";
    public static final String ACTIVITIES_CREATE = "create";
    public static final String ACTIVITIES_DRAFT = "draft";
    /**
     * Request code for the create screen; onActivityResult refreshes the tabs only when the result
     * carries this code.
     */
    public static final int ACTIVITIES_REFRESH_CODE = 5001;
    private MyActivitiesFragment myActivitiesFragment, joinFragment, createFragment, draftFragment;
    private UnderlinePageIndicator indicator;
    private ViewPager vpFragment;
    private TextView tvMyActivities, tvJoinActivities, tvCreateActivities, tvDraftActivities, title;
    private List<TextView> textViews = null;
    /**
     * Index of the shown tab, 0 to 3 in header order: my, join, create, draft.
     */
    private int currentItem = 0;
    private String moduleId;
    private ImageView topLeft, topRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdo_activities);
        moduleId = getIntent().getStringExtra("moduleId");
        // The order matters: iniView binds the views that setListener and initData use, and
        // initData builds textViews, which initTextColor needs.
        iniView();
        setListener();
        initData();
    }


    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void iniView() {
        title = (TextView) findViewById(R.id.common_top_title);
        topLeft = (ImageView) findViewById(R.id.common_top_left);
        topRight = (ImageView) findViewById(R.id.common_top_right);
        topRight.setImageResource(R.drawable.icon_add);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        vpFragment = (ViewPager) findViewById(R.id.vp_fragment);
        tvMyActivities = (TextView) findViewById(R.id.tv_my_activities);
        tvJoinActivities = (TextView) findViewById(R.id.tv_my_join_activities);
        tvCreateActivities = (TextView) findViewById(R.id.tv_my_create_activities);
        tvDraftActivities = (TextView) findViewById(R.id.tv_my_draft_activities);
    }

    private void setListener() {
        title.setText(R.string.my_activities_title);
        /** 返回 */
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(BDOActivitiesActivity.this, BDOCreateActivitiesActivity.class), ACTIVITIES_REFRESH_CODE);
            }
        });
    }

    private void initData() {
        // The header order here must match the page order below, because initTextColor matches
        // list index to page index.
        textViews = new ArrayList<TextView>();
        textViews.add(tvMyActivities);
        textViews.add(tvJoinActivities);
        textViews.add(tvCreateActivities);
        textViews.add(tvDraftActivities);
        myActivitiesFragment = MyActivitiesFragment.newInstance(ACTIVITIES_MY);
        joinFragment = MyActivitiesFragment.newInstance(ACTIVITIES_JOIN);
        createFragment = MyActivitiesFragment.newInstance(ACTIVITIES_CREATE);
        draftFragment = MyActivitiesFragment.newInstance(ACTIVITIES_DRAFT);
        List<Fragment> pages = new ArrayList<>();
        pages.add(myActivitiesFragment);
        pages.add(joinFragment);
        pages.add(createFragment);
        pages.add(draftFragment);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager());
        adapter.addAll(pages);
        // With four pages, a limit of 4 keeps every fragment alive when the user swipes away, so
        // each tab keeps its loaded list.
        vpFragment.setOffscreenPageLimit(4);
        vpFragment.setAdapter(adapter);
        vpFragment.setOnTouchListener(null);
        vpFragment.setCurrentItem(currentItem);
        initTextColor(currentItem);
        // The indicator is bound after the adapter is set, and the page listener is registered on
        // the indicator rather than directly on the ViewPager.
        indicator.setViewPager(vpFragment);
        indicator.setOnPageChangeListener(new VPOnPageChangeListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This refreshes only when the create screen returns RESULT_OK for request 5001. All four
        // tabs reload, not just the visible one.
        if (resultCode == RESULT_OK && requestCode == ACTIVITIES_REFRESH_CODE) {
            createFragment.refreshDate();
            draftFragment.refreshDate();
            myActivitiesFragment.refreshDate();
            joinFragment.refreshDate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the tapped header to a page index. An unknown id leaves currentItem unchanged, so the
     * current page is simply selected again.
     */
    public void onTipClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_activities:
                currentItem = 0;
                break;
            case R.id.tv_my_join_activities:
                currentItem = 1;
                break;
            case R.id.tv_my_create_activities:
                currentItem = 2;
                break;
            case R.id.tv_my_draft_activities:
                currentItem = 3;
                break;
            default:
                break;
        }
        vpFragment.setCurrentItem(currentItem);
        initTextColor(currentItem);
    }

    /**
     * Colours the selected header with top_bg_color and every other header with
     * activities_title_color. For example, pos 2 highlights the created-activities header and dims
     * the other three.
     */
    void initTextColor(int pos) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(getResources().getColor(i == pos ? R.color.top_bg_color : R.color.activities_title_color));
        }
    }

    /**
     * @describe："滑动切换" 监听器
     */
    class VPOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps currentItem in step after a swipe, so a later header tap or recolour starts
            // from the shown page.
            currentItem = pos;
            vpFragment.setCurrentItem(currentItem);
            initTextColor(currentItem);
        }
    }
}
