// Stand-in for the outside HTTPS servers that the code calls by fixed host names (the sign-in,
// SDK and game servers, which can't be had): one HTTPS server on 127.0.0.1:443 that tells the
// hosts apart by the Host header. stubs/hosts points the names at this machine and
// stubs/standin.p12 is its certificate (see README.md).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	private static final String STARTED = "standin.server.started";
	private static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();
	static final SecureRandom RANDOM = new SecureRandom();

	/** Starts the server once per JVM (a system property, as each Robolectric sandbox loads this class anew). */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) return;
			try {
				HOSTS.put("asoapp.appspot.com", new GoogleLoginStandIn());
				HOSTS.put("auth.galnenia.com", new GalneniaAuthStandIn());
				HOSTS.put("auth.game-platform.example", new ChinaAuthStandIn());
				HOSTS.put("web.game-platform.example", new GameWebStandIn());
				HOSTS.put("sdk.authpay.example", new AuthPaySdkStandIn());

				String storePath = System.getProperty("javax.net.ssl.trustStore", "stubs/standin.p12");
				char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
				KeyStore store = KeyStore.getInstance("PKCS12");
				InputStream in = new FileInputStream(storePath);
				try {
					store.load(in, password);
				} finally {
					in.close();
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(store, password);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);

				HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				server.setHttpsConfigurator(new HttpsConfigurator(ssl));
				server.createContext("/", new HttpHandler() {
					@Override
					public void handle(HttpExchange exchange) throws java.io.IOException {
						String host = exchange.getRequestHeaders().getFirst("Host");
						if (host != null && host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
						HttpHandler handler = HOSTS.get(host);
						if (handler == null) {
							answer(exchange, 404, "");
						} else {
							handler.handle(exchange);
						}
					}
				});
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				System.setProperty(STARTED, "true");
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server failed to start", e);
			}
		}
	}

	/** A new random value for a token or a cookie: 16 random bytes as hex. */
	static String newToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return hex(bytes);
	}

	/** The bytes as lower-case hex. */
	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** The query string of the request, decoded into a map. */
	static Map<String, String> query(HttpExchange exchange) {
		return form(exchange.getRequestURI().getRawQuery());
	}

	/** A form-encoded text (a query string or a form body), decoded into a map. */
	static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null || text.isEmpty()) return values;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq < 0) {
					values.put(URLDecoder.decode(pair, "UTF-8"), "");
				} else {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	/** The request body as UTF-8 text. */
	static String body(HttpExchange exchange) throws java.io.IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	/** Sends the status and the body as UTF-8 text, then closes the exchange. */
	static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
