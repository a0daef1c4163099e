/*
 * Gives fragments a shared Volley request queue and image loader, the logged-in user's id, code
 * and company id, and a common title bar. onAttach stores the context, and onCreate builds the
 * queue and loader from it. onCreate then takes the user identity from the application's login
 * info, or from the saved state after recreation, writing those values back into the application.
 * Subclasses call initHeader with their inflated view to bind the title bar widgets and route taps
 * to the overridable titleCall, back and call hooks. startActivity records a slide animation that
 * onPause applies, and onDestroy cancels every queued request.
 */
package com.evlenor.ecloud.im.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.utils.AnimationUtil;
import com.evlenor.ecloud.utils.BitmapLruCache;
import com.evlenor.ecloud.utils.FileHelper;
import com.rennorex.ecloud.utils.T;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    protected Button btn_person;

    private TextView downloadTip;

    private ImageView notice_mute_iv;

    private TextView tv_fuction;

    protected int userid;

    protected ECloudApp app;

    protected String usercode;

    protected int companyid;

    private View view;

    protected ProgressDialog mProgressDialog;

    protected ImageLoader mImageLoader;

    protected RequestQueue mRequestQueue;

    protected TextView top_title_tv;

    protected ImageButton function_button;

    protected Button back_button;
    
    protected Button funTextButton;
    
    protected Context context;

    protected  RelativeLayout title_bar_rl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate, which the fragment lifecycle runs after onAttach, builds
        // the request queue and reaches the application through this context.
        this.context=context;
    }

    /**
     * 读取登录信息；如果程序被回收，通过onSaveInstanceState保存的值进行恢复。
     *
     * @param savedInstanceState The data you most recently supplied in {
     *                           {@link #onSaveInstanceState(Bundle)}.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each fragment instance owns its own queue, and onDestroy cancels and stops it.
        mRequestQueue = Volley.newRequestQueue(context);

        // Images requested through this loader are fetched on this fragment's queue, so they are
        // cancelled along with its other requests.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        app = (ECloudApp) context.getApplicationContext();

        // A null bundle means a fresh creation, so the identity comes from the application's login
        // info. Otherwise the saved values are used and copied back into the login info, so later
        // reads of it match this fragment.
        if (savedInstanceState == null) {
            userid = app.getLoginInfo().getUserid();
            usercode = app.getLoginInfo().getUsercode();
            companyid = app.getLoginInfo().getCompanyid();
        } else {
            userid = savedInstanceState.getInt("userid");
            usercode = savedInstanceState.getString("usercode");
            companyid = savedInstanceState.getInt("companyid");
            app.getLoginInfo().setUserid(userid);
            app.getLoginInfo().setUsercode(usercode);
            app.getLoginInfo().setCompanyid(companyid);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putInt("userid", userid);
        outState.putString("usercode", usercode);
        outState.putInt("companyid", companyid);
    }

    protected void execute(Request request) {
        // Tags the request with this fragment so it can be matched by tag later.
        execute(request, this);
    }

    protected void execute(Request request, Object tag) {
        request.setTag(tag);
        // Sets a 10000 ms timeout and 0 retries, so a failed request reports its error once
        // instead of being resent. The backoff multiplier of 1 has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        mRequestQueue.add(request);
    }

    /**
     * Needs the view that contains the shared header layout. Any id that is absent leaves its
     * field null; the listeners and setters below then skip that widget. ShowTip and ShowCopyTip
     * do not check for null, so they need top_tip_tv, top_title_tv and function_button to be
     * present.
     */
    protected void initHeader(View view){
        this.view = view;
        btn_person = (Button) view.findViewById(R.id.btn_person);
        downloadTip = (TextView) this.view.findViewById(R.id.top_tip_tv);
        top_title_tv = (TextView) this.view.findViewById(R.id.top_title_tv);
        title_bar_rl = (RelativeLayout) view.findViewById(R.id.im_header);
        notice_mute_iv = (ImageView) view.findViewById(R.id.notice_mute_iv);
        funTextButton = (Button) this.view.findViewById(R.id.function_text_button);
        back_button = (Button) view.findViewById(R.id.btn_back);
        function_button = (ImageButton) view.findViewById(R.id.function_button);
        tv_fuction = view.findViewById(R.id.tv_fuction);

        if (ECloudApp.i().isLoginAndWait&&app.dbcopyStep <5&& app.dbcopyStep >=0) {
        }

        if (top_title_tv != null) {
            top_title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // titleCall is empty here, so a title tap does nothing unless a subclass
                    // overrides it.
                    titleCall();
                }
            });
        }
        if (back_button != null) {
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // back pops the fragment back stack and then finishes the host activity.
                    back();
                }
            });
        }
        if (function_button != null) {
            function_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image button, tv_fuction and the text button all route to call, so a
                    // subclass handles one action whichever of them the layout shows.
                    call();
                }
            });

            function_button.setOnLongClickListener( v -> {
                try {
                    T.show(getActivity(), getContext().getResources().getString(R.string.sdk_version), Toast.LENGTH_SHORT);
                    ArrayList<String> pathList = new ArrayList<>();
                    FileHelper. getLogFilePaths(usercode, pathList);
                    pathList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the long press unconsumed. Any exception thrown in the
                // block is printed and swallowed.
                return false;
            });
        }
        if (tv_fuction != null) {
            tv_fuction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }
        if (funTextButton != null)
        {
            funTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call();
                }
            });
        }

    }

    protected void starteCloudActivity(Class<?> pClass) {
        Intent _Intent = new Intent(context, pClass);
        // Goes through the overridden startActivity, so the slide transition is recorded for
        // onPause.
        startActivity(_Intent);
    }

    protected void titleCall() {

    }

    protected void call() {

    }


    /**
     * 显示词功能按钮的文字
     *
     * @param text
     */
    protected void setFunctionText(String text)
    {
        // Makes the button visible on every call, because hiddenFunctionText sets it to GONE.
        if(funTextButton!=null)
        {
            funTextButton.setVisibility(View.VISIBLE);
            funTextButton.setText(text);
        }
    }

    /**
     * 隐藏次功能按钮的文字
     */
    protected void hiddenFunctionText()
    {
        if(funTextButton!=null)
        {
            funTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏静音图标
     */
    protected void hiddenNoticeMuteIv() {
        if (notice_mute_iv != null) {
            notice_mute_iv.setVisibility(View.GONE);
        }
    }

    /**
     * 显示静音图标
     */
    protected void showNoticeMuteIv() {
        if (notice_mute_iv != null) {
            notice_mute_iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设定主标题
     *
     * @param resid 资源
     */
    protected void setTopTitle(int resid) {
        if (top_title_tv != null) {
            top_title_tv.setText(resid);
        }
    }

    protected void setTopTitle(String text) {
        if (top_title_tv != null) {
            top_title_tv.setText(text);
        }
    }

    /**
     * Does the same as setTopTitle(String), despite its parameter name.
     */
    protected void setTopTitleTxt(String resid) {
        if (top_title_tv != null) {
            top_title_tv.setText(resid);
        }
    }

    /**
     * 设置右侧按钮
     */
    protected void setTitleRightButtonSrc(int resid) {
        if (function_button != null) {
            function_button.setImageResource(resid);
        }
    }

    /**
     * 隐藏功能按钮
     */
    protected void hiddenFunctionButton() {
        if (function_button != null) {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used by
            // hiddenFunctionText.
            function_button.setVisibility(View.INVISIBLE);
        }
    }

    protected void hiddenBackButton() {
        if (back_button != null)
            back_button.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏提示语
     */
    protected void hiddenHintText() {
        if (tv_fuction != null) {
            tv_fuction.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 隐藏返回按钮drawable.left属性。
     */
    protected void hiddenBackButtonDrawLeft() {
        if (back_button != null) {
            // Passing null for all four positions removes every compound drawable, not only the
            // left one.
            back_button.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 设置返回按钮drawable.left属性。
     */
    protected void setBackButtonDraw(Drawable drawable) {
        if (back_button != null) {
            // setCompoundDrawables draws using the drawable's current bounds, so callers must set
            // those bounds before passing it in. Any top, right or bottom drawables are cleared.
            back_button.setCompoundDrawables(drawable, null, null, null);
        }
    }

    protected String getBackButtonText() {
        if (back_button != null) {
            return back_button.getText().toString();
        } else {
            // With no back button in the header, callers get an empty string instead of null.
            return "";
        }
    }

    protected void setBackButtonText(int resid) {
        if (back_button != null) {
            back_button.setText(resid);
        }
    }

    protected void back() {
        // Pops this fragment and then finishes the whole host activity, so back never returns to
        // an earlier fragment in the same activity.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().finish();
    }

    @Override
    public void onPause() {
        // Both values being 0 means no transition is pending. Otherwise the recorded pair is
        // applied to the host activity, which requires the attached context to be an Activity, and
        // then AnimationUtil.clear is called.
        if (!(AnimationUtil.ANIM_IN == 0 && AnimationUtil.ANIM_OUT == 0)) {
            ((Activity) context).overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        // Recorded after starting the activity and applied when this fragment's onPause runs.
        super.startActivity(intent);
        // 设置切换动画，从右边进入，左边退出
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // 设置切换动画，从右边进入，左边退出
        AnimationUtil.setLayout(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onDestroy() {
        // Cancels every request regardless of tag and then stops the dispatchers, so no response
        // reaches this fragment after it is destroyed.
        mRequestQueue.cancelAll((RequestQueue.RequestFilter) r -> true);
        mRequestQueue.stop();
        super.onDestroy();
        try {
            // Removes the host activity from the application's activity list. Any exception is
            // printed and ignored.
            ECloudApp.activityList.remove(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean mResolvingError = false;

    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Works in ranges of step. A negative step does nothing. Steps 1 to 4 show the
     * downloading-contacts message and steps 5 to 7 show the updating-contacts message, both in a
     * non-cancelable dialog and in the header tip, with the title and function button hidden. For
     * example, step 6 shows "please wait", a newline, then "updating contacts". Step 0, or any
     * step of 8 or more, dismisses the dialog, hides the tip and restores the title and button.
     * The view field must already have been set by initHeader.
     */
    protected void ShowTip(int step) {
        String strProgress = null;
        if (step < 0)
            return;
        createDialog();
        if (step > 0 && step < 8) {
            downloadTip.setVisibility(view.VISIBLE);
            switch (step) {
                case 1:
                case 2:
                case 3:
                case 4:
                    strProgress = context
                            .getResources().getString(
                                    R.string.please_wait)
                            + "\n"
                            + context.getResources().getString(
                            R.string.downloading_contacts);
                    break;
                case 5:
                case 6:
                case 7:
                    strProgress = context
                            .getResources().getString(
                                    R.string.please_wait)
                            + "\n"
                            + context.getResources().getString(
                            R.string.updating_contacts);
                    break;
            }
            mProgressDialog.setMessage(strProgress);
            // Shows the dialog only if it is not already open, so repeated steps only update the
            // message.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
            downloadTip.setText(strProgress);
            top_title_tv.setVisibility(view.INVISIBLE);
            function_button.setVisibility(view.INVISIBLE);
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            downloadTip.setVisibility(view.GONE);
            top_title_tv.setVisibility(view.VISIBLE);
            function_button.setVisibility(view.VISIBLE);
        }
    }

    private void createDialog() {
        // Created lazily once and reused by every ShowTip call. It needs an attached activity the
        // first time.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity(),
                    ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setTitle(null);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
    }


    /**
     * Does the same header switching as ShowTip but uses no dialog. Any positive step shows only
     * the downloading-contacts text, and step 0 restores the title and function button.
     */
    protected void ShowCopyTip(int step) {
        String strProgress = null;
        if (step < 0)
            return;
        if(0 == step){
            downloadTip.setVisibility(view.GONE);
            top_title_tv.setVisibility(view.VISIBLE);
            function_button.setVisibility(view.VISIBLE);
            return;
        }
        else{
            downloadTip.setVisibility(view.VISIBLE);
            strProgress = context
                    .getResources().getString(
                            R.string.please_wait)
                    + "\n"
                    + context.getResources().getString(
                    R.string.downloading_contacts);
            downloadTip.setText(strProgress);
            top_title_tv.setVisibility(view.INVISIBLE);
            function_button.setVisibility(view.INVISIBLE);
        }
    }


}
