/*
 * Dialog button handler that starts the download of the stored URL through
 * FileDownloadListener.startDownload, whichever button id it receives.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    private final FileDownloadListener listener;
    private final String url;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        listener.startDownload(url);
    }

    DownloadConfirmListener(FileDownloadListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }
}
