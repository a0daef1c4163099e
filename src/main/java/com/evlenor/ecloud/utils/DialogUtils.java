/*
 * Builds and shows modal dialogs of two kinds: action sheets anchored to the bottom of the window,
 * and centred confirmation dialogs produced by createDialog. The action sheets all reuse one
 * contact-row layout, then relabel, recolour or hide its rows. Each builder inflates a layout,
 * sets optional button texts only when they are non-empty, and wires click handlers that dismiss
 * the dialog and report through one of the nested listener interfaces. The action sheets show
 * themselves and return nothing, while the confirmation builders return the dialog that
 * createDialog has already tried to show. No state is kept between calls.
 */
package com.evlenor.ecloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

public class DialogUtils {
    /**
     * Upper length limit given to the reason field's MaxTextLengthFilter in showHasEditDialog.
     */
    private static final int REASON_COUNT = 50;

    /**
     * Convenience overload that keeps the send-message row and its divider visible and lets a
     * touch outside the sheet cancel it.
     */
    public static void iosBottomShowDialog(Context context, String iphone, OnIosBottomShowDialogListener dialogListener) {
        iosBottomShowDialog(context, iphone, true, true, dialogListener);
    }

    /**
     * Convenience overload with the title and the middle row hidden and the save-photo row shown,
     * so only onSheet3Click and Cancel can be tapped. The divider works out as
     * (false||false)&&true = false and stays hidden.
     */
    public static void iosBottomSheetDialog(Context context, OnItemClickListener itemClickListener){
        iosBottomSheetDialog(context, false,true, false, true, itemClickListener);
    }

    /**
     * Bottom sheet titled with the given number. Tapping the call row or the message row calls the
     * matching listener method and then dismisses. When send is false, the message row and its
     * divider are both GONE, so sendMessage cannot fire. The listener is called without a null
     * check, so it must be non-null. The title is not clickable here.
     */
    public static void  iosBottomShowDialog(Context context, String iphone, boolean send, boolean cancelable,
                                            final OnIosBottomShowDialogListener dialogListener){
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.dialog_item_contacts_tel, null);
        // An oversized minimum width makes the content as wide as the window allows, so the sheet
        // spans the screen.
        layout1.setMinimumWidth(10000);
        final TextView mTitle = (TextView) layout1.findViewById(R.id.title);
        mTitle.setText(iphone);
        TextView callContacts = (TextView) layout1.findViewById(R.id.tv_call_contacts);
        final TextView sendMsg = (TextView) layout1.findViewById(R.id.tv_send_message);
        final View sendMessageLine = layout1.findViewById(R.id.send_message_line);
        sendMsg.setVisibility(send ? View.VISIBLE : View.GONE);
        sendMessageLine.setVisibility(send ? View.VISIBLE : View.GONE);
        TextView mCancel = (TextView) layout1.findViewById(R.id.cancel);
        callContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogListener.callContacts();
                dlg.dismiss();
            }
        });
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.sendMessage();

                dlg.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // With BOTTOM gravity, lp.y is an offset from the bottom edge, so the negative value
        // pushes the window as low as the window manager allows. The attributes are pushed through
        // onWindowAttributesChanged before the content is set and the dialog is shown.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // This only controls touches outside the sheet. The back key still cancels, because the
        // Dialog stays cancelable by default.
        dlg.setCanceledOnTouchOutside(cancelable);
        dlg.setContentView(layout1);
        dlg.show();
    }

    /**
     * General three-row sheet built on the contact layout. The title row shows the send-to-friend
     * string, the call row shows scan-QR and the message row shows save-photo, all in the same
     * blue colour. These rows report onSheet1Click, onSheet2Clcik and onSheet3Click respectively,
     * and each tap is followed by dismissal. The listener must be non-null.
     */
    public static void iosBottomSheetDialog(Context context, boolean isTitle, boolean isSend, boolean isCall,
                                            boolean cancelable, final OnItemClickListener itemClickListener){
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.dialog_item_contacts_tel, null);
        layout1.setMinimumWidth(10000);
        final TextView mTitle = (TextView) layout1.findViewById(R.id.title);
        mTitle.setTextColor(context.getResources().getColor(R.color.blue_bg_1));
        mTitle.setText(context.getResources().getString(R.string.send_to_friend));
        mTitle.setVisibility(isTitle ? View.VISIBLE : View.GONE);
        final TextView callContacts = (TextView) layout1.findViewById(R.id.tv_call_contacts);
        callContacts.setTextColor(context.getResources().getColor(R.color.blue_bg_1));
        callContacts.setText(context.getResources().getString(R.string.scan_qrcode));
        final View callLine = layout1.findViewById(R.id.call_line);
        callContacts.setVisibility(isCall ? View.VISIBLE : View.GONE);
        callLine.setVisibility(isCall ? View.VISIBLE : View.GONE);
        final TextView sendMsg = (TextView) layout1.findViewById(R.id.tv_send_message);
        sendMsg.setTextColor(context.getResources().getColor(R.color.blue_bg_1));
        sendMsg.setText(context.getResources().getString(R.string.save_photo));
        final View sendMessageLine = layout1.findViewById(R.id.send_message_line);
        sendMsg.setVisibility(isSend ? View.VISIBLE : View.GONE);
        // The third row's divider shows only when that row is visible and at least one of the
        // other rows is too. For example, isTitle=false, isCall=true, isSend=true gives
        // (false||true)&&true, so the divider is visible. If isSend is true but both flags are
        // false, no divider is drawn beside the lone row.
        sendMessageLine.setVisibility((isTitle || isCall) && isSend ? View.VISIBLE : View.GONE);
        TextView mCancel = (TextView) layout1.findViewById(R.id.cancel);
        mCancel.setTextColor(context.getResources().getColor(R.color.blue_bg_1));
        // The title is clickable in these sheets, unlike in iosBottomShowDialog, so a visible
        // title acts as the first option.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onSheet1Click();
                dlg.dismiss();
            }
        });
        callContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onSheet2Clcik();
                dlg.dismiss();
            }
        });
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onSheet3Click();
                dlg.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(cancelable);
        dlg.setContentView(layout1);
        dlg.show();
    }

    /**
     * Variant for collection items with the same wiring as iosBottomSheetDialog. The title is
     * always GONE, so onSheet1Click cannot fire. The middle row reads send-to-friend in the
     * oa_lanse colour, and the third row shows the delete label in collection_delete_red.
     */
    public static void  iosCollectionBottomSheetDialog(Context context, boolean isTitle, boolean isSend, boolean isCall,
                                            boolean cancelable, final OnItemClickListener itemClickListener){
        final Dialog dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout1 = (LinearLayout) inflater.inflate(R.layout.dialog_item_contacts_tel, null);
        layout1.setMinimumWidth(10000);
        final TextView mTitle = (TextView) layout1.findViewById(R.id.title);
        mTitle.setVisibility(View.GONE);
        final TextView callContacts = (TextView) layout1.findViewById(R.id.tv_call_contacts);
        callContacts.setTextColor(context.getResources().getColor(R.color.oa_lanse));
        callContacts.setText(context.getResources().getString(R.string.send_to_friend));
        final View callLine = layout1.findViewById(R.id.call_line);
        callContacts.setVisibility(isCall ? View.VISIBLE : View.GONE);
        callLine.setVisibility(isCall ? View.VISIBLE : View.GONE);
        final TextView sendMsg = (TextView) layout1.findViewById(R.id.tv_send_message);
        sendMsg.setTextColor(context.getResources().getColor(R.color.collection_delete_red));
        sendMsg.setText(context.getResources().getString(R.string.delete_lable));
        final View sendMessageLine = layout1.findViewById(R.id.send_message_line);
        sendMsg.setVisibility(isSend ? View.VISIBLE : View.GONE);
        // isTitle still takes part in the divider rule here even though the title is always
        // hidden. For example, isTitle=true, isCall=false, isSend=true shows the divider above a
        // lone delete row.
        sendMessageLine.setVisibility((isTitle || isCall) && isSend ? View.VISIBLE : View.GONE);
        TextView mCancel = (TextView) layout1.findViewById(R.id.cancel);
        mCancel.setTextColor(context.getResources().getColor(R.color.oa_lanse));
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onSheet1Click();
                dlg.dismiss();
            }
        });
        callContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onSheet2Clcik();
                dlg.dismiss();
            }
        });
        sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onSheet3Click();
                dlg.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(cancelable);
        dlg.setContentView(layout1);
        dlg.show();
    }

    /**
     * Passes null button texts, which fail the isEmpty checks, so the layout's own OK and Cancel
     * labels stay.
     */
    public static Dialog showCallDialog(Context context, String title, final OnOkCancelListener listener) {
        return showCallDialog(context, title, null, null, listener);
    }

    /**
     * Two-button confirmation built on the centred dialog from createDialog, so it is already
     * shown on return. Cancel calls onCancel before dismissing, whereas OK dismisses first and
     * then calls onOk, so onOk runs with the dialog already closed. The title is set even when it
     * is null or empty, but the button texts change only when non-empty.
     */
    public static Dialog showCallDialog(Context context, String title, String okText, String cancelText, final OnOkCancelListener listener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_item_tel_iphone);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        if(!TextUtils.isEmpty(cancelText)){
            tvCancel.setText(cancelText);
        }
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        if(!TextUtils.isEmpty(okText)){
            tvOk.setText(okText);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOk();
            }
        });
        return dialog;
    }

    /**
     * Dialog with a single tappable row: tapping the title dismisses and calls onOk. onCancel is
     * never called, and closing the dialog any other way reports nothing.
     */
    public static Dialog showOneItemDialog(Context context, String title, final OnOkCancelListener listener){
        final Dialog dialog = createDialog(context, R.layout.dialog_multi_item);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvTitle.setText(title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOk();
            }
        });
        return dialog;
    }

    /**
     * create dialog by layoutId
     *
     * @param context  activity context
     * @param layoutId dialog layout id
     * @return the created dialog, shown if possible
     */
    public static Dialog createDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(
                layoutId, null);
        dialog.setContentView(view);

        try {
            Window dialogWindow = dialog.getWindow();
            // The cast requires an Activity. Any other Context throws ClassCastException, which is
            // logged as a warning, and the window keeps the width its style gives.
            WindowManager windowManager = ((Activity) context).getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Sets the width to three quarters of the display. For example, a 1080-pixel-wide
            // display gives (int)(1080*0.75) = 810 pixels.
            params.width = (int) (display.getWidth() * 0.75);
            dialogWindow.setAttributes(params);
        } catch (Exception e) {
            android.util.Log.w("lw", "createDialog set width failed." + e.toString());
        }
        // Exceptions from show() are printed and swallowed, so callers still get the dialog back
        // even if it is not on screen.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Like showCallDialog with an extra hint line. title goes into the hint view and content into
     * the title view, and each replaces the layout's text only when non-empty. Outside touches are
     * turned off, so only the buttons or the back key close it. Cancel reports before dismissing,
     * and OK dismisses before reporting.
     */
    public static Dialog showDissolveGroupDialog(Context context, String title, String content, String okText, String cancelText, final OnOkCancelListener listener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_dissolve_group);
        TextView tvHint = (TextView) dialog.findViewById(R.id.tv_hint);
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(title)) {
            tvHint.setText(title);
        }
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        if (!TextUtils.isEmpty(content)) {
            tvTitle.setText(content);
        }
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        if (!TextUtils.isEmpty(okText)) {
            tvOk.setText(okText);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOk();
            }
        });
        return dialog;
    }

    /**
     * Notice with one button. Unlike the other builders, the listener may be null, in which case
     * OK only dismisses. onCancel is never called.
     */
    public static Dialog showDialogTips(Context context, String tips, String confirmString, OnOkCancelListener listener){
        final Dialog dialog = createDialog(context, R.layout.dialog_item_tips);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tips_tv);
        tvTitle.setText(tips);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        if(!TextUtils.isEmpty(confirmString)){
            tvOk.setText(confirmString);
        }
        tvOk.setOnClickListener(v -> {
            dialog.dismiss();
            if(listener != null) {
                listener.onOk();
            }
        });
        return dialog;
    }

    /**
     * Confirmation with a reason field. OK dismisses and then passes the trimmed text to onOk, so
     * input of only spaces arrives as an empty string. The listener is taken as a raw type, so
     * onOk receives that String typed as Object.
     */
    public static Dialog showHasEditDialog(Context context, String title, String okText, String cancelText, final OnOkCancelDataListener listener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_item_with_edit);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            tvCancel.setText(cancelText);
        }
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        if (!TextUtils.isEmpty(okText)) {
            tvOk.setText(okText);
        }
        final EditText reasonsEt = (EditText) dialog.findViewById(R.id.group_reasons_et);
        // setFilters replaces any filters declared in the layout, so this filter, built with
        // REASON_COUNT as its limit, is the only length rule on the field.
        reasonsEt.setFilters(new InputFilter[]{new MaxTextLengthFilter(context, 2, REASON_COUNT, null)});
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The EditText keeps its text after dismiss, so reading it after closing still
                // returns what was typed.
                listener.onOk(reasonsEt.getText().toString().trim());
            }
        });
        return dialog;
    }

    /**
     * Callback pair for confirmation dialogs; each builder decides whether a method runs before or
     * after dismissal.
     */
    public interface OnOkCancelListener {
        void onOk();

        void onCancel();
    }

    /**
     * Confirmation callback that carries a value; showHasEditDialog supplies the trimmed reason
     * text.
     */
    public interface OnOkCancelDataListener<T> {
        void onOk(T data);

        void onCancel();
    }

    public interface OnIosBottomShowDialogListener{
        void callContacts();

        void sendMessage();
    }

    /**
     * Sheet row callbacks: title row to onSheet1Click, call row to onSheet2Clcik, message row to
     * onSheet3Click. Cancel reports nothing.
     */
    public interface OnItemClickListener{
        void onSheet1Click();

        void onSheet2Clcik();

        void onSheet3Click();
    }
}
