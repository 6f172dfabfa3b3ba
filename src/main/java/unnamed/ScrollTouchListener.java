package unnamed;

import android.view.MotionEvent;
import android.view.View;

import mt.webapp.setwebapp;

class ScrollTouchListener implements View.OnTouchListener {
    private float touchStartY;
    private final WebViewHolder activity;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (setwebapp.isScrollTouchHandlingEnabled(WebViewHolder.getWebapp(activity))) {
            switch (event.getAction()) {
                // Saving the Y coordinate of the touch
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    if (activity.webView.getScrollY() <= 0) activity.webView.scrollTo(0, 1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (activity.webView.getScrollY() <= 0) activity.webView.scrollTo(0, 0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Changing the swipe refresh layout enabling/disabling
                    // according to the scroll position

                    if (!setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).isRefreshing()) {
                        if (activity.webView.getScrollY() <= 0)
                            setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).setEnabled(true);
                        else setwebapp.getSwipeRefreshLayout(WebViewHolder.getWebapp(activity)).setEnabled(false);
                    }
                    break;
            }
        }
        return false;
    }

    ScrollTouchListener(WebViewHolder activity){
        this.activity = activity;
    }
}
