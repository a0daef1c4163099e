/*
 * Encodes a variable-length list-edit request with function number 177. It has a 21-byte fixed
 * part followed by four bytes for each id. The fixed part holds length, function number,
 * transaction id, user id, company id, a terminal byte of 1, the request type, the edit type and a
 * two-byte id count. The constructor logs a marker line and stores the array, and encode sizes the
 * buffer from the array's length at the moment it runs.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;
import com.evlenor.ecloud.utils.LogHelper;

public class Out0177 extends OutgoingMessage {
    private int userid;
    private int companyid;
    private int requestType;//1:默认，2：正向，3：反向，4：黑名单
    private int editType;//0:删除，1：添加
    private int[] idList;

    /**
     *
     * @param userID
     * @param companyID
     * @param requestType 1:默认，2：正向，3：反向，4：黑名单
     * @param editType 0:删除，1：添加
     * @param idList
     */
    public Out0177(int userID, int companyID, int requestType, int editType, int[] idList){
        LogHelper.test("---------Out0177--------------");
        this.userid = userID;
        this.companyid =  companyID;
        this.requestType = requestType;
        this.editType = editType;
        // The array reference is stored as given, so any changes made to it before encode show up
        // in the encoded ids.
        this.idList = idList;

        this.functionNo = 177;
    }

    @Override
    public byte[] encode() {
        // For example, three ids give 21 + 12 = 33 bytes; a null idList throws a
        // NullPointerException here.
        this.length = 21 + (4*idList.length);
        this.content = new byte[this.length];
        int offset = 0;

        byte nBuf[] = new byte[4];

        intToBytes2(this.length,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,2);
        offset += 2;

        intToBytes2(this.functionNo,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,2);
        offset += 2;

        intToBytes4(this.transactionId,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        intToBytes4(this.userid,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        intToBytes4(this.companyid,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,4);
        offset += 4;

        this.content[offset] = (byte)1;
        offset++;

        this.content[offset] = (byte)requestType;
        offset++;

        this.content[offset] = (byte)editType;
        offset++;

        // The count written here is the same array length that sized the buffer, so the loop ends
        // exactly at the last byte.
        intToBytes2(idList.length,nBuf);
        System.arraycopy(nBuf,0,this.content,offset,2);
        offset += 2;
        for(int index = 0;index < idList.length;index++){
            intToBytes4(idList[index],nBuf);
            System.arraycopy(nBuf,0,this.content,offset,4);
            offset += 4;
        }
        return this.content;
    }

}
