/*
 * Builds the function-208 request that saves, updates or removes a user's stored chat messages.
 * The constructor captures a ChatFavoriteModel and, for removal, an array of message ids, and
 * takes the operation type from the model. encode() then sizes the buffer first and writes a
 * 22-byte common header. Operation 3 appends a count and 8-byte ids. Any other operation appends a
 * 54-byte record header and a body whose layout depends on the model's message type: 0, 7, or
 * anything else. Since content is allocated once, the size from the first half must equal the
 * bytes written in the second.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import android.util.Log;

import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.im.collection.bean.ChatFavoriteModel;

/**
 * @Description: 消息保存外发协议
 */
public class Out0208 extends OutgoingMessage {
    private int userID;// 用户ID
    /**
     * Written as the 2-byte count in an operation-3 request, while the loop writes every element
     * of ddwMsgID, so callers keep the two equal.
     */
    private int wNum;// 收藏/删除的总数
    private long[] ddwMsgID;// 被收藏的消息编号(没有被删除的消息编号)
    private int terminal;// 终端类型
    private int operateType;  // 新增为１，　更新为２、表示删除为３
    private ChatFavoriteModel  model;
    private int totalNum;// 总条数
    private int curNum;// 当前条数
    private int companyID = 0;

    /**
     * The model must be non-null, because its update type is read here and fixes which branch
     * encode() takes. encode() also reads the model again for its own fields.
     */
    public Out0208(int cpID, int userID, int wNum, ChatFavoriteModel model, long[] ddwMsgID) {
        this.functionNo = 208;
        this.userID = userID;
        this.wNum = wNum;
        this.ddwMsgID = ddwMsgID;
        this.model = model;
        this.operateType = model.getUpdatetype();
        this.terminal = 1;
        this.companyID = cpID;
        if (ddwMsgID != null) {
            this.totalNum = ddwMsgID.length;
            this.curNum = ddwMsgID.length;
        }
    }



    @Override
    public byte[] encode() {
        // The message gets a NUL appended before conversion, so "hi" becomes 3 bytes. Only the
        // type-0 body uses these bytes in full; type 7 keeps at most 15 of them.
        byte[] _message= (model.getMessage()+'\0').getBytes();
        int message_len = _message.length;
        // Here 76 is the 22-byte common header plus the 54-byte record header. A type-0 "hi" gives
        // 3+10=13, so the length is 89. Type 7 gives 10+4+301+41+50=406, so 482. Any other type
        // gives 4+301+41=346, so 422.
        if(operateType != 3){
            if(model.getMsg_type()==0){////文本
                message_len = message_len + 10;
                this.length = 76 + message_len;
            }
            else  if (model.getMsg_type()==7) {
                message_len = 10 + 4 + 301 + 41 + 50;
                this.length = 76+message_len;	//长度76个字节
            } //介绍
            else{
                message_len = 4 + 301 + 41;
                this.length = 76+message_len;	//长度76个字节
            }

        }

        else if (operateType == 3) {
            // The size is the 22-byte header, a 2-byte count and 8 bytes per id, so three ids give
            // 48.
            length = 24 + (8 * ddwMsgID.length);
        }
        // Every arraycopy below must stay inside this array, and any byte left unwritten stays
        // zero.
        content = new byte[length];

        byte[] parameter = new byte[4];
        int offset = 0;

        intToBytes2(length, parameter);
        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;

        intToBytes2(functionNo, parameter);
        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;

        intToBytes4(transactionId, parameter);
        System.arraycopy(parameter, 0, content, offset, 4);
        offset += 4;
        intToBytes4(companyID, parameter);
        System.arraycopy(parameter, 0, content, offset, 4);
        offset += 4;

        intToBytes4(userID, parameter);
        System.arraycopy(parameter, 0, content, offset, 4);
        offset += 4;

        byte[] terminalBytes = { (byte) terminal };// 终端类型

        System.arraycopy(terminalBytes, 0, content, offset, 1);
        offset += 1;

        byte[] operateTypes = {(byte)operateType};

        System.arraycopy(operateTypes, 0, content, offset, 1);
        offset += 1;

        // The total length is written again here and at the next step, so offsets 18 and 20 also
        // hold it.
        intToBytes2(length, parameter);

        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;

        intToBytes2(length, parameter);

        System.arraycopy(parameter, 0, content, offset, 2);
        offset += 2;

        if (operateType != 3) {//新增和更新

            intToBytes4(model.getId(), parameter);

            System.arraycopy(parameter, 0, content, offset, 4);
            offset += 4;

            intToBytes4(userID, parameter);
            System.arraycopy(parameter, 0, content, offset, 4);
            offset+=4;

            intToBytes4(model.getUpdatetime(), parameter);
            System.arraycopy(parameter, 0, content, offset, 4);
            offset+=4;

            byte[] operateType=new byte[]{(byte)model.getUpdatetype()};
            System.arraycopy(operateType, 0, content, offset, 1);
            offset+=1;

            intToBytes4(model.getSerder(), parameter);
            System.arraycopy(parameter, 0, content, offset, 4);
            offset+=4;

            byte[] chattype=new byte[]{(byte)model.getIsgroup()};
            System.arraycopy(chattype, 0, content, offset, 1);
            offset+=1;

            // The offset advances 20, not 8: the group id takes 8 bytes and the next 12 stay zero.
            byte[] Groupid = ByteBufferUtils.longToBytes8(Long.valueOf(model.getGroupid()));
            System.arraycopy(Groupid, 0, content, offset, 8);
            offset+=20;// 8字节群组ID及12字节保留

            byte[] srcMessageid = ByteBufferUtils.longToBytes8(Long.valueOf(model.getMsg_id()));
            System.arraycopy(srcMessageid, 0, content, offset, 8);
            offset += 8;

            intToBytes4(Integer.valueOf(model.getSendtime()), parameter);
            System.arraycopy(parameter, 0, content, offset, 4);
            offset += 4;

            intToBytes2(model.getMsg_type(), parameter);
            System.arraycopy(parameter, 0, content, offset, 2);
            offset += 2;

            // The last record-header field repeats the total length, which leaves the offset at
            // 76, where the body starts.
            intToBytes2(length, parameter);

            System.arraycopy(parameter, 0, content, offset, 2);
            offset += 2;

            // A type-0 body is 10 zero bytes followed by the NUL-terminated text, which matches
            // message_len = bytes + 10.
            if (model.getMsg_type()==0) {//判断是否为文本
                byte[] _fonts = new byte[10];
                System.arraycopy(_fonts, 0, content, offset, _fonts.length);
                offset += _fonts.length;
                System.arraycopy(_message, 0, content, offset, _message.length);
            }
            else if(model.getMsg_type()==7){//如果为名片
                byte[] _fonts = new byte[10];
                System.arraycopy(_fonts, 0, content, offset, _fonts.length);
                offset += _fonts.length;
                intToBytes4(Integer.valueOf(model.getFilelen()), parameter);
                System.arraycopy(parameter, 0, content, offset, 4);
                offset += 4;

                // The file name is padded into a zeroed 301-byte slot. A name longer than 301
                // bytes makes arraycopy throw.
                byte[] _filename = new byte[301];
                byte[] _name = model.getFileName().getBytes();
                System.arraycopy(_name, 0, _filename, 0, _name.length);

                System.arraycopy(_filename, 0, content, offset, _filename.length);
                offset += _filename.length;
                System.arraycopy(model.getFileurl().getBytes(), 0, content, offset, model.getFileurl().getBytes().length);
                // The URL is copied at its own length, but the offset moves a fixed 41 so the
                // 50-byte text field lands where the size assumed.
                offset += 41;//文件地址长度41字节
                byte[] _text = new byte[50];
                // Only the first 15 message bytes reach this 50-byte field; the rest stays zero.
                System.arraycopy(_message, 0, _text, 0, Math.min(_message.length, 15));
                System.arraycopy(_text, 0, content, offset, 50);

            }
            else {//介绍和公告
                intToBytes4(Integer.valueOf(model.getFilelen()), parameter);
                System.arraycopy(parameter, 0, content, offset, 4);
                offset+=4;

                byte[] _filename=new byte[301];
                byte[] _name=model.getFileName().getBytes();
                System.arraycopy(_name, 0, _filename, 0, _name.length);
                System.arraycopy(_filename, 0, content, offset, _filename.length);
                offset+=_filename.length;

                // The URL fills the last 41 bytes of this layout, so no offset update follows.
                System.arraycopy(model.getFileurl().getBytes(), 0, content, offset, model.getFileurl().getBytes().length);
            }
        } else if (operateType == 3) {

            intToBytes2(wNum, parameter);
            System.arraycopy(parameter, 0, content, offset, 2);
            offset += 2;

            // Id i goes to offset 24 + 8*i, so the first three ids land at 24, 32 and 40.
            for (int i = 0; i < ddwMsgID.length; i++) {
                long tempMsgID = ddwMsgID[i];
                byte[] parameter1 = ByteBufferUtils.longToBytes8(tempMsgID);

                System.arraycopy(parameter1, 0, content, i * 8 + offset, 8);

            }
        }
        // This log reads the model in both branches, so even an operation-3 request needs a
        // non-null model.
        Log.i("Out00208",String.format("发送messageid=%s",Long.valueOf(model.getMsg_id())));
        return content;
    }

}
