/*
 * Receives the logged-in uid, which is empty when login is cancelled or fails.
 */
package com.vellalia.callback;

public interface QdLoginCallback {
	void onLoginSucc(String uid);
}
