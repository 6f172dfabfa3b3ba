/*
 * WebViewClient that drives the WebView's page events through settings held on the web app, which
 * it reaches via the owning holder. Page starts and load errors run configured scripts. Requests
 * under a configured URL prefix are answered from bundled assets, some of them decrypted first.
 * Requests matching configured regex patterns are replaced with fallback content or an empty
 * response. Links whose schemes the WebView does not keep are turned into intents, which are
 * either started directly or offered through a timed popup. handleIntent and startIntent share the
 * forceNewTask flag, which shouldOverrideUrlLoading sets before calling them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import mt.webapp.R;
import mt.webapp.setwebapp;

class WebClient extends WebViewClient {
    private final WebViewHolder owner;
    private final Set<String> urlSet;
    /**
     * Label of the app that would handle the last intent, with a leading space. handleIntent sets
     * it just before building the popup title.
     */
    private String popupTitle;
    /**
     * Set for each link in shouldOverrideUrlLoading: true for intent-scheme URLs and false for the
     * other external schemes. startIntent reads it to choose between startActivityIfNeeded and
     * startActivity.
     */
    private boolean forceNewTask;

    WebClient(WebViewHolder owner) {
        this.owner = owner;
        this.popupTitle = "";
        this.urlSet = new HashSet<>();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The page script may be inline code or a file name. A single line ending in a decoded
        // suffix, compared in lower case, is read from file and decrypted before it runs. Anything
        // else runs as given.
        if (!TextUtils.isEmpty(setwebapp.getPageScript(WebViewHolder.getWebapp(owner)))) {
            if (setwebapp.getPageScript(WebViewHolder.getWebapp(owner)).toLowerCase().endsWith(StringDecoder.decode("")) && !setwebapp.getPageScript(WebViewHolder.getWebapp(owner)).contains("\n") && !setwebapp.getPageScript(WebViewHolder.getWebapp(owner)).contains("\r\n")) {
                setwebapp.getWebView(WebViewHolder.getWebapp(owner)).evaluateJavascript(WebViewHolder.getWebapp(owner).decryptContent(WebViewHolder.getWebapp(owner).getfile(setwebapp.getPageScript(WebViewHolder.getWebapp(owner)))), null);
            } else {
                setwebapp.getWebView(WebViewHolder.getWebapp(owner)).evaluateJavascript(setwebapp.getPageScript(WebViewHolder.getWebapp(owner)), null);
            }
        }
        // The script is evaluated on every page start, before the superclass is notified.
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // With no error script configured, a script is assembled from the web app's error HTML
        // start, message, detail and HTML end, joined by decoded pieces. Otherwise the configured
        // script runs. The error code, description and failing URL are not used.
        if (TextUtils.isEmpty(setwebapp.getErrorScript(WebViewHolder.getWebapp(owner)))) {
            setwebapp.getWebView(WebViewHolder.getWebapp(owner)).evaluateJavascript(StringDecoder.decode("") + setwebapp.getErrorHtmlStart(WebViewHolder.getWebapp(owner)) + StringDecoder.decode("") + setwebapp.getErrorMessage(WebViewHolder.getWebapp(owner)) + StringDecoder.decode("") + setwebapp.getErrorDetail(WebViewHolder.getWebapp(owner)) + StringDecoder.decode("") + setwebapp.getErrorHtmlEnd(WebViewHolder.getWebapp(owner)) + StringDecoder.decode(""), null);
        } else {
            setwebapp.getWebView(WebViewHolder.getWebapp(owner)).evaluateJavascript(setwebapp.getErrorScript(WebViewHolder.getWebapp(owner)), null);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
        // Without a view, the method returns before any dialog is built and leaves the handler
        // unanswered.
        if (view == null) {
            return;
        }
        // Builds a one-line user field and a password field whose input variation hides the typed
        // characters.
        EditText userInput = new EditText(WebViewHolder.getWebapp(owner));
        userInput.setHint(StringDecoder.decode(""));
        userInput.setLines(1);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);
        final EditText passInput = new EditText(WebViewHolder.getWebapp(owner));
        passInput.setHint(StringDecoder.decode(""));
        passInput.setLines(1);
        passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(WebViewHolder.getWebapp(owner));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both fields share one params object, so the margins set after assigning it still apply
        // to both.
        userInput.setLayoutParams(params);
        passInput.setLayoutParams(params);
        params.setMargins(40, 0, 40, 0);
        layout.addView(userInput);
        layout.addView(passInput);
        // Back presses and outside taps cannot dismiss the dialog. The user must choose OK, which
        // sends the credentials, or Cancel, which stops the load.
        new AlertDialog.Builder(WebViewHolder.getWebapp(owner))
                .setTitle(StringDecoder.decode(""))
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(StringDecoder.decode(""), new AuthOkListener(this, handler, userInput, passInput))
                .setNegativeButton(StringDecoder.decode(""), new AuthCancelListener(this, view))
                .create()
                .show();
    }

    /**
     * Tries the content resolver first, then the URL's file extension in lower case through
     * MimeTypeMap, and returns a decoded default when both give nothing. For example, a URI ending
     * in ".PNG" with no resolver type yields the extension "PNG", which is looked up as "png".
     */
    private String getMimeType(Uri uri) {
        String mime = WebViewHolder.getWebapp(owner).getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (!TextUtils.isEmpty(ext)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            if (!TextUtils.isEmpty(mime)) {
                return mime;
            }
        }
        return StringDecoder.decode("");
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Runs in two stages. Asset serving for the configured prefix comes first, and a failure
        // in it falls through silently to the pattern stage.
        String reqUrl = request.getUrl().toString();
        String host = null;
        try {
            // The host is parsed before anything else, so it is already set for the pattern stage
            // even when asset serving fails later.
            host = new URL(reqUrl).getHost();
            // Only requests under the prefix are mapped to assets. Those that already name the
            // asset directory after the prefix skip this stage and go on to the pattern check.
            if (reqUrl.startsWith(setwebapp.getUrlPrefix(WebViewHolder.getWebapp(owner))) && !reqUrl.startsWith(setwebapp.getUrlPrefix(WebViewHolder.getWebapp(owner)) + setwebapp.getAssetDir(WebViewHolder.getWebapp(owner)))) {
                // The URL is split by a decoded separator regex and only the first piece is kept.
                // The remainder after the prefix is then URL-decoded into an asset name.
                String path = reqUrl.split(StringDecoder.decode(""))[0];
                String assetName = path.substring(setwebapp.getUrlPrefix(WebViewHolder.getWebapp(owner)).length());
                assetName = URLDecoder.decode(assetName, StringDecoder.decode(""));
                // Names without any of three decoded suffixes are streamed straight from assets.
                // The rewritten URI is used only to look up their MIME type.
                if (!(assetName.endsWith(StringDecoder.decode("")) || assetName.endsWith(StringDecoder.decode("")) || assetName.endsWith(StringDecoder.decode("")))) {
                    Uri uri = Uri.parse(path.replace(setwebapp.getUrlPrefix(WebViewHolder.getWebapp(owner)), setwebapp.getUrlPrefix(WebViewHolder.getWebapp(owner)) + setwebapp.getAssetDir(WebViewHolder.getWebapp(owner))));
                    InputStream in = WebViewHolder.getWebapp(owner).getAssets().open(setwebapp.getAssetDir(WebViewHolder.getWebapp(owner)) + assetName);
                    String type = getMimeType(uri);
                    return new WebResourceResponse(type, StringDecoder.decode(""), in);
                }
                // Names with one of the suffixes are read from the asset directory, decrypted from
                // hex and served as encoded text bytes.
                String data = setwebapp.getContentDecoder(WebViewHolder.getWebapp(owner)).decryptHex(WebViewHolder.getWebapp(owner).getfile(setwebapp.getAssetDir(WebViewHolder.getWebapp(owner)) + assetName));
                // Two of the suffixes get their own decoded MIME type, and the rest share a third.
                String mime = assetName.endsWith(StringDecoder.decode("")) ? StringDecoder.decode("") : assetName.endsWith(StringDecoder.decode("")) ? StringDecoder.decode("") : StringDecoder.decode("");
                InputStream in = new ByteArrayInputStream(data.getBytes(StringDecoder.decode("")));
                return new WebResourceResponse(mime, StringDecoder.decode(""), in);
            }
        } catch (Exception ignored) {
        }
        // Any exception in the asset stage, including a missing asset, lands here, and the pattern
        // check still runs.
        try {
            // A request is replaced when either its full URL or just its host matches one of the
            // configured patterns.
            if (matchesUrlPattern(reqUrl) || (host != null && matchesUrlPattern(host))) {
                if (setwebapp.getFallbackData(WebViewHolder.getWebapp(owner)) != null) {
                    try {
                        // The fallback is first tried as a URL to stream from. When that fails, it
                        // is either decoded from Base64 as inline data or opened as a file name in
                        // the asset directory.
                        InputStream in = new URL(setwebapp.getFallbackData(WebViewHolder.getWebapp(owner))).openConnection().getInputStream();
                        return new WebResourceResponse(null, StringDecoder.decode(""), in);
                    } catch (Exception e) {
                        InputStream in;
                        if (setwebapp.isEncodedData(WebViewHolder.getWebapp(owner), setwebapp.getFallbackData(WebViewHolder.getWebapp(owner)))) {
                            if (matchesUrlPattern(reqUrl) || (host != null && matchesUrlPattern(host))) {
                                byte[] data = Base64.decode(setwebapp.getFallbackData(WebViewHolder.getWebapp(owner)).getBytes(StringDecoder.decode("")), Base64.NO_WRAP);
                                in = new ByteArrayInputStream(data);
                            } else {
                                in = null;
                            }
                        } else {
                            in = WebViewHolder.getWebapp(owner).getAssets().open(setwebapp.getAssetDir(WebViewHolder.getWebapp(owner)) + setwebapp.getFallbackData(WebViewHolder.getWebapp(owner)));
                        }
                        return new WebResourceResponse(null, StringDecoder.decode(""), in);
                    }
                } else {
                    // Without fallback data, a matched request gets a response with no type,
                    // encoding or body.
                    return new WebResourceResponse(null, null, null);
                }
            }
        } catch (Exception e) {
            // Any failure in this stage also yields the empty response instead of letting the
            // request through.
            return new WebResourceResponse(null, null, null);
        }
        // Requests that neither stage answered are loaded normally.
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returns false for an empty pattern list or URL. Otherwise the list is split by a decoded
     * separator, and each non-blank entry is trimmed and matched with Pattern.matches, which
     * requires the whole input to match.
     */
    private boolean matchesUrlPattern(String url) {
        if (TextUtils.isEmpty(setwebapp.getUrlPatterns(WebViewHolder.getWebapp(owner)))) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String[] patterns = setwebapp.getUrlPatterns(WebViewHolder.getWebapp(owner)).split(StringDecoder.decode(""));
        for (int i = 0; i < patterns.length; i++) {
            String item = patterns[i];
            if (!TextUtils.isEmpty(item)) {
                String pat = item.trim();
                // A malformed regex makes Pattern.matches throw. The empty catch below skips that
                // entry, and the loop goes on.
                try {
                    // an entry may carry a token after a separator
                    if (pat.contains(StringDecoder.decode(""))) {
                        int idx = pat.indexOf(StringDecoder.decode(""));
                        String urlPattern = pat.substring(0, idx).trim();
                        String token = pat.substring(idx + 1).trim();
                        // The auth token is set for each entry before its match test. After a
                        // match it holds that entry's token, or null for an entry without one. For
                        // example, if entry A carries token T and entry B carries none, a URL
                        // matching only B leaves the token null.
                        setwebapp.setAuthToken(WebViewHolder.getWebapp(owner), token);
                        if (Pattern.matches(urlPattern, url)) {
                            return true;
                        }
                    } else {
                        setwebapp.setAuthToken(WebViewHolder.getWebapp(owner), null);
                        if (Pattern.matches(pat, url)) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, so a page with a certificate error is never shown.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Four decoded scheme prefixes, checked in lower case, stay inside the WebView through the
        // superclass. Every other URL is consumed here, returning true, even when no app handles
        // it or an exception is swallowed.
        if (!(url.toLowerCase().startsWith(StringDecoder.decode("")) || url.toLowerCase().startsWith(StringDecoder.decode("")) || url.toLowerCase().startsWith(StringDecoder.decode("")) || url.toLowerCase().startsWith(StringDecoder.decode("")))) {
            try {
                if (url.toLowerCase().startsWith(StringDecoder.decode(""))) {
                    // The URL is parsed with the intent-URI rules. One category is added, and the
                    // component and selector are cleared, so resolution goes through normal intent
                    // matching.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(StringDecoder.decode(""));
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // The intent is offered only if at least one activity matches it.
                    if (WebViewHolder.getWebapp(owner).getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        forceNewTask = true;
                        handleIntent(intent, url);
                    }
                } else {
                    // Other schemes get an intent with a decoded action, the URL as data, and a
                    // new task. Two groups of prefixes replace the action and start at once, and
                    // the rest go through handleIntent with forceNewTask false.
                    Intent intent = new Intent(StringDecoder.decode(""));
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (url.toLowerCase().startsWith(StringDecoder.decode(""))) {
                        intent.setAction(StringDecoder.decode(""));
                        WebViewHolder.getWebapp(owner).startActivity(intent);
                    } else if (url.toLowerCase().startsWith(StringDecoder.decode("")) || url.toLowerCase().startsWith(StringDecoder.decode(""))) {
                        intent.setAction(StringDecoder.decode(""));
                        WebViewHolder.getWebapp(owner).startActivity(intent);
                    } else {
                        forceNewTask = false;
                        handleIntent(intent, url);
                    }
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    private void handleIntent(Intent intent, String url) {
        // Does nothing unless popups are enabled. In detailed mode it shows a popup naming the
        // target app; otherwise it starts the intent at once.
        if (setwebapp.isPopupEnabled(WebViewHolder.getWebapp(owner))) {
            if (setwebapp.isPopupDetailed(WebViewHolder.getWebapp(owner))) {
                try {
                    PackageManager pm = WebViewHolder.getWebapp(owner).getPackageManager();
                    // resolveActivity returns null when nothing handles the intent. getPackageName
                    // then throws, and the catch reports the problem through showIntentError.
                    ComponentName component = intent.resolveActivity(pm);
                    ApplicationInfo appInfo = WebViewHolder.getWebapp(owner).getPackageManager().getApplicationInfo(component.getPackageName(), 0);
                    CharSequence label = appInfo.loadLabel(WebViewHolder.getWebapp(owner).getPackageManager());
                    popupTitle = " " + label.toString();
                    View view = WebViewHolder.getWebapp(owner).getLayoutInflater().inflate(R.layout.popup, null);
                    final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Button dismissButton = view.findViewById(R.id.sava);
                    dismissButton.setText(StringDecoder.decode(""));
                    Button openButton = view.findViewById(R.id.savb);
                    openButton.setText(StringDecoder.decode(""));
                    TextView title = view.findViewById(R.id.savv);
                    title.setText(StringDecoder.decode("") + popupTitle);
                    dismissButton.setOnClickListener(new PopupDismissListener(this, popup));
                    openButton.setOnClickListener(new PopupIntentClickListener(this, intent, popup));
                    // The Handler is bound to the calling thread's looper. PopupDismissTask runs
                    // with this popup 5000 ms later.
                    new Handler().postDelayed(new PopupDismissTask(this, popup), 5000);
                    // The popup is full width and anchored to the bottom, offset 300 pixels up
                    // from that edge.
                    popup.showAtLocation(view, Gravity.BOTTOM, 0, 300);
                } catch (Exception e) {
                    setwebapp.showIntentError(WebViewHolder.getWebapp(owner));
                }
            } else {
                startIntent(intent);
            }
        }
    }

    /**
     * With forceNewTask set, the intent goes through startActivityIfNeeded with request code -1;
     * otherwise through startActivity. Any failure shows the web app's intent error.
     */
    public void startIntent(Intent intent) {
        try {
            if (forceNewTask) {
                WebViewHolder.getWebapp(owner).startActivityIfNeeded(intent, -1);
            } else {
                WebViewHolder.getWebapp(owner).startActivity(intent);
            }
        } catch (Exception e) {
            setwebapp.showIntentError(WebViewHolder.getWebapp(owner));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // When a reload is pending, the flag is cleared and the saved token is restored as the
        // auth token, replacing whatever token matchesUrlPattern last set.
        if (setwebapp.needsReload(WebViewHolder.getWebapp(owner))) {
            setwebapp.setReloadPending(WebViewHolder.getWebapp(owner), false);
            setwebapp.setAuthToken(WebViewHolder.getWebapp(owner), setwebapp.getSavedToken(WebViewHolder.getWebapp(owner)));
        }
        // Every finished page asks the web app for a refresh with a 200 ms delay.
        setwebapp.delayRefresh(WebViewHolder.getWebapp(owner), 200);
    }
}
