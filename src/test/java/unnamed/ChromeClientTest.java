/*
 * Drives the chrome client's callbacks directly on a Robolectric activity and checks the outcome
 * for several cases: JavaScript alert, confirm and prompt dialogs, the refresh indicator during
 * loading, the file-chooser round trip, camera, microphone and location prompts, popup windows,
 * window closing and custom views. Fixtures such as latestDialog, click and idle come from
 * WebappTest. State is read back through setwebapp's static accessors or, for fields without one,
 * by reflection. Dialogs are answered either by clicking a button or by cancelling and then
 * running the main looper.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mt.webapp.setwebapp;

public class ChromeClientTest extends WebappTest {
    /**
     * Every JsResult built here reports to this list; assertAnswered clears it, so each loop pass
     * checks only its own answer.
     */
    private final List<JsResult> answered = new ArrayList<>();

    /**
     * Confirmed means the receiver got the result and its value is true; cancelled means the
     * shadow recorded a cancel. Exactly one of the two must match the expectation.
     */
    private void assertAnswered(JsResult result, boolean confirmed) {
        ShadowJsResult shadow = Shadow.extract(result);
        assertEquals(confirmed, answered.contains(result) && result.getResult());
        assertEquals(!confirmed, shadow.wasCancelled());
        answered.clear();
    }

    /**
     * OK confirms the alert, while cancelling the dialog, as the back key does, cancels it.
     */
    @Test
    public void alertShowsTheMessageAndOkOrCancelAnswersIt() {
        JsResult result = new JsResult(answered::add);
        chromeClient.onJsAlert(webView, "u", "Saved", result);
        AlertDialog dialog = latestDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertAnswered(result, true);

        result = new JsResult(answered::add);
        chromeClient.onJsAlert(webView, "u", "Saved", result);
        // Dialog.cancel sends its cancel message through the main looper, so idle() must run
        // before the result is checked.
        latestDialog().cancel();
        idle();
        assertAnswered(result, false);
    }

    @Test
    public void confirmIsConfirmedByItsPositiveButtonOnly() {
        // 0 stands for cancelling the dialog instead of pressing a button; only the positive
        // button may confirm.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0};
        for (int button : buttons) {
            JsResult result = new JsResult(answered::add);
            chromeClient.onJsConfirm(webView, "u", "Delete?", result);
            AlertDialog dialog = latestDialog();
            assertEquals("Delete?", shadowOf(dialog).getMessage().toString());
            if (button == 0) {
                dialog.cancel();
                idle();
            } else {
                click(dialog, button);
            }
            assertAnswered(result, button == AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void promptHandsBackTheTypedTextOrCancels() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0};
        for (int button : buttons) {
            JsPromptResult result = new JsPromptResult(answered::add);
            chromeClient.onJsPrompt(webView, "u", "Name?", "guest", result);
            AlertDialog dialog = latestDialog();
            assertEquals("Name?", shadowOf(dialog).getMessage().toString());
            // The prompt's text field is the first child of the dialog's custom view, and it
            // starts with the default value, guest.
            EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
            assertEquals("guest", input.getText().toString());
            input.setText("Ann");
            if (button == 0) {
                dialog.cancel();
                idle();
            } else {
                click(dialog, button);
            }
            // Typed text comes back only through the positive button; the negative button and a
            // cancel leave the string result null.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE ? "Ann" : null, result.getStringResult());
            assertAnswered(result, button == AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void progressShowsTheRefreshIndicatorUntilTheLoadCompletes() {
        SwipeRefreshLayout swipe = setwebapp.getSwipeRefreshLayout(activity);
        setwebapp.setLoadPending(activity, true);
        set("showRefreshOnLoad", false);
        // With showRefreshOnLoad off, the indicator stays hidden even while a load is pending.
        chromeClient.onProgressChanged(webView, 40);
        assertFalse(swipe.isRefreshing());

        set("showRefreshOnLoad", true);
        chromeClient.onProgressChanged(webView, 40);
        assertTrue(swipe.isRefreshing());
        assertTrue(setwebapp.isLoadPending(activity));

        // Progress 100 ends the load: the indicator goes away and the pending flag clears.
        // loadCompleted has no getter, so it is read by reflection.
        chromeClient.onProgressChanged(webView, 100);
        assertFalse(swipe.isRefreshing());
        assertFalse(setwebapp.isLoadPending(activity));
        assertEquals(true, ReflectionHelpers.getField(activity, "loadCompleted"));
    }

    @Test
    public void fileChooserResultReachesThePageCallback() {
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        chromeClient.onShowFileChooser(webView, first::add, null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser starts an activity for result with the activity's own request code, so
        // onActivityResult accepts the reply.
        assertEquals(setwebapp.getFileChooserRequestCode(activity), started.requestCode);

        // a second chooser first answers the pending callback with nothing
        ValueCallback<Uri[]> callback = second::add;
        chromeClient.onShowFileChooser(webView, callback, null);
        assertEquals(1, first.size());
        assertNull(first.get(0));
        assertSame(callback, setwebapp.getFilePathCallback(activity));

        Uri picked = Uri.parse("content://files/7");
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivering RESULT_OK with the picked Uri goes through onActivityResult, which wraps the
        // Uri in a one-element array and clears the stored callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, second.get(0));
        assertNull(setwebapp.getFilePathCallback(activity));
    }

    @Test
    public void permissionRequestsAskForMissingPermissionsAndTheUserGrantsOrDenies() {
        final List<String> answers = new ArrayList<>();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://meet.example");
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                answers.add(String.join(" ", resources));
            }

            public void deny() {
                answers.add("denied");
            }
        };
        chromeClient.onPermissionRequest(request);
        // the permission names are hidden: two of them for camera and microphone
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        AlertDialog dialog = latestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("https://meet.example"));
        assertTrue(answers.isEmpty());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button grants every resource the request listed, in order; the second
        // request is refused through the negative button.
        assertEquals("[" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + " " + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]", answers.toString());
        chromeClient.onPermissionRequest(request);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("denied", answers.get(1));

        answers.clear();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        chromeClient.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        // A location prompt asks the system for three permissions; the callback then gets the
        // origin, whether it was allowed, and false for remembering the answer.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(answers.isEmpty());
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        chromeClient.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[https://maps.example true false, https://maps.example false false]", answers.toString());
    }

    @Test
    public void windowOpenMakesOnePopupUntilProgressComes() {
        final List<Integer> delivered = new ArrayList<>();
        Handler page = new Handler(Looper.getMainLooper(), message -> delivered.add(message.what));

        // The first window request returns true, puts a popup at tab index 1 and blocks further
        // windows.
        assertTrue(chromeClient.onCreateWindow(webView, false, true, page.obtainMessage(1, webView.new WebViewTransport())));
        WebView popup = setwebapp.getPopupWebView(activity);
        assertNotNull(popup);
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "popupTabIndex"));
        assertFalse(setwebapp.isWindowCreationAllowed(activity));

        // While windows are blocked, a second request reuses the same popup and its message is
        // never sent, so after idle() only what=1 has reached the page handler.
        chromeClient.onCreateWindow(webView, false, true, page.obtainMessage(2, webView.new WebViewTransport()));
        assertSame(popup, setwebapp.getPopupWebView(activity));
        idle();
        assertEquals("[1]", delivered.toString());

        // A progress report of just 10 already lifts the block.
        chromeClient.onProgressChanged(webView, 10);
        assertTrue(setwebapp.isWindowCreationAllowed(activity));
    }

    @Test
    public void windowCloseClosesTheTabShowingItsUrlAndTheLastTabFinishes() {
        WebView other = new WebView(activity);
        other.loadUrl("https://other.example/");
        // Closing a WebView whose URL matches no tab leaves the one tab and the activity alone.
        chromeClient.onCloseWindow(other);
        assertEquals(1, setwebapp.getTabs(activity).size());
        assertFalse(activity.isFinishing());

        WebView same = new WebView(activity);
        same.loadUrl(webView.getUrl());
        // A WebView showing the current tab's URL closes that tab; with no tabs left, the WebView
        // is detached and the activity finishes.
        chromeClient.onCloseWindow(same);
        assertTrue(setwebapp.getTabs(activity).isEmpty());
        assertNull(webView.getParent());
        assertTrue(activity.isFinishing());

        // a tab that has loaded nothing yet is no match
        setwebapp.getTabs(activity).add(new WebViewHolder(activity, activity));
        chromeClient.onCloseWindow(other);
        assertEquals(1, setwebapp.getTabs(activity).size());
    }

    @Test
    public void customViewHidesThePageGoesFullscreenAndRestores() {
        View video = new View(activity);
        final List<String> hidden = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();

        chromeClient.onShowCustomView(video, () -> hidden.add("hidden"));
        assertEquals(View.GONE, setwebapp.getSwipeRefreshLayout(activity).getVisibility());
        assertTrue(video.isShown());
        // 7943 is the value of setwebapp's FULLSCREEN_FLAGS, so showing a custom view both hides
        // the page layout and turns immersive mode on.
        assertEquals(7943, decor.getSystemUiVisibility());
        // when the navigation comes back, SystemUiListener hides it again
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(7943, decor.getSystemUiVisibility());

        // Hiding notifies the page's callback once, detaches the video, shows the page again and
        // clears all system UI flags.
        chromeClient.onHideCustomView();
        assertEquals("[hidden]", hidden.toString());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, setwebapp.getSwipeRefreshLayout(activity).getVisibility());
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
