/*
 * Base for requests: subclasses build the wire bytes in encode, and the helpers write integers
 * big-endian.
 */
package com.evlenor.ecloud.communication.protocol;

public abstract class OutgoingMessage {
	/**
	 * 功能号
	 */
	protected int functionNo;

	/**
	 * 消息长度
	 */
	protected int length;

	/**
	 * 事物ID
	 */
	protected int transactionId;

	/**
	 * 消息内容
	 */
	protected byte[] content;

	/**
	 * 
	 * @description: 将int转换为2字节byte数组
	 * @param i
	 * @param mybytes
	 */
	protected static final void intToBytes2(int i, byte[] mybytes) {
		// Only the low 16 bits are kept, high byte first, e.g. 258 gives 01 02.
		mybytes[0] = (byte) ((0xff00 & i) >> 8);
		mybytes[1] = (byte) (0xff & i);
	}

	/**
	 * 
	 * @description: 将int转换为4字节byte数组
	 * @param i
	 * @param mybytes
	 */
	protected static void intToBytes4(int i, byte[] mybytes) {
		mybytes[3] = (byte) (0xff & i);
		mybytes[2] = (byte) ((0xff00 & i) >> 8);
		mybytes[1] = (byte) ((0xff0000 & i) >> 16);
		mybytes[0] = (byte) ((0xff000000 & i) >> 24);

	}

	public int getFunctionNo() {
		
		return functionNo;
	}

	public int getTransactionId() {
		
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;

	}

	public boolean isSupportTransactionId() {
		
		return false;
	}

	/**
	 * 编码成字节数组.
	 * 
	 * @return
	 */
	public abstract byte[] encode();

}
