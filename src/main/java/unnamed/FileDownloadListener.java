/*
 * Handles WebView download requests. A URL whose lowercase form starts with neither of two
 * prefixes is sent to link handling, after a runtime permission check on Android M and later. Any
 * other URL is downloaded through DownloadManager when downloads are enabled. The name guessed in
 * onDownloadStart is stored in fileName and read later by startDownload, so a name must be set
 * first, either directly or before the confirmation dialog's DownloadConfirmListener runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import mt.webapp.setwebapp;

class FileDownloadListener implements DownloadListener {
    /**
     * Id of the last queued download, overwritten by each enqueue.
     */
    private long downloadId;
    private final WebViewHolder owner;
    /**
     * Set per request in onDownloadStart and read by startDownload; a new request that arrives
     * before a confirmation is answered replaces it.
     */
    private String fileName;

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mime, long contentLength) {

        if (!url.toLowerCase().startsWith(StringDecoder.decode("")) && !url.toLowerCase().startsWith(StringDecoder.decode(""))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] downloadPermission = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
                // When permissions are still missing they are only requested, and this URL is not
                // handled in this call.
                if (WebViewHolder.getWebapp(owner).needsPermissions(downloadPermission)) {
                    ActivityCompat.requestPermissions(WebViewHolder.getWebapp(owner),
                            downloadPermission, 4);
                } else handleUrl(url);
            } else handleUrl(url);
        } else if (setwebapp.isDownloadEnabled(WebViewHolder.getWebapp(owner))) {
            fileName = URLUtil.guessFileName(url, contentDisposition, null);

            // Trying to get a more "correct" file name
            try {
                // One sequence is replaced before URL-decoding. If decoding throws, the name keeps
                // only that replacement.
                fileName = URLDecoder.decode(fileName.replace(StringDecoder.decode(""), StringDecoder.decode("")), StringDecoder.decode(""));
            } catch (Exception e) {
                fileName = fileName.replace(StringDecoder.decode(""), StringDecoder.decode(""));
            }

            if (setwebapp.isDownloadConfirmationEnabled(WebViewHolder.getWebapp(owner))) {
                // Asking user before downloading the file
                AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(WebViewHolder.getWebapp(owner));
                downloadBuilder.setTitle(StringDecoder.decode(""));
                downloadBuilder.setMessage(StringDecoder.decode("") + fileName + StringDecoder.decode("") + formatFileSize(contentLength));
                downloadBuilder.setPositiveButton(StringDecoder.decode(""), new DownloadConfirmListener(this, url));
                // The negative button has no listener, so it only closes the dialog.
                downloadBuilder.setNegativeButton(StringDecoder.decode(""), null);
                downloadBuilder.show();
            } else startDownload(url);
        }
    }

    /**
     * Formats a byte count with a unit suffix; returns an empty string for non-positive amounts.
     */
    public String formatFileSize(long bytesAmount) {
        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(""));
        String[] prefixes = {StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

        // Calculating the suffix and prefix
        if (bytesAmount <= 0) return "";
        // The unit index is the floor of log base 1024 of the amount, capped at 4. For 1536 bytes,
        // log1024 is about 1.06, so the index is 1 and 1536 / 1024 = 1.5 is formatted with
        // prefixes[1]. For 1023 bytes the index is 0. Amounts of 1024^5 and above stay at index 4.
        int index = Math.min((int) (Math.log10(bytesAmount) / Math.log10(1024)), 4);

        // Returning formatted size
        return decimalFormat.format(bytesAmount / Math.pow(1024, index)) + prefixes[index];
    }

    /**
     * Queues the URL in DownloadManager to the public Downloads directory under fileName. It
     * allows mobile or Wi-Fi, roaming and metered networks, and keeps a notification after
     * completion. Any exception during setup or enqueue shows the second toast instead.
     */
    void startDownload(String url) {
        try {
            // Requesting the file download
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.allowScanningByMediaScanner();
            request.setTitle(fileName);
            // Only names ending in one suffix get the MIME type from setwebapp; all other names
            // are left to DownloadManager.
            if (fileName.toLowerCase().endsWith(StringDecoder.decode(""))) {
                request.setMimeType(setwebapp.downloadMimeType);
            }
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverMetered(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            // Initializing download manager
            DownloadManager downloader = (DownloadManager) WebViewHolder.getWebapp(owner).getSystemService(StringDecoder.decode(""));
            downloadId = downloader.enqueue(request);
            Toast.makeText(WebViewHolder.getWebapp(owner).getApplication(), StringDecoder.decode(""),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(WebViewHolder.getWebapp(owner).getApplication(), StringDecoder.decode(""),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * URLs longer than five characters go to one of two setwebapp handlers, chosen by lowercase
     * prefix; shorter or non-matching URLs are ignored.
     */
    private void handleUrl(String url) {
        int urlLength = url.length();

        if (urlLength > 5 && url.toLowerCase().startsWith(StringDecoder.decode(""))) {
            setwebapp.handleLink(WebViewHolder.getWebapp(owner), url);
        } else if (urlLength > 5 && url.toLowerCase().startsWith(StringDecoder.decode(""))) {
            setwebapp.handleAlternateLink(WebViewHolder.getWebapp(owner), url);
        }
    }

    FileDownloadListener(WebViewHolder owner){
        this.owner = owner;
    }
}
