/*
 * Handles the positive button of the HTTP authentication dialog by passing the two text fields'
 * contents to the pending auth handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

class AuthOkListener implements DialogInterface.OnClickListener {
    private final WebClient owner;
    private final HttpAuthHandler handler;
    private final EditText userField;
    private final EditText passField;

    AuthOkListener(WebClient owner, HttpAuthHandler handler, EditText userField, EditText passField) {
        this.owner = owner;
        this.handler = handler;
        this.userField = userField;
        this.passField = passField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so whatever the user typed last is sent. Empty fields go
        // through as empty strings.
        handler.proceed(userField.getText().toString(), passField.getText().toString());
    }
}
