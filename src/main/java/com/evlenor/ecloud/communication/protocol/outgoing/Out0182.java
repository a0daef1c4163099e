/*
 * Encodes a friend-status history pull with function number 182, where the ids arrive as strings.
 * The fixed 20-byte part holds length, function number, transaction id, company id, a terminal
 * byte of 1, user id, pull type and a two-byte count. Each id then adds four bytes after it is
 * parsed as an int.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

import java.util.List;

public class Out0182 extends OutgoingMessage {
    private int companyID;
    private int userID;
    private int pullType;
    //pulltype为1是发给客户端，0:发给集群
    private List<String> idList;
    //idList为好友的id

    /** 好友状态的历史拉取包
     *
     * @param companyID
     * @param userID
     * @param pullType
     * @param idList
     * 包长度 功能号  TransactionID   CompanyID   Terminal    UserID  PullState   FriendsNum  FriendsID
     * 2 Byte  2 Byte   4 Byte       4 Byte      1 Byte      4 Byte  1 Byte      2 Byte      4*N
     */
    public Out0182(int companyID,int userID,int pullType, List<String> idList){
        this.functionNo = 182;
        this.companyID = companyID;
        this.userID = userID;
        this.pullType = pullType;
        this.idList = idList;
    }
    @Override
    public byte[] encode() {
        // For two ids the size is 20 + 2*4 = 28 bytes, taken from the list when encode runs.
        length = 20 + idList.size()*4;
        content = new byte[length];

        int offset = 0;

        byte[] nBuf = new byte[4];

        intToBytes2(length,nBuf);
        System.arraycopy(nBuf,0,content,offset,2);
        offset+=2;

        intToBytes2(functionNo,nBuf);
        System.arraycopy(nBuf,0,content,offset,2);
        offset+=2;

        intToBytes4(transactionId,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset+=4;

        intToBytes4(companyID,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset+=4;

        // Here the company id comes before the terminal byte and the user id follows it, the
        // reverse of most sibling messages.
        content[offset] = 1;        //Terminal
        offset++;

        intToBytes4(userID,nBuf);
        System.arraycopy(nBuf,0,content,offset,4);
        offset+=4;

       content[offset] = (byte)pullType;
       offset++;

        intToBytes2(idList.size(),nBuf);
        System.arraycopy(nBuf,0,content,offset,2);
        offset+=2;

        for(int i = 0; i < idList.size(); i++){
            // Integer.valueOf throws NumberFormatException for an id that is not a decimal
            // integer; a valid id is written in four bytes.
            intToBytes4(Integer.valueOf(idList.get(i)),nBuf);
            System.arraycopy(nBuf,0,content,offset,4);
            offset+=4;
        }
        return content;
    }
}
