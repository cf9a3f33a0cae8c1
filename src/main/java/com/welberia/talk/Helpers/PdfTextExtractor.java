/*
 * Loads a bundled converter page into an off-screen WebView and exposes a JsBridge to that page's
 * script as "AndroidFunction", so the script can report text or an error. Bridge calls arrive off
 * the UI thread, so each one posts to the activity's UI thread. There it delivers to the callback,
 * destroys the WebView and clears the callback, so only the first report reaches the callback.
 * release performs the same teardown without a result and needs loadPdf to have run first, since
 * it uses the webView field.
 */
package com.welberia.talk.Helpers;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A utility class that extracts text from a PDF file. The PDF file is
 * loaded into a WebView and the text extracted is delivered through a callback.
 *
 */
public class PdfTextExtractor {
    Activity activity;
    ExtractCallback callback;

    public PdfTextExtractor(Activity ctx, ExtractCallback callback) {
        this.activity = ctx;
        this.callback = callback;
    }

    WebView webView;

    public void loadPdf(String path) {
        webView = new WebView(activity);
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "AndroidFunction");
        // JavaScript is enabled and the bridge registered before loadUrl. The path is encoded with
        // '/' and ':' kept literal, so "/sdcard/My File.pdf" becomes "/sdcard/My%20File.pdf" in
        // the query.
        webView.getSettings().setJavaScriptEnabled(true);
        // the converter page in the assets receives the file path as query parameter
        webView.loadUrl("file:///android_asset/pdftotext/convert.html?path=" + Uri.encode(path, "/:"));
        // The setting exists only from API 16 onward, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // The client only logs completion; results arrive through the bridge, not here.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.i("PDF Reader", "Page loaded");
            }
        });
    }

    /**
     * Clearing the callback makes any bridge report still queued on the UI thread do nothing.
     */
    public void release() {
        webView.destroy();
        callback = null;
    }

    public class JsBridge {
        @JavascriptInterface
        public void onTextExtracted(final String text) {
            Log.i("Extracted text", text);
            // The null check and the reset of the callback ensure only the first of success or
            // error is delivered.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(text);
                        webView.destroy();
                        callback = null;
                    }
                }
            });

        }

        @JavascriptInterface
        public void onError(final String message) {
            Log.e("Error reading pdf", message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(message);
                        webView.destroy();
                        callback = null;
                    }

                }
            });

        }
    }

    /**
     * Exactly one of these methods is called, on the UI thread, unless release runs first.
     */
    public interface ExtractCallback {
        void onSuccess(String text);

        void onFailure(String message);
    }

}
