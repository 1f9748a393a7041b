/*
 * Covers the police user's home screen: two nearby panic pushes create incidents, one is verified
 * through VerificationActivity, and the lists are checked before and after. policeHome logs in as
 * the police account, makes the launcher the top task, delivers panics from Sari and Budi a minute
 * apart and starts MainActivity. verify then drives the long-press dialog and the verification
 * screen's OK button. Helpers come from HistoryTest and PushTest, and stored statuses are read
 * straight from the panic history database.
 */
package com.dalratro.x_igent_app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalratro.x_igent_app.activity.MainActivity;
import com.dalratro.x_igent_app.activity.VerificationActivity;
import com.dalratro.x_igent_app.data_class.Logger;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentListVerification;
import com.dalratro.x_igent_app.fragment.activity_fragment.FragmentNotificationIncident;
import com.dalratro.x_igent_app.helper.DatabaseHelperPanicHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.dalratro.x_igent_app.HistoryTest.T;
import static com.dalratro.x_igent_app.HistoryTest.idle;
import static com.dalratro.x_igent_app.HistoryTest.row;
import static com.dalratro.x_igent_app.HistoryTest.rows;
import static com.dalratro.x_igent_app.PushTest.BUDI;
import static com.dalratro.x_igent_app.PushTest.SARI;
import static com.dalratro.x_igent_app.PushTest.panic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The police home lists incidents, verifies one, and lists the verified ones. */
public class PoliceTest extends AppTestBase {

    private ActivityController<MainActivity> policeHome() throws Exception {
        Intent main = loginAs("police@example.com", "police123");
        // The launcher is set as the top task before the pushes arrive, as PushTest also does
        // before each test.
        PushTest.topActivity(context, "com.android.launcher.Launcher");
        panic(SARI, "Sari", 100L, T, "alert", "panic_nearby");
        // Budi's later time, T plus 60000 ms, puts his incident at row 0, as the assertions show.
        panic(BUDI, "Budi", 200L, T + 60000, "alert", "panic_nearby");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
        return controller;
    }

    /** Long-presses an incident and picks "verification"; returns the verification screen started. */
    private VerificationActivity verify(MainActivity home, int position) {
        row(home, position).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());
        VerificationActivity activity = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        // OK sends the verification; its outcome arrives asynchronously, and callers wait for it.
        activity.findViewById(R.id.bt_ok).performClick();
        return activity;
    }

    @Test
    public void verifiedIncidentMovesToVerifiedList() throws Exception {
        ActivityController<MainActivity> controller = policeHome();
        MainActivity home = controller.get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fr_content) instanceof FragmentNotificationIncident);
        assertEquals(2, rows(home));
        assertEquals("Budi", HistoryTest.text(row(home, 0), R.id.tv_name));

        VerificationActivity verification = verify(home, 0);
        assertEquals("Budi", ((TextView) verification.findViewById(R.id.tv_name)).getText().toString());
        // The screen finishes with RESULT_OK only once the verification succeeds, and Budi's row
        // at T + 60000 then holds the verified status.
        waitFor(verification::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verification).getResultCode());
        DatabaseHelperPanicHistory db = new DatabaseHelperPanicHistory(context);
        assertEquals(Logger.LOG_STATUS_VERIFIED, db.getLogger(BUDI, T + 60000).getPanicStatus());

        // A full pause-to-resume cycle makes the incident list reload; afterwards only Sari's
        // unverified incident remains.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, rows(home));
        assertEquals("Sari", HistoryTest.text(row(home, 0), R.id.tv_name));

        shadowOf(home).clickMenuItem(R.id.action_verification_list);
        idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fr_content);
        // The verification-list menu item swaps in FragmentListVerification, which lists only
        // Budi.
        assertTrue(shown instanceof FragmentListVerification);
        assertEquals(1, rows(home));
        assertEquals("Budi", HistoryTest.text(row(home, 0), R.id.tv_name));

        // The victim's phone ends its panic on the verification; its "handled" point keeps the verified session.
        panic(BUDI, "Budi", 200L, T + 120000, "safe", "panic_nearby");
        idle();
        // After the safe push the list still has one row, and the status at T + 60000 stays
        // verified.
        assertEquals(1, rows(home));
        assertEquals(Logger.LOG_STATUS_VERIFIED, db.getLogger(BUDI, T + 60000).getPanicStatus());
    }

    @Test
    public void refusedVerificationShowsWarningAndChangesNothing() throws Exception {
        MainActivity home = policeHome().get();
        // Ghost's push at T + 90000 is the newest, so it becomes row 0, and its verification is
        // refused.
        panic("ghost@example.com", "Ghost", 300L, T + 90000, "alert", "panic_nearby");
        idle();
        assertEquals(3, rows(home));

        VerificationActivity verification = verify(home, 0);
        assertEquals("Ghost", ((TextView) verification.findViewById(R.id.tv_name)).getText().toString());
        // Polls until the latest dialog shows "No Data Found"; the screen stays open and Ghost's
        // row keeps the received status.
        waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return ShadowDialog.getLatestDialog().isShowing() && message != null
                    && message.getText().toString().equals("No Data Found");
        });
        assertFalse(verification.isFinishing());
        assertEquals(Logger.LOG_STATUS_EMERGE_RECEIVE,
                new DatabaseHelperPanicHistory(context).getLogger("ghost@example.com", T + 90000).getPanicStatus());
    }
}
