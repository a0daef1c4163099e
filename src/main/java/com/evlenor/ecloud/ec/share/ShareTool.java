/*
 * Base for the platform share tools: a subclass is built with a Context, gets the model through
 * initShare, may take a message type from setShareMsgType, and overrides share to send the stored
 * model.
 */
package com.evlenor.ecloud.ec.share;

import android.content.Context;

public class ShareTool {

    protected Context context;

    protected ShareModel shareModel;

    protected int shareMsgType;

    public static final int THUMB_SIZE = 150;

    public static final String Text  = "text";
    public static final String Music = "music";
    public static final String Image = "image";
    public static final String News  = "news";

    public ShareTool(Context context){
        this.context = context;
    }

    protected void initShare(ShareModel model){
        this.shareModel = model;
    }

    public void share(int messageType){

    }

    public void setShareMsgType(int shareMsgType){
        this.shareMsgType = shareMsgType;
    }
}
