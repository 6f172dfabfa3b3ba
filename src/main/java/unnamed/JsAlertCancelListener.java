/*
 * Dismissal handler for a JavaScript alert dialog; cancelling the dialog cancels the page's
 * pending JsResult, so the script resumes.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnCancelListener {
    private final BrowserChromeClient chromeClient;
    private final JsResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsAlertCancelListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }
}
