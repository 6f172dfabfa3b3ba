/*
 * Settles a WebView permission request from a dialog button: the positive button grants every
 * resource the request asked for, and any other button denies it all, so a partial grant never
 * happens.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

class PermissionAnswerListener implements DialogInterface.OnClickListener {
    private final BrowserChromeClient chromeClient;
    private final PermissionRequest request;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Granting WebView the permissions
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    PermissionAnswerListener(BrowserChromeClient chromeClient, PermissionRequest request) {
        this.chromeClient = chromeClient;
        this.request = request;
    }
}
