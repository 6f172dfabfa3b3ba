/*
 * Dismissal handler for a JavaScript confirm dialog; cancelling the dialog cancels the JsResult,
 * so confirm() returns false to the page.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnCancelListener {
    private final BrowserChromeClient chromeClient;
    private final JsResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsConfirmCancelListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }
}
