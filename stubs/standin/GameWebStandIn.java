// Stand-in for the game's web server at web.game-platform.example (the URL Unity passes to "Init"),
// which can't be had: china_register/register_purchase/ registers an order for a signed-in player.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GameWebStandIn implements HttpHandler {
	private static final AtomicInteger ORDERS = new AtomicInteger();
	private static final Pattern COUNT = Pattern.compile("(\\d+)$");

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.equals("/china_register/register_purchase/") || !exchange.getRequestMethod().equals("POST")) {
			StandInServer.answer(exchange, 404, "");
			return;
		}
		Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
		String id = form.get("galnenia_id");
		String code = form.get("productTypeCode");
		if (id == null || code == null || code.isEmpty() || !id.equals(ChinaAuthStandIn.idOfToken(form.get("galnenia_token")))) {
			StandInServer.answer(exchange, 200, "{\"result\":false}");
			return;
		}
		// The price is the count at the end of the product code at 0.1 each (…gem60 costs 6.0000).
		Matcher count = COUNT.matcher(code);
		long tenths = count.find() ? Long.parseLong(count.group(1)) : 10;
		String price = String.format("%d.%d000", tenths / 10, tenths % 10);
		String order = String.format("%s-%06d", id, ORDERS.incrementAndGet());
		StandInServer.answer(exchange, 200, "{\"result\":true,\"order_id\":" + JSONObject.quote(order)
				+ ",\"onetime_payment_name_display\":" + JSONObject.quote(code.substring(code.lastIndexOf('.') + 1))
				+ ",\"onetime_payment_type_code\":" + JSONObject.quote(code)
				+ ",\"price_total\":" + JSONObject.quote(price) + "}");
	}
}
