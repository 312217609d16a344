/*
 * Receives a pay's outcome: success with order and product ids, a failure message, or cancel.
 */
package com.vellalia.callback;

public interface LcaoPayCallback {
	void paySuccess(String orderId, String productId);

	void payFaild(String msg);

	void payCancel();
}
