/*
 * Builds and configures a WebView for the web app, then wires its listeners and clients, each of
 * which reaches the web app again through getWebapp. Setup runs entirely in the constructor, so
 * the view exists as soon as the holder does. The settings object is stored on the web app, and
 * every setting is applied through the web app's getter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import mt.webapp.setwebapp;

public class WebViewHolder {
    WebView webView;
    private final setwebapp webapp;
    private Context context;

    public WebViewHolder(setwebapp webapp, Context context) {
        this.webapp = webapp;
        this.context = context;
        setupWebView();
    }

    private void setupWebView() {
        webView = new WebView(context);
        // The settings must be handed to the web app before the calls below, since each of those
        // calls reads them back through getWebSettings.
        setwebapp.setWebSettings(webapp, webView.getSettings());
        setwebapp.prepareSession(webapp);
        setwebapp.getWebSettings(webapp).setJavaScriptEnabled(true);
        setwebapp.getWebSettings(webapp).setDatabaseEnabled(true);
        setwebapp.getWebSettings(webapp).setAllowFileAccess(true);
        setwebapp.getWebSettings(webapp).setAllowContentAccess(true);
        setwebapp.getWebSettings(webapp).setSupportMultipleWindows(true);
        setwebapp.getWebSettings(webapp).setJavaScriptCanOpenWindowsAutomatically(true);
        setwebapp.getWebSettings(webapp).setLoadsImagesAutomatically(true);
        setwebapp.getWebSettings(webapp).setRenderPriority(WebSettings.RenderPriority.HIGH);
        // File URLs may load files, but scripts from file URLs are denied access to other file
        // URLs and to other origins.
        setwebapp.getWebSettings(webapp).setAllowFileAccessFromFileURLs(false);
        setwebapp.getWebSettings(webapp).setAllowUniversalAccessFromFileURLs(false);
        setwebapp.getWebSettings(webapp).setDefaultTextEncodingName(StringDecoder.decode(""));
        setwebapp.getWebSettings(webapp).setBuiltInZoomControls(true);
        setwebapp.getWebSettings(webapp).setSupportZoom(true);
        setwebapp.getWebSettings(webapp).setGeolocationEnabled(true);
        setwebapp.getWebSettings(webapp).setDisplayZoomControls(false);
        setwebapp.getWebSettings(webapp).setMediaPlaybackRequiresUserGesture(false);
        setwebapp.getWebSettings(webapp).setBlockNetworkImage(false);
        setwebapp.getWebSettings(webapp).setUseWideViewPort(true);
        setwebapp.getWebSettings(webapp).setLoadWithOverviewMode(true);
        setwebapp.getWebSettings(webapp).setSavePassword(true);
        setwebapp.getWebSettings(webapp).setSaveFormData(true);
        setwebapp.getWebSettings(webapp).setDomStorageEnabled(true);
        setwebapp.getWebSettings(webapp).setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Remote debugging is switched off for every WebView in the process, since this call is
        // static.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHapticFeedbackEnabled(false);
        // Exposes the web app object to page JavaScript under a decoded name. Only its methods
        // marked as JavaScript interfaces can be called from pages.
        webView.addJavascriptInterface(webapp, StringDecoder.decode(""));
        setwebapp.getWebSettings(webapp).setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // decide runs before the listeners and clients below are attached, and only when a start
        // URL is set.
        if (!TextUtils.isEmpty(setwebapp.getStartUrl(webapp))) {
            webapp.decide(setwebapp.getStartUrl(webapp));
        }
        webView.setOnLongClickListener(new HitTestLongClickListener(this));
        webView.setWebViewClient(new WebClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setDownloadListener(new FileDownloadListener(this));
        webView.setOnTouchListener(new ScrollTouchListener(this));
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Static accessor for the listeners and WebClient, which hold this holder rather than the web
     * app itself.
     */
    static setwebapp getWebapp(WebViewHolder holder) {
        return holder.webapp;
    }
}
