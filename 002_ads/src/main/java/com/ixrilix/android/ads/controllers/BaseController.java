/*
 * Base for ad controllers. start() launches two loops, receive and click-report, each on a fresh
 * thread with its own stop-flag object; stop() flags and interrupts them, drops queued messages,
 * and then runs the subclass's childStop. Helpers serve those loops: setupAdserverUrl builds the
 * request body, HttpEngine.post sends it, readAdserverInfoJson copies the answer into the shared
 * StringBuffer fields and mAdModel, and report sends GET reports. Worker threads reach the main
 * thread through sendMessage, which the concrete subclass's handleMessage receives. Frequency-cap
 * values round-trip: the answer's fcParams go to the subclass's writeFcParams and come back
 * through readFcParams into the next request.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.ixrilix.android.ads.AdConfig;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdModel;
import com.ixrilix.android.ads.ClkTrackStatus;
import com.ixrilix.android.ads.RecvAdStatus;
import com.ixrilix.android.ads.TaskExecutor;
import com.ixrilix.android.ads.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * What the banner, full-screen and video controllers share: the ad fields the server's answer
 * fills, the receive and click-report loops on threads of their own, the message handler on the
 * main looper, the http engine and the logger.
 */
public abstract class BaseController implements Handler.Callback {

	/**
	 * Static, so one listener is shared by every controller; setting it again replaces it for all
	 * of them.
	 */
	protected static AdListener mAdListener;

	public static void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	protected final Context mContext;
	protected final Handler mMsgHandler;
	protected final Logger logger = new Logger();
	protected final HttpEngine mHttpEngine = new HttpEngine();

	// filled by readAdserverInfoJson, each from the answer's key of the same name
	protected final StringBuffer mImgAddr = new StringBuffer(), mTxtLnkText = new StringBuffer(),
			mAdClickUrl = new StringBuffer(), mBtnType = new StringBuffer(), mBtnX = new StringBuffer(),
			mBtnY = new StringBuffer(), mBtnW = new StringBuffer(), mBtnH = new StringBuffer(),
			mBtnSmsNumber = new StringBuffer(), mBtnSmsContent = new StringBuffer(),
			mBtnCallNumber = new StringBuffer(), mBtnDownloadUrl = new StringBuffer(),
			mRefTime = new StringBuffer(), mIsTransparent = new StringBuffer(),
			mReportBaseUrl = new StringBuffer(), mThdClkTrack = new StringBuffer(),
			mThdImpTrack = new StringBuffer(), mBtnThdClkTrack = new StringBuffer(),
			mCountdownSeconds = new StringBuffer(), mVideoUrl = new StringBuffer(),
			mThdEndedImpTrack = new StringBuffer(), mThdCloseTrack = new StringBuffer();
	/**
	 * Not among the answer's keys, so readAdserverInfoJson never changes it.
	 */
	protected final StringBuffer mSmsType = new StringBuffer();
	/** The adspace asked for; setupAdspaceId fills it, and while it is unset AdManager's banner id is asked. */
	protected final StringBuffer mAdspaceId = new StringBuffer();
	/**
	 * Not filled by readAdserverInfoJson, which sets only the StringBuffers; Utils.splitTrackUrl
	 * turns such a whitespace-separated buffer into a list.
	 */
	protected final LinkedList<String> mThdClkTrackList = new LinkedList<String>(),
			mThdImpTrackList = new LinkedList<String>(), mBtnThdClkTrackList = new LinkedList<String>();

	/**
	 * Volatile, so a value written on one thread, such as the one running readAdserverInfoJson, is
	 * seen by others without locking.
	 */
	protected volatile AdModel mAdModel = AdModel.EAdNONE;
	protected volatile RecvAdStatus mRunState = RecvAdStatus.EIdle;
	protected volatile ClkTrackStatus mClickStatus = ClkTrackStatus.EIdle;
	/**
	 * True until start() and again from stop(); it is one flag for the whole controller, while
	 * each loop's own stop signal is its job state object.
	 */
	protected volatile boolean mStop = true;
	protected boolean mHasAd = false;
	protected boolean mRefreshAd = false;

	/**
	 * The job states of the loops now running, or null before the first start and after stop;
	 * endJobs relies on that null.
	 */
	private RecvJobState recvJob;
	private ClkJobState clkJob;
	private Thread recvThread, clkThread;

	protected BaseController(Context context) {
		mContext = context;
		// Bound to the main looper with this controller as the callback, so messages from worker
		// threads are handled on the main thread.
		mMsgHandler = new Handler(Looper.getMainLooper(), this);
	}

	protected abstract void setupAdspaceId();

	/** Keeps the frequency-cap values the server sent; subclasses pick the file. */
	protected abstract void writeFcParams(String fileContent);

	protected abstract String readFcParams();

	/**
	 * Each loop receives its own jobState, so after a restart an old loop still sees its own
	 * stopped flag set, even though the new loop's flag is false.
	 */
	public abstract void runRecvAdThreadJob(RecvJobState jobState);

	public abstract void runClkTrackJob(ClkJobState jobState);

	/**
	 * Called last in stop(), after the loops are flagged and pending messages are dropped.
	 */
	protected abstract void childStop();

	public void onHtmlPageLoaded() {
	}

	/** A page's action event (AdWebView.actevt) goes to the report url as its action type. */
	public void onSendActevt(String actType) {
		// Sent on a new thread because report does network I/O, which Android does not allow on
		// the main thread.
		TaskExecutor.execute(new EventSendTask(this, actType), null);
	}

	public void onClickBackground() {
	}

	public void onTouchEvent(View view) {
	}

	/** Starts the receive loop (from EReceiveAd) and the click-report loop (from EIdle), each on its own thread. */
	public synchronized void start() {
		// Flags and interrupts the loops of an earlier start before new ones begin, so calling
		// start twice does not leave the old pair unsignalled.
		endJobs();
		mStop = false;
		// States are reset before the threads exist, so the new loops start from EReceiveAd and
		// EIdle rather than the previous run's values.
		setRecvAdStatus(RecvAdStatus.EReceiveAd);
		setClkTrackStatus(ClkTrackStatus.EIdle);
		// Fresh state objects for each start: each thread closes over its own, so this start
		// cannot clear a flag that endJobs set on an old one.
		final RecvJobState recv = recvJob = new RecvJobState();
		final ClkJobState clk = clkJob = new ClkJobState();
		recvThread = new Thread(new Runnable() {
			public void run() {
				runRecvAdThreadJob(recv);
			}
		}, getClass().getSimpleName() + "-recv");
		clkThread = new Thread(new Runnable() {
			public void run() {
				runClkTrackJob(clk);
			}
		}, getClass().getSimpleName() + "-clk");
		// Both threads start only after the fields are set, under the same lock as stop, so stop
		// never sees a half-built pair.
		recvThread.start();
		clkThread.start();
	}

	public synchronized void stop() {
		mStop = true;
		endJobs();
		// A null token removes every pending callback and message already queued on the handler.
		mMsgHandler.removeCallbacksAndMessages(null);
		childStop();
	}

	/**
	 * Runs with the controller's lock held, from start and stop; recvJob and clkJob are always set
	 * and cleared together, so one null check covers both.
	 */
	private void endJobs() {
		if (recvJob != null) {
			recvJob.stopped = true;
			clkJob.stopped = true;
			recvThread.interrupt(); // wakes a loop waiting out the refresh interval
			clkThread.interrupt();
			recvJob = null;
			clkJob = null;
		}
	}

	protected void setRecvAdStatus(RecvAdStatus status) {
		mRunState = status;
	}

	protected void setClkTrackStatus(ClkTrackStatus status) {
		mClickStatus = status;
	}

	/** Hands what and obj to handleMessage on the main looper. */
	protected void sendMessage(int what, Object obj) {
		// obtainMessage takes a pooled message; the main thread delivers it to the subclass's
		// handleMessage.
		mMsgHandler.sendMessage(mMsgHandler.obtainMessage(what, obj));
	}

	/**
	 * Reads the server's answer, a JSON object. Its keys are named after the fields they fill:
	 * "mAdModel" (an AdModel constant name, EAdNONE when missing or unknown), the StringBuffers
	 * "mImgAddr" (image or HTML5 url), "mTxtLnkText", "mAdClickUrl" (kept from setDefaultUrl when
	 * missing), "mRefTime" (seconds), "mIsTransparent" ("0" or "1"), "mReportBaseUrl" (a report is
	 * this + action + ",0,0,0" + setupMaParams()), "mThdImpTrack", "mThdClkTrack", "mBtnThdClkTrack"
	 * (third-party urls separated by white space), "mBtnType" ("down", "sms", "call" or empty),
	 * "mBtnX", "mBtnY", "mBtnW", "mBtnH" (percentages of the image), "mBtnDownloadUrl",
	 * "mBtnSmsNumber", "mBtnSmsContent", "mBtnCallNumber", "mCountdownSeconds" (full screen),
	 * "mVideoUrl", "mThdEndedImpTrack", "mThdCloseTrack" (video); and "fcParams", the
	 * frequency-cap values kept by writeFcParams. A null stream is an answer with no ad.
	 */
	protected void readAdserverInfoJson(InputStream is) throws IOException, JSONException {
		// A null stream parses as an empty object, so every field except mAdClickUrl is cleared
		// and the model becomes EAdNONE.
		JSONObject json = new JSONObject(is == null ? "{}" : readText(is));
		for (Map.Entry<String, StringBuffer> field : answerFields().entrySet()) {
			StringBuffer buf = field.getValue();
			// mAdClickUrl is replaced only when its key is present; every other buffer is emptied
			// and refilled, and a missing key leaves it empty because optString then gives an
			// empty string.
			if (buf != mAdClickUrl || json.has(field.getKey())) {
				buf.setLength(0);
				buf.append(json.optString(field.getKey()));
			}
		}
		try {
			// Names must match exactly, such as "EAdGIF"; a lower-case or unknown name throws and
			// becomes EAdNONE.
			mAdModel = AdModel.valueOf(json.optString("mAdModel", "EAdNONE"));
		} catch (IllegalArgumentException e) {
			mAdModel = AdModel.EAdNONE;
		}
		// An answer without fcParams leaves writeFcParams uncalled.
		if (json.has("fcParams")) {
			writeFcParams(json.getString("fcParams"));
		}
	}

	private Map<String, StringBuffer> answerFields() {
		// LinkedHashMap keeps insertion order, so fields are filled in the order listed; each key
		// must equal the name the server sends.
		Map<String, StringBuffer> m = new LinkedHashMap<String, StringBuffer>();
		m.put("mImgAddr", mImgAddr);
		m.put("mTxtLnkText", mTxtLnkText);
		m.put("mAdClickUrl", mAdClickUrl);
		m.put("mRefTime", mRefTime);
		m.put("mIsTransparent", mIsTransparent);
		m.put("mReportBaseUrl", mReportBaseUrl);
		m.put("mThdImpTrack", mThdImpTrack);
		m.put("mThdClkTrack", mThdClkTrack);
		m.put("mBtnThdClkTrack", mBtnThdClkTrack);
		m.put("mBtnType", mBtnType);
		m.put("mBtnX", mBtnX);
		m.put("mBtnY", mBtnY);
		m.put("mBtnW", mBtnW);
		m.put("mBtnH", mBtnH);
		m.put("mBtnDownloadUrl", mBtnDownloadUrl);
		m.put("mBtnSmsNumber", mBtnSmsNumber);
		m.put("mBtnSmsContent", mBtnSmsContent);
		m.put("mBtnCallNumber", mBtnCallNumber);
		m.put("mCountdownSeconds", mCountdownSeconds);
		m.put("mVideoUrl", mVideoUrl);
		m.put("mThdEndedImpTrack", mThdEndedImpTrack);
		m.put("mThdCloseTrack", mThdCloseTrack);
		return m;
	}

	static String readText(InputStream is) throws IOException {
		// All bytes are read before decoding, so a multi-byte UTF-8 character split across read
		// chunks still decodes whole.
		return new String(readBytes(is), "UTF-8");
	}

	static byte[] readBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at end of stream; the caller still owns and closes the stream.
		for (int n; (n = is.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The request body, a JSON object: "adspaceId", "resolution", "userAgent", "appName",
	 * "telephoneNumber", "birthday", "postalCode", "gender", "contentTargeting", "location" and
	 * "fcParams" (what the server last sent for frequency capping).
	 */
	protected String setupAdserverUrl() {
		JSONObject body = new JSONObject();
		try {
			// the banner controller AdEngine makes has no id of its own: setupAdspaceId leaves "null"
			String id = mAdspaceId.toString();
			body.put("adspaceId", id.length() == 0 || id.equals("null") ? AdManager.getAdspaceId() : id);
			body.put("resolution", AdManager.getResolution());
			body.put("userAgent", AdManager.getPhoneUA().toString());
			body.put("appName", AdManager.getAppName().toString());
			body.put("telephoneNumber", AdManager.getTelephoneNumber());
			body.put("birthday", AdManager.getBirthday());
			body.put("postalCode", AdManager.getPostalCode());
			body.put("gender", String.valueOf(AdManager.getGender()));
			body.put("contentTargeting", AdManager.getContentTargeting().toString());
			// An empty string stands in for no known location, so the key always carries a string.
			body.put("location", AdConfig.location == null ? "" : AdConfig.location);
			body.put("fcParams", readFcParams());
		} catch (JSONException e) {
			// A failing put is logged, and the body built so far is still returned.
			logger.log(e.toString());
		}
		return body.toString();
	}

	/** The request body for AdConfig.adserverUrl, or null while no such server is set. */
	protected String setupAdserverUrlFromConfig() {
		return AdConfig.adserverUrl == null ? null : setupAdserverUrl();
	}

	/** The parameters that follow a report url's action. */
	protected String setupMaParams() {
		// Resolution and app name are URL-encoded, so a space becomes +; the millisecond timestamp
		// makes each report url distinct.
		return Utils.concatString("&res=", encode(AdManager.getResolution()), "&app=",
				encode(AdManager.getAppName().toString()), "&ts=", System.currentTimeMillis());
	}

	private static String encode(String s) {
		try {
			// URLEncoder declares UnsupportedEncodingException, an IOException, so this catch is
			// required even though UTF-8 is always available.
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	protected void writeFcParams(String content, String fileName) {
		OutputStream os = null;
		try {
			// MODE_PRIVATE replaces the file's whole content on each write.
			os = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			logger.log(Utils.concatString("Failed to write fc params, err = ", e));
		} finally {
			Utils.closeStream(os);
		}
	}

	/**
	 * A missing file raises FileNotFoundException, an IOException, and so reads as an empty string
	 * that goes into the request body as fcParams.
	 */
	protected String readFcParams(String fileName) {
		InputStream is = null;
		try {
			is = mContext.openFileInput(fileName);
			return readText(is);
		} catch (IOException e) {
			return "";
		} finally {
			Utils.closeStream(is);
		}
	}

	/** Sends the report of action: mReportBaseUrl + action + ",0,0,0" + setupMaParams(). */
	protected void report(String action) {
		// With base B and action "click" the url is B + "click,0,0,0&res=…&app=…&ts=…"; nothing
		// goes between base and action, so the base must end where the action belongs.
		String report = Utils.concatString(mReportBaseUrl, action, ",0,0,0", setupMaParams());
		try {
			mHttpEngine.get(report);
			logger.log(Utils.concatString("send report to ", report));
		} catch (Exception e) {
			logger.log(Utils.concatString("Failed to send report, err = ", e));
		}
	}

	/** Logs to Logcat while AdManager.getLogMode() is on. */
	protected static final class Logger {
		public void log(String s) {
			// Checked on every call, so switching the log mode takes effect at once.
			if (AdManager.getLogMode()) {
				Log.d("IxriLixSdk", s);
			}
		}
	}

	/** HTTP with the phone's user agent. */
	protected static final class HttpEngine {
		private HttpURLConnection open(String url) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits, so a stalled server makes post, get or
			// openStream fail instead of hang.
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestProperty("User-Agent", AdManager.getPhoneUA().toString());
			return c;
		}

		/** Posts body and returns the answer's stream; an answer other than 200 throws. */
		public InputStream post(String url, String body) throws IOException {
			// The caller owns the returned stream and must close it.
			HttpURLConnection c = open(url);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = c.getOutputStream();
			try {
				os.write(body.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			// Any code other than 200, 204 included, throws.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(Utils.concatString("HTTP ", c.getResponseCode(), " from ", url));
			}
			return c.getInputStream();
		}

		/** Sends a report; returns the status code. */
		public int get(String url) throws IOException {
			HttpURLConnection c = open(url);
			int code = c.getResponseCode();
			// For 400 and above getInputStream would throw, so the error stream is read instead;
			// it is null when there is no body.
			InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream();
			if (is != null) {
				// The body is read to its end and discarded, which lets HttpURLConnection reuse
				// the connection.
				readBytes(is);
				is.close();
			}
			return code;
		}

		/** The body's stream, or null when it cannot be had. */
		public InputStream openStream(String url) {
			try {
				// Any failure, including an error status from getInputStream, gives null instead
				// of an exception.
				return open(url).getInputStream();
			} catch (IOException e) {
				return null;
			}
		}

		public void closeStream(InputStream is) {
			Utils.closeStream(is);
		}
	}

	/**
	 * One per start(); only the loop given it reads it, and volatile makes a stop set from another
	 * thread visible to that loop.
	 */
	public static final class RecvJobState {
		public volatile boolean stopped = false;
	}

	public static final class ClkJobState {
		public volatile boolean stopped = false;
	}

	/** Sends a page's action event as a report, actType in the action's place. */
	protected static final class EventSendTask implements Runnable {
		private final BaseController controller;
		private final String actType;

		public EventSendTask(BaseController controller, String actType) {
			this.controller = controller;
			this.actType = actType;
		}

		public void run() {
			// actType is URL-encoded because it is pasted into the url as the action, so a space
			// becomes +.
			controller.report(encode(actType));
		}
	}
}
