/*
 * Click handler that launches the stored Intent through WebClient.startIntent and then dismisses
 * the popup, so the popup closes only after the launch call returns.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

class PopupIntentClickListener implements View.OnClickListener {
    private final WebClient owner;
    private final Intent intent;
    private final PopupWindow popup;

    @Override
    public void onClick(View view) {
        owner.startIntent(intent);
        popup.dismiss();
    }

    PopupIntentClickListener(WebClient owner, Intent intent, PopupWindow popup) {
        this.owner = owner;
        this.intent = intent;
        this.popup = popup;
    }
}
