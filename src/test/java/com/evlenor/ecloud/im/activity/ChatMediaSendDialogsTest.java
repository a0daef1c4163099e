/*
 * Starts each of the three send-confirm activities with the extra it reads: an image path, an
 * audio string or a video path. Each test clicks the activity's send or cancel button, then reads
 * the result the activity set through Robolectric's ShadowActivity. The image test writes a real
 * JPEG first, because the dialog shows that file in its preview. The audio and video tests pass
 * path strings only.
 */
package com.evlenor.ecloud.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.video.ChatVideoSendDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The confirm dialogs the chat screen opens before it sends a picture, a voice message or a video.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaSendDialogsTest {

    /**
     * Clicks the button, then returns the activity's shadow, from which the result code and result
     * intent set by the click are read.
     */
    private static ShadowActivity clickAndShadow(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return Shadows.shadowOf(activity);
    }

    @Test
    public void pictureIsPreviewedAndConfirmed() throws Exception {
        // A 40 by 30 bitmap, compressed to JPEG at quality 90 into the app's cache directory, so
        // the path in the extra points at a decodable file.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatImageSendDialog.class)
                .putExtra("image", image.getAbsolutePath());
        ChatImageSendDialog dialog = Robolectric.buildActivity(ChatImageSendDialog.class, intent).setup().get();
        // A non-null drawable shows that the dialog loaded the file named by the image extra.
        assertNotNull(((ImageView) dialog.findViewById(R.id.imagePreview)).getDrawable());

        ShadowActivity shadow = clickAndShadow(dialog, R.id.send_dialog_send);
        assertTrue(dialog.isFinishing());
        // Send finishes the dialog with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void voiceConfirmReturnsTheRecordingAndCancelSendsNothing() {
        // The audio extra is a path followed by ";3". The dialog hands the same string back
        // unchanged in its result, as the second assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatAudioSendDialog.class)
                .putExtra("audio", "/sdcard/voice/1.amr;3");
        ChatAudioSendDialog send = Robolectric.buildActivity(ChatAudioSendDialog.class, intent).setup().get();
        ShadowActivity shadow = clickAndShadow(send, R.id.send_dialog_send);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/sdcard/voice/1.amr;3", shadow.getResultIntent().getStringExtra("audio"));

        // A second dialog is built from the same intent because the first one has already
        // finished. Cancel ends this one with RESULT_CANCELED.
        ChatAudioSendDialog cancel = Robolectric.buildActivity(ChatAudioSendDialog.class, intent).setup().get();
        shadow = clickAndShadow(cancel, R.id.send_dialog_cancel);
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void videoIsConfirmed() {
        // ChatVideoSendDialog comes from the video package, and only its send path is checked
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatVideoSendDialog.class)
                .putExtra("video", "/sdcard/video/clip.mp4");
        ChatVideoSendDialog dialog = Robolectric.buildActivity(ChatVideoSendDialog.class, intent).setup().get();
        ShadowActivity shadow = clickAndShadow(dialog, R.id.send_dialog_send);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }
}
