/*
 * Positive-button handler for a JavaScript prompt dialog; it reads the EditText's text at the
 * moment of the click and confirms the JsPromptResult with it as prompt()'s value.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

class JsPromptOkListener implements DialogInterface.OnClickListener {
    private final BrowserChromeClient chromeClient;
    private final JsPromptResult result;
    private final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm(input.getText().toString());
    }

    JsPromptOkListener(BrowserChromeClient chromeClient, JsPromptResult result, EditText input) {
        this.chromeClient = chromeClient;
        this.result = result;
        this.input = input;
    }
}
