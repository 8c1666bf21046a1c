/*
 * Opens the feedback form the way a user reaches it without an e-mail app and sends through a
 * local FeedbackServer, to which the standard java.net proxy properties route the app's plain http
 * traffic. Each test gets a new server and a fresh SpriteManager. @After stops the server and
 * clears the proxy so later tests are not routed to a closed port. send fills both fields, clears
 * old toasts and waits for the reply toast, which is how the tests know the background request
 * ended.
 */
package net.ralnovik.backbutton.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import java.util.Map;

import feedback.FeedbackServer;
import net.ralnovik.backbutton.Devices;
import net.ralnovik.backbutton.modules.feedback.FeedbackActivity;
import net.ralnovik.backbutton.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    private FeedbackServer server;
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity screen;

    /** With no e-mail app, the drawer's Feedback opens the form; the server is the stand-in here. */
    @Before
    public void openFromDrawer() throws Exception {
        Devices.newProcess();
        server = new FeedbackServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        // Makes startActivity fail for intents that nothing resolves, so the drawer's e-mail
        // intent fails and the app opens FeedbackActivity instead.
        system.checkActivities(true);
        SpriteActivity main = Robolectric.buildActivity(SpriteActivity.class).setup().get();
        MainScreenTest.chooseInDrawer(main, R.id.action_feedback);
        // Built from the intent the drawer really started, so its extras match real use.
        controller = Robolectric.buildActivity(FeedbackActivity.class, system.getNextStartedActivity()).setup();
        screen = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void send(String mail, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edit_email)).setText(mail);
        ((EditText) screen.findViewById(R.id.edit_text)).setText(text);
        // Cleared before the click so awaitReply waits for this send's toast, not an earlier one.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_send_feedback);
        awaitReply();
    }

    /** The request runs on a pool thread; its toast comes back through the main looper. */
    private static void awaitReply() throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, running posted main-looper work each round; on
        // timeout it returns quietly and the caller's asserts fail.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            Devices.idle(0);
        }
    }

    @Test
    public void toolbarHomeCloses() {
        assertEquals(screen.getString(R.string.feedback), ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        send("me@mail.example", "");
        assertEquals(screen.getString(R.string.please_input_feedback_content), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void formReachesTheServerIntactThenThanksAndCloses() throws Exception {
        // Plus, ampersand, equals, space and percent all mean something in form encoding, so they
        // check that each field is encoded and decoded back exactly.
        send("me+1@mail.example", "a&b=c d%");
        Map<String, String> form = server.received.get(0);
        assertEquals("me+1@mail.example", form.get("mail"));
        assertEquals("a&b=c d%", form.get("content"));
        assertEquals("net.ralnovik.backbutton.pro", form.get("package"));
        assertEquals(screen.getString(R.string.thank_for_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverDownKeepsTheText() throws Exception {
        server.stop();
        send("", "still here");
        assertEquals(screen.getString(R.string.network_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The typed text stays so the user can retry.
        assertEquals("still here", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void leavingWhileSendingClosesTheWaitDialog() throws Exception {
        ((EditText) screen.findViewById(R.id.edit_text)).setText("sent anyway");
        shadowOf(screen).clickMenuItem(R.id.action_send_feedback);
        // Destroying the screen while the request is still running must dismiss the wait dialog,
        // and the request still completes.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        awaitReply();
        assertEquals("sent anyway", server.received.get(0).get("content"));
    }
}
