/*
 * Answers a page's JavaScript alert with a dialog that only its OK button can close; that button
 * confirms the JsResult so the page's script goes on.
 */
package com.ixrilix.android.ads.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a page's alert in a plain dialog.
 */
final class AlertChromeClient extends WebChromeClient {
	final AdWebView webView;

	AlertChromeClient(AdWebView view) {
		webView = view;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		try {
			// Returning true says the alert is handled here; returning false, when the dialog
			// cannot be shown, leaves it to the WebView's default handling.
			new AlertDialog.Builder(webView.getContext()).setMessage(message).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).show();
			return true;
		} catch (RuntimeException e) { // no window to show it in
			return false;
		}
	}
}
