/*
 * Tests the live event screen through Robolectric, with openLive building ActivityGoLiveAgora from
 * an intent that carries an event id and name. Going back does not leave at once but raises a
 * feedback dialog. That dialog refuses to send without a star rating. It then sends the rating and
 * a trimmed comment to the stub server and finishes the screen once its thank-you alert is
 * dismissed. Closing the separate ended dialog also finishes the screen.
 */
package com.belbera.misc;

import static com.belbera.home.HomeTests.logIn;
import static com.belbera.home.HomeTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belbera.R;
import com.belbera.ServerTest;
import com.belbera.activity.ActivityGoLiveAgora;
import com.belbera.utils.LiveEndedDialog;
import com.belbera.utils.LiveEventFeedbackDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live event screen: leaving it asks for feedback, and the ended message
 * closes it.
 */
public class LiveEventTest extends ServerTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist and hold the
     * event name before any test reads them.
     */
    private static ActivityGoLiveAgora openLive() {
        Intent intent = new Intent().putExtra("event_id", "live_1").putExtra("event_name", "Acoustic night");
        return Robolectric.buildActivity(ActivityGoLiveAgora.class, intent).setup().get();
    }

    @Test
    public void leavingAsksForFeedbackThatNeedsARatingAndIsSent() {
        logIn();
        ActivityGoLiveAgora live = openLive();
        assertEquals("Acoustic night", text(live.getWindow().getDecorView(), R.id.tv_live_event_name));
        // The back press shows the feedback dialog instead of finishing, and that dialog repeats
        // the event name taken from the launch intent.
        live.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LiveEventFeedbackDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Acoustic night", text(dialog, R.id.txt_event_name));

        // Without a rating nothing is sent and the screen stays.
        dialog.findViewById(R.id.txt_send).performClick();
        assertEquals("Please rate between 1 to 5 stars", ShadowToast.getTextOfLatestToast());
        // Both the server's feedback list and the finishing flag are checked, so the refusal is
        // shown to stop before any request and before leaving.
        assertTrue(server.state().feedback.isEmpty());
        assertFalse(live.isFinishing());

        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText("  Great show ");
        dialog.findViewById(R.id.txt_send).performClick();
        // Sending is asynchronous, so the test polls until the thank-you alert exists rather than
        // asserting right after the click.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Thank you for your feedback",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonObject sent = server.state().feedback.get(0);
        assertEquals("support/customer/feedback/live", sent.get("path").getAsString());
        assertEquals("live_1", sent.get("entity_id").getAsString());
        // The rating arrives as a float string, so 4 stars is sent as "4.0"; the comment loses its
        // leading and trailing spaces before it is sent.
        assertEquals("4.0", sent.get("ratings").getAsString());
        assertEquals("Great show", sent.get("feedback").getAsString());

        // Closing the thank-you message closes the dialog and the live screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish follows the alert's positive button rather than the send, so it is awaited
        // here.
        waitFor(live::isFinishing);
    }

    @Test
    public void endedMessageClosesTheLiveScreen() {
        ActivityGoLiveAgora live = openLive();
        // The dialog is built directly with its message, so only its own close behaviour is
        // checked, with no login or server event.
        LiveEndedDialog ended = new LiveEndedDialog(live, "The live event has ended");
        ended.show();
        View view = ended.getWindow().getDecorView();
        assertEquals("The live event has ended", text(view, R.id.tvLiveMessage));
        view.findViewById(R.id.tvCloseDialog).performClick();
        assertFalse(ended.isShowing());
        // The close click both dismisses the dialog and finishes the activity it was given.
        assertTrue(live.isFinishing());
    }
}
