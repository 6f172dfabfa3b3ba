/*
 * Long-press listener for the WebView that asks the view what lies under the touch point and
 * reports it to the page. Each supported hit type is mapped to a small number and passed, together
 * with the hit's extra such as a link or image URL, to a script held by the web app. Nothing is
 * reported when no script is configured.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import mt.webapp.setwebapp;

class HitTestLongClickListener implements View.OnLongClickListener {
    private final WebViewHolder owner;

    HitTestLongClickListener(WebViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView wv = (WebView) v;
        WebView.HitTestResult result = wv.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            return false;
        }
        // Codes: image 1, image inside a link 2, link 3, geo 4, email 5, phone 6. Other types,
        // such as an edit field, fall through without a report.
        switch (type) {
            case WebView.HitTestResult.PHONE_TYPE:
                notifyHitTest(6, result.getExtra());
                break;
            case WebView.HitTestResult.EMAIL_TYPE:
                notifyHitTest(5, result.getExtra());
                break;
            case WebView.HitTestResult.GEO_TYPE:
                notifyHitTest(4, result.getExtra());
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                notifyHitTest(1, result.getExtra());
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                notifyHitTest(2, result.getExtra());
                break;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                notifyHitTest(3, result.getExtra());
                break;
        }
        // Returning false in every case lets the WebView still run its own long-press handling
        // after the report.
        return false;
    }

    /**
     * The script name comes first, then the numeric kind, then the escaped extra, each joined by
     * decoded pieces.
     */
    private void notifyHitTest(int kind, String extra) {
        if (!TextUtils.isEmpty(setwebapp.getLongPressScript(WebViewHolder.getWebapp(owner)))) {
            setwebapp.getWebView(WebViewHolder.getWebapp(owner)).evaluateJavascript(StringDecoder.decode("") + setwebapp.getLongPressScript(WebViewHolder.getWebapp(owner)) + StringDecoder.decode("") + kind + StringDecoder.decode("") + setwebapp.escapeJs(WebViewHolder.getWebapp(owner), extra) + StringDecoder.decode(""), null);
        }
    }
}
