/*
 * Tests of the WebClient attached to the first tab. Its callbacks are driven directly, with stub
 * handlers and WebView subclasses that record calls into lists. The tests then check dialogs,
 * evaluated scripts, intercepted requests, started activities and fields on setwebapp. Settings
 * are changed with set() between calls, and fields are read back through ReflectionHelpers, so
 * each test depends on the current field names of setwebapp.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mt.webapp.setwebapp;

public class WebClientTest extends WebappTest {

    @Test
    public void httpAuthProceedsWithTheTypedValuesOrStopsTheLoad() {
        // Each proceed call is recorded as "user:password", so the list's toString shows exactly
        // which credentials were passed on.
        final List<String> proceeded = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                proceeded.add(user + ":" + password);
            }
        };
        final List<String> stopped = new ArrayList<>();
        // Overriding stopLoading lets the cancel path be observed without a real page load.
        WebView view = new WebView(activity) {
            @Override
            public void stopLoading() {
                stopped.add("stopped");
            }
        };

        webClient.onReceivedHttpAuthRequest(view, handler, "intranet", "staff");
        AlertDialog dialog = latestDialog();
        // The dialog's view holds the user field at child 0 and the password field at child 1; the
        // test relies on that order.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("ann");
        ((EditText) fields.getChildAt(1)).setText("s3cret");
        assertTrue(((EditText) fields.getChildAt(1)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[ann:s3cret]", proceeded.toString());
        // The positive button only proceeds; it must not also stop the load.
        assertTrue(stopped.isEmpty());

        webClient.onReceivedHttpAuthRequest(view, handler, "intranet", "staff");
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[stopped]", stopped.toString());
        // The negative button stops the load without calling proceed, so the count stays at the
        // single earlier entry.
        assertEquals(1, proceeded.size());

        int shown = ShadowDialog.getShownDialogs().size();
        // With a null view no dialog is shown, which is checked by comparing the shown-dialog
        // count before and after.
        webClient.onReceivedHttpAuthRequest(null, handler, "intranet", "staff");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        final List<String> calls = new ArrayList<>();
        // The SslError argument is null, so the handler is cancelled without the client needing to
        // read the error.
        webClient.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                calls.add("cancel");
            }
        }, null);
        assertEquals("[cancel]", calls.toString());
    }

    @Test
    public void pageStartRunsTheScriptInlineOrFromAnEncryptedAsset() {
        set("pageScript", "var a = 1;\nstart(a);");
        webClient.onPageStarted(webView, "https://site.example/", null);
        assertEquals("var a = 1;\nstart(a);", lastScript());

        // a one-line script names an asset, read and decrypted with the HexCipher; its hidden
        // transformation makes decryption fail, and decryptContent then gives nothing to run
        set("pageScript", "index.html");
        webClient.onPageStarted(webView, "https://site.example/", null);
        assertEquals("", lastScript());
    }

    @Test
    public void loadErrorRunsTheBuiltInPageOrTheErrorScript() {
        // Without an errorScript, the evaluated script is the built-in error page, concatenated in
        // the order start, message, detail, end.
        webClient.onReceivedError(webView, -2, "host lookup failed", "https://down.example/");
        assertEquals(setwebapp.getErrorHtmlStart(activity) + setwebapp.getErrorMessage(activity)
                + setwebapp.getErrorDetail(activity) + setwebapp.getErrorHtmlEnd(activity), lastScript());

        set("errorScript", "showOffline()");
        // Once errorScript is set, it replaces the built-in page entirely rather than being added
        // to it.
        webClient.onReceivedError(webView, -2, "host lookup failed", "https://down.example/");
        assertEquals("showOffline()", lastScript());
    }

    @Test
    public void interceptedRequestsPassOnUnderTheHiddenSeparators() {
        // under the app's prefix: the hidden query separator splits the URL into single
        // characters, so no asset path is left and the request goes on as it is
        assertNull(webClient.shouldInterceptRequest(webView, request(setwebapp.getUrlPrefix(activity) + "app.js")));
        // Nothing matched here, so authToken is left at its initial null.
        assertNull(ReflectionHelpers.getField(activity, "authToken"));

        // the hidden list separator splits the patterns into single characters, and the hidden
        // token separator stands at the start of each: every entry is an empty pattern with an
        // empty token, which reaches setAuthToken, and no URL matches
        set("urlPatterns", "ads\\..*|tok");
        assertNull(webClient.shouldInterceptRequest(webView, request("https://ads.example/banner")));
        // authToken goes from null to "", showing that setAuthToken was reached even though the
        // request itself was not intercepted.
        assertEquals("", ReflectionHelpers.getField(activity, "authToken"));
    }

    @Test
    public void linksToOtherAppsStayInThePageUnderHiddenSchemes() {
        // every hidden scheme is "", which each URL starts with, so each is taken as a web link
        assertFalse(webClient.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;end")));
        assertFalse(webClient.shouldOverrideUrlLoading(webView, request("tel:+15550100")));
        // Neither URL started another activity; both were left to the WebView.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startIntentStartsAnIntentThatResolvesAndShowsAnErrorOtherwise() {
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // so the error branch of startIntent can be reached.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent resolving = new Intent(activity, setwebapp.class).setData(Uri.parse("app://open"));
        webClient.startIntent(resolving);
        // filterEquals compares action, data, type, class and categories but not extras, which is
        // enough to identify the started intent.
        assertTrue(resolving.filterEquals(shadowOf(activity).getNextStartedActivity()));
        assertEquals(0, ShadowToast.shownToastCount());

        // No activity declares this action, so startIntent shows a toast instead of starting
        // anything.
        webClient.startIntent(new Intent("no.app.handles.THIS"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageFinishClearsAPendingReloadAndLaterRunsTheReloadCheck() {
        // The starting state is a pending reload, a token taken from a pattern, a different saved
        // token and an empty home URL.
        setwebapp.setReloadPending(activity, true);
        setwebapp.setAuthToken(activity, "from-pattern");
        set("savedToken", "saved");
        setwebapp.setHomeUrl(activity, "");

        // onPageFinished clears the reload flag and swaps authToken for savedToken at once, while
        // the home URL stays "" until the posted check runs.
        webClient.onPageFinished(webView, "https://site.example/");
        assertFalse(setwebapp.needsReload(activity));
        assertEquals("saved", ReflectionHelpers.getField(activity, "authToken"));
        assertEquals("", setwebapp.getHomeUrl(activity));

        // Advancing the main looper by 200 ms runs the delayed reload check, after which the home
        // URL is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(setwebapp.getHomeUrl(activity));
    }
}
