/*
 * Pull-to-refresh listener that reloads the web app's current WebView page each time the user
 * swipes down on the refresh layout.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import mt.webapp.setwebapp;

public class ReloadListener implements SwipeRefreshLayout.OnRefreshListener {
    private final setwebapp webapp;

    public ReloadListener(setwebapp webapp) {
        this.webapp = webapp;
    }

    @Override
    public void onRefresh() {
        setwebapp.getWebView(webapp).reload();
    }
}
