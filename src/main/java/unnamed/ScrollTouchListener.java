/*
 * Watches touches on the holder's WebView and acts only while setwebapp enables scroll-touch
 * handling. On touch down at the top it moves the page to scrollY 1 and resets it to 0 on release
 * or cancel. While the finger moves, it enables the swipe refresh layout only when the page is at
 * the top, and leaves the layout alone during a refresh. It always returns false, so the WebView
 * still receives every event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import mt.webapp.setwebapp;

class ScrollTouchListener implements View.OnTouchListener {
    private float touchStartY;
    private final WebViewHolder owner;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (setwebapp.isScrollTouchHandlingEnabled(WebViewHolder.getWebapp(owner))) {
            switch (event.getAction()) {
                // Saving the Y coordinate of the touch
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    // After this the page reports scrollY 1 rather than 0 until the up or cancel
                    // case scrolls it back.
                    if (owner.webView.getScrollY() <= 0) owner.webView.scrollTo(0, 1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (owner.webView.getScrollY() <= 0) owner.webView.scrollTo(0, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Changing the swipe refresh layout enabling/disabling
                    // according to the scroll position

                    if (!setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).isRefreshing()) {
                        if (owner.webView.getScrollY() <= 0)
                            setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).setEnabled(true);
                        else setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(owner)).setEnabled(false);
                    }
                    break;
            }
        }
        return false;
    }

    ScrollTouchListener(WebViewHolder owner){
        this.owner = owner;
    }
}
