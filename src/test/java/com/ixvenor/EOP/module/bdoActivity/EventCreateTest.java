/*
 * Drives event creation end to end under Robolectric. First a draft is saved with only a title;
 * after a switch to English it is reopened from the Drafts tab and saved again. Then a second
 * event gets a picture, a place, times and a participant, is submitted, and is cancelled from its
 * detail screen. Screens that ask for a result are built by forResult, and their result is passed
 * back by handBack. Each step is checked against the records the shared EopHttpServer keeps, while
 * waitFor runs the main looper as HTTP answers arrive.
 */
package com.ixvenor.EOP.module.bdoActivity;

import static com.ixvenor.EOP.module.ShellSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briroza.platform.common.application.BaseApplication;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.module.ShellSession;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesActivity;
import com.ixvenor.EOP.module.bdoActivity.activity.BDOActivitiesDetailActivity;
import com.ixvenor.EOP.module.bdoActivity.model.BDOActivity;
import com.sunac.EOP.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import standin.eop.EopHttpServer;

/** Creating an event: the draft, then, in English, the submit with picture, place, times and participants, and its cancel. */
@RunWith(RobolectricTestRunner.class)
public class EventCreateTest {
    /**
     * Shared with the other test classes through ShellSession, so the server's records can already
     * hold events from earlier runs in the same JVM.
     */
    private static EopHttpServer server;
    /** The pickers offer this year up to 20 years ahead. */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    @BeforeClass
    public static void startServer() throws Exception {
        // Returns the running server, or starts it on the first call.
        server = ShellSession.server();
    }

    /** Starts the activity the screen asked a result of, and hands its result back. */
    private static Activity forResult(Activity from) {
        // Takes the next queued for-result start, so calls must follow the order in which the
        // screen asked.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        try {
            // Class.forName returns Class<?>, so the cast to an Activity subclass has to be
            // unchecked.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume, so the views and listeners exist before the
            // test uses them.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers need no checked-exception handling.
            throw new RuntimeException(e);
        }
    }

    private static void handBack(Activity from, Activity to) {
        // Calls the requesting screen's result handler with the result code and data the target
        // set before it finished.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** A finger's tap on a field of the form, the form swiped up to the field first. */
    private static void tapField(Activity form, int id) {
        // Fails here if the field is hidden or has no visible size.
        View field = form.findViewById(id);
        StartDriver.assertShown(field);
        // Scrolls the form so the field's top edge sits in view, so the tap lands on it.
        form.findViewById(R.id.sl_message).scrollTo(0, field.getTop());
        assertTrue(StartDriver.tap(field));
    }

    /** Opens the field's time picker by finger, turns it to the day at hour:30 and confirms by a finger on its button. */
    private static void pickTime(Activity form, int id, int year, int month, int day, int hour, String ok) {
        tapField(form, id);
        // Index 0 of the dialog's first content child must be the date picker, 1 the time picker
        // and 2 the confirm button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) layout.getChildAt(0)).updateDate(year, month, day);
        ((TimePicker) layout.getChildAt(1)).setHour(hour);
        ((TimePicker) layout.getChildAt(1)).setMinute(30);
        StartDriver.assertShown(layout.getChildAt(2));
        assertEquals(ok, ((TextView) layout.getChildAt(2)).getText().toString());
        // A tap instead of performClick, so the button must really be shown and hit.
        assertTrue(StartDriver.tap(layout.getChildAt(2)));
        // The month argument is zero-based: (YEAR, 0, 12, 9) must show "YEAR-01-12 09:30".
        assertEquals(String.format("%d-%02d-%02d %02d:30", year, month + 1, day, hour), ((TextView) form.findViewById(id)).getText().toString());
    }

    @Test
    public void aDraftNeedsATitleAndASubmitEveryField() throws Exception {
        // zhangsan's login and the organisation database are needed later for the participant
        // search.
        ShellSession.login(RuntimeEnvironment.getApplication(), "zhangsan", "zs123456");
        ShellSession.loadOrgDb();
        // Sets up the image loader that the picture views use.
        BaseApplication.initImageLoader(RuntimeEnvironment.getApplication());
        // Granted ahead of time so the map screen can ask for a location without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BDOActivitiesActivity events = Robolectric.buildActivity(BDOActivitiesActivity.class).setup().get();
        // The top-right button starts the create screen for a result.
        assertTrue(StartDriver.tap(events.findViewById(R.id.common_top_right)));
        Activity create = forResult(events);
        // it starts with its title bar: the picture popup's 拍照 and 从相册选择 are not on the form
        assertTrue(StartDriver.screen(create), StartDriver.screen(create).startsWith("BDOCreateActivitiesActivity: «发起活动»"));
        // each field tells what it is for; Wi-Fi sign-in's 添加 puts MAC rows one under another
        for (int id : new int[] {R.id.et_activity_title, R.id.et_activity_address, R.id.et_activity_address_detail, R.id.tv_activity_time, R.id.tv_activity_end_time,
                R.id.tv_activity_last_time, R.id.et_activity_count, R.id.tv_activity_dp, R.id.et_activity_random_count, R.id.et_activity_detail}) {
            StartDriver.assertShown(create.findViewById(id));
            // An empty hint would leave the field without a word telling what it is for.
            assertTrue(((TextView) create.findViewById(id)).getHint().length() > 0);
        }
        StartDriver.assertShown(create.findViewById(R.id.cb_random_count));
        assertEquals("随机抽取参与人员", ((TextView) create.findViewById(R.id.cb_random_count)).getText().toString());
        // Still Chinese at this point, so the confirm button reads 确定.
        pickTime(create, R.id.tv_activity_time, YEAR, 0, 12, 9, "确定");
        // Choosing Wi-Fi sign-in brings up the 添加 button for MAC rows.
        create.findViewById(R.id.rb_activity_wifi).performClick();
        StartDriver.assertShown(create.findViewById(R.id.tv_mac_add_more));
        create.findViewById(R.id.tv_mac_add_more).performClick();
        create.findViewById(R.id.tv_mac_add_more).performClick();
        ViewGroup macs = create.findViewById(R.id.ll_mac);
        // After two taps of 添加 the list holds five rows, each with its own delete button and hint.
        assertEquals(5, macs.getChildCount());
        for (int i = 0; i < macs.getChildCount(); i++) {
            StartDriver.assertShown(macs.getChildAt(i).findViewById(R.id.tv_mac_del));
            assertEquals("请填写 WiFi 的 MAC 地址", ((TextView) macs.getChildAt(i).findViewById(R.id.et_activity_mac)).getHint().toString());
        }

        // Saving without a title only raises the empty-title toast.
        create.findViewById(R.id.tv_activity_save).performClick();
        assertEquals(create.getString(R.string.my_activity_empty_title), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_activity_title)).setText("部门读书会");
        // With a title but no picture, submit stops at the picture check, whereas saving a draft
        // needs only the title.
        create.findViewById(R.id.tv_activity_submit).performClick();
        assertEquals(create.getString(R.string.my_activity_empty_pic), ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.tv_activity_save).performClick();
        // The screen finishes once the server has accepted the draft.
        waitFor(create::isFinishing);
        // The server keeps the saved draft with status D.
        assertEquals("D", server.modules().activityByTitle("部门读书会").get("status"));

        // IM settings -> 通用 -> 多语言 -> English, then 活动 again: the draft reopens from the Drafts tab and is saved again under its id
        StartDriver.language(1);
        // Rebuilt after the switch, so its texts now come from the English resources.
        events = Robolectric.buildActivity(BDOActivitiesActivity.class).setup().get();
        assertEquals("Drafts", ((TextView) events.findViewById(R.id.tv_my_draft_activities)).getText().toString());
        assertTrue(StartDriver.tap(events.findViewById(R.id.tv_my_draft_activities)));
        // The Drafts tab is pager page 3.
        assertEquals(3, ((ViewPager) events.findViewById(R.id.vp_fragment)).getCurrentItem());
        // Fragment index 3 is taken to be the Drafts page, matching the pager position.
        ListView drafts = events.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.activities_listView);
        // The list loads from the server, so the test waits until the draft shows up at position
        // 1.
        waitFor(() -> drafts.getAdapter() != null && drafts.getAdapter().getCount() > 2
                && "部门读书会".equals(((BDOActivity) drafts.getAdapter().getItem(1)).getTitle()));
        StartDriver.assertShown(drafts);
        // the screen's next frame scrolls the pager to the tab's page
        events.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        // Child 1 is taken to be the row for adapter position 1, which holds while the list is
        // scrolled to the top.
        assertTrue(StartDriver.tap(drafts.getChildAt(1)));
        Activity draft = forResult(events);
        EditText title = draft.findViewById(R.id.et_activity_title);
        // The reopened form fills its fields asynchronously from the draft it was given.
        waitFor(() -> "部门读书会".equals(title.getText().toString()));
        title.setText("部门读书会（周五）");
        draft.findViewById(R.id.tv_activity_save).performClick();
        waitFor(draft::isFinishing);
        // The renamed record on the server carries the id the draft was opened with, so saving
        // again updates the draft in place.
        assertEquals(server.modules().activityByTitle("部门读书会（周五）").get("id"), ((BDOActivity) draft.getIntent().getSerializableExtra("bdoActivity")).getId());

        // a second event, submitted
        assertTrue(StartDriver.tap(events.findViewById(R.id.common_top_right)));
        // A new create screen, now showing English hints.
        Activity edit = forResult(events);
        assertEquals("Enter the event title", ((TextView) edit.findViewById(R.id.et_activity_title)).getHint().toString());
        assertEquals("Pick participants at random", ((TextView) edit.findViewById(R.id.cb_random_count)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_activity_title)).setText("新书分享会");
        // A 160x90 JPEG in the cache directory serves as the picked picture.
        File picture = new File(edit.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.iv_activity_pic).performClick();
        // The picture popup's pick-from-album button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The album's answer is handed straight back with the file's URI; no album screen is
        // built.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity clip = forResult(edit);
        // Confirms the crop screen, which sets the result that handBack delivers.
        assertTrue(StartDriver.tap(clip.findViewById(R.id.tv_common_top_right)));
        handBack(edit, clip);
        // The upload count is taken before the upload so the new file can be told apart.
        int uploads = server.modules().files().size();
        // the upload at the stand-in, and its answer taken by the screen (it closes the uploading dialog)
        waitFor(() -> server.modules().files().size() > uploads && !ShadowDialog.getLatestDialog().isShowing());

        edit.findViewById(R.id.et_activity_address).performClick();
        Activity map = forResult(edit);
        // The map screen fills its address asynchronously.
        waitFor(() -> ((TextView) map.findViewById(R.id.tv_address)).getText().length() > 0);
        assertTrue(StartDriver.tap(map.findViewById(R.id.tv_common_top_right)));
        handBack(edit, map);
        ((EditText) edit.findViewById(R.id.et_activity_address_detail)).setText("三楼图书角");
        // The times are picked in this order, and each picker's button now reads OK.
        pickTime(edit, R.id.tv_activity_last_time, YEAR, 0, 10, 18, "OK");
        pickTime(edit, R.id.tv_activity_time, YEAR, 0, 12, 9, "OK");
        pickTime(edit, R.id.tv_activity_end_time, YEAR, 0, 12, 11, "OK");
        ((EditText) edit.findViewById(R.id.et_activity_count)).setText("10");
        ((EditText) edit.findViewById(R.id.et_activity_detail)).setText("共读一本书");

        // participants from the organisation
        edit.findViewById(R.id.tv_activity_dp).performClick();
        Activity org = forResult(edit);
        EditText search = org.findViewById(R.id.checked_edittext);
        // Waits until the organisation tree is built, because the search reads it.
        waitFor(() -> !com.briroza.platform.framework.view.tree.BdoManage.officeTreeMap_ACT.isEmpty());
        search.setText("lisi");
        // The Enter key starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = org.findViewById(R.id.search_list);
        // The search for lisi must match exactly one person.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Clicks result 0 with a freshly built row view.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        org.findViewById(R.id.org_confirm).performClick();
        handBack(edit, org);
        assertEquals("李四", ((TextView) edit.findViewById(R.id.tv_activity_dp)).getText().toString());

        // Submitting needs every field, so this also proves the form is complete.
        assertTrue(StartDriver.tap(edit.findViewById(R.id.tv_activity_submit)));
        waitFor(edit::isFinishing);
        Map<String, Object> event = server.modules().activityByTitle("新书分享会");
        // A submitted event has status P on the server.
        assertEquals("P", event.get("status"));
        assertEquals("广东省深圳市南山区科技园科苑路15号", event.get("addressDesc"));
        // Matches the start time picked above: day 12 of January at 09:30.
        assertEquals(YEAR + "-01-12 09:30", event.get("activeDateStart"));

        // its creator cancels it with a reason, which its detail then shows under its label
        BDOActivity published = new BDOActivity();
        // Only the id is set; the detail screen loads everything else from the server.
        published.setId((String) event.get("id"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BDOActivitiesDetailActivity.class).putExtra("bdoActivity", published);
        Activity detail = Robolectric.buildActivity(BDOActivitiesDetailActivity.class, open).setup().get();
        // The cancel action is the top bar's right-hand text view.
        TextView cancel = detail.findViewById(R.id.common_top_img_right);
        // The label appears only after the detail has loaded.
        waitFor(() -> cancel.isShown() && cancel.getText().length() > 0);
        assertTrue(StartDriver.tap(cancel));
        // In the reason dialog, child 1 is the reason field and child 2 the button row, whose
        // second button is tapped.
        ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(1)).setText("场地维修");
        assertTrue(StartDriver.tap(((ViewGroup) box.getChildAt(2)).getChildAt(1)));
        waitFor(detail::isFinishing);
        // Opened again with the same intent, so the detail reloads and now shows the cancelled
        // state.
        Activity cancelled = Robolectric.buildActivity(BDOActivitiesDetailActivity.class, open).setup().get();
        // the event's detail from the stand-in (its title); a cancelled event keeps the label shown
        waitFor(() -> ((TextView) cancelled.findViewById(R.id.tv_activities_detail_name)).length() > 0);
        StartDriver.assertShown(cancelled.findViewById(R.id.tv_cancel_reason_txt));
        // The cancel reason's label, now in English.
        assertEquals("Reason for cancelling:", ((TextView) cancelled.findViewById(R.id.tv_cancel_reason_txt)).getText().toString());
    }
}
