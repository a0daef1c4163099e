/*
 * Hands out transaction IDs 1, 2, 3 and so on under a lock, restarting at 1 instead of going
 * negative after overflow.
 */
package com.evlenor.ecloud.communication.protocol;

/**
 * 事物ID生成器
 */
public final class TransactionId {
	private int trId = 0;

	public synchronized int nextTransactionId() {
		trId++;
		if (trId < 0) {
			trId = 1;
		}
		return trId;
	}

	@Override
	public String toString() {
		
		return String.valueOf(trId);
	}
}
