/*
 * Lets the user rename a group chat. onCreate reads groupid and subject from the intent and
 * prefills the name field; the save button (call) hands a changed name to UpdateChatController.
 * The controller reports back through onUpdateFinish, which writes the name to ChatDAO and
 * OrganizationDAO and returns it to the caller as the "subject" extra, or through onError, which
 * shows a toast and keeps the screen open. back() also returns RESULT_OK, but with the original
 * subject.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.UpdateChatController;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.ui.UpdateChatScreen;

public class ChatUpdataActivity extends BaseActivity implements UpdateChatScreen{
    public static final String TAG = ChatUpdataActivity.class.getSimpleName();
    private UpdateChatController controller;
    private ProgressDialog progressDialog;
    private EditText chat_name_view;
    private String groupid;
    private String subject;
    /**
     * The text actually put in the edit box: subject, or its first 16 characters.
     */
    private String shownSubject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_update_name_screen);
        Intent intent=this.getIntent();
        groupid=intent.getStringExtra("groupid");
        subject=intent.getStringExtra("subject");
        initView();
        controller=new UpdateChatController(this, this);
        // userid is not declared here; it comes from BaseActivity.
        controller.initialize( groupid , userid  );
    }

    private void initView(){
        initHeader();
        setFunctionText(getResources().getString(R.string.save));
        setTopTitle(getResources().getString(R.string.chat_update_name_lable));
        chat_name_view=(EditText)findViewById(R.id.chat_name_et);
        shownSubject = subject;
        if(!TextUtils.isEmpty(subject)){
            // The prefilled name is cut to 16 characters. A 20-character subject shows its first
            // 16, while subject itself keeps the full name.
            if(subject.length() > 16){
                shownSubject = subject.substring(0,16);
            }
        }
        chat_name_view.setText(shownSubject);
        // Puts the cursor after the prefilled text.
        chat_name_view.setSelection(shownSubject.length());
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    /**
     * Save handler: it hides the keyboard first, and a name that is empty after trimming only
     * shows a toast.
     */
    @Override
    protected void call(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
        String groupname =chat_name_view.getText().toString().trim();
        if(groupname.length() == 0){
            displayToastShort("请输入群组标题");
        }else{
            // An unchanged name skips the server call and returns the current subject. The
            // comparison is against both the full subject and the prefilled text.
            if (!groupname.equals(subject) && !groupname.equals(shownSubject)){
                // The dialog cannot be cancelled, so it stays until onUpdateFinish or onError
                // dismisses it.
                progressDialog = ProgressDialog.show(this, null,getResources().getString(R.string.updating), false, false);
                controller.sendUpdateSubject(groupname);
            }else{
                back();
            }
        }
    }
    @Override
    protected void back(){
        // Returns RESULT_OK with the unchanged subject, so the caller always gets a name back,
        // even when the user leaves without saving.
        Intent intent = new Intent(this.getApplicationContext(), ChatActivity.class);
        intent.putExtra("subject", subject);
        setResult(RESULT_OK, intent);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chat_name_view.getWindowToken(), 0);
        this.finish();
    }
    @Override
    public Object getUiScreen() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.destroy();
    }

    @Override
    public void onUpdateFinish(final String groupname) {
        // Both database writes run on the callback's own thread before anything is posted; only
        // the dialog, the result and finish go to the UI thread.
        ChatDAO.getInstance().updateChatSubject(groupname, 0,groupid , userid  );
        OrganizationDAO.getInstance().updateCommonGroupName(userid , groupid, groupname);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(ChatUpdataActivity.this,ChatActivity.class);
                intent.putExtra("subject", groupname);
                setResult(RESULT_OK, intent);
                //修改成功
                subject =chat_name_view.getText().toString().trim();
                finish();
            }
        });
    }

    /**
     * Only the dialog and a toast are handled here; the screen stays open with the typed name, so
     * the user can save again.
     */
    @Override
    public void onError(final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                Toast.makeText(ChatUpdataActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
