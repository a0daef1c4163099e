/*
 * Each test starts the ShellImSession, logs in as user 1001 and waits until the organization store
 * has synced before it drives one screen on Robolectric. The screens are the chat menu's scanner,
 * the desktop-login screen, the personal QR card, the contacts and departments content providers
 * and the common-contacts picker. Outcomes are checked in broadcasts, local stores, the ImServer's
 * received values and decoded bitmaps. tearDown clears the camera image property and stops the
 * shell. The decode helper turns a bitmap back into QR text with ZXing.
 */
package com.evlenor.ecloud.contacts;

import static com.ixvenor.EOP.StartDriver.click;
import static com.ixvenor.EOP.StartDriver.run;
import static com.ixvenor.EOP.StartDriver.screen;
import static com.ixvenor.EOP.StartDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ContactActivity;
import com.evlenor.ecloud.im.activity.ContactSelectActivity;
import com.evlenor.ecloud.im.activity.OfficeLoginActivity;
import com.evlenor.ecloud.im.activity.QrCodeActivity;
import com.evlenor.ecloud.im.data.Contact;
import com.evlenor.ecloud.im.data.Department;
import com.evlenor.ecloud.im.fragment.ConversationFragment;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.UserStatusChangeModel;
import com.evlenor.ecloud.scancode.activity.CaptureActivity;
import com.evlenor.ecloud.scancode.camera.CameraManager;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvenor.EOP.StartDriver;
import com.ixvenor.EOP.application.EOPApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.im.ImServer;

/** The scanner from the chat menu, the desktop login screen, my QR card and the contact providers, after both logins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EOPApplication.class)
public class ContactsScanAndProvidersTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; the scanner test writes its
     * PNG here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * JUnit builds a new test instance for each test, so every test gets its own session object.
     */
    private final ShellImSession shell = new ShellImSession();
    /**
     * Taken from the shell only after start, so tests can ask the server what it received.
     */
    private ImServer im;
    private ImHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shell.start(app, false);
        im = shell.im;
        http = shell.http;
        shell.imLogin(app, "zhangsan", "zs123456", 1001);
        // Waits up to 60000 for employee 1004 to resolve to 赵六, so later lookups of names and
        // departments find synced data rather than an empty store.
        assertTrue(waitFor(() -> "赵六".equals(OrganizationDAO.getInstance().getEmployee(1004).getUsername()), 60000));
    }

    @After
    public void tearDown() {
        // Cleared before the shell stops, so no later test's capture screen picks up this test's
        // image file.
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
        shell.stop();
    }

    /**
     * Copies the pixels row by row (stride equals width) and binarizes them. PURE_BARCODE tells
     * the reader the image holds only an unrotated code. If no code is found, ZXing throws instead
     * of returning null.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(),
                bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void textScannedFromTheChatMenuIsBroadcastToTheHost() throws Exception {
        // The UTF-8 hint keeps the Chinese characters intact through encode and decode; the matrix
        // is 300 by 300 modules-to-pixels.
        BitMatrix matrix = new QRCodeWriter().encode("会议室A-305", BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Index i walks the image row by row: x is i % 300 and y is i / 300, so i = 301 is pixel
        // (1, 1). A set module becomes black (0) and every other pixel becomes white.
        for (int i = 0; i < 300 * 300; i++) {
            image.setRGB(i % 300, i / 300, matrix.get(i % 300, i / 300) ? 0 : 0xFFFFFF);
        }
        File code = tmp.newFile("code.png");
        ImageIO.write(image, "png", code);
        // Points the capture screen's camera at the written PNG through this system property;
        // tearDown clears it again.
        System.setProperty(CameraManager.IMAGE_PROPERTY, code.getPath());
        // Granted before any activity is built, since the capture screen is created further down.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationFragment fragment = new ConversationFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets pending main-thread work run before the fragment's private method is called.
        run(300);
        // The private method "call" and field "foldListView" are reached by reflection, so
        // renaming either one fails this test only at run time. Item 0 of that menu starts the
        // scanner for a result.
        ReflectionHelpers.callInstanceMethod(fragment, "call");
        ((ListView) ReflectionHelpers.getField(fragment, "foldListView")).performItemClick(null, 0, 0);
        // The exact request intent is kept so the result handed back at the end matches its
        // request code.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The capture screen finishes by itself once it has decoded the image.
        assertTrue(waitFor(capture::isFinishing, 60000));
        // Delivers the capture screen's result code and intent to the host, as the system would
        // after the scanner closes.
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // findFirst().get() throws if no broadcast with the scan-result action was sent, so an
        // absent broadcast fails here.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> IMManager.INTENT_ACTION_SCAN_RESULT.equals(i.getAction())).findFirst().get();
        assertEquals("会议室A-305", sent.getStringExtra(IMManager.SCAN_RESULT));
    }

    @Test
    public void desktopLoginScreenMutesTheMobileAndLogsThePcOut() throws Exception {
        // Reads StartDriver's private static map of running services, keyed by class name, to
        // reach the live CommunicationService.
        Map<String, ServiceController<?>> services = ReflectionHelpers.getStaticField(StartDriver.class, "services");
        CommunicationService service = (CommunicationService) services.get(CommunicationService.class.getName()).get();
        // Both source and destination are the logged-in user 1001; the notice is fed straight into
        // the service as if it came from the server.
        UserStatusChangeModel pc = new UserStatusChangeModel();
        pc.setSrcUserid(1001);
        pc.setDstUserid(1001);
        pc.setTerminal((byte) 3);
        pc.setLoginStatus((byte) 1);
        pc.setUuid("4f1c2e");
        service.userStatusChangeNotice(pc);

        Activity office = Robolectric.buildActivity(OfficeLoginActivity.class,
                new Intent().putExtra("logStatusType", 1)).setup().get();
        run(300);
        // Tapping the mute area sets the app-wide hide flag and stores hide status 1 for chat
        // "666666" of user 1001.
        click(office, R.id.stop_notify_fl);
        assertTrue(ECloudApp.i().isHideAll());
        assertEquals(1, ChatDAO.getInstance().getHideStatus("666666", 1001));
        // Logout closes the screen at once, while the value 351 reaches the server from user 1001
        // asynchronously, hence the wait.
        click(office, R.id.logout_button);
        assertTrue(office.isFinishing());
        assertTrue(waitFor(() -> im.receivedFrom(1001).contains(351), 60000));
    }

    /**
     * The en-rUS qualifier makes the department path use the English names.
     */
    @Test
    @Config(qualifiers = "en-rUS")
    public void myQrCardShowsMyCodeAndMyDepartment() throws Exception {
        // The CONTENT extra is the exact text the QR image must decode back to.
        Activity card = Robolectric.buildActivity(QrCodeActivity.class,
                new Intent().putExtra(QrCodeActivity.CONTENT, "{\"userid\":1001}")).setup().get();
        // Assumes the image view holds a BitmapDrawable; any other drawable fails with a
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qr_code_imageview)).getDrawable()).getBitmap();
        assertEquals("{\"userid\":1001}", decode(bitmap));
        // on an English device: the department path by its English names
        assertEquals("Example Group/Technology", ((TextView) card.findViewById(R.id.my_dept_tv)).getText().toString());
    }

    @Test
    public void providersAnswerContactAndDepartmentQueries() {
        // Appending "1003" to the content URI asks for one contact. The two-column projection
        // fixes index 0 as the name and index 1 as the code.
        Cursor user = app.getContentResolver().query(Uri.withAppendedPath(Contact.Contacts.CONTENT_URI, "1003"),
                new String[] {Contact.ContactColumns.USER_NAME, Contact.ContactColumns.USER_CODE}, null, null, null);
        assertTrue(user.moveToFirst());
        assertEquals("王五 E1003", user.getString(0) + " " + user.getString(1));
        user.close();
        // A null projection returns every column, so the department name is looked up by column
        // name rather than by position.
        Cursor dept = app.getContentResolver().query(Uri.withAppendedPath(Department.Departments.CONTENT_URI, "120"),
                null, null, null, null);
        assertTrue(dept.moveToFirst());
        assertEquals("市场部", dept.getString(dept.getColumnIndexOrThrow(Department.DepartmentColumns.DEPT_NAME)));
        dept.close();
    }

    @Test
    public void commonContactsAddTheOnePickedFromTheDirectory() throws Exception {
        // 赵六 is logged in on his phone
        com.evlenor.ecloud.service.RawImClient zhaoliu = new com.evlenor.ecloud.service.RawImClient(9003, "zhaoliu", "zl123456");
        // Waits until the app records a nonzero login type for 1004, which the phone mark checked
        // at the end depends on.
        assertTrue(waitFor(() -> ECloudApp.i().getUserLogintype(1004) != 0, 60000));
        Activity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // The function button starts the picker for a result; its intent is taken from the shadow
        // below.
        assertTrue(StartDriver.tap(contacts.findViewById(R.id.function_button)));
        ShadowActivity.IntentForResult started = shadowOf(contacts).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(ContactSelectActivity.class, started.intent).setup().get();
        ((EditText) select.findViewById(R.id.et_search)).setText("赵");
        // With the search text set, the cancel_button click submits the search, and the list must
        // narrow to one row.
        select.findViewById(R.id.cancel_button).performClick();
        ListView found = select.findViewById(R.id.lvContactView);
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1, 60000));
        // getView with a null convertView builds a fresh row, and clicking its checkbox selects
        // that person in the adapter.
        found.getAdapter().getView(0, null, found).findViewById(R.id.chk_select).performClick();
        click(select, R.id.btn_ok);
        assertTrue(select.isFinishing());
        // Hands the picker's result back to the contacts screen under the original request.
        shadowOf(contacts).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(waitFor(() -> screen(contacts).contains("«赵六»"), 60000));
        // his row shows the phone mark, not the away mark
        ListView rows = contacts.findViewById(R.id.contacts_list_lv);
        StartDriver.assertShown(rows);
        ImageView mark = null;
        // Scans only the rows currently laid out. If no row is named 赵六, mark stays null and
        // assertShown fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("赵六".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString())) {
                mark = rows.getChildAt(i).findViewById(R.id.iv_leave_ico);
            }
        }
        StartDriver.assertShown(mark);
        // Compares the resource id the drawable was created from, not its pixels.
        assertEquals(R.drawable.state_phone, shadowOf(mark.getDrawable()).getCreatedFromResId());
        zhaoliu.close();
    }
}
