/*
 * Runs the QR scanner against an image file in place of a camera frame and checks that the decoded
 * text reaches the caller. A PNG is written with ZXing, and its path is put in the
 * CameraManager.IMAGE_PROPERTY system property before CaptureActivity starts. The caller's request
 * goes through ForResultUtil, and the scanner's result is handed back to the host by hand. Without
 * the property, the scanner is expected to finish at once and cancel.
 */
package com.evlenor.ecloud.scancode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evlenor.ecloud.scancode.activity.CaptureActivity;
import com.evlenor.ecloud.scancode.camera.CameraManager;
import com.evlenor.ecloud.utils.forresult.ForResultUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clearing the property after each test keeps a later test from finding an image, and the
        // no-camera test depends on that.
        System.clearProperty(CameraManager.IMAGE_PROPERTY);
    }

    /**
     * Encodes text as a 300×300 QR matrix and paints each set module black and every other pixel
     * white. It writes the result as PNG to the given file and returns that file.
     */
    static File qrImage(File file, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Runs the scanner until it finishes: frames are decoded on its own thread. */
    static void runUntilFinished(Activity activity) throws InterruptedException {
        // At most 6000 rounds of 10 ms, about a minute, in which the main looper is idled each
        // round. This lets results posted by the decode thread run.
        for (int i = 0; i < 6000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void scannedCodeComesBackToTheCallerThroughForResultUtil() throws Exception {
        String text = "{\"uuid\":\"5f0c2a\"}";
        // The image path must be set before the activity is built, since the scanner reads it
        // while starting.
        System.setProperty(CameraManager.IMAGE_PROPERTY, qrImage(tmp.newFile("code.png"), text).getPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the result.
        final String[] result = new String[1];
        ForResultUtil.startActivityForResult(host, CaptureActivity.start(host),
                data -> result[0] = data.getStringExtra(CaptureActivity.RESULT_STRING));

        ShadowActivity shadowHost = shadowOf(host);
        // The same request intent is used to start the scanner and to route its result back to the
        // host.
        Intent request = shadowHost.getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        runUntilFinished(capture);
        // Delivers the scanner's result code and intent to the host, where ForResultUtil passes
        // the intent to the callback registered above.
        shadowHost.receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        assertEquals(text, result[0]);
    }

    @Test
    public void withoutACameraTheScannerClosesWithoutAResult() {
        // No image property is set here, so setup alone must leave the scanner finishing with
        // RESULT_CANCELED.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals(true, capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }
}
