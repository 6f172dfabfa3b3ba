/*
 * Runnable that clears the web app's home URL to null when it is empty, and leaves a non-empty URL
 * untouched.
 */
package unnamed;

import android.text.TextUtils;

import mt.webapp.setwebapp;

public class ReloadIfEmptyTask implements Runnable {
    private final setwebapp webapp;

    public ReloadIfEmptyTask(setwebapp webapp) {
        this.webapp = webapp;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(setwebapp.getHomeUrl(webapp))) {
            setwebapp.setHomeUrl(webapp, null);
        }
    }
}
