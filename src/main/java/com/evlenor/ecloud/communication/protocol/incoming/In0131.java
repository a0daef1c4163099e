/*
 * Decodes the reply to a privilege-list download. It reads a result code and, on success, a list
 * timestamp followed by 7-byte special-member records and 14-byte white-list records. Each record
 * becomes a SpecialMemberModel or a WhiteMemberModel in one of two field lists, and the highest
 * per-entry white-list timestamp is kept as whiteTimeStamp. messageReceived hands both timestamps
 * and both lists to onSpecialListGeted when the session has a messenger. With a nonzero result, or
 * counts that do not fit the body, the lists stay empty and both timestamps stay 0.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.SpecialMemberModel;
import com.evlenor.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载特权名单列表返回
 *
 */
public final class In0131 extends IncomingMessage {

    /**
     * Zero marks success; any other value skips the rest of the body.
     */
    private int mResult;
    /**
     * Created with the instance and filled by decode, so a second decode call would append to
     * these lists rather than replace them.
     */
    private List<SpecialMemberModel> specialList = new ArrayList<SpecialMemberModel>();
    private List<WhiteMemberModel> whiteList = new ArrayList<WhiteMemberModel>();
    /**
     * Read from the body header, whereas whiteTimeStamp is derived from the white-list entries
     * themselves.
     */
    private int timeStamp;
    private int whiteTimeStamp;

    public static final String SEPCIAL_TIME_STAMP = "special_time_stamp";
    public static final String WHITE_TIME_STAMP = "white_time_stamp";
    

    @Override
    public void messageReceived(ECloudSession session) {
        ECloudMessenger messenger = session.getMessenger();
        // Without a messenger the decoded lists are dropped.
        if(messenger != null){
            messenger.onSpecialListGeted(timeStamp, whiteTimeStamp, specialList,  whiteList); 
        }
        
        
    }

    @Override
    public void decode(byte[] content) {
        super.decode(content);
        int index = 0;
        byte[] parameter = new byte[4];

        // 获取获取成功标记
        System.arraycopy(body, index, parameter, 0, 4);
        mResult = bytes4ToInt(parameter);

        if (mResult == 0) {
            index += 4;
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
            // Both blocks must fit: a special record takes 7 bytes (a 4-byte id plus three 1-byte
            // fields) and a white record takes 14 (three 4-byte ints plus two bytes). For example,
            // 2 special records and 1 white record need 28 bytes after offset 12. The long casts
            // keep the products from overflowing int.
            if (specialNumber < 0 || whiteNumber < 0
                    || (long) specialNumber * 7 + (long) whiteNumber * 14 > body.length - index) {
                return;
            }
            // 特殊成员体
            byte[] special_body = new byte[specialNumber * 7];
            System.arraycopy(body, index, special_body, 0, specialNumber * 7);

            int _index = 0;
            for (int i = 0; i < specialNumber; i++) {
                // 获取userid
                byte[] _specialId = new byte[4];
                System.arraycopy(special_body, _index, _specialId, 0, 4);
                int specialId = bytes4ToInt(_specialId);
                _index += 4;

                // 获取 operType
                byte[] _operType = new byte[1];
                System.arraycopy(special_body, _index, _operType, 0, 1);
                // Java bytes are signed, so wire values from 128 to 255 come out negative here.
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

            // After the loop _index equals specialNumber * 7, which moves index to the start of
            // the white block.
            index += _index;
            byte[] white_body = new byte[whiteNumber * 14];

            System.arraycopy(body, index, white_body, 0, whiteNumber * 14);
            index += whiteNumber * 14;
            int _whiteIndex = 0;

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
            
            if(whiteList.size() > 0){
                // The comparator returns 1 only when the first entry's timestamp is larger, so
                // Collections.max settles on the entry with the highest white-list timestamp.
                WhiteMemberModel maxWhite = Collections.max( whiteList,  new Comparator<WhiteMemberModel>() {  
                    @Override
                    public int compare(WhiteMemberModel o1, WhiteMemberModel o2) {  
                        if (o1.getWhiteTimeStamp() > o2.getWhiteTimeStamp()) {  
                            return 1;  
                        }  
                        return 0;  
                    }  
                });
                // Stays 0 when the white list is empty.
                this.whiteTimeStamp = maxWhite.getWhiteTimeStamp();
            }
            
        }
        
    }

}
