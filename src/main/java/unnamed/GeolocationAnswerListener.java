/*
 * Answers a page's geolocation prompt from a dialog button: the positive button allows the origin
 * and any other denies it. The false third argument keeps WebView from remembering the answer, so
 * the page is asked again next time.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

class GeolocationAnswerListener implements DialogInterface.OnClickListener {
    private final BrowserChromeClient chromeClient;
    private final String origin;
    private final GeolocationPermissions.Callback callback;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
    }

    GeolocationAnswerListener(BrowserChromeClient chromeClient, String origin, GeolocationPermissions.Callback callback) {
        this.chromeClient = chromeClient;
        this.origin = origin;
        this.callback = callback;
    }
}
