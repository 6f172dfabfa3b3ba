/*
 * Broadcast receiver that reads a path extra under a key supplied by the web app each time it
 * fires, and passes that path to a JavaScript callback in the page.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mt.webapp.setwebapp;

public class DownloadReceiver extends BroadcastReceiver {
    private final setwebapp webapp;

    public DownloadReceiver(setwebapp webapp) {
        this.webapp = webapp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra(setwebapp.getExtraKey(webapp));
        // No script runs when the callback name is empty. The path is escaped before it is spliced
        // between decoded string pieces into the script.
        if (!TextUtils.isEmpty(setwebapp.getDownloadCallback(webapp))) {
            setwebapp.getWebView(webapp).evaluateJavascript(StringDecoder.decode("") + setwebapp.getDownloadCallback(webapp) + StringDecoder.decode("") + setwebapp.escapeJs(webapp, path) + StringDecoder.decode(""), null);
        }
    }
}
