// Stand-in for the login and pay SDK's server at sdk.authpay.example (XY_Constants.IXVATRA_SERVER_URL),
// which can't be had: keeps accounts, verification codes and tokens; signs Alipay and WeChat orders plainly.
package standin;

import com.ixvatra.xiaoyouauthpaysdk.utils.XY_Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AuthPaySdkStandIn implements HttpHandler {
	private static final Map<String, String> PASSWORD_OF_MOBILE = new HashMap<String, String>();
	private static final Map<String, String> ID_OF_MOBILE = new HashMap<String, String>();
	private static final Map<String, String> CODE_OF_MOBILE = new HashMap<String, String>();
	private static final Map<String, String> ID_OF_TOKEN = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String api = path.substring(path.lastIndexOf('/') + 1);
		try {
			JSONObject request = new JSONObject(StandInServer.body(exchange));
			JSONObject answer;
			synchronized (AuthPaySdkStandIn.class) {
				if (api.equals("aliSign")) {
					answer = aliSign(request);
				} else if (api.equals("wxOrder")) {
					answer = wxOrder(request);
				} else {
					answer = account(api, new JSONObject(crypt(Cipher.DECRYPT_MODE, request.getString("data"))));
				}
			}
			if (answer == null) {
				StandInServer.answer(exchange, 404, "");
			} else {
				StandInServer.answer(exchange, 200, answer.toString());
			}
		} catch (Exception e) {
			StandInServer.answer(exchange, 400, "");
		}
	}

	/** The account APIs: data holds mobilephone, userpwd, verifycode (or token for validate). */
	private static JSONObject account(String api, JSONObject data) throws Exception {
		String mobile = data.optString("mobilephone");
		String password = data.optString("userpwd");
		String code = data.optString("verifycode");
		boolean registered = ID_OF_MOBILE.containsKey(mobile);
		if (api.equals("checkMobile")) {
			return registered ? success(null) : fail("107");
		} else if (api.equals("getVerifyCode")) {
			String issued = String.format("%06d", StandInServer.RANDOM.nextInt(1000000));
			CODE_OF_MOBILE.put(mobile, issued);
			// The SMS to the player: logged, and kept in a system property that tests can read.
			System.out.println("AuthPaySdkStandIn: SMS to " + mobile + ": verification code " + issued);
			System.setProperty("standin.sms." + mobile, issued);
			return success(null);
		} else if (api.equals("register")) {
			if (registered) return fail("101");
			if (!useCode(mobile, code)) return fail("104");
			ID_OF_MOBILE.put(mobile, Integer.toString(700001 + ID_OF_MOBILE.size()));
			PASSWORD_OF_MOBILE.put(mobile, password);
			return success(issueToken(mobile));
		} else if (api.equals("login")) {
			if (!registered) return fail("107");
			if (code.length() > 0 && !useCode(mobile, code)) return fail("104");
			if (!password.equals(PASSWORD_OF_MOBILE.get(mobile))) return fail("105");
			return success(issueToken(mobile));
		} else if (api.equals("changePassword")) {
			if (!registered) return fail("107");
			if (!useCode(mobile, code)) return fail("104");
			PASSWORD_OF_MOBILE.put(mobile, password);
			return success(null);
		} else if (api.equals("validate")) {
			String token = data.optString("token");
			String id = ID_OF_TOKEN.get(token);
			if (id == null) return fail("104");
			JSONObject user = new JSONObject();
			user.put("userid", id);
			user.put("token", token);
			return success(user);
		}
		return null;
	}

	/** A sign made from the order sent: SHA-256 of its fields sorted by name, as Base64; none without a fee. */
	private static JSONObject aliSign(JSONObject order) throws Exception {
		if (order.optString("total_fee").length() == 0) return new JSONObject().put("error", "total_fee is required");
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = order.keys();
		while (keys.hasNext()) names.add(keys.next());
		Collections.sort(names);
		StringBuilder text = new StringBuilder();
		for (String name : names) text.append(name).append('=').append(order.getString(name)).append('&');
		JSONObject answer = new JSONObject();
		answer.put("sign", Base64.getEncoder().encodeToString(sha256(text.toString())));
		return answer;
	}

	/** A prepay order made from the order sent; it fails, as WeChat's does, without an order number or fee. */
	private static JSONObject wxOrder(JSONObject order) throws Exception {
		JSONObject answer = new JSONObject();
		String tradeNo = order.optString("out_trade_no");
		String fee = order.optString("total_fee");
		if (tradeNo.length() == 0 || fee.length() == 0) {
			answer.put("retcode", -1);
			answer.put("retmsg", "out_trade_no and total_fee are required");
			return answer;
		}
		String prepayId = "wx" + StandInServer.hex(sha256(tradeNo + "|" + fee + "|" + order.optString("attach"))).substring(0, 28);
		String nonce = StandInServer.hex(sha256(prepayId + StandInServer.RANDOM.nextLong())).substring(0, 32);
		String timestamp = Long.toString(System.currentTimeMillis() / 1000);
		answer.put("appid", order.optString("appid"));
		answer.put("partnerid", "1900000001");
		answer.put("prepayid", prepayId);
		answer.put("noncestr", nonce);
		answer.put("timestamp", timestamp);
		answer.put("package", "Sign=WXPay");
		answer.put("sign", StandInServer.hex(sha256(prepayId + nonce + timestamp)).toUpperCase());
		return answer;
	}

	private static boolean useCode(String mobile, String code) {
		if (code.length() == 0 || !code.equals(CODE_OF_MOBILE.get(mobile))) return false;
		CODE_OF_MOBILE.remove(mobile);
		return true;
	}

	private static JSONObject issueToken(String mobile) throws JSONException {
		String token = StandInServer.newToken();
		ID_OF_TOKEN.put(token, ID_OF_MOBILE.get(mobile));
		JSONObject user = new JSONObject();
		user.put("userid", ID_OF_MOBILE.get(mobile));
		user.put("token", token);
		return user;
	}

	private static JSONObject success(JSONObject data) throws Exception {
		JSONObject answer = new JSONObject();
		answer.put("result", "SUCCESS");
		if (data != null) answer.put("data", crypt(Cipher.ENCRYPT_MODE, data.toString()));
		return answer;
	}

	private static JSONObject fail(String errcode) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("result", "FAIL");
		answer.put("errcode", errcode);
		return answer;
	}

	/** AES (ECB, PKCS5 padding) with the SDK's key; the cipher text as Base64. */
	private static String crypt(int mode, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(XY_Constants.IXVATRA_ENCRYPTION_KEY.getBytes("UTF-8"), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
		}
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), "UTF-8");
	}

	private static byte[] sha256(String text) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
	}
}
