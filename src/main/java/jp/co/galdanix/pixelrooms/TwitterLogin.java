/*
 * Shows the sign-in page in a bare WebView and watches each navigation, so that the OAuth verifier
 * is taken from the callback URL rather than that URL being opened by the view.
 */
package jp.co.galdanix.pixelrooms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Login screen that TweetScreen starts for result with the extra "auth_url". When the page goes to
 * the callback URL, it returns RESULT_OK with the extra "oauth_verifier"; backing out leaves the
 * default RESULT_CANCELED.
 */
public class TwitterLogin extends Activity {
    private static final String CALLBACK_URL = "myapp://oauth";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, so the WebView goes on loading it itself; only URLs
                // that start with the callback prefix are taken over.
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                Intent data = new Intent();
                // If the callback carries no oauth_verifier parameter, getQueryParameter gives
                // null, and that null is what the caller receives with RESULT_OK.
                data.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("auth_url"));
    }
}
