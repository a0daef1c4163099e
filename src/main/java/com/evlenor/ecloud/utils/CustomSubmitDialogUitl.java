/*
 * Static helpers that build and show two-button confirmation dialogs and run caller actions on
 * each button. Every showSubmitDialog overload fills in defaults and ends in the six-argument
 * version: a missing title becomes the hint string, and the back key can cancel unless told
 * otherwise. Each button listener dismisses the dialog first and then invokes the matching IAction
 * if one was given. showExitSubmitDialog changes only the confirm label, and
 * showCollectionSendDialog uses the favorite-preview dialog and passes the user's typed text to a
 * callback.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.utils.action.IAction;

public class CustomSubmitDialogUitl {

    /**
     * 确定按钮的回调
     */
    public interface OnDialogYesButtonClick extends IAction {
        void onClick();

        default void invoke() {
            onClick();
        }
    }

    /**
     * The same adapter as OnDialogYesButtonClick, with invoke() forwarding to clickSure().
     */
    public interface SubmitClickListener extends IAction {
        void clickSure();

        default void invoke() {
            clickSure();
        }
    }


    /**
     * 没有title,默认能够取消
     *
     * @param context
     * @param msg
     */
    public static void showSubmitDialog(Context context, String msg) {
        showSubmitDialog(context, null, msg, null, null);
    }

    /**
     * 没有title,默认能够取消
     *
     * @param context
     * @param msg
     * @param positive_action
     */
    public static void showSubmitDialog(Context context, String msg, IAction positive_action) {
        showSubmitDialog(context, null, msg, null, positive_action);
    }

    /**
     * 默认能够取消
     *
     * @param context
     * @param systemMsg
     * @param msg
     * @param positive_action
     */
    public static void showSubmitDialog(Context context, String systemMsg, String msg, IAction positive_action) {
        showSubmitDialog(context, systemMsg, msg, null, positive_action);
    }

    /**
     * 没有title，默认能够取消
     *
     * @param context
     * @param msg
     * @param negative_action
     * @param positive_action
     */
    public static void showSubmitDialog(Context context, String msg, final IAction negative_action, final IAction positive_action) {
        showSubmitDialog(context, null, msg, negative_action, positive_action, true);
    }

    /**
     * 默认能够通过返回键取消
     *
     * @param context
     * @param systemMsg
     * @param msg
     * @param negative_action
     * @param positive_action
     */
    public static void showSubmitDialog(Context context, String systemMsg, String msg, final IAction negative_action, final IAction positive_action) {
        showSubmitDialog(context, systemMsg, msg, negative_action, positive_action, true);
    }

    /**
     * 是否能够通过返回键取消，false 不能取消
     * @param context         上下文
     * @param systemMsg       提示标题
     * @param msg             提示消息
     * @param negative_action 点击取消触发
     * @param positive_action 点击确定触发
     * @param cancelable      true是否能够通过返回键取消；false不能取消
     */
    public static void showSubmitDialog(Context context, String systemMsg, String msg, final IAction negative_action, final IAction positive_action, boolean cancelable) {
        // An invalid systemMsg falls back to the hint string, and for an invalid msg setMessage is
        // skipped altogether.
        CustomDialogNoTitle.Builder mbuilder = new CustomDialogNoTitle.Builder(context);
        if (ValidUtils.isValid(systemMsg)) {
            mbuilder.setTitle(systemMsg);
        } else {
            mbuilder.setTitle(context.getResources().getString(R.string.hint));
        }
        if (ValidUtils.isValid(msg)) {
            mbuilder.setMessage(msg);
        }
        mbuilder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                // The dialog is dismissed before the action is invoked, so an action that opens
                // another dialog does so after this one is closed.
                dialog.dismiss();
                if (negative_action != null)
                    negative_action.invoke();
        });
        mbuilder.setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> {
                dialog.dismiss();
                if (positive_action != null)
                    positive_action.invoke();
        });
        mbuilder.setCancelable(cancelable).create().show();
    }

    /**
     * @param context         上下文
     * @param systemMsg       提示标题
     * @param msg             提示消息
     * @param negative_action 点击取消触发
     * @param positive_action 点击确定触发
     * @param cancelable      true是否能够通过返回键取消；false不能取消
     */
    public static void showExitSubmitDialog(Context context, String systemMsg, String msg, final IAction negative_action, final IAction positive_action,
                                            boolean cancelable) {
        CustomDialogNoTitle.Builder mbuilder = new CustomDialogNoTitle.Builder(context);
        if (ValidUtils.isValid(systemMsg)) {
            mbuilder.setTitle(systemMsg);
        } else {
            mbuilder.setTitle(context.getResources().getString(R.string.hint));
        }
        if (ValidUtils.isValid(msg)) {
            mbuilder.setMessage(msg);
        }
        mbuilder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                if (negative_action != null)
                    negative_action.invoke();

        });
        // Follows the same flow as showSubmitDialog, except that the confirm button carries the
        // exit label.
        mbuilder.setPositiveButton(context.getResources().getString(R.string.main_label_exit), (dialog, which) -> {
                dialog.dismiss();
                if (positive_action != null)
                    positive_action.invoke();
        });
        mbuilder.setCancelable(cancelable).create().show();
    }

    /**
     * @param context         上下文
     * @param systemMsg       提示标题
     * @param model           消息内容
     * @param negative_action 点击取消触发
     * @param positive_action 点击确定触发
     * @param cancelable      true是否能够通过返回键取消；false不能取消
     */
    public static void showCollectionSendDialog(Context context, String systemMsg, ChatFavoriteModel model, final IAction negative_action, final IAction positive_action,
                                                boolean cancelable, Callback<String> callback) {
        CustomCollectionSendDialogNoTitle.Builder mbuilder = new CustomCollectionSendDialogNoTitle.Builder(context);
        if (ValidUtils.isValid(systemMsg)) {
            mbuilder.setTitle(systemMsg);
        } else {
            mbuilder.setTitle(context.getResources().getString(R.string.hint));
        }
        // Without a valid model, nothing is shown and neither the actions nor the callback ever
        // run.
        if (ValidUtils.isValid(model)) {
            mbuilder.setModel(model);
        } else {
            return;
        }
        mbuilder.setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                if (negative_action != null)
                    negative_action.invoke();

        });
        mbuilder.setPositiveButton(context.getResources().getString(R.string.send), (dialog, which) -> {
                dialog.dismiss();
                // The typed text comes from the builder, which copied it from the input field just
                // before this listener ran. The callback receives it only when positive_action is
                // non-null, so callback must be non-null in that case. The callback runs before
                // positive_action.invoke().
                if (positive_action != null) {
                    String inputStr = mbuilder.getInputStr();
                    callback.callback(inputStr);
                    positive_action.invoke();
                }
        });
        mbuilder.setCancelable(cancelable).create().show();
    }

}
