/*
 * Stand-in for the ixrilix ad server that 002_ads (com.ixrilix.android.ads) asks for its ads; the
 * real service is not rebuilt. A local HTTP server on 127.0.0.1 (ephemeral port) that speaks the
 * library's own format (BaseController.setupAdserverUrl / readAdserverInfoJson). Point the library
 * at it with AdManager.setDebugMode(true) and AdConfig.adserverUrl = server.adserverUrl().
 *
 * POST /ad answers from the request's adspaceId, tokens joined by '-', in any order:
 *   a model: txt, jpg, png, gif, html5, ihtml5, video (mVideoUrl and its tracking urls) or none
 *     (an answer without an ad; so is an id without a model);
 *   an action button: down, sms or call (on the right half of the image);
 *   fs: a full-screen ad (the banner answer plus mCountdownSeconds); a number: those seconds (5).
 * e.g. "jpg", "png-sms", "fs-html5-3", "video". It serves the material (/m/<id>.jpg|png|gif|mp4),
 * the HTML5 page (/page/<id>.html), the landing page (/landing/<id>) and the download
 * (/download/<id>.apk), and counts every request: reports(act) for /report?ad=..&act=<act>,...
 * (2 impression, 1 click, 200 action button, 3 start, 4 end, 5 close) and hits(pathPrefix) for
 * the others.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {
	private static final int[] GIF_COLORS = { 0xE02828, 0x28C828, 0x2850E6 };
	private final HttpServer server;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private volatile String lastAdRequest;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public String adserverUrl() {
		return url("/ad");
	}

	public void stop() {
		server.stop(0);
	}

	/** The body of the last ad request. */
	public String lastAdRequest() {
		return lastAdRequest;
	}

	/** Reports received whose action is act ("2" impression, "1" click, "200" action button). */
	public int reports(String act) {
		return (int) requests.stream().filter(r -> r.startsWith("/report?") && r.contains("&act=" + act + ",")).count();
	}

	/** Requests received whose path (with query) starts with prefix. */
	public int hits(String prefix) {
		return (int) requests.stream().filter(r -> r.startsWith(prefix)).count();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		String name = path.substring(path.lastIndexOf('/') + 1);
		String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		byte[] body;
		String type = "text/html; charset=utf-8";
		try {
			if (path.equals("/ad")) {
				lastAdRequest = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				body = answer(new JSONObject(lastAdRequest)).getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (path.startsWith("/m/") && name.endsWith(".gif")) {
				body = gif(24, 8);
				type = "image/gif";
			} else if (path.startsWith("/m/") && (name.endsWith(".jpg") || name.endsWith(".png"))) {
				String format = name.endsWith(".jpg") ? "jpg" : "png";
				body = picture(64, 10, format.equals("jpg") ? 0xE0A020 : 0x2080E0, format);
				type = "image/" + (format.equals("jpg") ? "jpeg" : "png");
			} else if (path.startsWith("/m/") && name.endsWith(".mp4")) {
				// an ISO media file's opening box only: no player runs under Robolectric
				body = new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 };
				type = "video/mp4";
			} else if (path.startsWith("/page/")) {
				body = ("<html><body onclick=\"adchinasdk.adclick('')\">HTML5 ad " + id + "</body></html>").getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/landing/")) {
				body = ("<html><body>Landing page of " + id + "</body></html>").getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/download/")) {
				body = ("package " + id).getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/report") || path.startsWith("/thd/")) {
				body = "ok".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String answer(JSONObject req) throws Exception {
		String id = req.optString("adspaceId");
		String model = null, button = null, seconds = "5";
		boolean fullScreen = false;
		for (String t : id.split("-")) {
			if (t.matches("txt|jpg|png|gif|html5|ihtml5|video|none")) model = t;
			else if (t.matches("down|sms|call")) button = t;
			else if (t.equals("fs")) fullScreen = true;
			else if (t.matches("\\d+")) seconds = t;
		}
		JSONObject a = new JSONObject();
		if (model == null || model.equals("none")) {
			return a.toString();
		}
		// frequency cap: how many ads this client was given, sent back with its next request
		String fc = req.optString("fcParams");
		a.put("fcParams", "served=" + (fc.startsWith("served=") ? Integer.parseInt(fc.substring(7)) + 1 : 1));
		a.put("mRefTime", "30");
		a.put("mIsTransparent", "1");
		a.put("mAdClickUrl", url("/landing/" + id));
		a.put("mReportBaseUrl", url("/report?ad=" + id + "&act="));
		a.put("mThdImpTrack", url("/thd/imp/" + id + "/1") + " " + url("/thd/imp/" + id + "/2"));
		a.put("mThdClkTrack", url("/thd/clk/" + id + "/1"));
		if (model.equals("video")) {
			a.put("mVideoUrl", url("/m/" + id + ".mp4"));
			a.put("mThdEndedImpTrack", url("/thd/end/" + id + "/1"));
			a.put("mThdCloseTrack", url("/thd/close/" + id + "/1"));
			return a.toString();
		}
		a.put("mAdModel", "EAd" + model.toUpperCase());
		if (model.equals("txt")) {
			a.put("mTxtLnkText", "Text ad " + id);
		} else if (model.endsWith("html5")) {
			a.put("mImgAddr", url("/page/" + id + ".html"));
		} else {
			a.put("mImgAddr", url("/m/" + id + "." + model));
		}
		if (button != null) {
			a.put("mBtnType", button);
			a.put("mBtnX", "50").put("mBtnY", "0").put("mBtnW", "50").put("mBtnH", "100");
			a.put("mBtnDownloadUrl", url("/download/" + id + ".apk"));
			a.put("mBtnSmsNumber", "10690000").put("mBtnSmsContent", "Hello " + id);
			a.put("mBtnCallNumber", "4000000000");
			a.put("mBtnThdClkTrack", url("/thd/btnclk/" + id + "/1"));
		}
		if (fullScreen) {
			a.put("mCountdownSeconds", seconds);
		}
		return a.toString();
	}

	/** A solid-colour picture in the given ImageIO format. */
	static byte[] picture(int w, int h, int rgb, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	/** A GIF of three frames, each one solid colour of GIF_COLORS, 100 ms apiece. */
	private static byte[] gif(int w, int h) {
		ByteArrayOutputStream d = new ByteArrayOutputStream();
		d.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
		d.writeBytes(new byte[] { (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0x81, 0, 0 });
		for (int i = 0; i < 4; i++) {
			int c = i < GIF_COLORS.length ? GIF_COLORS[i] : 0;
			d.writeBytes(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
		}
		for (int f = 0; f < GIF_COLORS.length; f++) {
			d.writeBytes(new byte[] { 0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0 });
			d.writeBytes(new byte[] { 0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0 });
			// LZW, code size 3: each pixel a literal, a clear code before every two, so no code grows
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int bits = 0, nbits = 0;
			for (int i = 0; i <= w * h; i++) {
				int[] codes = i == w * h ? new int[] { 5 } : i % 2 == 0 ? new int[] { 4, f } : new int[] { f };
				for (int code : codes) {
					bits |= code << nbits;
					nbits += 3;
					for (; nbits >= 8; nbits -= 8, bits >>= 8) {
						data.write(bits & 0xff);
					}
				}
			}
			if (nbits > 0) {
				data.write(bits & 0xff);
			}
			d.write(2);
			byte[] raw = data.toByteArray();
			for (int i = 0; i < raw.length; i += 255) {
				int n = Math.min(255, raw.length - i);
				d.write(n);
				d.write(raw, i, n);
			}
			d.write(0);
		}
		d.write(0x3B);
		return d.toByteArray();
	}
}
