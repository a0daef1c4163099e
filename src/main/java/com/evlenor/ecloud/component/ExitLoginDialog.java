/*
 * Shows a dimmed, animated pop-up with a login option and an exit option, and passes the id of
 * whichever one the user taps to the DialogClick given by the caller, then closes. The login
 * option is hidden unless the app object reports a repeat login. Tapping the outer layout, tapping
 * outside the dialog or pressing back closes it without calling back.
 */
package com.evlenor.ecloud.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;

public class ExitLoginDialog extends AlertDialog implements View.OnClickListener {
	private DialogClick click;
	private Context context;
	private LinearLayout login;
	private LinearLayout exit;
	private RelativeLayout dialogLayout;
	private ECloudApp app;

	public ExitLoginDialog(Context context, DialogClick click, ECloudApp app) {
		super(context);
		this.context = context;
		this.click = click;
		this.app = app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setContentView(R.layout.exit_login_dialog);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.exit_login_dialog_style);
		login = (LinearLayout) findViewById(R.id.login_dialog_layout);
		exit = (LinearLayout) findViewById(R.id.exit_dialog_layout);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		login.setOnClickListener(this);
		exit.setOnClickListener(this);
		// GONE rather than INVISIBLE, so the hidden login row takes up no space in the layout.
		if (!app.isRepeatLogin()) {
			login.setVisibility(View.GONE);
		}
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		dialogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The callback gets the tapped view's resource id, such as R.id.login_dialog_layout or
		// R.id.exit_dialog_layout, and runs before the dialog is dismissed.
		click.onClick(id);
		dismiss();
	}

	public interface DialogClick {
		void onClick(int id);
	}
}
