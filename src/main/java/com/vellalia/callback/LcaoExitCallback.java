/*
 * Called by the SDK's onExit once the game may exit.
 */
package com.vellalia.callback;

public interface LcaoExitCallback {
	void Exit();
}
