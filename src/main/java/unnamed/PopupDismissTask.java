/*
 * Runnable that dismisses the stored PopupWindow when run, so it can be posted to close the popup
 * later.
 */
package unnamed;

import android.widget.PopupWindow;

class PopupDismissTask implements Runnable {
    private final WebClient owner;
    private final PopupWindow popup;

    @Override
    public void run() {
        popup.dismiss();
    }

    PopupDismissTask(WebClient owner, PopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }
}
