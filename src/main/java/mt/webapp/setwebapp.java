/*
 * Hosts web pages in a stack of WebView tabs inside a pull-to-refresh frame, with a second frame
 * layered above it for custom views from WebChromeClient. onCreate builds that tree, registers a
 * download-complete receiver and creates the first WebViewHolder, whose construction settles
 * through decide() whether a home URL loads or a ProcessRunner starts. Settings and runtime state
 * sit in private fields reached through static accessors that take the activity, so tabs, the
 * current WebView, popup, file-chooser and load flags are shared with every class using them.
 * Static helpers save data: URLs to Downloads, fetch blob URLs through page script and switch
 * immersive mode.
 */
package mt.webapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.DownloadReceiver;
import unnamed.HexCipher;
import unnamed.ProcessRunner;
import unnamed.ReloadIfEmptyTask;
import unnamed.ReloadListener;
import unnamed.StringDecoder;
import unnamed.SystemUiListener;
import unnamed.WebViewHolder;

public class setwebapp extends Activity {
    public static String downloadMimeType = "application/octet-stream";

    /**
     * The eight flags OR together to 7943 (1+2+4+256+512+1024+2048+4096); IMMERSIVE_STICKY lets a
     * swipe show the bars only briefly before they hide again.
     */
    private static final int FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // Settings
    private String startUrl = "file:///android_asset/index.html";
    /**
     * The tests change settings through set() with the exact field name, so renaming a field
     * breaks them.
     */
    private boolean swipeRefreshEnabled = true;
    private boolean showRefreshOnLoad = true;
    private boolean scrollTouchHandlingEnabled = true;
    private boolean fullscreenForCustomView = true;
    private boolean downloadEnabled = true;
    private boolean downloadConfirmationEnabled = true;
    private boolean popupEnabled = true;
    private boolean popupDetailed = true;
    /**
     * Script and callback settings default to null; ListenersTest and DownloadTest show that a
     * null long-press script or download callback runs nothing.
     */
    private String pageScript;
    private String errorScript;
    private String errorHtmlStart = "<html><body style=\"text-align:center\">";
    private String errorMessage = "<h2>This page could not be loaded</h2>";
    private String errorDetail = "<p>Check the connection, then pull down to try again.</p>";
    private String errorHtmlEnd = "</body></html>";
    /**
     * A long press evaluates this text, then a kind number from 1 to 6, then the escapeJs form of
     * the hit value; for example held, image kind 1 and it's give held1it\'s.
     */
    private String longPressScript;
    /**
     * A finished download evaluates this text followed by the escaped file path.
     */
    private String downloadCallback;
    private String extraKey = "path";
    private String urlPrefix = "https://appassets.local/";
    private String assetDir = "www/";
    private String urlPatterns;
    private String fallbackData;
    private String shellDir;
    private String shellArg = "";
    private String workDir = "/";
    private String envKey = "PATH";
    private String baseUrl = "file:///android_asset/";
    private final HexCipher contentDecoder = new HexCipher("mt.webapp");

    // State
    private final List<WebViewHolder> tabs = new ArrayList<>();
    /**
     * The visible tab's WebView: onCreate sets it to the first tab, and closeTab sets it to the
     * last remaining one.
     */
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Allows one popup at a time: onCreateWindow clears it after making a popup, and
     * onProgressChanged sets it again.
     */
    private boolean windowCreationAllowed = true;
    private WebView popupWebView;
    private int popupTabIndex;
    /**
     * Pending chooser answer; each callback must be answered once and then cleared, as
     * onActivityResult does.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private final int fileChooserRequestCode = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout tabsArea;
    private FrameLayout customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private DownloadReceiver downloadReceiver;
    private boolean loadPending;
    private boolean loadCompleted;
    private boolean reloadPending;
    private String authToken;
    private String savedToken;
    /**
     * Set by decide() when no shellDir is configured; it stays null when a ProcessRunner starts
     * instead.
     */
    private String homeUrl;
    private Process shellProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh layout wraps the tabs so that a pull-down reaches ReloadListener, which
        // reloads the current page.
        tabsArea = new FrameLayout(this);
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        swipeRefreshLayout.addView(tabsArea);
        swipeRefreshLayout.setEnabled(swipeRefreshEnabled);
        swipeRefreshLayout.setOnRefreshListener(new ReloadListener(this));
        // Added after the refresh layout, so the custom-view frame draws on top; it stays GONE
        // until showCustomView fills it.
        customView = new FrameLayout(this);
        customView.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(this);
        root.addView(swipeRefreshLayout);
        root.addView(customView);
        setContentView(root);

        // Registered here and unregistered in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay paired.
        downloadReceiver = new DownloadReceiver(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 registerReceiver takes an export flag; the completion broadcast is sent by
        // the system download service from another process, so the receiver is registered as
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }

        // The holder calls decide() while it is built; its WebView becomes current afterwards
        WebViewHolder tab = new WebViewHolder(this, this);
        tabs.add(tab);
        webView = tab.getWebView();
        tabsArea.addView(webView);
        // homeUrl is null when decide() started a ProcessRunner, so nothing loads here in that
        // case.
        if (!TextUtils.isEmpty(homeUrl)) {
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    /**
     * shellDir has no default and TextUtils.isEmpty treats null as empty, so by default the URL
     * becomes homeUrl for onCreate to load; with a shell directory set, a ProcessRunner starts and
     * homeUrl is left untouched.
     */
    public void decide(String url) {
        if (TextUtils.isEmpty(shellDir)) {
            homeUrl = url;
        } else {
            new ProcessRunner(this).execute();
        }
    }

    /**
     * Returns true at the first permission not granted, and false when all are granted or the
     * array is empty.
     */
    public boolean needsPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * An out-of-range j throws IndexOutOfBoundsException. Closing the last tab finishes the
     * activity; otherwise the newest remaining tab becomes current and visible.
     */
    public void closeTab(int j) {
        tabsArea.removeView(tabs.remove(j).getWebView());
        if (tabs.isEmpty()) {
            finish();
        } else {
            webView = tabs.get(tabs.size() - 1).getWebView();
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turning fullscreen off must also remove the SystemUiListener, because that listener would
     * otherwise reapply the flags whenever the bars return.
     */
    public void screen(boolean on) {
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(on ? FULLSCREEN_FLAGS : View.SYSTEM_UI_FLAG_VISIBLE);
        decor.setOnSystemUiVisibilityChangeListener(on ? new SystemUiListener(this, decor, FULLSCREEN_FLAGS) : null);
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole asset
     * decoded as UTF-8; an empty or missing asset yields an empty result.
     */
    public String getfile(String name) {
        try (Scanner scanner = new Scanner(getAssets().open(name), "UTF-8")) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Input is trimmed first; any exception, a null argument included, yields an empty result, so
     * callers cannot tell a failure from empty content.
     */
    public String decryptContent(String text) {
        try {
            return contentDecoder.decryptHex(text.trim());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Page script can call this on the registered object; such calls arrive on a WebView
     * background thread, not on the UI thread.
     */
    @JavascriptInterface
    public void handleLink(String url) {
        handleLink(this, url);
    }

    public static void handleLink(setwebapp webapp, String url) {
        // substring(5) skips the five characters of "data:", and the first comma splits the header
        // from the payload; without a comma indexOf gives -1 and substring throws.
        int comma = url.indexOf(',');
        String head = url.substring(5, comma);
        String body = url.substring(comma + 1);
        // A ;base64 header means a Base64 payload; any other payload is percent-decoded, so
        // data:text/plain,a%20b gives the bytes of a b in the platform charset.
        byte[] bytes = head.endsWith(";base64") ? Base64.decode(body, Base64.DEFAULT) : Uri.decode(body).getBytes();
        // The MIME type is the header up to its first ';'; text/plain maps to txt, while an
        // unknown type maps to null and the file gets no extension.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(head.split(";")[0]);
        // Files go to the public Downloads folder, named download- plus the current milliseconds;
        // write errors are dropped.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "download-" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException ignored) {
        }
    }

    /**
     * The url sits inside a single-quoted string literal of the script, hence escapeJs; the script
     * runs in the current tab, must be started on the UI thread, and its result is discarded.
     */
    public static void handleAlternateLink(setwebapp webapp, String url) {
        // The page reads the blob and hands it as a data: URL to handleLink, through the
        // JavaScript interface that WebViewHolder registers under its hidden name
        getWebView(webapp).evaluateJavascript("var x=new XMLHttpRequest();x.open('GET','" + escapeJs(webapp, url)
                + "');x.responseType='blob';x.onload=function(){var r=new FileReader();r.onloadend=function(){"
                + StringDecoder.decode("") + ".handleLink(r.result)};r.readAsDataURL(x.response)};x.send();", null);
    }

    public static void showIntentError(setwebapp webapp) {
        Toast.makeText(webapp, "No app can open this link", Toast.LENGTH_SHORT).show();
    }

    public static void prepareSession(setwebapp webapp) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public static void delayRefresh(setwebapp webapp, int delayMillis) {
        // Runs on the UI thread after delayMillis, whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new ReloadIfEmptyTask(webapp), delayMillis);
    }

    public static String escapeJs(setwebapp webapp, String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first so that the ones added for quotes and line breaks are not
        // doubled; for example it's becomes it\'s, and null becomes empty.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static boolean isEncodedData(setwebapp webapp, String data) {
        // Checks Base64 shape only: the length must be a multiple of four, using the Base64
        // alphabet with at most two trailing '='; for example ab== passes and ab= fails on length.
        return data.length() % 4 == 0 && data.matches("[A-Za-z0-9+/]+={0,2}");
    }

    public static void setControlsVisible(setwebapp webapp, boolean visible) {
        webapp.swipeRefreshLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void showCustomView(setwebapp webapp, View view, WebChromeClient.CustomViewCallback callback) {
        webapp.customView.addView(view);
        webapp.customView.setVisibility(View.VISIBLE);
        webapp.customViewCallback = callback;
    }

    /**
     * Must follow showCustomView, because the stored callback is null otherwise; clearing it lets
     * the next custom view store its own.
     */
    public static void hideCustomView(setwebapp webapp) {
        webapp.customView.removeAllViews();
        webapp.customView.setVisibility(View.GONE);
        webapp.customViewCallback.onCustomViewHidden();
        webapp.customViewCallback = null;
    }

    // Accessors

    public static List<WebViewHolder> getTabs(setwebapp webapp) {
        // Returns the live list, not a copy, so callers that add or remove entries change the
        // activity's tabs directly.
        return webapp.tabs;
    }

    public static WebView getWebView(setwebapp webapp) {
        return webapp.webView;
    }

    public static WebSettings getWebSettings(setwebapp webapp) {
        return webapp.webSettings;
    }

    public static void setWebSettings(setwebapp webapp, WebSettings webSettings) {
        webapp.webSettings = webSettings;
    }

    public static boolean isWindowCreationAllowed(setwebapp webapp) {
        return webapp.windowCreationAllowed;
    }

    public static void setWindowCreationAllowed(setwebapp webapp, boolean allowed) {
        webapp.windowCreationAllowed = allowed;
    }

    public static WebView getPopupWebView(setwebapp webapp) {
        return webapp.popupWebView;
    }

    public static void setPopupWebView(setwebapp webapp, WebView popupWebView) {
        webapp.popupWebView = popupWebView;
    }

    public static void setPopupTabIndex(setwebapp webapp, int index) {
        webapp.popupTabIndex = index;
    }

    public static ValueCallback<Uri[]> getFilePathCallback(setwebapp webapp) {
        return webapp.filePathCallback;
    }

    public static void setFilePathCallback(setwebapp webapp, ValueCallback<Uri[]> callback) {
        webapp.filePathCallback = callback;
    }

    public static int getFileChooserRequestCode(setwebapp webapp) {
        return webapp.fileChooserRequestCode;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(setwebapp webapp) {
        return webapp.swipeRefreshLayout;
    }

    public static boolean isLoadPending(setwebapp webapp) {
        return webapp.loadPending;
    }

    public static void setLoadPending(setwebapp webapp, boolean pending) {
        webapp.loadPending = pending;
    }

    public static void setLoadCompleted(setwebapp webapp, boolean completed) {
        webapp.loadCompleted = completed;
    }

    public static boolean needsReload(setwebapp webapp) {
        return webapp.reloadPending;
    }

    public static void setReloadPending(setwebapp webapp, boolean pending) {
        webapp.reloadPending = pending;
    }

    public static void setAuthToken(setwebapp webapp, String token) {
        webapp.authToken = token;
    }

    public static String getSavedToken(setwebapp webapp) {
        return webapp.savedToken;
    }

    public static String getHomeUrl(setwebapp webapp) {
        return webapp.homeUrl;
    }

    public static void setHomeUrl(setwebapp webapp, String url) {
        webapp.homeUrl = url;
    }

    public static Process getShellProcess(setwebapp webapp) {
        return webapp.shellProcess;
    }

    public static void setShellProcess(setwebapp webapp, Process process) {
        webapp.shellProcess = process;
    }

    // Settings

    public static String getStartUrl(setwebapp webapp) {
        return webapp.startUrl;
    }

    public static boolean isSwipeRefreshEnabled(setwebapp webapp) {
        return webapp.swipeRefreshEnabled;
    }

    public static boolean isShowRefreshOnLoad(setwebapp webapp) {
        return webapp.showRefreshOnLoad;
    }

    public static boolean isScrollTouchHandlingEnabled(setwebapp webapp) {
        return webapp.scrollTouchHandlingEnabled;
    }

    public static boolean isFullscreenForCustomView(setwebapp webapp) {
        return webapp.fullscreenForCustomView;
    }

    public static boolean isDownloadEnabled(setwebapp webapp) {
        return webapp.downloadEnabled;
    }

    public static boolean isDownloadConfirmationEnabled(setwebapp webapp) {
        return webapp.downloadConfirmationEnabled;
    }

    public static boolean isPopupEnabled(setwebapp webapp) {
        return webapp.popupEnabled;
    }

    public static boolean isPopupDetailed(setwebapp webapp) {
        return webapp.popupDetailed;
    }

    public static String getPageScript(setwebapp webapp) {
        return webapp.pageScript;
    }

    public static String getErrorScript(setwebapp webapp) {
        return webapp.errorScript;
    }

    public static String getErrorHtmlStart(setwebapp webapp) {
        return webapp.errorHtmlStart;
    }

    public static String getErrorMessage(setwebapp webapp) {
        return webapp.errorMessage;
    }

    public static String getErrorDetail(setwebapp webapp) {
        return webapp.errorDetail;
    }

    public static String getErrorHtmlEnd(setwebapp webapp) {
        return webapp.errorHtmlEnd;
    }

    public static String getLongPressScript(setwebapp webapp) {
        return webapp.longPressScript;
    }

    public static String getDownloadCallback(setwebapp webapp) {
        return webapp.downloadCallback;
    }

    public static String getExtraKey(setwebapp webapp) {
        return webapp.extraKey;
    }

    public static String getUrlPrefix(setwebapp webapp) {
        return webapp.urlPrefix;
    }

    public static String getAssetDir(setwebapp webapp) {
        return webapp.assetDir;
    }

    public static String getUrlPatterns(setwebapp webapp) {
        return webapp.urlPatterns;
    }

    public static String getFallbackData(setwebapp webapp) {
        return webapp.fallbackData;
    }

    public static String getShellDir(setwebapp webapp) {
        return webapp.shellDir;
    }

    public static String getShellArg(setwebapp webapp) {
        return webapp.shellArg;
    }

    public static String getWorkDir(setwebapp webapp) {
        return webapp.workDir;
    }

    public static String getEnvKey(setwebapp webapp) {
        return webapp.envKey;
    }

    public static String getBaseUrl(setwebapp webapp) {
        return webapp.baseUrl;
    }

    public static HexCipher getContentDecoder(setwebapp webapp) {
        return webapp.contentDecoder;
    }
}
