// Stand-in for the server at web.game-platform.example (issue 9): not written yet, it answers 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class GameWebStandIn implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		StandInServer.answer(exchange, 404, "");
	}
}
