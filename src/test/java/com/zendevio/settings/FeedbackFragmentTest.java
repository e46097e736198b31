/*
 * Robolectric tests that open the feedback dialog from the Settings screen and check what it sends
 * to the stub server and what it reports. The setup clears NewsAppUtil's static singleton, builds
 * SettingsActivity with the extras the home screen passes, and taps the feedback row. It then
 * looks the dialog up under the fragment tag "Feed". Each test fills the three fields and taps
 * send through send(), and finds what arrived with received(). Each comment ends in
 * System.nanoTime so it is unique, so a stored entry can only come from the test that sent it.
 */
package com.zendevio.settings;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.zendevio.AppTest;
import com.zendevio.R;
import com.zendevio.util.NewsAppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.Store;

public class FeedbackFragmentTest extends AppTest {

    private Store store;
    private FeedbackFragment dialog;

    @Before
    public void openFeedbackFromSettings() throws Exception {
        store = server();
        // The static "instance" field is set to null so the singleton is created again for this
        // test's application, not kept from an earlier test.
        Field instance = NewsAppUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("currentPage", 0).putExtra("categoryid", "1000");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromHome).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        // The dialog is shown through a fragment transaction posted to the main looper; idling
        // runs it, so findFragmentByTag can find the fragment.
        ShadowLooper.idleMainLooper();
        dialog = (FeedbackFragment) settings.getSupportFragmentManager().findFragmentByTag("Feed");
        assertTrue(dialog.getDialog().isShowing());
    }

    private void send(String name, String email, String comment) {
        View v = dialog.getView();
        ((EditText) v.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) v.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) v.findViewById(R.id.commentEdit)).setText(comment);
        v.findViewById(R.id.sendfeedback).performClick();
    }

    /**
     * Returns the first stored feedback whose "comments" value equals the given text, or null when
     * none does, which lets a test also assert that nothing was sent.
     */
    private Map<String, String> received(String comment) {
        return store.feedback().stream().filter(f -> comment.equals(f.get("comments"))).findFirst().orElse(null);
    }

    @Test
    public void sendsFeedbackToServerAndReportsTheAnswer() {
        String comment = "Chips & night mode work = fine " + System.nanoTime();
        send("Settings Tester", "tester@mail.example", comment);
        // Sending is asynchronous; the wait ends once the dialog is gone or hidden, and only then
        // are the store and the toast read.
        waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        Map<String, String> got = received(comment);
        assertNotNull(got);
        assertEquals("Settings Tester", got.get("name"));
        assertEquals("tester@mail.example", got.get("email"));
        assertEquals("Your feedback has been submitted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingBeforeTheAnswerStillReportsIt() {
        String comment = "Closed early " + System.nanoTime();
        send("Settings Tester", "tester@mail.example", comment);
        FragmentManager manager = dialog.getFragmentManager();
        dialog.getView().findViewById(R.id.close_setting).performClick();
        // Running the pending transactions finishes the dismissal now, so the fragment is detached
        // before the server's answer is handled; the success toast must still appear.
        manager.executePendingTransactions(); // closed before the answer is handled
        waitFor(() -> "Your feedback has been submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isAdded());
        assertNotNull(received(comment));
    }

    @Test
    public void incompleteFieldsAreRefusedAndNothingIsSent() {
        String comment = "Refused " + System.nanoTime();
        // Each row leaves one field empty or holds the bare word Name, Email or Comment, and each
        // row is expected to be refused like an empty field.
        String[][] bad = {{"", "tester@mail.example", comment}, {"Tester", "Email", comment},
                {"Tester", "", comment}, {"Name", "tester@mail.example", comment}, {"Tester", "tester@mail.example", "Comment"}};
        for (String[] in : bad) {
            // The toast is reset so each row's assertion sees only the toast from its own send.
            ShadowToast.reset();
            send(in[0], in[1], in[2]);
            ShadowLooper.idleMainLooper();
            assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.getDialog().isShowing());
        }
        View v = dialog.getView();
        // The name field still holds the last row's "Tester", so a refused send keeps the typed
        // values; no entry with the comment reached the store.
        assertEquals("Tester", ((EditText) v.findViewById(R.id.nameEdit)).getText().toString());
        assertNull(received(comment));
        v.findViewById(R.id.close_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());
    }
}
