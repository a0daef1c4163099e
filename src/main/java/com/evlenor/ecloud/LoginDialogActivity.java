/*
 * Dialog-styled screen for logging in again through a ReLoginController, created in onCreate and
 * destroyed in onDestroy. The login and exit methods are click callbacks; exit finishes the
 * activity before asking the controller to log out.
 */
package com.evlenor.ecloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evlenor.ecloud.controller.ReLoginController;
import com.evlenor.ecloud.ui.Screen;

public class LoginDialogActivity extends Activity implements Screen {
    private ReLoginController controller;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        controller = new ReLoginController(this);
        controller.initialize(true);
    }

    public void loginbutton(View v) {
        controller.login(true);
    }

    public void exitbutton(View v) {
        finish();
        controller.logout();
    }

    public Object getUiScreen() {
        return this;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }
}
