// Stand-in for the Galnenia auth server at auth.game-platform.example (Constant.getGalneniaAuthUrl()),
// which can't be had: getAuth issues a token for a correctly signed gid, getAsoid names its ID.
package standin;

import com.galnenia.chinasdk.utils.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

class ChinaAuthStandIn implements HttpHandler {
	private static final Map<String, String> ID_OF_GID = new HashMap<String, String>();
	private static final Map<String, String> ID_OF_TOKEN = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StandInServer.query(exchange);
		if (path.equals("/getAuth")) {
			String gid = query.get("gid");
			String hash = query.get("hash");
			if (gid == null || gid.isEmpty() || hash == null || !hash.equals(sha1(gid + Constant.getAddSha1Key()))) {
				StandInServer.answer(exchange, 200, "");
				return;
			}
			StandInServer.answer(exchange, 200, issueToken(gid));
		} else if (path.equals("/getAsoid")) {
			String id = idOfToken(query.get("at"));
			StandInServer.answer(exchange, 200, id == null ? "" : id);
		} else {
			StandInServer.answer(exchange, 404, "");
		}
	}

	private static synchronized String issueToken(String gid) {
		String id = ID_OF_GID.get(gid);
		if (id == null) {
			id = Integer.toString(100001 + ID_OF_GID.size());
			ID_OF_GID.put(gid, id);
		}
		String token = StandInServer.newToken();
		ID_OF_TOKEN.put(token, id);
		return token;
	}

	/** The Galnenia ID of a token this server issued, else null (also read by GameWebStandIn). */
	static synchronized String idOfToken(String token) {
		return token == null ? null : ID_OF_TOKEN.get(token);
	}

	private static String sha1(String text) throws java.io.IOException {
		try {
			return StandInServer.hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new java.io.IOException(e);
		}
	}
}
