/*
 * Click listener for the dismiss button of the app popup. It only closes the popup and leaves the
 * pending intent unstarted.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnClickListener {
    private final WebClient owner;
    private final PopupWindow popup;

    PopupDismissListener(WebClient owner, PopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
