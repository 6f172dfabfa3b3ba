/*
 * Base class for the client tests. Before each test it builds and resumes a fresh setwebapp, takes
 * the first tab's WebView and casts the attached clients to their concrete types. Its helpers
 * write settings by reflection, read the last evaluated script, drain the main looper around
 * dialogs and build GET requests. Dialog lookups and clicks call idle(), because dialog display
 * and button callbacks are delivered through posted main-thread messages.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import mt.webapp.setwebapp;

/** Launches setwebapp and hands the tests the clients that its first tab attached. */
@RunWith(RobolectricTestRunner.class)
public abstract class WebappTest {
    setwebapp activity;
    WebView webView;
    WebClient webClient;
    BrowserChromeClient chromeClient;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(setwebapp.class).setup().get();
        webView = setwebapp.getWebView(activity);
        // The casts throw ClassCastException if another client type is attached; StartTest checks
        // these types separately.
        webClient = (WebClient) shadowOf(webView).getWebViewClient();
        chromeClient = (BrowserChromeClient) shadowOf(webView).getWebChromeClient();
    }

    /** Settings are plain fields of setwebapp. */
    void set(String setting, Object value) {
        ReflectionHelpers.setField(activity, setting, value);
    }

    /**
     * Gives the text of the most recent evaluateJavascript call as recorded by the shadow, so only
     * the last script of a test can be checked.
     */
    String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first makes sure a dialog posted to the main looper has been shown before the latest
     * one is looked up.
     */
    static AlertDialog latestDialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        // Idling after the click runs the button's posted callback before the caller asserts on
        // its effects.
        dialog.getButton(button).performClick();
        idle();
    }

    static WebResourceRequest request(final String url) {
        // The fixed answers describe a main-frame GET with a gesture, no redirect and no headers,
        // so only the URL varies between requests.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
