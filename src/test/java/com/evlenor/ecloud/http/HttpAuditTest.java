package com.evlenor.ecloud.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.standin.ImHttpStandIn;
import com.evlenor.ecloud.utils.FileUploader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * FilesService upload resume: an upload cancelled after its first kilobyte is sent again and goes
 * on from the offset the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImHttpJobsTest.App.class)
public class HttpAuditTest {

    private ImHttpStandIn standIn;
    private ECloudApp app;

    @Before
    public void setUp() throws Exception {
        standIn = new ImHttpStandIn(new File("stubs")).start();
        app = (ECloudApp) RuntimeEnvironment.getApplication();
        app.getLoginInfo().setUserid(1001);
        app.getLoginInfo().setUsercode("zhangsan");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void cancelledUploadGoesOnFromTheServersOffset() throws Exception {
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + i / 1024);
        File file = File.createTempFile("report", ".bin");
        Files.write(file.toPath(), bytes);
        String token = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))) + "_2";
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "2");
        AtomicReference<String> end = new AtomicReference<>();
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        FileUploader[] uploader = new FileUploader[1];
        FileUploader.UploadListener listener = new FileUploader.UploadListener() {
            public void onSuccess(String result) {
                end.set(result);
            }

            public void onError() {
                end.set("error");
            }

            public void onCancel() {
            }

            public void onTransferred(int p) {
                progress.add(p);
                if (progress.size() == 1 && end.get() == null && uploader[0] != null) {
                    // the user cancels while the first kilobyte is on its way
                    FileUploader cancelled = uploader[0];
                    uploader[0] = null;
                    cancelled.cancel();
                }
            }
        };
        uploader[0] = new FileUploader(listener, 2, app);
        uploader[0].upload(params, file.getAbsolutePath());
        await(() -> "error".equals(end.get()));
        String query = "http://chat.example:8086/FilesService/download/?token=" + token + "&act=q";
        await(() -> {
            try {
                return new JSONObject(new String(fetch(query), "UTF-8")).getInt("uploadsize") == 1024;
            } catch (Exception e) {
                return false;
            }
        });

        end.set(null);
        progress.clear();
        new FileUploader(listener, 2, app).upload(params, file.getAbsolutePath());
        await(() -> end.get() != null);
        assertEquals(token, end.get());
        // the resumed upload counts the kilobyte the server already held
        assertEquals(3, progress.get(0).intValue());
        assertArrayEquals(bytes, fetch("http://chat.example:8086/FilesService/download/?token=" + token));
    }
}
