/*
 * Converts red-packet messages between JSON and models, and turns a claim action into the text
 * shown in chat. fromJson decodes a packet and decrypts its id with RED_PACKET_KEY, while
 * toActionJson encrypts the packet id with the same key when it builds a claim action.
 * translateAction parses the action through FunctionConfig and picks the wording from the current
 * user's role as claimer or sender. Both pull entry points lead into one private method guarded by
 * the shared isRPPulling flag.
 */
package com.evlenor.ecloud.function.redpacket;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.function.FunctionConfig;
import com.evlenor.ecloud.function.FunctionModel;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketPullCallback;
import com.evlenor.ecloud.function.redpacket.callback.RedPacketSendCallback;
import com.evlenor.ecloud.function.redpacket.model.RedPacketActionModel;
import com.evlenor.ecloud.function.redpacket.model.RedPacketModel;
import com.evlenor.ecloud.model.UserShortInfo;
import com.evlenor.ecloud.store.OrganizationDAO;
import com.evlenor.ecloud.utils.EncryptData;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 红包接口
 */

public class RedPacketConfig {
    /**
     * Static flag shared by every caller in the process; while it is true, pullRedPacket returns
     * immediately.
     */
    public static boolean isRPPulling = false;

    /**
     * Key names for red-packet payloads, added to the shared FunctionConfig.Json keys; ID and
     * RED_PACKET_ID hold the same key string, and RED_PACKET_ACTION is also the type value written
     * by toActionJson.
     */
    public interface Json extends FunctionConfig.Json {
        String RED_PACKET = "redPacket";
        String RED_PACKET_ID = "redPacketId";
        String GREETING = "greeting";

        String RED_PACKET_ACTION = "redPacketAction";
        String GUEST_ID = "guestId";
        String GUEST_NAME = "guestName";
        String HOST_ID = "hostId";

        String USER_ID = "userId";
        String ID = "redPacketId";

    }

    /**
     * AES key used both to decrypt incoming packet ids in fromJson and to encrypt ids in
     * toActionJson, so both directions must keep using the same value.
     */
    public static final String RED_PACKET_KEY = "brcredpacket9384";

    /**
     * Chat-type codes that the single and group entry points hand to pullRedPacket.
     */
    private static final int PULL_SINGLE = 0;
    private static final int PULL_GROUP = 1;


    /**
     * json转成红包封装对象
     * @param json
     * @return
     */
    public static RedPacketModel fromJson(String json) {
        // Malformed text (null, empty, or not wrapped in braces) returns null without calling
        // Gson.
        if (TextUtils.isEmpty(json) || !json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }
        RedPacketModel redPacketModel = null;
        try {
            redPacketModel = new Gson().fromJson(json, RedPacketModel.class);
            // The id arrives encrypted and is replaced here by its plain form. If decryption
            // throws, null is returned.
            redPacketModel.setId(EncryptData.decryptAES(redPacketModel.getId(), RED_PACKET_KEY));
        } catch (Exception e) {
            // The reset matters when Gson succeeded but decryption threw: without it, a model
            // still holding the encrypted id would be returned.
            redPacketModel = null;
            LogHelper.e(json);
            e.printStackTrace();
        }
        return redPacketModel;
    }


    /**
     * json转成红包行为封装对象
     * @param json
     * @return
     */
    public static RedPacketActionModel toAction(String json) {

        // Null or empty text, or text not wrapped in braces, returns null before any parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        if(!json.startsWith("{") || !json.endsWith("}")) {
            return null;
        }

        RedPacketActionModel actionModel = null;
        try {
            actionModel = new Gson().fromJson(json, RedPacketActionModel.class);
        } catch (JsonSyntaxException e) {
            LogHelper.e(json);
        }

        return actionModel;
    }

    /**
     * 单聊发红包
     * @param activity
     * @param contactId
     * @param mRedPacketSendCallback
     */
    public static void sendSingleRedPacket(FragmentActivity activity, String contactId, RedPacketSendCallback mRedPacketSendCallback) {

    }

    /**
     * 群聊发红包
     * @param activity
     * @param groupId
     * @param groupUserCount 群人数
     * @param callback
     */
    public static void sendGroupRedPacket(FragmentActivity activity, String groupId,int groupUserCount,  RedPacketSendCallback callback) {

    }



    /**
     * 领取单聊红包
     * @param activity
     * @param message
     * @param callback
     */
    public static void pullSingleRedPacket(FragmentActivity activity, RedPacketModel message, RedPacketPullCallback callback) {
        // Delegates with PULL_SINGLE; the group variant differs only in passing PULL_GROUP.
        pullRedPacket(activity, message, callback, PULL_SINGLE);
    }


    /**
     * 领取群聊红包
     * @param activity
     * @param message
     * @param callback
     */
    public  static void pullGroupRedPacket(FragmentActivity activity, RedPacketModel message, RedPacketPullCallback callback) {
        pullRedPacket(activity, message, callback, PULL_GROUP);
    }


    /**
     * 领取红包
     * @param activity
     * @param redPacketModel
     * @param callback
     * @param chatType
     */
    private static void pullRedPacket(FragmentActivity activity, RedPacketModel redPacketModel, RedPacketPullCallback callback, int chatType) {
        if(isRPPulling) return;

    }








    /**
     * 将领取红包映射成json
     * @param userid
     * @param hostId
     * @param redPacketId
     * @return
     */
    public static String toActionJson(int userid, String hostId, String redPacketId) {

        // Builds the claim action: the type is redPacketAction, the guest is the claiming user,
        // the host is the packet owner, and the packet id is encrypted with RED_PACKET_KEY.
        RedPacketActionModel actionModel = new RedPacketActionModel();
        actionModel.setType(Json.RED_PACKET_ACTION);
        actionModel.setGuestId(String.valueOf(userid));
        actionModel.setHostId(hostId);
        actionModel.setRedPacketId(EncryptData.encryptAES(redPacketId, RED_PACKET_KEY));

        // The guest name stays an empty string when the organization store is unavailable or has
        // no record for userid, so the JSON always carries a non-null guestName.
        String mGuestName = "";
        OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
        if (organizationDAO != null) {
            UserShortInfo user = organizationDAO.getUserShortInfo(userid);
            if (user != null) {
                mGuestName = user.getUsername();
            }
        }
        actionModel.setGuestName(mGuestName);

        return new Gson().toJson(actionModel);

    }


    /**
     * 将json转成领取文字描述
     * @param userid
     * @param json
     * @return
     */
    public static String translateAction(int userid, String json) {

        String targetText = null;

        // Non-JSON input, or any function type other than a red-packet action, returns null, so
        // null means there is no text to show.
        FunctionModel functionModel = FunctionConfig.fromJson(json);
        // 4: 红包领取行为
        if (functionModel==null || functionModel.getFunctionType()!=FunctionModel.RED_PACKET_ACTION) {
            return null;
        }

        // The cast relies on FunctionConfig.fromJson returning a RedPacketActionModel for this
        // function type.
        RedPacketActionModel model = (RedPacketActionModel)functionModel;

        //判断自己的红包
        if (model.getGuestId().equals(model.getHostId())) {

            // Guest and host have the same id here, so the packet was claimed by its owner. Text
            // is produced only when the guest name matches the logged-in username; otherwise an
            // empty string is returned. Example: host "12", guest "12", and a guestName equal to
            // the login name gives 你领取了<name>的红包.
            if (model.getGuestName().equals(ECloudApp.i().getLoginInfo().getUsername())) {
                targetText = String.format("%s领取了%s的红包","你", model.getGuestName());
            }

            else {
                targetText = "";
            }
        }
        else  {

            //我的红包被别人领取
            if (String.valueOf(userid).equals(model.getHostId())) {

                // Example: userid 7, hostId "7", guestId "12" and guestName "A" give A领取了你的红包.
                targetText = String.format("%s领取了%s的红包", model.getGuestName(), "你");

            }
            else {

                // Reached when the current user is not the host. Text is produced only if that
                // user is the guest; otherwise targetText stays null.
                OrganizationDAO organizationDAO = OrganizationDAO.getInstance();
                if (organizationDAO != null && String.valueOf(userid).equals(model.getGuestId())) {

                    // The host name is looked up by parsing hostId as an int, and a non-numeric
                    // hostId throws NumberFormatException, which is not caught here. When no
                    // stored user is found, the generic 你领取了一个红包 is used.
                    UserShortInfo user =  organizationDAO.getUserShortInfo(Integer.valueOf(model.getHostId()));
                    if(user!=null) {
                        targetText = String.format("%s领取了%s的红包", "你", user.getUsername());
                    }
                    else {
                        targetText = "你领取了一个红包";
                    }

                }
            }
        }
        return targetText;
    }

}
