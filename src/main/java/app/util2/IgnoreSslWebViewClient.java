/*
 * Supplies a WebViewClient whose only change is that any SSL error reported for a page cancels
 * that load instead of proceeding.
 */
package app.util2;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView客户端，SSL证书错误时取消加载
 */
public class IgnoreSslWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
