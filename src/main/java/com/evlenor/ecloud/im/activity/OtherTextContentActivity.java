/*
 * Shows one chat text message full-screen. The text from the launching intent is HTML-escaped,
 * passed through EmoticonRegexp.findEmoticon and rendered with Html.fromHtml, with imageGetter
 * turning image sources into face drawables. Font size and typeface come from the app config. Each
 * URL span in the result is swapped for a MyURLSpan, which draws links blue without underline and
 * opens them in BrowserActivity when tapped.
 */
package com.evlenor.ecloud.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.controller.UpdateChatController;
import com.evlenor.ecloud.ec.brower.BrowserActivity;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.utils.EmoticonRegexp;
import com.evlenor.ecloud.utils.HtmlRegexpUtil;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

public class OtherTextContentActivity extends BaseActivity {
	public static final String TAG = "OtherTextContentActivity";
	/**
	 * The initial value doubles as the intent extra key read in onCreate; after that the field
	 * holds the message text, or null if the extra is absent.
	 */
	private String content = "content";
	private TextView tvContent;
	private String groupid;
	private UpdateChatController controller;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_other_text);
		content = getIntent().getStringExtra(content);
		initView();
	}

	private void initView() {
		initHeader();
		setTopTitle("详细信息");
		tvContent = (TextView) findViewById(R.id.tv_content);
		LogHelper.test("content=" + content);
		showTextMessage(content, tvContent);
	}


	@Override
	protected void call() {

	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	/**
	 * Escapes &, spaces, < and > so the message shows literally instead of being parsed as markup,
	 * and turns line breaks into <br>. & is replaced first so the entities added later are not
	 * escaped again, and \r\n is handled before \r so a CRLF gives one <br>, not two; e.g. "a<b"
	 * becomes "a&lt;b".
	 */
	private void showTextMessage(String content, TextView content_view) {
		// When ValidUtils.isValid rejects the text, the view is cleared and the method returns
		// before any font or link setup.
		if (!ValidUtils.isValid(content)) {
			content_view.setText("");
			return;
		}

		// 替换字符
		content = EmoticonRegexp.findEmoticon(content
				.replace("&", "&amp;").replace(" ", "&nbsp;")
				.replace(" ", "&nbsp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\r\n", "<br>")
				.replace("\r", "<br>").replace("\n", "<br>"));

		// 字体大小调整
		int size = app.getConfigInfo().getFontSize();
		// Config sizes 1 to 4 map to 17, 21, 25 or 29 sp, in steps of 4; any other value keeps the
		// layout's size. Example: size 3 gives 25 sp.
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

		// 字体样式调整
		int font = app.getConfigInfo().getFont();
		// Sans-serif is the default; font 1 picks serif and 2 monospace.
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		if (font == 1) {
			tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		} else if (font == 2) {
			tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		}
		content_view.setTypeface(tf);

		// 内容包含@时替换HTML标签
		if (ValidUtils.isValid(content)) {
			if (content.contains("@")) {
				content = HtmlRegexpUtil.replaceHtmlToTag(content);
			}
		}
		content_view.setText(Html.fromHtml(content, imageGetter, null));

		// 实现消息链接功能
		content_view.setMovementMethod(new LinkMovementClickMethod());

		// 去掉下划线，链接改为蓝色
		CharSequence text = content_view.getText();
		// The text is copied into a builder so each URLSpan can be replaced by a MyURLSpan over
		// the same range. Start and end are read from sp, whose offsets match the copy.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) content_view.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.removeSpan(sp);
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.removeSpan(url);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			content_view.setText(style);
		}
	}

	/**
	 * Looks up source in ConstantModel.name_face_mapping and shrinks the drawable by 10 px in each
	 * dimension; e.g. a 48x48 face is drawn at 38x38. Unmapped sources give null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (ConstantModel.name_face_mapping.containsKey(source)) {
				int sourceid = ConstantModel.name_face_mapping.get(source);
				d = getResources().getDrawable(sourceid);
				d.setBounds(0, 0, d.getIntrinsicWidth() - 10,
						d.getIntrinsicHeight() - 10);
			}
			return d;
		}
	};

	class MyURLSpan extends ClickableSpan {

		private String url;


		private int mPressedBackgroundColor;

		private int mNormalTextColor;

		private int mPressedTextColor;

		private boolean mIsPressed;

		MyURLSpan(String url) {
			this.url = url;

		}

		/**
		 * 设置点击状态
		 *
		 * @param isSelected
		 */
		public void setPressed(boolean isSelected) {
			mIsPressed = isSelected;
		}

		/**
		 * Draws every link blue with no underline, whatever link color the view has.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(false);
		}

		/**
		 * Opens the stored URL in BrowserActivity, with the three db_ extras set to fixed literal
		 * strings. Any exception while building or starting the intent is only printed.
		 */
		@Override
		public void onClick(View widget) {
			try {
					Intent target = new Intent(OtherTextContentActivity.this,
							BrowserActivity.class);
					target.putExtra("url", url);
					target.putExtra("db_token_name", "not empty");
					target.putExtra("db_token", "not empty");
					target.putExtra("db_domain", "not empty");
					startActivity(target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
