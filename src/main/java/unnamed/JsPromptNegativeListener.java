/*
 * Negative-button handler for a JavaScript prompt dialog; pressing it cancels the JsPromptResult,
 * so prompt() returns null to the page.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

class JsPromptNegativeListener implements DialogInterface.OnClickListener {
    private final BrowserChromeClient chromeClient;
    private final JsPromptResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

    JsPromptNegativeListener(BrowserChromeClient chromeClient, JsPromptResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }
}
