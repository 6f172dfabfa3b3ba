/*
 * Negative-button handler for a JavaScript confirm dialog; pressing it cancels the JsResult, so
 * confirm() returns false to the page.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final BrowserChromeClient chromeClient;
    private final JsResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

    JsConfirmNegativeListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }
}
