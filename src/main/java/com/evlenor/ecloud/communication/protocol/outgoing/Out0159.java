/*
 * Encodes a 21-byte message with function number 159. Its fields are length, function number,
 * transaction id, user id, enterprise id, a terminal byte of 1, and a timestamp. The fields are
 * final and set once in the constructor, and the length is fixed inside encode.
 */
package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

public class Out0159 extends OutgoingMessage {
    private final int mUserid;
    private final int menterpriseid;

    private final int mDtimestamp;

    public Out0159(int miUserID,int enterpriseid,int timestamp){
        this.mUserid = miUserID;
        this.menterpriseid = enterpriseid;
        this.mDtimestamp = timestamp;
        this.functionNo = 159;
    }

    @Override
    public byte[] encode() {
        // 21 = 2+2+4+4+4+1+4, the sum of the fields written below.
        this.length = 21;
        this.content = new byte[this.length];
        int offset = 0;
        byte[] nbuf = new byte[4];
        this.intToBytes2(this.length, nbuf);
        System.arraycopy(nbuf,0,this.content,offset,2);
        offset += 2;
        this.intToBytes2(this.functionNo,nbuf);
        System.arraycopy(nbuf,0,this.content,offset,2);
        offset += 2;
        this.intToBytes4(this.transactionId,nbuf);
        System.arraycopy(nbuf,0,this.content,offset,4);
        offset += 4;
        this.intToBytes4(this.mUserid,nbuf);
        System.arraycopy(nbuf,0,this.content,offset,4);
        offset += 4;
        this.intToBytes4(this.menterpriseid,nbuf);
        System.arraycopy(nbuf,0,this.content,offset,4);
        offset += 4;
        byte[] bLoginType = new byte[1];
        // The terminal byte is a literal 1, not a field.
        bLoginType[0] = 1;
        System.arraycopy(bLoginType,0,this.content,offset,1);
        offset += 1;
        // The timestamp takes bytes 17 to 20, the end of the buffer.
        this.intToBytes4(this.mDtimestamp, nbuf);
        System.arraycopy(nbuf,0,this.content,offset,4);

        return this.content;
    }
}
