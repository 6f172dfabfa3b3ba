/*
 * Dismissal handler for a JavaScript prompt dialog; cancelling the dialog cancels the
 * JsPromptResult, so prompt() returns null to the page.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptCancelListener implements DialogInterface.OnCancelListener {
    private final BrowserChromeClient chromeClient;
    private final JsPromptResult result;

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

    JsPromptCancelListener(BrowserChromeClient chromeClient, JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }
}
