// Stand-in for the distribution channel SDK's exit listener (the channel's SDK is not available):
// the channel's exit flow reports the player's answer through it.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean exit);

	void onNoExiterProvide();
}
