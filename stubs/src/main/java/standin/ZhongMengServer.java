/*
 * Stand-in for the ZhongMeng ad server (adalliance.zmeng123.com, zmtmobads/v4/getAd.do) that
 * AdsZhongMeng posts its ad request to; written from AdsZhongMeng's own request and answer.
 * A local HTTP server on 127.0.0.1 (ephemeral port). Point the app at it with asProxy(), which sets
 * http.proxyHost/http.proxyPort: requests then arrive with absolute URIs, and only the path counts.
 * getAd.do answers errorCode 0 with one ad for reqInfo.adSlotId, or errorCode 1001 when the token
 * or slot is missing. A slot id ending in two digits CI asks for creative type C (1 image+text,
 * 2 image, 3 text) and interaction type I (1/2 landing page, 3 call, 4 sms); other ids get 1 and 1.
 * It serves the ad image (/img.png) and the landing page (/landing) and counts show (/show) and
 * click (/click) tracking hits.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ZhongMengServer {
	private final HttpServer server;
	private final AtomicInteger shows = new AtomicInteger(), clicks = new AtomicInteger();
	private volatile String lastRequest;

	private ZhongMengServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ZhongMengServer start() throws IOException {
		return new ZhongMengServer();
	}

	public int port() { return server.getAddress().getPort(); }

	/** Routes the JVM's plain-HTTP requests through this server. */
	public ZhongMengServer asProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	public int showHits() { return shows.get(); }

	public int clickHits() { return clicks.get(); }

	/** The body of the last getAd.do request. */
	public String lastRequest() { return lastRequest; }

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain";
		if (path.endsWith("/getAd.do")) {
			lastRequest = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			body = answer(lastRequest).getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.equals("/img.png")) {
			body = AdServer.picture(64, 10, 0xE04040, "png");
			type = "image/png";
		} else if (path.equals("/landing")) {
			body = "<html><body>ZhongMeng landing page</body></html>".getBytes(StandardCharsets.UTF_8);
			type = "text/html";
		} else if (path.equals("/show") || path.equals("/click")) {
			(path.equals("/show") ? shows : clicks).incrementAndGet();
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String request) {
		try {
			JSONObject req = new JSONObject(request).optJSONObject("reqInfo");
			String token = req == null ? "" : req.optString("accessToken");
			String slot = req == null ? "" : req.optString("adSlotId");
			if (token.isEmpty() || slot.isEmpty()) {
				return new JSONObject().put("errorCode", 1001).put("msg", "accessToken and adSlotId are required").toString();
			}
			int creative = 1, interaction = 1;
			if (slot.length() >= 2 && slot.substring(slot.length() - 2).matches("[1-3][1-4]")) {
				creative = slot.charAt(slot.length() - 2) - '0';
				interaction = slot.charAt(slot.length() - 1) - '0';
			}
			String base = "http://127.0.0.1:" + port();
			JSONObject meta = new JSONObject().put("creativeType", creative).put("interactionType", interaction)
					.put("landingUrl", interaction <= 2 ? base + "/landing?slot=" + slot : "10086")
					.put("title", "ZhongMeng ad for " + slot)
					.put("imageSrcs", new JSONArray().put(base + "/img.png"));
			JSONArray tracking = new JSONArray()
					.put(new JSONObject().put("trackingEventType", 1).put("trackingUrls",
							new JSONArray().put(base + "/show?slot=" + slot + "&n=1").put(base + "/show?slot=" + slot + "&n=2")))
					.put(new JSONObject().put("trackingEventType", 0).put("trackingUrls",
							new JSONArray().put(base + "/click?slot=" + slot)));
			JSONObject ad = new JSONObject().put("adSlotId", slot)
					.put("materialMetas", new JSONArray().put(meta)).put("adTracking", tracking);
			return new JSONObject().put("errorCode", 0).put("ads", new JSONArray().put(ad)).toString();
		} catch (Exception e) {
			return "{\"errorCode\":1000,\"msg\":\"bad request\"}";
		}
	}
}
