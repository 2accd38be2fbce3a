/*
 * Robolectric tests of the More tab's shortcuts: notifications, profile, change password, log out
 * and the punch list. Each shortcut starts NextActivity with the chosen fragment in
 * R.id.container, and shown reads that fragment back with a checked cast. Employees reach More as
 * tab 3 through openFromMore, and admins as tab 5 after storeLogIn. The log-out tests follow the
 * started intents step by step from NextActivity through SplashScreen to Login.
 */
package co.belririx.tick;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 to 15, from the More tab that every role has. */
public class MoreTest extends AppTest {

    /** Logs in by hand, opens More and one of its shortcuts. */
    private NextActivity openFromMore(String mobile, String password, int shortcut) {
        // Logging in through the form, rather than storeLogIn, also exercises the login path each
        // time.
        MainActivityEmployee main = logIn(mobile, password, MainActivityEmployee.class);
        More more = tab(main, 3, More.class);
        more.getView().findViewById(shortcut).performClick();
        // The shortcut starts NextActivity, and next returns that started screen.
        return next(main, NextActivity.class);
    }

    private static <F extends Fragment> F shown(NextActivity next, Class<F> type) {
        // Class.cast throws if the container holds a different fragment, so a wrong shortcut fails
        // here.
        return type.cast(next.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void notificationsOfTheLastSevenOrTwentyEightDays() {
        NextActivity next = openFromMore("9000000011", "field1", R.id.notify_layout);
        final View screen = shown(next, Notification.class).getView();
        final ListView list = (ListView) screen.findViewById(R.id.notification_lv);
        // By default the list covers the last seven days, which excludes the older "Holiday"
        // entry.
        waitFor("this week's notification", () -> shownRows(list).contains("Cover Guindy this week."));
        assertFalse(shownRows(list).contains("Holiday"));

        ((Spinner) screen.findViewById(R.id.notification_spinner)).setSelection(1);
        // The second spinner entry widens the range to 28 days, so all three older notifications
        // appear.
        waitFor("four weeks of notifications", () -> shownRows(list).contains("Holiday")
                && shownRows(list).contains("Attendance policy") && shownRows(list).contains("Beat change"));
    }

    private static String shownRows(ListView list) {
        StringBuilder text = new StringBuilder();
        // The adapter is checked each pass because the condition is polled before the server has
        // answered.
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
            text.append(allText(list.getAdapter().getView(row, null, list)));
        }
        return text.toString();
    }

    @Test
    public void noNotificationsShowTheServersStatus() {
        // Stored credentials let the admin's screen open directly, skipping the login form.
        storeLogIn("9000000003", "terr1");
        MainActivityAdmins main = launch(MainActivityAdmins.class);
        // For admins, More is the sixth tab.
        tab(main, 5, More.class).getView().findViewById(R.id.notify_layout).performClick();
        final View screen = shown(next(main, NextActivity.class), Notification.class).getView();
        // With nothing to show, the server's status text is displayed in place of the list.
        waitFor("the status", () -> "No Notifications Found".equals(text(screen, R.id.no_notifi_tv)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_notifi_tv).getVisibility());
    }

    @Test
    public void profileShowsTheLoggedInUser() {
        View screen = shown(openFromMore("9000000011", "field1", R.id.profile_layout), Profile.class).getView();
        // These values come from the logged-in employee's record on the server.
        assertEquals("MEM001", text(screen, R.id.profile_id_tv));
        assertEquals("Manoj Kumar", text(screen, R.id.profile_name_tv));
        assertEquals("9000000011", text(screen, R.id.profile_mobile_tv));
        assertEquals("manoj@tick.example", text(screen, R.id.profile_email_tv));
    }

    @Test
    public void changePasswordChecksItThenLogsOut() {
        final NextActivity next = openFromMore("9000000011", "field1", R.id.profile_layout);
        shown(next, Profile.class).getView().findViewById(R.id.change_password_tv).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The wrong current password goes unnoticed here, because the mismatch of the new
        // passwords is caught locally first.
        typeIn(dialog, R.id.crnt_pwd_et, "field9");
        typeIn(dialog, R.id.new_password_et, "new pass");
        typeIn(dialog, R.id.re_new_password_et, "new pas");
        dialog.findViewById(R.id.change_password_btn).performClick();
        assertEquals("New Password Mismatch", ((EditText) dialog.findViewById(R.id.re_new_password_et)).getError().toString());

        typeIn(dialog, R.id.re_new_password_et, "new pass");
        dialog.findViewById(R.id.change_password_btn).performClick();
        // With the new passwords matching, the server checks the current one and rejects it.
        waitFor("the server's status", () -> "Current Password is Wrong".equals(lastToast()));

        typeIn(dialog, R.id.crnt_pwd_et, "field1");
        dialog.findViewById(R.id.change_password_btn).performClick();
        // On success the app logs out: it starts SplashScreen and finishes itself.
        waitFor("the splash screen", () -> {
            Intent splash = startedScreen(next);
            return splash != null && splash.getComponent().getClassName().equals(SplashScreen.class.getName());
        });
        assertTrue(next.isFinishing());
        // Only the new password logs in afterwards.
        logIn("9000000011", "new pass", MainActivityEmployee.class);
    }

    @Test
    public void logOutReturnsToLoginWhereAnotherRoleLogsInOnItsFirstTab() {
        NextActivity next = openFromMore("9000000011", "field1", R.id.profile_layout);
        shown(next, Profile.class).getView().findViewById(R.id.logout_layout).performClick();
        assertTrue(next.isFinishing());
        // The splash is started with the exact intent log-out produced, and it leads on to Login.
        SplashScreen splash = start(SplashScreen.class, startedScreen(next));
        MainActivityAdmins main = logIn(next(splash, Login.class), "9000000003", "terr1", MainActivityAdmins.class);
        // Another role's screen opens on its first tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // expand_lv is static, so it is read from the class; it gets two groups once the approvals
        // load.
        waitFor("the Approve tab's list", () -> AttendanceApprove.expand_lv.getExpandableListAdapter() != null
                && AttendanceApprove.expand_lv.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void punchListShowsOnesOwnPunchesApprovedOrNotOverTheDefaultRange() {
        View screen = shown(openFromMore("9000000011", "field1", R.id.punch_layout), PunchList.class).getView();
        final ListView list = (ListView) screen.findViewById(R.id.punch_list_lv);
        // Four of the user's punches fall in the default range, newest first.
        waitFor("the punches", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View newest = list.getAdapter().getView(0, null, list);
        View oldest = list.getAdapter().getView(3, null, list);
        // The newest row is still pending, while the oldest row has been approved.
        assertEquals(R.drawable.not_approved, shadowOf(((ImageView) newest.findViewById(R.id.punch_status_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.approved, shadowOf(((ImageView) oldest.findViewById(R.id.punch_status_img)).getDrawable()).getCreatedFromResId());
        Calendar day = Calendar.getInstance();
        // Locale.ROOT keeps the expected digits ASCII whatever the default locale.
        SimpleDateFormat shownDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        assertEquals(shownDate.format(day.getTime()), text(screen, R.id.to_date_tv));
        // The default range runs from 30 days ago up to today.
        day.add(Calendar.DATE, -30);
        assertEquals(shownDate.format(day.getTime()), text(screen, R.id.from_date_tv));
    }
}
