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
    private AlertDialog.Builder dialogBuilder;
    private final WebViewHolder activity;

    @Override
    public boolean onJsAlert(final WebView view, String url, String message,
                             final JsResult result) {
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(activity));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsAlertOkListener(this, result));
        dialogBuilder.setOnCancelListener(new JsAlertCancelListener(this, result));
        dialogBuilder.create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(final WebView view, String url, String message,
                               final JsResult result) {
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(activity));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsConfirmOkListener(this, result));
        dialogBuilder.setNegativeButton(StringDecoder.decode(""), new JsConfirmNegativeListener(this, result));
        dialogBuilder.setOnCancelListener(new JsConfirmCancelListener(this, result));
        dialogBuilder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(final WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        final EditText input = new EditText(WebViewHolder.getWebapp(activity));
        input.setLines(1);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSelectAllOnFocus(true);
        input.setText(defaultValue);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(WebViewHolder.getWebapp(activity));
        input.setLayoutParams(layoutParams);
        layout.addView(input);

        layoutParams.setMargins(40, 0, 40, 0);

        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(activity));
        dialogBuilder.setMessage(message);
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(StringDecoder.decode(""), new JsPromptOkListener(this, result, input));
        dialogBuilder.setNegativeButton(StringDecoder.decode(""), new JsPromptNegativeListener(this, result));
        dialogBuilder.setOnCancelListener(new JsPromptCancelListener(this, result));
        dialogBuilder.create().show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};

            // Requesting (if necessary) permissions
            if (WebViewHolder.getWebapp(activity).needsPermissions(permissions)) {
                ActivityCompat.requestPermissions(WebViewHolder.getWebapp(activity), permissions, 4);
            }
        }

        // Asking the user before granting WebView the permissions
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(activity));
        dialogBuilder.setMessage(WebViewHolder.getWebapp(activity).getString(R.string.permission_prompt, request.getOrigin(), TextUtils.join(", ", request.getResources())));
        dialogBuilder.setPositiveButton(android.R.string.ok, new PermissionAnswerListener(this, request));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new PermissionAnswerListener(this, request));
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    @Override
    public void onCloseWindow(WebView view) {
        super.onCloseWindow(view);
        String viewUrl = view.getUrl();
        for (int j = setwebapp.getTabs(WebViewHolder.getWebapp(activity)).size() - 1; j >= 0; j--)
            if (viewUrl.equals(setwebapp.getTabs(WebViewHolder.getWebapp(activity)).get(j).getWebView().getUrl())) {
                WebViewHolder.getWebapp(activity).closeTab(j);
                break;
            }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        if (setwebapp.isWindowCreationAllowed(WebViewHolder.getWebapp(activity))) {
            setwebapp.setWindowCreationAllowed(WebViewHolder.getWebapp(activity), false);
            setwebapp.setPopupWebView(WebViewHolder.getWebapp(activity), new WebView(view.getContext()));
            setwebapp.setPopupTabIndex(WebViewHolder.getWebapp(activity), setwebapp.getTabs(WebViewHolder.getWebapp(activity)).size());
            WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
            // Hands the popup WebView over to the transport via reflection
            try {
                Class<?> sourceClass;
                try {
                    sourceClass = Class.forName(StringDecoder.decode(""));
                } catch (ClassNotFoundException CNFE) {
                    throw new NoClassDefFoundError(CNFE.getMessage());
                }
                Object returned = sourceClass.getMethod(StringDecoder.decode("")).invoke(setwebapp.getPopupWebView(WebViewHolder.getWebapp(activity)));
                Class<?> transportClass;
                try {
                    transportClass = Class.forName(StringDecoder.decode(""));
                } catch (ClassNotFoundException CNFE) {
                    throw new NoClassDefFoundError(CNFE.getMessage());
                }
                transportClass.getMethod(StringDecoder.decode(""), returned.getClass()).invoke(transport, returned);
            } catch (Throwable th) {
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
                    fallbackClass.getMethod(methodName, parameterClass).invoke(transport, setwebapp.getPopupWebView(WebViewHolder.getWebapp(activity)));
                } catch (Throwable th2) {
                }
            }
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (setwebapp.getFilePathCallback(WebViewHolder.getWebapp(activity)) != null) {
            setwebapp.getFilePathCallback(WebViewHolder.getWebapp(activity)).onReceiveValue(null);
            setwebapp.setFilePathCallback(WebViewHolder.getWebapp(activity), null);
        }
        setwebapp.setFilePathCallback(WebViewHolder.getWebapp(activity), filePathCallback);
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addCategory(StringDecoder.decode(""));
        intent.setType(StringDecoder.decode(""));
        WebViewHolder.getWebapp(activity).startActivityForResult(intent, setwebapp.getFileChooserRequestCode(WebViewHolder.getWebapp(activity)));
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);

        if (progress == 100) {
            if (setwebapp.isSwipeRefreshEnabled(WebViewHolder.getWebapp(activity))) {
                setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).setRefreshing(false);
            }
            if (setwebapp.isLoadPending(WebViewHolder.getWebapp(activity))) {
                setwebapp.setLoadCompleted(WebViewHolder.getWebapp(activity), true);
                setwebapp.setLoadPending(WebViewHolder.getWebapp(activity), false);
            }
        } else if (!setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).isRefreshing() && setwebapp.isSwipeRefreshEnabled(WebViewHolder.getWebapp(activity)) && setwebapp.isShowRefreshOnLoad(WebViewHolder.getWebapp(activity))) {
            setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).setRefreshing(true);
        }

        if (!setwebapp.isWindowCreationAllowed(WebViewHolder.getWebapp(activity))) {
            setwebapp.setWindowCreationAllowed(WebViewHolder.getWebapp(activity), true);
        }
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

            // Requesting (if necessary) permissions
            if (WebViewHolder.getWebapp(activity).needsPermissions(permissions)) {
                ActivityCompat.requestPermissions(WebViewHolder.getWebapp(activity), permissions, 4);
            }
        }

        // Asking the user for each request, and keeping no answer
        dialogBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(activity));
        dialogBuilder.setMessage(WebViewHolder.getWebapp(activity).getString(R.string.location_prompt, origin));
        dialogBuilder.setPositiveButton(android.R.string.ok, new GeolocationAnswerListener(this, origin, callback));
        dialogBuilder.setNegativeButton(android.R.string.cancel, new GeolocationAnswerListener(this, origin, callback));
        dialogBuilder.setCancelable(false);
        dialogBuilder.create().show();
    }

    @Override
    public View getVideoLoadingProgressView() {
        FrameLayout progress = new FrameLayout(WebViewHolder.getWebapp(activity));
        progress.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return progress;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        setwebapp.setControlsVisible(WebViewHolder.getWebapp(activity), false);
        if (setwebapp.isFullscreenForCustomView(WebViewHolder.getWebapp(activity)))
            WebViewHolder.getWebapp(activity).screen(true);

        // Showing custom view (a video for instance)
        setwebapp.showCustomView(WebViewHolder.getWebapp(activity), view, callback);
    }

    @Override
    public void onHideCustomView() {
        setwebapp.setControlsVisible(WebViewHolder.getWebapp(activity), true);
        if (setwebapp.isFullscreenForCustomView(WebViewHolder.getWebapp(activity)))
            WebViewHolder.getWebapp(activity).screen(false);

        // Hiding custom view
        setwebapp.hideCustomView(WebViewHolder.getWebapp(activity));
    }

    BrowserChromeClient(WebViewHolder activity) {
        this.activity = activity;
    }
}
