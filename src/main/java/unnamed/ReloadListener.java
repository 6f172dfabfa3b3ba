package unnamed;

import mt.webapp.setwebapp;

public class ReloadListener implements Reloadable {
    private final setwebapp webapp;

    public ReloadListener(setwebapp webapp) {
        this.webapp = webapp;
    }

    @Override
    public void reload2() {
        setwebapp.getWebView(webapp).reload();
    }
}
