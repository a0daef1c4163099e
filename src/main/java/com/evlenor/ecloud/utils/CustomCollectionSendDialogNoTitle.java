/*
 * Builds a confirm dialog that previews a saved favorite message and lets the user type text
 * before sending it. Builder setters only store values; create() inflates
 * dialog_collection_send_layout, wires the two buttons, then picks one preview view by the model's
 * message type: a formatted text view, a file label, a scaled image or a video's first frame. The
 * positive button copies the EditText contents into the builder before calling its listener, so
 * the listener can read them back through getInputStr(). create() also keeps the dialog it returns
 * so that setDismiss() can close it later.
 */
package com.evlenor.ecloud.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.location.LocationModel;
import com.evlenor.ecloud.im.activity.adapter.holder.LinkMovementClickMethod;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.model.ConstantModel;

import java.io.File;
import java.util.HashMap;

public class CustomCollectionSendDialogNoTitle extends Dialog {

    public CustomCollectionSendDialogNoTitle(Context context, int theme) {
        super(context, theme);
    }

    public CustomCollectionSendDialogNoTitle(Context context) {
        super(context);
    }

    /**
     * Collects settings through chained setters. Nothing is inflated until create(), so calling a
     * setter after create() does not change a dialog already built.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String inputStr;
        /**
         * The model's type and attachment decide which preview create() shows. When it is null or
         * fails ValidUtils.isValid, no preview view is touched.
         */
        private ChatFavoriteModel chatFavoriteModel;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        /**
         * Holds the newest dialog from create(). setDismiss() acts on it and does nothing before
         * create() has run.
         */
        private Dialog dialog_V;
        private boolean mCancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setModel(ChatFavoriteModel chatFavoriteModel) {
            this.chatFavoriteModel = chatFavoriteModel;
            return this;
        }

        /**
         * Returns the EditText text captured when the positive button was clicked. It stays at
         * whatever setInputStr last stored, null by default, until that click; the negative button
         * never sets it.
         */
        public String getInputStr() {
            return inputStr;
        }

        public Builder setInputStr(String inputStr) {
            this.inputStr = inputStr;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }

        public CustomCollectionSendDialogNoTitle create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomCollectionSendDialogNoTitle dialog = new CustomCollectionSendDialogNoTitle(context,
                    R.style.Dialog);

            dialog.setCancelable(mCancelable);
            // Each create() call replaces this reference, so setDismiss() can close only the
            // newest dialog.
            dialog_V = dialog;

            View layout = inflater.inflate(R.layout.dialog_collection_send_layout, null);
            TextView title_text = (TextView) layout.findViewById(R.id.title);
            TextView message_text = (TextView) layout.findViewById(R.id.message);
            final ImageView iv_image = (ImageView) layout.findViewById(R.id.iv_image);
            final FrameLayout fl_video = (FrameLayout) layout.findViewById(R.id.fl_video);
            final ImageView iv_video_image = (ImageView) layout.findViewById(R.id.iv_video_image);
            final EditText et_input = (EditText) layout.findViewById(R.id.et_input);
            final TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null button text hides the button. Text with a null listener shows the button, but
            // a click does nothing, not even dismiss, because dismissing is left to the listener.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);

                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reading the field here, before the listener runs, lets a listener
                            // call getInputStr() and get the typed text.
                            // CustomSubmitDialogUitl.showCollectionSendDialog relies on this.
                            String inputStr = et_input.getText().toString();
                            setInputStr(inputStr);
                            positiveButtonClickListener.onClick(
                                    dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);

                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(
                                    dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // Each branch sets the visibility of all three preview views, so only one stays
            // visible. A type that matches no branch leaves the layout's default visibilities.
            if (ValidUtils.isValid(chatFavoriteModel)) {
                int msgtype = chatFavoriteModel.getMsg_type();
                if (msgtype == ConstantModel.MessageType.LONGTEXT || msgtype == ConstantModel.MessageType.TEXT) {// 文本信息
                    iv_image.setVisibility(View.GONE);
                    fl_video.setVisibility(View.GONE);
                    message_text.setVisibility(View.VISIBLE);
                    showTextMessage(chatFavoriteModel, message_text);
                } else if (msgtype == ConstantModel.MessageType.FILE) {// 文件信息
                    iv_image.setVisibility(View.GONE);
                    fl_video.setVisibility(View.GONE);
                    message_text.setVisibility(View.VISIBLE);
                    // The file name is wrapped in a bracketed label; for example, report.pdf
                    // becomes [文件:report.pdf].
                    message_text.setText(String.format("[文件:%s]", chatFavoriteModel.getFileName()));
                } else if (msgtype == ConstantModel.MessageType.IMAGE) {// 图片信息
                    fl_video.setVisibility(View.GONE);
                    message_text.setVisibility(View.GONE);
                    iv_image.setVisibility(View.VISIBLE);
                    // Both target sizes come from the same dimension resource, so a square box is
                    // passed to FileHelper.readImageFile. If it returns null, the ImageView keeps
                    // whatever the layout gives it.
                    int mDstWidth = context.getResources()
                            .getDimensionPixelSize(R.dimen.destination_320);
                    int mDstHeight = context.getResources()
                            .getDimensionPixelSize(R.dimen.destination_320);
                    File imageFile = new File(chatFavoriteModel.getFileattachment());
                    Bitmap bitmap = FileHelper.readImageFile(imageFile,
                            mDstWidth, mDstHeight);
                    if (bitmap != null) {
                        iv_image.setImageBitmap(bitmap);
                    }
                } else if (msgtype == ConstantModel.MessageType.VIDEO) {// 视频信息
                    iv_image.setVisibility(View.GONE);
                    message_text.setVisibility(View.GONE);
                    fl_video.setVisibility(View.VISIBLE);
                    // fl_video is made visible first, and showVideoImage then fills the thumbnail
                    // inside it.
                    showVideoImage(chatFavoriteModel, iv_video_image);
                }
            }

            // A custom content view clears R.id.content and fills it in both directions. This runs
            // after the preview branches, so it has the final say over that container.
            if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setDismiss() {
            if (dialog_V != null) {
                dialog_V.dismiss();
            }
            return this;
        }

        /**
         * Resolves the src of <img> tags while Html.fromHtml parses the message. A name found in
         * ConstantModel.name_face_mapping becomes the mapped drawable, and any other name yields
         * null. setBounds(5, 5, w, h) moves the top-left corner in by 5 pixels, so a 40x40
         * drawable occupies a 35x35 area.
         */
        private Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                if (ConstantModel.name_face_mapping.containsKey(source)) {
                    int sourceid = ConstantModel.name_face_mapping.get(source);
                    d = context.getResources().getDrawable(sourceid);
                    d.setBounds(5, 5, d.getIntrinsicWidth(),
                            d.getIntrinsicHeight());
                }
                return d;
            }
        };

        /**
         * A location payload short-circuits to a plain label. Otherwise the raw message is turned
         * into HTML, passed through the emoticon, sensitive-word and image filters, styled from
         * the app's font settings and rendered with imageGetter.
         */
        private void showTextMessage(ChatFavoriteModel contentModel, TextView tvContent_text) {
            String message = contentModel.getMessage();
            // The message is first parsed as a JSON function payload. It falls through to the text
            // path when parsing yields null, when the type is not 2, or when LocationConfig cannot
            // parse it.
            FunctionModel function = FunctionConfig.fromJson(message);
            if (function != null) {
                int functionType = function.getFunctionType();
                // 位置消息
                if (functionType == 2) {
                    LocationModel locationModel = LocationConfig.fromJson(message);
                    if (locationModel != null) {
                        LocationModel.Location location = locationModel.getLocation();
                        // The return skips HTML conversion and font styling, so location messages
                        // keep the view's default size and typeface.
                        String locationString = "[位置]" + location.getAddress();
                        tvContent_text.setText(locationString);
                        return;
                    }
                }
            }
            // The branch is chosen from getContent(), but the text being transformed is
            // getMessage(). Only the non-robot path escapes HTML, so robot text keeps any markup
            // it contains.
            if (!contentModel.getContent().contains("robotResponse")) {
                // '&' must be escaped first, or the '&' inside "&nbsp;", "&lt;" and "&gt;" would
                // be escaped again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
                message = message.replace("&", "&amp;");
                message = message.replace(" ", "&nbsp;");
                message = message.replace("<", "&lt;");
                message = message.replace(">", "&gt;");
                // The \r\n pair is replaced before the lone \r and \n; otherwise one CRLF break
                // would turn into <br><br>.
                message = message.replace("\r\n", "<br>");
                message = message.replace("\r", "<br>");
                message = message.replace("\n", "<br>");
                message = EmoticonRegexp.findEmoticon(message);
            } else {
                // Removes every occurrence of the marker followed by a full-width comma. The
                // contains() check only avoids a needless replace.
                if (message.contains("[/wx]，")) {
                    message = message.replace("[/wx]，", "");
                }
                message = EmoticonRegexp.findEmoticon(message);
                message = EmoticonRegexp.atoNormal(message);
            }
            message = SensitiveWordRegexp.findSensitiveWord(message);
            HashMap<String, String> images = new HashMap<String, String>();
            message = ScreenshotRegexp.findCollectionImages(message, images);
            LogHelper.test("message===>>>" + message);
            // A font-size setting n from 1 to 4 maps to 13 + 4n sp; for example, 3 gives 25. Zero,
            // negative or larger values leave the size from the layout.
            int size = ECloudApp.i().getConfigInfo().getFontSize();
            if (size > 0) {
                if (size == 1)
                    tvContent_text.setTextSize((float) 17);
                else if (size == 2)
                    tvContent_text.setTextSize((float) 21);
                else if (size == 3)
                    tvContent_text.setTextSize((float) 25);
                else if (size == 4)
                    tvContent_text.setTextSize((float) 29);
            }
            // Font setting 1 selects serif, 2 selects monospace, and any other value keeps the
            // sans-serif default.
            int font = ECloudApp.i().getConfigInfo().getFont();
            Typeface tf = Typeface.create(Typeface.SANS_SERIF,
                    Typeface.NORMAL);
            if (font == 1)
                tf = Typeface.create(Typeface.SERIF,
                        Typeface.NORMAL);
            else if (font == 2)
                tf = Typeface.create(Typeface.MONOSPACE,
                        Typeface.NORMAL);
            tvContent_text.setTypeface(tf);

            tvContent_text.setText(Html.fromHtml(message, imageGetter, null));

            // The URL test runs on the original message, not on the escaped HTML. For a URL, the
            // movement method becomes LinkMovementClickMethod, and the shown text is replaced by a
            // SpannableStringBuilder copy with every URLSpan that Html.fromHtml created stripped
            // out.
            if (StringUtil.isUrl(contentModel.getMessage())) {
                tvContent_text.setMovementMethod(new LinkMovementClickMethod());
                CharSequence text = tvContent_text.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) tvContent_text.getText();
                    URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    for (URLSpan span : spans) {
                        style.removeSpan(span);
                    }
                    tvContent_text.setText(style);
                }
            }
        }

        /**
         * Shows the first frame of the video at getFileattachment(). When the path is empty or
         * BitmapUtil.getFirstFrame returns null, the default image icon is shown instead. Both
         * ratio branches display the frame the same way.
         */
        private synchronized void showVideoImage(ChatFavoriteModel contentModel, ImageView video_image) {
            Bitmap bitmap = null;
            double wk = 0;
            if (!TextUtils.isEmpty(contentModel.getFileattachment())) {
                bitmap = BitmapUtil.getFirstFrame(contentModel.getFileattachment());
            }
            if (bitmap != null) {
                wk = bitmap.getHeight() / bitmap.getWidth();
                LogHelper.test("wk" + wk);
                if (wk > 3) {
                    LogHelper.test("wkbiaozhun3");
                    video_image.setVisibility(View.VISIBLE);
                    video_image.setImageBitmap(bitmap);
                } else {
                    video_image.setVisibility(View.VISIBLE);
                    video_image.setImageBitmap(bitmap);
                }
            } else {
                video_image.setImageResource(R.drawable.default_image_icon);
                video_image.setVisibility(View.VISIBLE);
            }
        }
    }

}
