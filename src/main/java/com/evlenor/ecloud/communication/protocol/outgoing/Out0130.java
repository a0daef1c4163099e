package com.evlenor.ecloud.communication.protocol.outgoing;

import com.evlenor.ecloud.communication.protocol.OutgoingMessage;

/**
 * [拉取消息历史请求包] 功能号：130
 * ------------------ ----------------------------- -------------------
 * |PkgLen| FuncNo| TransactionNo| UserId| DeptNum| SubGroupId|......| 2 Byte| 2 Byte| 4 Byte| 4 Byte| 1 Byte | 4 Byte........
 * ------------------ ----------------------------- -------------------
 * ...................--------------------------------------------
 * ...................|SpecialTimeStamp| AllUserTimeStamp|Terminal|PageSeq|
 * ...................| 4 Byte................... 4 Byte|1 Byte|1 Byte |
 * ...................--------------------------------------------
 * 备注：Terminal:1 表示PC     2 表示手机
 * PkgLen: 23 + 4*MAXNUM_USERIN_DEPT
 */
public final class Out0130 extends OutgoingMessage {

    private int loginType;          //表示PC or 手机端
    private int userid;             //表示自己的USERID
    private int deptNum;            //表示有几个dept
    private int[] deptIds;          //表示dept id数组
    private int specialTmeStamp;
    private int whiteTimeStamp;
    private int pageSeq;

    /**
     * Fixed number of dept-id slots. The 40-byte id area written in encode is 4 * this value.
     */
    private static final int MAXNUM_USERIN_DEPT = 10;

    /**
     * [构造函数] 构造消息
     *
     * @param userid
     * @param loginType
     * @param deptIds
     * @param specialTmeStamp
     * @param whiteTimeStamp
     * @param pageSeq
     */
    public Out0130(int userid, int loginType, int[] deptIds, int specialTmeStamp, int whiteTimeStamp, int pageSeq) {
        this.userid = userid;
        this.loginType = loginType;
        // deptIds must not be null. Its length, capped at MAXNUM_USERIN_DEPT, becomes the one-byte count.
        this.deptNum = Math.min(deptIds.length, MAXNUM_USERIN_DEPT);
        this.deptIds = deptIds;
        this.specialTmeStamp = specialTmeStamp;
        this.whiteTimeStamp = whiteTimeStamp;
        this.pageSeq = pageSeq;

        // 63 = 2+2+4+4+1 + 4*10 + 4+4+1+1, i.e. 23 + 4*MAXNUM_USERIN_DEPT. The size does not
        // depend on how many ids are passed.
        this.length = 63;

        this.functionNo = 130;
    }

    @Override
    public byte[] encode() {

        this.content = new byte[this.length];

        byte[] nBuf = new byte[4];

        //包长度
        intToBytes2(this.length, nBuf);
        System.arraycopy(nBuf, 0, this.content, 0, 2);

        //功能号
        intToBytes2(this.functionNo, nBuf);
        System.arraycopy(nBuf, 0, this.content, 2, 2);

        //transactionNo
        intToBytes4(this.transactionId, nBuf);
        System.arraycopy(nBuf, 0, this.content, 4, 4);

        //偏移量
        int nOffset = 8;

        //userid
        intToBytes4(this.userid, nBuf);
        System.arraycopy(nBuf, 0, this.content, nOffset, 4);
        nOffset += 4;

        //deptnum 1字节
        byte[] nDeptNumBuf = new byte[2];
        intToBytes2(this.deptNum, nDeptNumBuf);
        // Only byte 1 of the two-byte form is kept, so the count field is one byte wide.
        System.arraycopy(nDeptNumBuf, 1, this.content, nOffset, 1);
        nOffset += 1;

        //deptid
        byte[] nTmpBuf = new byte[40];
        int nTmpOffset = 0;

        for (int i = 0; i < deptNum; i++) {
            byte[] nTmpSK = new byte[4];
            intToBytes4(this.deptIds[i], nTmpSK);
            System.arraycopy(nTmpSK, 0, nTmpBuf, nTmpOffset, 4);
            nTmpOffset += 4;
        }

        // All 40 bytes are always copied, so the later fields keep fixed offsets: specialTimeStamp
        // at 53, whiteTimeStamp at 57, terminal at 61, pageSeq at 62.
        System.arraycopy(nTmpBuf, 0, this.content, nOffset, 40);
        nOffset += 40;

        //specialTimeStamp
        intToBytes4(this.specialTmeStamp, nBuf);
        System.arraycopy(nBuf, 0, this.content, nOffset, 4);
        nOffset += 4;

        //whiteTimeStamp
        intToBytes4(this.whiteTimeStamp, nBuf);
        System.arraycopy(nBuf, 0, this.content, nOffset, 4);
        nOffset += 4;

        //loginType 1字节
        byte[] nLoginTypeBuf = new byte[2];
        // Terminal (1 PC, 2 phone per the header) and pageSeq are each cut to one byte in the same
        // way as the count.
        intToBytes2(this.loginType, nLoginTypeBuf);
        System.arraycopy(nLoginTypeBuf, 1, this.content, nOffset, 1);
        nOffset += 1;

        //PageSeq 1字节
        byte[] nPageSeqBuf = new byte[2];
        intToBytes2(this.pageSeq, nPageSeqBuf);
        System.arraycopy(nPageSeqBuf, 1, this.content, nOffset, 1);

        return this.content;
    }
}
