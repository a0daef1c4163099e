package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.ec.brower.OpenFileUtil;
import com.evlenor.ecloud.ec.home.HorizontalListView;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.model.ChatContentModel;
import com.evlenor.ecloud.scancode.camera.PlanarYUVLuminanceSource;
import com.evlenor.ecloud.utils.ChatContentDownLoad;
import com.evlenor.ecloud.utils.CustomSubmitDialogUitl;
import com.evlenor.ecloud.utils.DimensUtil;
import com.evlenor.ecloud.utils.FileHelper;
import com.evlenor.ecloud.utils.ImageUtil;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.VoicePlayer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * 聊天内容适配器
 */
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback {

    /**
     * True while a long-press popup from the text or location menu is open. Every popup's dismiss
     * listener sets it back to false, whichever way the popup closes.
     */
    public boolean isLongClick = false;
    /**
     * Popups are only shown while this is 0. Otherwise the menu is built but never displayed.
     */
    private int checkBoxState = 0;

    /**
     * A value of 6 removes the resend and "more" items from the general long-press menu.
     */
    private int platType = 0;

    private Context mContext;

    private IMessageSendCallBack messageSend;

    /**
     * Long-press menu for general chat cells. Its items depend on the content type, the send flag,
     * the direction, whether the message is a platform link, and whether the attachment decodes as
     * a QR code. The chosen label and adapter position go to messageSend.
     */
    class ChatCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            // In multi-select mode the long press is consumed, so no menu opens and no normal
            // click follows.
            if (isMultiCheck()) {
                return true;
            }
            boolean isQrcode = false;
            // Any failure while probing the attachment leaves isQrcode false. The menu is still
            // shown, just without the scan item.
            try {
                if (model != null && model.getAttachment() != null) {
                    // The reader is limited to QR codes with UTF-8 text. TRY_HARDER trades speed
                    // for accuracy, and this decode runs synchronously on every long press of a
                    // cell with an attachment.
                    Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
                    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
                    Bitmap obmp = ImageUtil.decodeImage(model.getAttachment());
                    int width = obmp.getWidth();
                    int height = obmp.getHeight();
                    // The bitmap is converted to YUV so the luminance source can read it. The crop
                    // covers the whole image: left and top 0, full width and height.
                    LuminanceSource source = new PlanarYUVLuminanceSource(ImageUtil.rgb2YUV(obmp),
                            width, height, 0, 0, width, height);
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    MultiFormatReader reader = new MultiFormatReader();
                    Result re = null;
                    try {
                        re = reader.decode(bitmap, hints);
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                        // The bitmap is released here and nulled, so the recycle after the result
                        // check skips it.
                        if (obmp != null && !obmp.isRecycled()) {
                            obmp.recycle();
                            obmp = null;
                        }
                    }
                    if (re == null) {
                        isQrcode = false;
                    } else {
                        isQrcode = true;
                        // The text is set only on success. A failed decode leaves any earlier
                        // value on the model unchanged.
                        model.setQrcodeContent(re.getText());
                    }
                    // The bitmap is not used after decoding, so it is freed on both outcomes.
                    if (obmp != null && !obmp.isRecycled()) {
                        obmp.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLongClick = true;
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            PlatformLinksModel platformLinksModel = null;
            // Copy is offered for types 0, 7, 1 and 3, but not when a type 0 or 7 body parses as a
            // platform link.
            if (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3) {
                if (model.getContenttype() == 0
                        || model.getContenttype() == 7) {
                    platformLinksModel = PlatformLinksConfig.fromJson(model.getContent());
                }
                if (!ValidUtils.isValid(platformLinksModel)) {
                    menuList.add(mContext.getResources().getString(R.string.copy));
                }
            }
            // Resend appears only for send flags 1 and 2, and never when platType is 6.
            if ((model.getSendflag() == 2 || model.getSendflag() == 1) && platType != 6) {
                menuList.add(mContext.getResources().getString(R.string.resend_full));
            }
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            if (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3) {
                menuList.add(mContext.getResources().getString(R.string.forwarding));
            }
            // Uses the same platform-link test as copy. Collection is offered unless the body
            // parsed as a platform link.
            if (!ValidUtils.isValid(platformLinksModel)) {
                menuList.add(mContext.getResources().getString(R.string.collection));
            }
            if (model.getContenttype() == 3) {
                menuList.add(mContext.getResources().getString(R.string.save));
            }
            // Revoke needs fromToFlag 2, one of these content types, and a true result from
            // isRevoke.
            if (model.getFromToFlag() == 2
                    && (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3)) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            if (isQrcode) {
                menuList.add(mContext.getResources().getString(R.string.scan_qrcode));
            }
            if (platType != 6) {
                menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            }
            // The order of menuList sets the display order. A click maps its index back to the
            // label, and the label string, not an index, is what messageSend receives.
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            // The width grows by 55 dp per item, e.g. 4 items give dip2px(220). The height of 150
            // passed below is in raw pixels.
            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            // A background drawable, even an empty ColorDrawable, lets the popup close on outside
            // touches and back presses on older platform versions.
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                // The negative offset lifts the popup above the anchor by the anchor's height plus
                // 200 px, so it covers the pressed cell instead of dropping below it.
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the popup closes it and is consumed so it does not reach the
                    // list underneath.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            // Runs on every dismissal, including outside touches and item clicks.
            foldmenu.setOnDismissListener(() -> isLongClick = false);
            return true;

        }
    }


    /**
     * Long-press menu for file cells: delete, forwarding, collection, an optional revoke, share
     * and more. Here revoke depends only on the direction and isRevoke, not on the content type.
     */
    class ChatFileCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatFileCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));
            menuList.add(mContext.getResources().getString(R.string.collection));

            if (model.getFromToFlag() == 2) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            menuList.add(mContext.getResources().getString(R.string.share));
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            foldmenu.setOnDismissListener(() -> isLongClick = false);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);

                    // The open action is handled here rather than by messageSend. It requires a
                    // mounted SD card, then either downloads or opens the attachment locally.
                    if (order.equals(mContext.getResources().getString(R.string.open))) {
                        if (!FileHelper.isSDCardMounted()) {
                            Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An attachment with no local path but a URL still needs downloading. A
                        // local path opens directly.
                        if (TextUtils.isEmpty(model.getAttachment())
                                && !TextUtils.isEmpty(model.getAttachmentUrl())) {
                            // "none" aborts with a toast, and "mobile" asks for confirmation
                            // before downloading. Any other value downloads at once.
                            if (NetworkUtil.isNetworkAvailable().equals("none")) {
                                Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
                                    CustomSubmitDialogUitl.showSubmitDialog(mContext, mContext.getResources().getString(R.string.download_file_hint), String.format(mContext.getResources().getString(R.string.network_type_hint_1), model.getAttachmentName()), () -> downloadChatContent(model));
                                } else {
                                    downloadChatContent(model);
                                }
                            }
                        } else if (!TextUtils.isEmpty(model.getAttachment())) {
                            // When both the local path and the URL are empty, nothing opens, but
                            // the popup is still dismissed.
                            OpenFileUtil.openFile(model.getAttachment(), model.getId(), getContext());
                        }
                    } else if (!order.equals(mContext.getResources().getString(R.string.save_to_cloud))) {
                        messageSend.onLongClick(order, position);
                    }
                    foldmenu.dismiss();
                }
            });
            return true;

        }
    }

    /**
     * Long-press menu for voice cells: delete, collection, an optional revoke and more. There is
     * no copy or forwarding. Revoke depends only on the direction and isRevoke.
     */
    class ChatVoiceCellLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatVoiceCellLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.collection));

            if (model.getFromToFlag() == 2) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);
            return true;

        }
    }

    /**
     * Long-press menu for location cells. Resend is offered for send flags 1 and 2 even when
     * platType is 6, unlike the general menu.
     */
    class ChatLocationLongClickListener implements View.OnLongClickListener {
        private ChatContentModel model;
        private int position;

        public ChatLocationLongClickListener(ChatContentModel path, int mPosition) {
            this.model = path;
            this.position = mPosition;
        }

        public boolean onLongClick(final View v) {
            if (isMultiCheck()) {
                return true;
            }
            isLongClick = true;
            View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
            TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
            title.setText(ChatActivity.subject);
            HorizontalListView listview = (HorizontalListView) viewDialog.findViewById(R.id.dialog_content_listview);
            final ArrayList<String> menuList = new ArrayList<>();
            if (model.getSendflag() == 2
                    || model.getSendflag() == 1) {
                menuList.add(mContext.getResources().getString(R.string.resend_full));
            }
            menuList.add(mContext.getResources().getString(R.string.delete_lable));
            menuList.add(mContext.getResources().getString(R.string.forwarding));

            // Revoke uses the same content-type gate as the general menu, so a cell outside types
            // 0, 7, 1 and 3 never offers it.
            if (model.getFromToFlag() == 2
                    && (model.getContenttype() == 0
                    || model.getContenttype() == 7
                    || model.getContenttype() == 1
                    || model.getContenttype() == 3)) {
                if (isRevoke(model)) {
                    menuList.add(mContext.getResources().getString(R.string.revoke));
                }
            }
            // Collection follows revoke here, the reverse of the general menu's order, so handlers
            // must not rely on index positions.
            menuList.add(mContext.getResources().getString(R.string.collection));
            menuList.add(mContext.getResources().getString(R.string.dialog_more_item));
            final ChatLongClickMenuAdapter chatLongClickMenuAdapter = new ChatLongClickMenuAdapter(mContext, menuList);
            listview.setAdapter(chatLongClickMenuAdapter);

            int width = DimensUtil.dip2px(menuList.size() * 55);

            final PopupWindow foldmenu = new PopupWindow(viewDialog, width, 150);
            foldmenu.getContentView().measure(0, 0);
            ColorDrawable cd = new ColorDrawable();
            foldmenu.setBackgroundDrawable(cd);
            foldmenu.setAnimationStyle(R.style.PopupAnimation);// 设置动画
            foldmenu.update();
            foldmenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            foldmenu.setTouchable(true);
            foldmenu.setOutsideTouchable(true);
            foldmenu.setFocusable(true);

            WindowManager winMgr = (WindowManager) com.rennorex.ecloud.utils.Utils.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            winMgr.getDefaultDisplay().getMetrics(metric);
            if (checkBoxState == 0) {
                foldmenu.showAsDropDown(v, 0, -(v.getHeight() + 200));
            }
            foldmenu.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        foldmenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            foldmenu.setOnDismissListener(() -> isLongClick = false);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int orderid, long id) {
                    String order = menuList.get(orderid);
                    messageSend.onLongClick(order, position);
                    foldmenu.dismiss();
                }
            });
            return true;

        }
    }
}
