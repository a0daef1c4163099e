/*
 * Decodes a pushed favourite notice. A 14-byte header gives organisation, user, terminal,
 * operation type and two 2-byte counters. Operation type 3 is followed by a list of 8-byte message
 * ids. Any other type is followed by one favourite record with sender, group and message details,
 * and the layout of its content depends on the message type. Everything decoded goes into the
 * ChatFavoriteModel or the id array, which messageReceived forwards with the list count to the
 * messenger, so decode must run before messageReceived.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;

import java.util.HashMap;

/**
 * 推送消息收藏
 */
public class In0210 extends IncomingMessage {
    private int userID;
    /**
     * 组织ID
     */
    private int companyID;
    /**
     * 终端类型
     */
    private int terminal;
    /*
    * 操作类型
    * */

    private int operateType;
    /**
     * 总收藏数
     */
    private int totalNum;
    /**
     * 当前集合编号
     */
    private int curNum;

    private HashMap<String, String> images = new HashMap<String, String>();

    //统一通知的数组
    private long[] ddwMsgID;

    /**
     * 统一处理命令：当operateType==3时候，返回的消息列表个数
     */
    private int wNum;


    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // For notices other than type 3, ddwMsgID stays null and wNum stays 0, so the messenger
        // receives only the model.
        messenger.collectionNotice(model,wNum,ddwMsgID);

    }



    private String content = "";
    private long messageid;

    private ChatFavoriteModel model = new ChatFavoriteModel();

    private String content1 = "";

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] _content = new byte[4];
        System.arraycopy(body, index, _content, 0, 4);
        companyID = bytes4ToInt(_content);
        index = index + 4;

        System.arraycopy(body, index, _content, 0, 4);
        userID = bytes4ToInt(_content);
        index = index + 4;

        terminal = body[index];
        index = index + 1;

        operateType = body[index];
        index = index + 1;

        System.arraycopy(body, index, _content, 0, 2);
        totalNum = bytes2ToInt(_content);
        index = index + 2;

        System.arraycopy(body, index, _content, 0, 2);
        curNum = bytes2ToInt(_content);
        index = index + 2;

        //如果operateType==3,表示提示统一处理提示命令
        if(operateType == 3){
            System.arraycopy(body, index, _content, 0, 2);
            wNum = bytes2ToInt(_content);
            index = index + 2;
            // The declared count is capped by how many whole 8-byte ids remain. For example, 5
            // declared with 20 bytes left gives min(5, 20/8) = 2, so the loop never reads past the
            // body.
            wNum = Math.max(0, Math.min(wNum, (body.length - index) / 8));
            ddwMsgID = new long[wNum];
            model.setUpdatetype(operateType);
            for(int i = 0 ; i < wNum;i++){
                byte[] _content1 = new byte[8];
                System.arraycopy(body, index, _content1, 0, _content1.length);
                messageid = ByteBufferUtils.bytes8ToLong(_content1);
                ddwMsgID[i] = messageid;
                index = index+8;
            }
        }else{
            //收藏详情
            System.arraycopy(body, index, _content, 0, 4);
            //收藏id
            userID = bytes4ToInt(_content);
            // The favourite record starts at offset 14. From here the userID field serves as
            // scratch for every int read, so after this branch it holds the message size, not the
            // header user id.
            model.setId(userID);
            index = index + 4;

            System.arraycopy(body, index, _content, 0, 4);//用户id
            userID = bytes4ToInt(_content);
            model.setUserid(userID);
            index = index + 4;

            System.arraycopy(body, index, _content, 0, 4);//操作时间
            userID = bytes4ToInt(_content);
            model.setUpdatetime(userID);
            index = index + 4;

            //操作类型
            model.setUpdatetype(operateType);
            // The model keeps the header operation type, and one byte at offset 26 is skipped
            // unread.
            index = index + 1;

            System.arraycopy(body, index, _content, 0, 4);//来源用户id
            userID = bytes4ToInt(_content);
            model.setSerder(userID);
            index = index + 4;

            // operateType is overwritten with the source type here, which is why setUpdatetype had
            // to be called before this line.
            operateType = body[index];//来源类型
            model.setIsgroup(operateType);
            index = index + 1;


            byte[] _groupid = new byte[8];
            System.arraycopy(body, index, _groupid, 0, _groupid.length);//8字节群组id及12字节保留, as Out0208 writes it
            model.setGroupid("" + ByteBufferUtils.bytes8ToLong(_groupid));
            // Only the first 8 of these 20 bytes are parsed, as a long turned into a decimal
            // string; the cursor then moves on to the message id at offset 52.
            index = index + 20;

            //消息基本信息
            {


                //消息id
                _content = new byte[8];
                System.arraycopy(body, index, _content, 0, _content.length);
                messageid = ByteBufferUtils.bytes8ToLong(_content);
                Log.i("IncomingMessage", String.format("收到收藏msg_id=%s", messageid));

                model.setMsg_id(messageid);

                index = index + 8;

                byte[] _content1 = new byte[4];

                //发送时间
                System.arraycopy(body, index, _content1, 0, 4);
                userID = bytes4ToInt(_content1);
                model.setSendtime(userID + "");


                index = index + 4;

                //消息类型
                System.arraycopy(body, index, _content1, 0, 2);
                userID = bytes2ToInt(_content1);
                model.setMsg_type(userID);
                index = index + 2;

                System.arraycopy(body, index, _content1, 0, 2);
                userID = bytes2ToInt(_content1);
                model.setMsg_size(userID);
                // Content starts at offset 68 and its layout is chosen by msg_type; other types
                // leave the message, file name and URL unset on the model.
                index = index+2;

                //按消息类型解析消息内容
                if (model.getMsg_type() == 0) {
                    // Type 0 skips 10 bytes, then takes msg_size - 10 bytes clamped to what
                    // remains. A size of 30 with 50 bytes left yields 20 bytes, and a size below
                    // 10 yields an empty message.
                    index = index + 10;
                    int msgLen = Math.max(0, Math.min(model.getMsg_size() - 10, body.length - index));
                    byte[] _msg = new byte[msgLen];
                    if (msgLen > 0) {
                        System.arraycopy(body, index, _msg, 0, _msg.length);
                    }
                    String message = new String(_msg).trim();
                    model.setMessage(message);
                } else if (model.getMsg_type() == 7) {
                    // Type 7 layout after the 10 skipped bytes: a 4-byte file size, a 301-byte
                    // zero-padded name, a 41-byte URL, then everything left in the body as message
                    // text.
                    index = index + 10;

                    System.arraycopy(body, index, _content1, 0, 4);
                    int filesize = bytes4ToInt(_content1);
                    index = index + 4;

                    byte[] _name = new byte[301];
                    System.arraycopy(body, index, _name, 0, _name.length);
                    // trim strips the zero padding, since it removes every character up to U+0020.
                    String filename = new String(_name).trim();
                    index = index + _name.length;

                    byte[] _url = new byte[41];
                    System.arraycopy(body, index, _url, 0, _url.length);
                    String url = new String(_url).trim();

                    model.setFilelen("" + filesize);
                    model.setFileName(filename);
                    model.setFileurl(url);

                    index = index + _url.length;

                    byte[] _msg = new byte[Math.max(0, body.length-index)];
                    System.arraycopy(body, index, _msg, 0, _msg.length);

                    String message = new String(_msg).trim();
                    model.setMessage(message);


                } else if (model.getMsg_type() == 1 || model.getMsg_type() == 2 || model.getMsg_type() == 4 || model.getMsg_type() == 3) {

                    // Types 1 to 4 carry a 4-byte file size followed by zero-terminated name and
                    // URL strings separated by zero padding.
                    System.arraycopy(body, index, _content1, 0, 4);
                    int filesize = bytes4ToInt(_content1);
                    index = index + 4;


                    int i = 0;
                    while (body[index + i] != 0x00) i++;
                    // The name copy includes its terminator, which trim removes. For "ab", 0, 0,
                    // 0, "xy", 0 the name takes 3 bytes, the two remaining zeros are skipped, and
                    // the URL takes 3 bytes.
                    byte[] _name = new byte[i + 1];
                    System.arraycopy(body, index, _name, 0, _name.length);
                    String filename = new String(_name).trim();
                    index = index + _name.length;

                    i = 0;
                    if(body[index]==0x00){
                        i = 0;
                        while (body[index + i] == 0x00) i++;
                    }

                    index = index +i;
                    i = 0;
                    while (body[index + i] != 0x00) i++;
                    byte[] _url = new byte[i + 1];
                    System.arraycopy(body, index, _url, 0, _url.length);
                    String url = new String(_url).trim();

                    model.setFilelen("" + filesize);
                    model.setFileName(filename);
                    model.setFileurl(url);

                }


            }
        }





    }
}
