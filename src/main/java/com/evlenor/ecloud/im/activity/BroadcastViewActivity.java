package com.evlenor.ecloud.im.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.ec.activity.WaterMarkerUtil;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.model.Broadcast;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.HtmlRegexpUtil;
import com.evlenor.ecloud.utils.StringUtil;
import com.evlenor.ecloud.utils.ValidUtils;

/**
 * Shows one broadcast, marks it read, and pushes the updated unread counts.
 */
public class BroadcastViewActivity extends BaseActivity {

    public static final String TAG = "BroadcastViewActivity";

    @Override
    protected String getTAG() {
        return TAG;
    }

    private long broadcastid;
    private TextView broadcastTitle;
    private TextView broadcastContent;

    private NotificationManager mNotifMan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.broadcast_view);

        WaterMarkerUtil.init(this);

        initHeaderView();

        loadBroadcast();

        mNotifMan = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Removes any notification posted under this id once the broadcast is opened.
        mNotifMan.cancel(R.string.packagename);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so loadBroadcast reads the new "broadcastid" rather than the
        // one from creation.
        setIntent(intent);

        loadBroadcast();
    }

    private void initHeaderView() {
        this.initHeader();
        setTopTitle(R.string.db_notice_details_label);
        hiddenFunctionButton();
    }

    private void loadBroadcast() {
        // A missing extra gives 0.
        broadcastid = getIntent().getIntExtra("broadcastid", 0);

        broadcastTitle = (TextView) this.findViewById(R.id.tv_broadcasttitle);

        broadcastContent = (TextView) this.findViewById(R.id.tv_broadcastcontent);

        ChatDAO chatDao = ChatDAO.getInstance();


        Broadcast broadcast = chatDao.getBroadcast(broadcastid);

        // An invalid or absent broadcast blanks both views but is still marked read below.
        if (ValidUtils.isValid(broadcast)) {
            broadcastTitle.setText(broadcast.Title);
            broadcastContent.setText(broadcast.Content);
        } else {
            broadcastTitle.setText("");
            broadcastContent.setText("");
        }

        // Marking read must come before the count, so the new-broadcast total already excludes
        // this one.
        ChatDAO.getInstance().updateBroadcastRead(broadcastid, userid);

        int new_count = ChatDAO.getInstance().getNewBroadcastCount(userid);

        chatDao.updateBroadcastListRead("99999997", userid, new_count);

        LinkManager.getExtraProxy().sendUnread(BroadcastViewActivity.this,
                ChatDAO.getInstance().getUnreaderMessageCount(String.valueOf(ECloudApp.i().getLoginInfo().getUserid())));
    }

    private void showTextMessage(String content, TextView content_view) {
        if (!ValidUtils.isValid(content)) {
            content_view.setText("");
            return;
        }

        // "&" is escaped first; otherwise the entities produced by later replacements would be
        // escaped again. "\r\n" is replaced before "\r" and "\n", so "a\r\nb" becomes "a<br>b"
        // with one break, not two.
        String message = EmoticonRegexp.findEmoticon(content
                .replace("&", "&amp;")
                .replace(" ", "&nbsp;")
                .replace(" ", "&nbsp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\r\n", "<br>")
                .replace("\r", "<br>")
                .replace("\n", "<br>"));


        // Font size settings 1–4 map to 17, 21, 25 and 29 sp. 0 or any other value keeps the
        // layout's size.
        int size = app.getConfigInfo().getFontSize();
        if (size > 0) {
            if (size == 1) {
                content_view.setTextSize(17);
            } else if (size == 2) {
                content_view.setTextSize(21);
            } else if (size == 3) {
                content_view.setTextSize(25);
            } else if (size == 4) {
                content_view.setTextSize(29);
            }
        }

        // 1 selects serif, 2 monospace, and anything else sans-serif.
        int font = app.getConfigInfo().getFont();
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

        if (font == 1) {
            tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        } else if (font == 2) {
            tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        }

        content_view.setTypeface(tf);

        if (ValidUtils.isValid(message)) {
            if (message.contains("@")) {
                message = HtmlRegexpUtil.replaceHtmlToTag(message);
            }
        }
        content_view.setText(Html.fromHtml(message, imageGetter, null));
        content_view.setMovementMethod(new LinkMovementClickMethod());

        // The URL test runs on the raw content. Each URLSpan is swapped for MyURLSpan so a tap
        // opens the in-app browser.
        if (StringUtil.isUrl(content)) {
            CharSequence text = content_view.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) content_view.getText();
                //获取所有URLSpan
                URLSpan[] urlsArray = sp.getSpans(0, end, URLSpan.class);
                final SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.removeSpan(sp);
                for (URLSpan urls : urlsArray) {
                    MyURLSpan myURLSpan = new MyURLSpan(urls.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(urls), sp.getSpanEnd(urls), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                content_view.setText(style);
            }
        }
    }

    /**
     * Draws links blue without underline and opens them in BrowserActivity.
     */
    class MyURLSpan extends ClickableSpan {

        private String url;
        private boolean mIsPressed;
        private int mPressedBackgroundColor;


        private int mNormalTextColor;
        private int mPressedTextColor;

        MyURLSpan(String url) {
            this.url = url;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(false);
        }


        @Override
        public void onClick(View widget) {
            // Logs any failure starting the browser so a tap can't crash the screen.
            try {


                Intent intent = new Intent(BroadcastViewActivity.this, BrowserActivity.class);

                intent.putExtra("url", this.url);
                intent.putExtra("db_token_name", "not empty");
                intent.putExtra("db_token", "not empty");
                intent.putExtra("db_domain", "not empty");
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Resolves emoticon image names through name_face_mapping. Unknown names return null. Faces
     * are drawn 10 px smaller in each dimension, e.g. a 48×48 drawable is shown at 38×38.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (ConstantModel.name_face_mapping.containsKey(source)) {
                int sourceid = ConstantModel.name_face_mapping.get(source);
                drawable = BroadcastViewActivity.this.getResources().getDrawable(sourceid);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 10, drawable.getIntrinsicHeight() - 10);//设置显示的图片大小
            }
            return drawable;
        }
    };
}
