// Stand-in for the Galnenia sign-in server at auth.galnenia.com: checkAuth and getAsoid
// answer for the Galnenia tokens that asoapp.appspot.com's /authcreate issued, one ID per Google token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class GalneniaAuthStandIn implements HttpHandler {

	private static final AtomicLong NEXT_ID = new AtomicLong(100001);
	/** The Galnenia ID given to each Google token, and the ID each issued Galnenia token stands for. */
	private static final Map<String, String> ID_BY_GOOGLE_TOKEN = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> ID_BY_TOKEN = new ConcurrentHashMap<String, String>();

	/** Issues a new Galnenia token for the user of the Google token and keeps the ID it gave. */
	static String issue(String googleToken) {
		synchronized (ID_BY_GOOGLE_TOKEN) {
			if (!ID_BY_GOOGLE_TOKEN.containsKey(googleToken)) {
				ID_BY_GOOGLE_TOKEN.put(googleToken, String.valueOf(NEXT_ID.getAndIncrement()));
			}
		}
		String token = StandInServer.newToken();
		ID_BY_TOKEN.put(token, ID_BY_GOOGLE_TOKEN.get(googleToken));
		return token;
	}

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String token = StandInServer.query(exchange).get("at");
		String id = token == null ? null : ID_BY_TOKEN.get(token);
		if ("/checkAuth".equals(path)) {
			StandInServer.answer(exchange, 200, id != null ? "true" : "false");
		} else if ("/getAsoid".equals(path)) {
			StandInServer.answer(exchange, 200, id != null ? id : "");
		} else {
			StandInServer.answer(exchange, 404, "");
		}
	}
}
