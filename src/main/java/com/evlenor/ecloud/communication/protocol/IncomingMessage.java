/*
 * Base for decoded server replies. decode splits a packet into an 8-byte big-endian header and a
 * body: a 2-byte length, a 2-byte function number and a 4-byte transaction ID. ECloudSession later
 * calls messageReceived, which does nothing here, after attaching the matching request.
 */
package com.evlenor.ecloud.communication.protocol;

public abstract class IncomingMessage {
	/**
	 * 包长度
	 */
	protected int length;

	/**
	 * 功能号
	 */
	protected int functionNo;

	/**
	 * 事物ID
	 */
	protected int transactionId;
	/**
	 * 会话内容
	 */
	protected byte[] body;
	/**
	 * 关联的发出的请求
	 */
	private OutgoingMessage outgoingMessage;

	/**
	 * 
	 * @description: 转换成Integer
	 * @param mybytes
	 * @return
	 */
	protected static final int bytes4ToInt(byte[] mybytes) {
		// Big-endian; each byte is masked with 0xFF so negative bytes do not sign-extend, e.g. 00
		// 00 01 02 gives 258.
		return ((0xFF & mybytes[0]) << 24) | ((0xFF & mybytes[1]) << 16)
				| ((0xFF & mybytes[2]) << 8) | (0xFF & mybytes[3]);
	}

	/**
	 * 
	 * @description: 两字节转换成Integer
	 * @param mybytes
	 * @return
	 */
	protected static final int bytes2ToInt(byte[] mybytes) {

		// Reads only the first two bytes, so callers may pass a longer scratch array.
		return (((0xFF & mybytes[0]) << 8) | (0xFF & mybytes[1]));
	}

	public OutgoingMessage getOutgoingMessage() {

		return outgoingMessage;
	}

	public void setOutgoingMessage(OutgoingMessage outgoingMessage) {
		
		this.outgoingMessage = outgoingMessage;
	}

	public int getTransactionId() {
		
		return transactionId;
	}

	public int getFunctionNo() {
		
		return functionNo;
	}

	/**
	 * 
	 * @description: 解析报文，注意交给UI处理的包需要重新实现
	 * @param session
	 */
	public void messageReceived(ECloudSession session) {

	}

	/**
	 * 请求包的解析
	 * 
	 * @param content
	 */
	public void decode(byte[] content) {
		int index = 0;
		byte[] parameter = new byte[4];
		System.arraycopy(content, index, parameter, 0, 2);
		this.length = bytes2ToInt(parameter);
		index += 2;

		// 功能号
		System.arraycopy(content, index, parameter, 0, 2);
		this.functionNo = bytes2ToInt(parameter);
		index += 2;

		// 事物ID
		System.arraycopy(content, index, parameter, 0, 4);
		transactionId = bytes4ToInt(parameter);
		index += 4;

		// 包体赋值
		int bodyLength = Math.max(0, Math.min(length - 8, content.length - index));
		body = new byte[bodyLength];
		System.arraycopy(content, index, body, 0, body.length);
	}

}
