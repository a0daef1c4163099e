/*
 * Receives loading-state changes and the final success or error outcome of a red-packet claim.
 */
package com.evlenor.ecloud.function.redpacket.callback;

public interface RedPacketPullCallback {
	void showLoading();

	void hideLoading();

	void onSuccess(String url, String token, String orderNo, String userName);

	void onError(String code, String msg);
}
