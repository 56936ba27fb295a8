/*
 * Drives PrivActivity under Robolectric, pointing it at local HTTP addresses through
 * PrivUtil.PRIV_URL and checking what the ad_description view shows and what is logged under
 * PPLogUtil.TAG. The tests share static state: PRIV_URL, PRIV_SDK_TYPE, COMP_TYPE and the cached
 * network copy. Their fixed name order therefore matters. Case a sets an unreachable URL, c starts
 * a PrivServer on a free port and sets the sdk and comp types, and d relies on the copy that c
 * fetched. await pumps the main looper so that results posted there are bound before the
 * assertions run.
 */
package com.pp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp.sdk.u.R;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import privserver.PrivServer;

/**
 * PrivActivity's cached network copy lives on across tests in one sandbox, so the cases run in
 * name order: no server, then the controls, then the network copy, then the cached copy.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PrivActivityTest {

    /**
     * setup moves the activity through create, start and resume, and the live instance is
     * returned.
     */
    private static PrivActivity launch() {
        return Robolectric.buildActivity(PrivActivity.class).setup().get();
    }

    private static TextView describe(PrivActivity activity) {
        return activity.findViewById(R.id.ad_description);
    }

    /**
     * Only entries under PPLogUtil.TAG are scanned, and they match by substring, so the text may
     * appear anywhere in a message.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PPLogUtil.TAG)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Sleeping gives background work time to finish, and idling the main looper then runs
        // whatever it posted; after a timeout the final assert checks once more and fails the
        // test.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String urlOn(int port) {
        return "http://localhost:" + port + "/priv";
    }

    @Test
    public void a_withoutServerTheLocalCopyStaysAsHtmlWithLinks() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at once leaves a port with no
        // listener, so the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            PrivUtil.PRIV_URL = urlOn(closed.getLocalPort());
        }
        PrivActivity activity = launch();
        // Reading the text only after the request's error log ensures the check sees the state
        // after the failed fetch.
        await(() -> logged("ReqNet err"));
        Spanned shown = (Spanned) describe(activity).getText();
        // Matching Html.fromHtml of the raw local copy shows the local HTML is rendered rather
        // than shown as source, and the single URLSpan shows its link survived.
        assertEquals(Html.fromHtml(PrivUtil.getRawLocalPriv(activity)).toString(), shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), URLSpan.class).length);
    }

    @Test
    public void b_agreementOpensAndCloseOrBackFinishes() {
        PrivActivity activity = launch();
        TextView xieyi = activity.findViewById(R.id.tv_xieyi);
        Spanned label = (Spanned) xieyi.getText();
        assertEquals("用户协议", label.toString());
        assertEquals(1, label.getSpans(0, label.length(), UnderlineSpan.class).length);
        // Robolectric only records the started intent, so the XieYiActivity screen is built
        // separately below.
        xieyi.performClick();
        assertEquals(XieYiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        XieYiActivity agreement = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        // The agreement text is expected in the first child of the first child of the content
        // view.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(agreement.getString(R.string.xieyi_text), ((TextView) scroll.getChildAt(0)).getText().toString());

        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
        // A second instance is needed because the first is already finishing after the close
        // click.
        PrivActivity second = launch();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void c_networkCopyReplacesTheLocalOneAndNamesSdkAndComp() throws Exception {
        HttpServer server = PrivServer.start(0);
        try {
            // Port 0 let the server pick a free port, which is read back from its address to build
            // the URL.
            PrivUtil.PRIV_URL = urlOn(server.getAddress().getPort());
            PrivActivity.PRIV_SDK_TYPE = PrivActivity.SDK_CSJ;
            PrivActivity.COMP_TYPE = PrivActivity.COMP_SONGBEI;
            final PrivActivity activity = launch();
            // Waiting for sdk=CSJ confirms that the network copy replaced the local one; the same
            // text must then carry comp=2 for COMP_SONGBEI.
            await(() -> describe(activity).getText().toString().contains("sdk=CSJ"));
            assertTrue(describe(activity).getText().toString().contains("comp=2"));
        } finally {
            // Stopping in finally frees the port even when the wait times out.
            server.stop(0);
        }
    }

    @Test
    public void d_laterOpeningBindsTheCachedCopyAtOnce() {
        // No server runs here and there is no wait, so the CSJ text must come from the copy cached
        // by case c and be bound during setup.
        PrivActivity activity = launch();
        assertTrue(logged("RequestNetPriv newstr is ready."));
        assertTrue(describe(activity).getText().toString().contains("sdk=CSJ"));
    }
}
