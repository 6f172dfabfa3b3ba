/*
 * Robolectric tests that launch the setwebapp activity and check what its first tab is built with:
 * the client and listener types attached to its WebView, its web settings, and what it shows at
 * start. Two tests go through launchWithShellProgram, which sets the shellDir and shellArg fields
 * before the lifecycle runs, makes background tasks run inline and then drains the main looper. By
 * the time the assertions run, the program's output or error text has therefore reached
 * loadDataWithBaseURL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import mt.webapp.setwebapp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchOpensFirstTabWithItsClientsAndLoadsTheStartPage() {
        // setup() drives the activity through create, start and resume, so the tab list and its
        // WebView already exist when the asserts run.
        setwebapp activity = Robolectric.buildActivity(setwebapp.class).setup().get();

        assertEquals(1, setwebapp.getTabs(activity).size());
        WebView webView = setwebapp.getWebView(activity);
        // The static getWebView accessor must hand back the very instance held by the first tab,
        // not a second view.
        assertSame(setwebapp.getTabs(activity).get(0).getWebView(), webView);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getWebViewClient() instanceof WebClient);
        assertTrue(shadow.getWebChromeClient() instanceof BrowserChromeClient);
        assertTrue(shadow.getDownloadListener() instanceof FileDownloadListener);
        assertTrue(shadow.getOnLongClickListener() instanceof HitTestLongClickListener);
        assertTrue(shadow.getOnTouchListener() instanceof ScrollTouchListener);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // JavaScript is expected on while both file-URL access flags stay off.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        assertTrue(webView.isShown());
        // With no shell program configured, the start page is the bundled asset, loaded by URL
        // rather than as data.
        assertEquals("file:///android_asset/index.html", shadow.getLastLoadedUrl());
    }

    private static ShadowWebView launchWithShellProgram(String program) {
        // Running AsyncTask work on the calling thread means the program runs during setup instead
        // of on a thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<setwebapp> controller = Robolectric.buildActivity(setwebapp.class);
        // The fields are written on the built but not yet created activity, so they are in place
        // before setup() runs the lifecycle that reads them.
        ReflectionHelpers.setField(controller.get(), "shellDir", program);
        ReflectionHelpers.setField(controller.get(), "shellArg", "hello");
        setwebapp activity = controller.setup().get();
        // Draining the main looper delivers posted results, such as the task's completion, which
        // is where the WebView receives its data.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(setwebapp.getWebView(activity));
    }

    @Test
    public void shellProgramOutputIsShownInsteadOfTheStartPage() {
        ShadowWebView shadow = launchWithShellProgram("/bin/echo");

        // the program gets a hidden first argument (""), then its own path and the configured argument
        assertEquals(" /bin/echo hello\n", shadow.getLastLoadDataWithBaseURL().data);
        // Output is loaded as data under the asset directory base URL, and no URL load happens at
        // all.
        assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertNull(shadow.getLastLoadedUrl());
    }

    @Test
    public void missingShellProgramShowsTheErrorText() {
        ShadowWebView shadow = launchWithShellProgram("/no/such/program");

        String data = shadow.getLastLoadDataWithBaseURL().data;
        // The loaded text doubles as the failure message so a mismatch shows what was loaded; only
        // the start is checked because the rest of the exception text can vary.
        assertTrue(data, data.startsWith("Cannot run program \"/no/such/program\""));
    }
}
