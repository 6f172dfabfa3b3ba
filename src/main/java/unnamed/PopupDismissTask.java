package unnamed;

import android.widget.PopupWindow;

class PopupDismissTask implements Runnable {
    private final WebClient host;
    private final PopupWindow popup;

    @Override
    public void run() {
        popup.dismiss();
    }

    PopupDismissTask(WebClient host, PopupWindow popup) {
        this.host = host;
        this.popup = popup;
    }
}
