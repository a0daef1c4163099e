/*
 * Confirms sending a voice message: cancel closes the dialog with no result set, while send
 * returns RESULT_OK carrying the very intent that started it, so that intent's extras go back to
 * the caller.
 */
package com.evlenor.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evlenor.ecloud.R;

/*
 * 选择发语音
 */
public class ChatAudioSendDialog extends Activity {

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_chat_sendaudio_dialog);
    }

    public void cancel_click(View v) {
        this.finish();
    }

    public void send_click(View v) {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        this.finish();
    }
}
