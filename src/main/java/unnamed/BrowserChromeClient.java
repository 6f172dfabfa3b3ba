/*
 * Routes WebView page events to the hosting activity, which every handler reaches through
 * WebViewHolder.getWebapp(owner). JavaScript alert, confirm and prompt calls become native
 * dialogs, and small listener objects settle the pending JsResult from the button pressed.
 * Permission and geolocation requests are answered through user dialogs. Popups, file choosing,
 * load progress and full-screen custom views go to static helpers on setwebapp, which holds the
 * shared state: the tab list, the pending file callback, the swipe refresh layout, and a flag that
 * admits one new window until the next progress report. Each dialog handler rebuilds the shared
 * dialogBuilder field before it shows its dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mt.webapp.R;
import mt.webapp.setwebapp;

class BrowserChromeClient extends WebChromeClient {
    /**
     * Replaced by each handler that shows a dialog, so it only ever holds the builder of the most
     * recent dialog and no settings carry over from one dialog to the next.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Source of the hosting activity; every handler looks it up again through
     * WebViewHolder.getWebapp(owner) rather than keeping it in a field.
     */
    private final WebViewHolder owner;

    @Override
    public boolean onJsAlert(final WebView view, String url, String message,
                             final JsResult result) {
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsAlertOkListener(this, result));
        // Dismissing the dialog without a button, for example with Back, cancels the result, so
        // the page's script is not left waiting.
        dialogBuilder.setOnCancelListener(new JsAlertCancelListener(this, result));
        dialogBuilder.create().show();
        // Returning true tells WebView that this client handles the dialog, so the script stays
        // blocked until one of the listeners confirms or cancels the result.
        return true;
    }

    @Override
    public boolean onJsConfirm(final WebView view, String url, String message,
                               final JsResult result) {
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
        dialogBuilder.setMessage(message);
        // OK makes confirm() return true; the negative button and dismissal both call cancel(),
        // which makes it return false.
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsConfirmOkListener(this, result));
        dialogBuilder.setNegativeButton(StringDecoder.decode(""), new JsConfirmNegativeListener(this, result));
        dialogBuilder.setOnCancelListener(new JsConfirmCancelListener(this, result));
        dialogBuilder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(final WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        // The field starts with the page's defaultValue and selects all of it on focus, so typing
        // replaces the suggested text.
        final EditText input = new EditText(WebViewHolder.getWebapp(owner));
        input.setLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSelectAllOnFocus(true);
        input.setText(defaultValue);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(WebViewHolder.getWebapp(owner));
        input.setLayoutParams(layoutParams);
        layout.addView(input);

        // This changes the same LayoutParams object already attached to input, so the margins
        // still apply: the view is not laid out until the dialog is shown.
        layoutParams.setMargins(40, 0, 40, 0);

        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
        dialogBuilder.setMessage(message);
        dialogBuilder.setView(layout);
        // OK passes the field's current text back as prompt()'s return value; the negative button
        // and dismissal cancel, so the page receives null.
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsPromptOkListener(this, result, input));
        dialogBuilder.setNegativeButton(StringDecoder.decode(""), new JsPromptNegativeListener(this, result));
        dialogBuilder.setOnCancelListener(new JsPromptCancelListener(this, result));
        dialogBuilder.create().show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Runtime permissions exist only from Android M, so on older versions this step is skipped
        // and only the dialog below is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};

            // Requesting (if necessary) permissions
            if (WebViewHolder.getWebapp(owner).needsPermissions(permissions)) {
                // Request code 4 is also used by the geolocation and download paths. The request
                // is not awaited, so the system prompt and the dialog below appear together.
                ActivityCompat.requestPermissions(WebViewHolder.getWebapp(owner), permissions, 4);
            }
        }

        // Asking the user before granting WebView the permissions
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
        // The message names the requesting origin and the requested resources joined by ", ", so
        // two resources read as "a, b".
        dialogBuilder.setMessage(WebViewHolder.getWebapp(owner).getString(R.string.permission_prompt, request.getOrigin(), TextUtils.join(", ", request.getResources())));
        dialogBuilder.setPositiveButton(android.R.string.ok, new PermissionAnswerListener(this, request));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new PermissionAnswerListener(this, request));
        // The dialog is not cancelable, so it can only end through one of the two buttons, both
        // handled by a PermissionAnswerListener for this request.
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    @Override
    public void onCloseWindow(WebView view) {
        super.onCloseWindow(view);
        String viewUrl = view.getUrl();
        // Scans the tabs from last to first and closes only the highest-index tab whose WebView
        // URL equals the closing view's URL; if none matches, no tab is closed.
        for (int j = setwebapp.getTabs(WebViewHolder.getWebapp(owner)).size() - 1; j >= 0; j--)
            if (viewUrl.equals(setwebapp.getTabs(WebViewHolder.getWebapp(owner)).get(j).getWebView().getUrl())) {
                WebViewHolder.getWebapp(owner).closeTab(j);
                break;
            }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // The window-creation flag admits one popup at a time. It is cleared here and set again by
        // onProgressChanged, so requests in between are refused without sending resultMsg.
        if (setwebapp.isWindowCreationAllowed(WebViewHolder.getWebapp(owner))) {
            setwebapp.setWindowCreationAllowed(WebViewHolder.getWebapp(owner), false);
            setwebapp.setPopupWebView(WebViewHolder.getWebapp(owner), new WebView(view.getContext()));
            // The popup's tab index is the current tab count, the slot just after the last tab;
            // with three tabs it becomes 3.
            setwebapp.setPopupTabIndex(WebViewHolder.getWebapp(owner), setwebapp.getTabs(WebViewHolder.getWebapp(owner)).size());
            WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
            // Hands the popup WebView over to the transport via reflection
            try {
                Class<?> sourceClass;
                try {
                    sourceClass = Class.forName(StringDecoder.decode(""));
                } catch (ClassNotFoundException CNFE) {
                    // A missing class is rethrown as NoClassDefFoundError, which the outer catch
                    // of Throwable still catches, sending control to the second route.
                    throw new NoClassDefFoundError(CNFE.getMessage());
                }
                // Invokes a no-argument method, found by name, on the popup WebView. Its result is
                // then passed to a transport-class method whose parameter type is that result's
                // runtime class.
                Object returned = sourceClass.getMethod(StringDecoder.decode("")).invoke(setwebapp.getPopupWebView(WebViewHolder.getWebapp(owner)));
                Class<?> transportClass;
                try {
                    transportClass = Class.forName(StringDecoder.decode(""));
                } catch (ClassNotFoundException CNFE) {
                    throw new NoClassDefFoundError(CNFE.getMessage());
                }
                transportClass.getMethod(StringDecoder.decode(""), returned.getClass()).invoke(transport, returned);
            } catch (Throwable th) {
                // If any step of the first route throws, this route invokes a one-argument method
                // on the transport with the popup WebView itself; a failure here is ignored.
                try {
                    Class<?> fallbackClass;
                    try {
                        fallbackClass = Class.forName(StringDecoder.decode(""));
                    } catch (ClassNotFoundException CNFE) {
                        throw new NoClassDefFoundError(CNFE.getMessage());
                    }
                    String methodName = StringDecoder.decode("");
                    Class<?> parameterClass;
                    try {
                        parameterClass = Class.forName(StringDecoder.decode(""));
                    } catch (ClassNotFoundException CNFE) {
                        throw new NoClassDefFoundError(CNFE.getMessage());
                    }
                    fallbackClass.getMethod(methodName, parameterClass).invoke(transport, setwebapp.getPopupWebView(WebViewHolder.getWebapp(owner)));
                } catch (Throwable th2) {
                }
            }
            // resultMsg is sent whichever route succeeded or failed, which completes the window
            // request with whatever the transport now holds.
            resultMsg.sendToTarget();
        }
        // Returns true even when creation was refused and no message was sent.
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser callback is kept. An earlier one is answered with null first, so its
        // page stops waiting, and is then replaced.
        if (setwebapp.getFilePathCallback(WebViewHolder.getWebapp(owner)) != null) {
            setwebapp.getFilePathCallback(WebViewHolder.getWebapp(owner)).onReceiveValue(null);
            setwebapp.setFilePathCallback(WebViewHolder.getWebapp(owner), null);
        }
        // Stored on setwebapp so it outlives this call; this method starts the chooser activity
        // but does not answer the callback itself.
        setwebapp.setFilePathCallback(WebViewHolder.getWebapp(owner), filePathCallback);
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        intent.setType(StringDecoder.decode(""));
        WebViewHolder.getWebapp(owner).startActivityForResult(intent, setwebapp.getFileChooserRequestCode(WebViewHolder.getWebapp(owner)));
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);

        // At 100 the refresh spinner stops and a pending load is marked completed. Below 100 the
        // spinner starts only if it is not already running and both swipe refresh and show-on-load
        // are enabled.
        if (progress == 100) {
            if (setwebapp.isSwipeRefreshEnabled(WebViewHolder.getWebapp(owner))) {
                setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).setRefreshing(false);
            }
            if (setwebapp.isLoadPending(WebViewHolder.getWebapp(owner))) {
                setwebapp.setLoadCompleted(WebViewHolder.getWebapp(owner), true);
                setwebapp.setLoadPending(WebViewHolder.getWebapp(owner), false);
            }
        } else if (!setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).isRefreshing() && setwebapp.isSwipeRefreshEnabled(WebViewHolder.getWebapp(owner)) && setwebapp.isShowRefreshOnLoad(WebViewHolder.getWebapp(owner))) {
            setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).setRefreshing(true);
        }

        // Every progress report, at any value, re-enables window creation, which ends the
        // one-popup lock set in onCreateWindow.
        if (!setwebapp.isWindowCreationAllowed(WebViewHolder.getWebapp(owner))) {
            setwebapp.setWindowCreationAllowed(WebViewHolder.getWebapp(owner), true);
        }
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

            // Requesting (if necessary) permissions
            if (WebViewHolder.getWebapp(owner).needsPermissions(permissions)) {
                ActivityCompat.requestPermissions(WebViewHolder.getWebapp(owner), permissions, 4);
            }
        }

        // Asking the user for each request, and keeping no answer
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
        dialogBuilder.setMessage(WebViewHolder.getWebapp(owner).getString(R.string.location_prompt, origin));
        // Both buttons share a GeolocationAnswerListener for this origin and callback, and the
        // dialog cannot be cancelled, so the user must press one of them.
        dialogBuilder.setPositiveButton(android.R.string.ok, new GeolocationAnswerListener(this, origin, callback));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new GeolocationAnswerListener(this, origin, callback));
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // An empty FrameLayout that fills its parent is shown while video loads, so no spinner or
        // other content appears.
        FrameLayout progress = new FrameLayout(WebViewHolder.getWebapp(owner));
        progress.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return progress;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Controls are hidden and, when configured, full screen is entered before the view is
        // shown; onHideCustomView reverses both steps in the same order before removing the view.
        setwebapp.setControlsVisible(WebViewHolder.getWebapp(owner), false);
        if (setwebapp.isFullscreenForCustomView(WebViewHolder.getWebapp(owner)))
            WebViewHolder.getWebapp(owner).screen(true);

        // Showing custom view (a video for instance)
        setwebapp.showCustomView(WebViewHolder.getWebapp(owner), view, callback);
    }

    @Override
    public void onHideCustomView() {
        setwebapp.setControlsVisible(WebViewHolder.getWebapp(owner), true);
        if (setwebapp.isFullscreenForCustomView(WebViewHolder.getWebapp(owner)))
            WebViewHolder.getWebapp(owner).screen(false);

        // Hiding custom view
        setwebapp.hideCustomView(WebViewHolder.getWebapp(owner));
    }

    BrowserChromeClient(WebViewHolder owner) {
        this.owner = owner;
    }
}
