// Stand-in for the anti-cheat SDK's system class (the anti-cheat client is not available): holds the
// callback the game implements.
package com.wellbia.xigncode;

public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String info);

		void OnLog(String log);

		int SendPacket(byte[] packet);
	}
}
