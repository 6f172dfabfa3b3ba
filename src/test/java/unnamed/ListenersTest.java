/*
 * Tests the listeners on the current WebView and its refresh layout: a pull-down reloads,
 * scrolling away from the top disables pulling, and a long press runs the configured script with a
 * kind number and the escaped hit value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView.HitTestResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import mt.webapp.setwebapp;

public class ListenersTest extends WebappTest {

    @Test
    public void pullingReloadsAndTouchEnablesPullingOnlyAtTheTop() {
        SwipeRefreshLayout swipe = setwebapp.getSwipeRefreshLayout(activity);
        // SwipeRefreshLayout has no getter for its refresh listener, so the test reads the private
        // mListener field.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        View.OnTouchListener touch = shadowOf(webView).getOnTouchListener();
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        // Scrolled 120 down, a move event disables pulling; back at the top, the next move enables
        // it again, so only a pull at the top reloads.
        webView.scrollTo(0, 120);
        touch.onTouch(webView, move);
        assertFalse(swipe.isEnabled());
        webView.scrollTo(0, 0);
        touch.onTouch(webView, move);
        assertTrue(swipe.isEnabled());
    }

    private void longPress(int type, String extra) {
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
    }

    @Test
    public void longPressCallsTheScriptWithTheKindAndEscapedValue() {
        set("longPressScript", "held");
        // Each hit type maps to the number placed between the script and the value: image 1, image
        // link 2, link 3, geo 4, email 5, phone 6.
        int[][] kinds = {
                {HitTestResult.IMAGE_TYPE, 1}, {HitTestResult.SRC_IMAGE_ANCHOR_TYPE, 2},
                {HitTestResult.SRC_ANCHOR_TYPE, 3}, {HitTestResult.GEO_TYPE, 4},
                {HitTestResult.EMAIL_TYPE, 5}, {HitTestResult.PHONE_TYPE, 6}};
        for (int[] kind : kinds) {
            longPress(kind[0], "it's");
            assertEquals("held" + kind[1] + "it\\'s", lastScript());
        }
    }

    @Test
    public void longPressRunsNothingForAnUnknownTypeOrWithoutAScript() {
        set("longPressScript", "held");
        // Unknown and edit-text hits are ignored, and a null script disables long-press handling
        // entirely.
        longPress(HitTestResult.UNKNOWN_TYPE, "x");
        longPress(HitTestResult.EDIT_TEXT_TYPE, "x");
        assertNull(lastScript());

        set("longPressScript", null);
        longPress(HitTestResult.PHONE_TYPE, "555");
        assertNull(lastScript());
    }
}
