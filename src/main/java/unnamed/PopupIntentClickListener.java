package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

class PopupIntentClickListener implements View.OnClickListener {
    private final WebClient host;
    private final Intent intent;
    private final PopupWindow popup;

    @Override
    public void onClick(View view) {
        host.startIntent(intent);
        popup.dismiss();
    }

    PopupIntentClickListener(WebClient host, Intent intent, PopupWindow popup) {
        this.host = host;
        this.intent = intent;
        this.popup = popup;
    }
}
