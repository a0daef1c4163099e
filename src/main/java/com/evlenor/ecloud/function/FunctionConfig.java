/*
 * Decodes the JSON body of a function message into a FunctionModel chosen by its type field, and
 * turns such a body into short preview text. fromJson cleans the text, reads type with Gson's tree
 * parser, and passes the cleaned string to the matching config class. An unknown or missing type,
 * or any parse error, gives null. toContent maps the model's function type to a label and falls
 * back to the raw content when no model is built or the label is empty.
 */
package com.evlenor.ecloud.function;

import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksConfig;
import com.evlenor.ecloud.expand.platformlink.PlatformLinksModel;
import com.evlenor.ecloud.function.groupmanagement.InviteGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.JoinGroupConfig;
import com.evlenor.ecloud.function.groupmanagement.bean.InviteGroupBean;
import com.evlenor.ecloud.function.groupmanagement.bean.JoinGroupBean;
import com.evlenor.ecloud.function.links.LinksConfig;
import com.evlenor.ecloud.function.links.LinksModel;
import com.evlenor.ecloud.function.location.LocationConfig;
import com.evlenor.ecloud.function.notice.NoticeConfig;
import com.evlenor.ecloud.function.notice.NoticeOtherModel;
import com.evlenor.ecloud.function.platform.PlatformConfig;
import com.evlenor.ecloud.function.platform.PlatformContentModel;
import com.evlenor.ecloud.function.platform.PlatformModel;
import com.evlenor.ecloud.function.redpacket.RedPacketConfig;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennorex.ecloud.utils.Utils;

import java.util.List;

public class FunctionConfig {

    public static FunctionModel fromJson(String content) {

        if (TextUtils.isEmpty(content)) {

            return null;
        }

        // Removes a newline that directly follows a closing brace, so a body ending in "}\n" is
        // not rejected by the brace check.
        String tmpStr = content.replaceAll("\\}\\\n", "}");

        if (!tmpStr.startsWith("{") || !tmpStr.endsWith("}")) {

            return null;
        }

        // HTML spacing is flattened before parsing: &nbsp; becomes a space and <br> is removed.
        // Every config class receives this cleaned text.
        tmpStr = tmpStr.replaceAll("&nbsp;"," ");
        tmpStr = tmpStr.replaceAll("<br>","");

        FunctionModel m = null;
        try {
            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(tmpStr).getAsJsonObject();


            // A body without a type field makes get return null; the resulting
            // NullPointerException is caught below, so fromJson returns null.
            String type = object.get(Json.TYPE).getAsString();

            // Type strings are matched exactly and case-sensitively; a type not listed here leaves
            // m null.
            if (type.equals("redPacket")) {
                m = RedPacketConfig.fromJson(tmpStr);
            } else if (type.equals("redPacketAction")) {
                m = RedPacketConfig.toAction(tmpStr);
            } else if (type.equals("location")) {
                m = LocationConfig.fromJson(tmpStr);
            } else if (type.equals("biguiyuanApp")) {
                m = NoticeConfig.fromJson(tmpStr);
            }else if(type.equals("biguiyuanSub")){
                m = PlatformConfig.fromJson(tmpStr);
            }else if(type.equals("wxlinkmsg")){
                m = LinksConfig.fromJson(tmpStr);
            }else if(type.equals("inviteGroup")){
                m = InviteGroupConfig.fromJson(tmpStr);
            }else if(type.equals("joinGroup")){
                m = JoinGroupConfig.fromJson(tmpStr);
            }else if(type.equals("linkPLMsg")){
                m = PlatformLinksConfig.fromJson(tmpStr);
            }
        } catch (Exception e) {

            // Any exception from parsing or from a config class is logged with the cleaned text,
            // and fromJson returns null instead of throwing.
            LogHelper.e(tmpStr);
            e.printStackTrace();
        }


        return m;
    }

    /**
     * Returns the content unchanged when fromJson yields null, so plain text passes through as-is.
     */
    public static String toContent(String content,boolean isOutter) {

        String str = content;
        FunctionModel model = fromJson(content);

        if(model != null){

            // Function types with no case here, such as REPLY_TO or MEETING, keep the raw content
            // as the preview.
            switch (model.getFunctionType()){

                case FunctionModel.RED_PACKET :


                    RedPacketModel rModel = (RedPacketModel)model;

                    str = "[红包]"+rModel.getGreeting();
                    break;

                case FunctionModel.RED_PACKET_ACTION:

                    int userID = ECloudApp.i().getLoginInfo().getUserid();

                    // Gets the logged-in user's ID and the original, uncleaned content; an empty
                    // result falls back to the bare red-packet label.
                    String actionText = RedPacketConfig.translateAction(userID, content);

                    if(!TextUtils.isEmpty(actionText)){
                        str = actionText;
                    }else{
                        str = "[红包]";
                    }

                    break;

                case FunctionModel.LOCATION:

                    str = Utils.getString(R.string.location_label);
                    break;

                case FunctionModel.NOTICE:

                   NoticeOtherModel noticeModel = (NoticeOtherModel) model;

                    if (ValidUtils.isValid(noticeModel.getTitle())) { // 标题存在则显示标题

                        str = noticeModel.getTitle();
                    } else { // 显示正文内容

                        str = noticeModel.getContent();
                    }

                    break;
                case FunctionModel.PLATFORM:
                    PlatformModel platformModel = (PlatformModel) model;

                    // With no articles, str keeps the raw content; an empty first title also falls
                    // back to the raw content at the end.
                    List<PlatformContentModel> platformContentModels = platformModel.getArticles();
                    if(platformContentModels!=null&&platformContentModels.size()>0){
                        str = platformContentModels.get(0).getTitle();
                    }

                    break;
                case FunctionModel.LINKMSG:
                    LinksModel linksModel = (LinksModel)model;
                    str = "[链接]"+linksModel.getTitle();
                    break;

                case FunctionModel.INVITE_GROUP:
                    InviteGroupBean inviteGroupBean = (InviteGroupBean)(model);
                    // Example: inviter A and invitee B give "A邀请B入群"; a null name prints as "null"
                    // through string concatenation.
                    str = inviteGroupBean.getInvitername()+"邀请"+inviteGroupBean.getBeinvitername()+"入群";
                    break;

                case FunctionModel.JOIN_GROUP:
                    JoinGroupBean joinGroupBean = (JoinGroupBean)(model);
                    str = joinGroupBean.getApplicant()+"通过扫码入群";
                    break;

                case FunctionModel.PLATFORM_LINK:
                    PlatformLinksModel platformLinksModel = (PlatformLinksModel)(model);
                    str = "[公众号]" +platformLinksModel.getTitle();
                    break;

            }

            // Handles labels that came out null or empty, such as a notice with neither title nor
            // body, by showing the raw content instead.
            if(TextUtils.isEmpty(str)){
                str = content;
            }
        }

        return str;
    }

    public static String toContent(String content) {
        return toContent(content,true);
    }



    /**
     * Key names shared by the config Json interfaces that extend this one, such as
     * PlatformLinksConfig.Json.
     */
    public static interface Json {

        public  final String TYPE = "type";
    }

}
