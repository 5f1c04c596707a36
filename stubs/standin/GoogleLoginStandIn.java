// Stand-in for the sign-in front at asoapp.appspot.com: /_ah/login turns a Google token
// into an SACSID cookie it issues, and /authcreate turns such a cookie into a Galnenia token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GoogleLoginStandIn implements HttpHandler {

	/** The Google token that each issued SACSID stands for. */
	private static final Map<String, String> GOOGLE_TOKEN_BY_SACSID = new ConcurrentHashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		if ("/_ah/login".equals(path)) {
			Map<String, String> query = StandInServer.query(exchange);
			String auth = query.get("auth");
			if (auth == null || auth.isEmpty()) {
				StandInServer.answer(exchange, 403, "");
				return;
			}
			String sacsid = StandInServer.newToken();
			GOOGLE_TOKEN_BY_SACSID.put(sacsid, auth);
			String next = query.get("continue");
			if (next == null) next = "/";
			if (next.startsWith("/")) next = "https://asoapp.appspot.com" + next;
			exchange.getResponseHeaders().add("Set-Cookie", "SACSID=" + sacsid + "; Path=/; Secure; HttpOnly");
			exchange.getResponseHeaders().add("Location", next);
			StandInServer.answer(exchange, 302, "");
		} else if ("/authcreate".equals(path)) {
			String googleToken = null;
			String cookies = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookies != null) {
				for (String cookie : cookies.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && "SACSID".equals(pair[0])) {
						googleToken = GOOGLE_TOKEN_BY_SACSID.get(pair[1]);
					}
				}
			}
			StandInServer.answer(exchange, 200, googleToken == null ? "" : GalneniaAuthStandIn.issue(googleToken) + "\n");
		} else {
			StandInServer.answer(exchange, 404, "");
		}
	}
}
