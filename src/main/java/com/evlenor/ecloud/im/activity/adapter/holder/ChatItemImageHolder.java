/*
 * Gives typed access to the widgets of an image chat row. It looks each one up by id inside the
 * inherited view on its first request and caches it in a field. Every getter follows the same
 * pattern, so the first call pays for findViewById and later calls return the cached widget. The
 * class keeps no other state and needs no call order, so a caller may request any widget at any
 * time after construction.
 */
package com.evlenor.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.ecloud.R;

/**
 * 类 名 ChatItem Image Holder
 */
public class ChatItemImageHolder extends ChatItemHolder {
    /**
     * Each field stays null until its getter first runs. If a getter's id is absent from the
     * inflated layout, findViewById returns null, the field stays null, and every later call
     * searches again.
     */
    private ImageView ivImageIco;
    private ProgressBar ivloadingBar;
    private ImageView ivImageTrans; //消息发送失败
    private ImageView ivDownloadStatus; //下载失败
    private TextView tvImageProgress;
    private FrameLayout chatContentCell;
    private ImageView ivImageIcoNomal; //没有loading图
    private CheckBox checkBoxImage;
    private RelativeLayout chatitem_rl;
    private LinearLayout chatitem_ly;
    /**
     * Constructor
     */
    public ChatItemImageHolder(View baseView){
        super(baseView);
    }

    /**
     * 编辑选择 按钮
     * @return
     */
    public CheckBox getCheckBoxImage()
    {
        if(checkBoxImage == null)
        {
            // The cast throws ClassCastException if checkbox_img names a widget of another type in
            // this layout.
            checkBoxImage = (CheckBox) view.findViewById(R.id.checkbox_img);
        }
        return checkBoxImage;
    }

    /**
     * 上传图片 loading
     * @return
     */
    public ImageView getIvImageIco()
    {
        if(ivImageIco == null)
        {
            ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
        }
        return ivImageIco;
    }

    public ImageView getIvImageIcoNomal()
    {
        if(ivImageIcoNomal == null)
        {
            ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
        }
        return ivImageIcoNomal;
    }

    public ProgressBar getIvloadingBar()
    {
        if(ivloadingBar == null)
        {
            ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
        }
        return ivloadingBar;
    }

    /**
     * 透明层
     * @return
     */
    public ImageView getIvImageTrans()
    {
        if(ivImageTrans == null)
        {
            ivImageTrans = (ImageView) view.findViewById(R.id.ivImageTrans);
        }
        return ivImageTrans;
    }
    public ImageView getIvDownloadStatus()
    {
        if(ivDownloadStatus == null)
        {
            ivDownloadStatus = (ImageView) view.findViewById(R.id.ivDownloadStatus);
        }
        return ivDownloadStatus;
    }

    /**
     * 下载进度
     * @return
     */
    public TextView getTvImageProgress()
    {
        if(tvImageProgress == null)
        {
            tvImageProgress = (TextView) view.findViewById(R.id.tvImageProgress);
        }
        return tvImageProgress;
    }

    public FrameLayout getChatContentCell(){
        if(chatContentCell == null) {
            chatContentCell = (FrameLayout) view.findViewById(R.id.chatContentCell);
        }

        return chatContentCell;
    }

    /**
     * RelativeLayout 布局
     * LinearLayout 布局
     */
    public RelativeLayout getChatitemrl(){
        if(chatitem_rl == null) {
            // The RelativeLayout and LinearLayout ids are looked up independently, so a layout
            // holding only one of them yields null from the other getter while this one still
            // finds its widget.
            chatitem_rl = (RelativeLayout) view.findViewById(R.id.ChatItem_rl);
        }

        return chatitem_rl;
    }
    public LinearLayout getChatitemly(){
        if(chatitem_ly == null) {
            chatitem_ly = (LinearLayout) view.findViewById(R.id.ChatItem_ly);
        }

        return chatitem_ly;
    }
}
