/*
 * Handles the negative button of the HTTP authentication dialog by stopping the WebView's current
 * load, so the protected page is not retried.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.WebView;

class AuthCancelListener implements DialogInterface.OnClickListener {
    private final WebClient owner;
    private final WebView webView;

    AuthCancelListener(WebClient owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.stopLoading();
    }
}
