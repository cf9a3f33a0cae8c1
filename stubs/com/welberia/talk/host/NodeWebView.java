// Stand-in for the WebView's page engine under the Robolectric host, which runs no JavaScript: the PDF converter page is run by stubs/webview-pdf.mjs under Node, and its result goes to the page's "AndroidFunction" bridge.
package com.welberia.talk.host;

import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class NodeWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("file:///android_asset/pdftotext/convert.html")) return;
        final String path = Uri.parse(url).getQueryParameter("path");
        final Object bridge = getJavascriptInterface("AndroidFunction");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String method = "onError";
                String result;
                try {
                    Process node = new ProcessBuilder("node", "stubs/webview-pdf.mjs", path).start();
                    String out = read(node.getInputStream());
                    String err = read(node.getErrorStream());
                    if (node.waitFor() == 0) {
                        method = "onTextExtracted";
                        result = out;
                    } else {
                        result = err;
                    }
                } catch (Exception e) {
                    result = String.valueOf(e);
                }
                try {
                    // Calls the bridge method by reflection whether or not it carries
                    // @JavascriptInterface, unlike Android, where a page can reach only methods
                    // with that annotation.
                    bridge.getClass().getMethod(method, String.class).invoke(bridge, result);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
