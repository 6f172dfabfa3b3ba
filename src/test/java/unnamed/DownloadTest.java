/*
 * Checks the download listener on the current WebView: the confirmation dialog text, starting with
 * or without confirmation, the off switch, size formatting, and the page callback run after the
 * download-complete broadcast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.webapp.setwebapp;

public class DownloadTest extends WebappTest {
    private static final String URL = "https://files.example/docs/report.pdf";

    private FileDownloadListener downloads() {
        // The listener is read back from the WebView's shadow and cast, so every test here fails
        // if a different listener type is installed.
        return (FileDownloadListener) shadowOf(webView).getDownloadListener();
    }

    @Test
    public void downloadAsksWithNameAndSizeThenRequestsOnConfirm() {
        downloads().onDownloadStart(URL, "agent", null, "application/pdf", 2048);
        AlertDialog dialog = latestDialog();
        // The dialog message joins the URL's last path segment and the formatted size.
        assertEquals("report.pdf" + downloads().formatFileSize(2048), shadowOf(dialog).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // the request then fails on the hidden download service name, and the failure toast shows
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void downloadStartsAtOnceWithoutConfirmationAndNeverWhenOff() {
        set("downloadConfirmationEnabled", false);
        // Without confirmation the request starts at once, with no dialog and just the one toast
        // of the failing request; with downloads off, the count stays at one.
        downloads().onDownloadStart(URL, "agent", null, "application/pdf", 2048);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, ShadowToast.shownToastCount());

        set("downloadEnabled", false);
        downloads().onDownloadStart(URL, "agent", null, "application/pdf", 2048);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void fileSizeIsFormattedInItsUnit() {
        // the unit suffixes are hidden
        assertEquals("", downloads().formatFileSize(0));
        // 5 stays 5, 1536 is 1.5×1024, and 3<<50 is 3072×2^40, so the largest unit divides by 2^40
        // and groups thousands with a comma.
        assertEquals("5", downloads().formatFileSize(5));
        assertEquals("1.5", downloads().formatFileSize(1536));
        assertEquals("3,072", downloads().formatFileSize(3L << 50));
    }

    @Test
    public void finishedDownloadCallsThePageCallbackWithTheEscapedPath() {
        Intent finished = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(setwebapp.getExtraKey(activity), "/sdcard/Download/it's.pdf");
        // The broadcast reaches the receiver registered in onCreate only once idle() runs the
        // looper; with no downloadCallback set, nothing is evaluated.
        activity.sendBroadcast(finished);
        idle();
        assertNull(lastScript());

        set("downloadCallback", "saved");
        activity.sendBroadcast(finished);
        idle();
        assertEquals("saved/sdcard/Download/it\\'s.pdf", lastScript());
    }
}
