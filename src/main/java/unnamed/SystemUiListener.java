/*
 * Reapplies the stored system UI flags each time the navigation bar becomes visible again.
 * Visibility changes that leave navigation hidden are ignored.
 */
package unnamed;

import android.view.View;

import mt.webapp.setwebapp;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    private final setwebapp webapp;
    private final View view;
    private final int uiFlags;

    public SystemUiListener(setwebapp webapp, View view, int uiFlags) {
        this.webapp = webapp;
        this.view = view;
        this.uiFlags = uiFlags;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // For example, when the user swipes the bars in, the hide-navigation bit is cleared, and
        // the saved flags are set again on the view.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            view.setSystemUiVisibility(uiFlags);
        }
    }
}
