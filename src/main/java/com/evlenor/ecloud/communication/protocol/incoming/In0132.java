/*
 * Decodes a pushed update of the privilege lists and forwards the message id, the header timestamp
 * and both lists to onSpecialListUpdateNotice. The body has no result field. It opens with an
 * 8-byte message id, then the timestamp, the two counts, and the 7-byte special records and
 * 14-byte white records. decode does not derive whiteTimeStamp from the entries, so the messenger
 * receives its default of 0. Negative counts, or counts too large for the body, leave both lists
 * empty.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ByteBufferUtils;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.SpecialMemberModel;
import com.evlenor.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载特权名单更新推送
 *
 */
public final class In0132 extends IncomingMessage {
    
    public static final String SEPCIAL_TIME_STAMP = "special_time_stamp";
    public static final String WHITE_TIME_STAMP = "white_time_stamp";
    /**
     * Passed to the messenger together with the lists.
     */
    private long messageid;
    private int timeStamp;
    private int whiteTimeStamp;
    private List<SpecialMemberModel> specialList = new ArrayList<SpecialMemberModel>();
    private List<WhiteMemberModel> whiteList = new ArrayList<WhiteMemberModel>();
    
    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        if( messenger != null){
            messenger.onSpecialListUpdateNotice(timeStamp, whiteTimeStamp, specialList, whiteList, messageid); 
        }
        
        
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        // Header offsets: message id 0–7, timestamp 8–11, special count 12–13, white count 14–15;
        // the records start at 16.
        int index = 0;
        
        byte[] _messageid = new byte[8];
        System.arraycopy(body, index, _messageid, 0, 8);
        messageid= ByteBufferUtils.bytes8ToLong(_messageid);
        index += 8;

        // 获取时间戳
        byte[] _timeStamp = new byte[4];
        System.arraycopy(body, index, _timeStamp, 0, 4);
        timeStamp = bytes4ToInt(_timeStamp);
        index += 4;
        
        

        // 特殊用户个数
        byte[] _specialNumber = new byte[2];
        System.arraycopy(body, index, _specialNumber, 0, 2);
        int specialNumber = bytes2ToInt(_specialNumber);
        index += 2;

        // 白名单个数
        byte[] _whiteNumber = new byte[2];
        System.arraycopy(body, index, _whiteNumber, 0, 2);
        int whiteNumber = bytes2ToInt(_whiteNumber);
        index += 2;
        // The records must fit in the rest of the body; for example, 3 special and 2 white records
        // need 21 + 28 = 49 bytes from offset 16, so body must hold at least 65 bytes. The long
        // casts keep the products from overflowing.
        if (specialNumber < 0 || whiteNumber < 0
                || (long) specialNumber * 7 + (long) whiteNumber * 14 > body.length - index) {
            return;
        }
        // 特殊成员体
        byte[] special_body = new byte[specialNumber * 7];
        System.arraycopy(body, index, special_body, 0, specialNumber * 7);

        int _index = 0;
        // Each 7-byte record holds a 4-byte id followed by the operType, idType and hideType
        // bytes, in that order.
        for (int i = 0; i < specialNumber; i++) {
            // 获取userid
            byte[] _specialId = new byte[4];
            System.arraycopy(special_body, _index, _specialId, 0, 4);
            int specialId = bytes4ToInt(_specialId);
            _index += 4;

            // 获取 operType
            byte[] _operType = new byte[1];
            System.arraycopy(special_body, _index, _operType, 0, 1);
            // The byte is signed, so wire values above 127 come out negative.
            int operType =  _operType[0];
            _index += 1;

            // 获取 idType
            byte[] _idType = new byte[1];
            System.arraycopy(special_body, _index, _idType, 0, 1);
            int idType =  _idType[0];
            _index += 1;

           // 获取 hideType
           byte[] _hideType = new byte[1];
           System.arraycopy(special_body, _index, _hideType, 0, 1);
           int hideType =  _hideType[0];
           _index += 1;

            SpecialMemberModel special = new SpecialMemberModel();
            special.setHideType(hideType);
            special.setIdType(idType);
            special.setSpecialId(specialId);
            special.setOperType(operType);
            specialList.add(special);

        }

        // Moves index past the whole special block, specialNumber * 7 bytes.
        index += _index;
        byte[] white_body = new byte[whiteNumber * 14];

        System.arraycopy(body, index, white_body, 0, whiteNumber * 14);
        index += whiteNumber * 14;
        int _whiteIndex = 0;

        // Each 14-byte white record holds the special id, the white id and a per-entry timestamp
        // as 4-byte ints, then the operType and idType bytes.
        for (int i = 0; i < whiteNumber; i++) {
            byte[] _specialId = new byte[4];
            System.arraycopy(white_body, _whiteIndex, _specialId, 0, 4);
            int specialId = bytes4ToInt(_specialId);
            _whiteIndex += 4;

            // 获取white_id
            byte[] _whiteId = new byte[4];
            System.arraycopy(white_body, _whiteIndex, _whiteId, 0, 4);
            int whiteId = bytes4ToInt(_whiteId);
            _whiteIndex += 4;
            
            byte[] _timestamp = new byte[4];
            System.arraycopy(white_body, _whiteIndex, _timestamp, 0, 4);
            int timestamp = bytes4ToInt(_timestamp);
            _whiteIndex += 4;
            
            
            // 获取 operType
            byte[] _operType = new byte[1];
            System.arraycopy(white_body, _whiteIndex, _operType, 0, 1);
            int operType =  _operType[0];
            _whiteIndex += 1;


            // 获取 idType
            byte[] _idType = new byte[1];
            System.arraycopy(white_body, _whiteIndex, _idType, 0, 1);
            int idType =  _idType[0];
            _whiteIndex += 1;

            WhiteMemberModel white = new WhiteMemberModel();
            white.setIdType(idType);
            white.setSpecialId(specialId);
            white.setWhiteId(whiteId);
            white.setOperType(operType);
            white.setWhiteTimeStamp(timestamp);
            whiteList.add(white);
        }
        
        
    }
}
