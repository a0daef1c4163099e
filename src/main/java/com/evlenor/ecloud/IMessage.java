package com.evlenor.ecloud;

/**
 * A message of the IM, telling where it comes from.
 */
public abstract class IMessage {

	/**
	 * 0 for a platform account's message.
	 */
	public abstract int getMessageSource();
}
