// Stand-in for the Baidu game SDK (sign-in and billing service), see BDGameSDK.
package com.baidu.gamesdk;

public interface OnGameExitListener {
	void onGameExit();
}
