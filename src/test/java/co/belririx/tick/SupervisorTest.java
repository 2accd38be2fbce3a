/*
 * Robolectric tests that log in as a supervisor, open the admin screen's tabs by index and drive
 * their widgets: approving, editing and marking attendance, filtering the attendance view,
 * planning beats and terminating staff. Each test first opens the approve tab and waits for its
 * day count before moving to another tab. Server answers arrive asynchronously, so every check
 * after an action polls with waitFor until a list count, visibility or toast matches. Group counts
 * are read through the static AttendanceApprove.expand_lv, so they reflect whichever approve tab
 * last set that field.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import co.belririx.tick.WebServices.MyInterface;

import static co.belririx.tick.FieldStaffTest.checkBox;
import static co.belririx.tick.FieldStaffTest.hasRows;
import static co.belririx.tick.FieldStaffTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 20 to 26 of the supervisors (TSO, ASM). */
public class SupervisorTest extends AppTest {

    /**
     * Opens tab 0 and blocks until the approve list holds exactly rows groups, one group per
     * employee-day. groups() gives -1 until both the list and its adapter exist, so a wait for 0
     * rows cannot pass before the list has loaded.
     */
    private AttendanceApprove approveTab(MainActivityAdmins main, final int rows) {
        AttendanceApprove approve = tab(main, 0, AttendanceApprove.class);
        // rows is a parameter captured by the lambda, so it must stay effectively final; it is not
        // reassigned.
        waitFor(rows + " employee-days to approve", () -> groups() == rows);
        return approve;
    }

    /**
     * Opens tab 2 and waits for six rows, the unfiltered count that every caller here expects for
     * the 9000000003 login.
     */
    private AttendanceView viewTab(MainActivityAdmins main) {
        final AttendanceView view = tab(main, 2, AttendanceView.class);
        waitFor("the team's punches", () -> hasRows(view.view_lv, 6));
        return view;
    }

    /**
     * Returns -1 rather than 0 when the static list or its adapter is missing, so "not loaded yet"
     * is never mistaken for "loaded and empty".
     */
    private static int groups() {
        ExpandableListAdapter adapter = AttendanceApprove.expand_lv == null ? null
                : AttendanceApprove.expand_lv.getExpandableListAdapter();
        return adapter == null ? -1 : adapter.getGroupCount();
    }

    /**
     * Builds a new group view on each call because convertView is null. Tests click icons on these
     * views, so they depend on getGroupView attaching its listeners every time it builds a row.
     */
    private static View group(int position) {
        return AttendanceApprove.expand_lv.getExpandableListAdapter().getGroupView(position, false, null, AttendanceApprove.expand_lv);
    }

    @Test
    public void approvalListNarrowsByTsoAgencyAndName() throws Exception {
        final AttendanceApprove approve = approveTab(logIn("9000000002", "area1", MainActivityAdmins.class), 3);
        // The TSO filter row is expected to be visible for this login.
        assertEquals(View.VISIBLE, approve.getView().findViewById(R.id.tso_spinner_layout).getVisibility());

        // Position 2 is taken as Tanvi Rao's team, and position 0 as no filter. Each filter is
        // reset to 0 and the count is waited back to 3 before the next one, so each filter is
        // checked on its own and never combined with another.
        approve.tso_spinner.setSelection(2);
        waitFor("Tanvi Rao's team", () -> groups() == 1);
        assertTrue(allText(group(0)).contains("Mohan Das"));
        approve.tso_spinner.setSelection(0);
        waitFor("everyone again", () -> groups() == 3);

        approve.agency_spinner.setSelection(2);
        waitFor("Bright Hands only", () -> groups() == 1);
        assertTrue(allText(group(0)).contains("Meena Iyer"));
        approve.agency_spinner.setSelection(0);
        waitFor("everyone again", () -> groups() == 3);

        // The adapter is passed as a lambda, so pick reads the field when it runs, not when the
        // call is made. This matters if actvAdapter is still unset at call time.
        pick(approve.actv_emp_name, () -> approve.actvAdapter, "manoj");
        waitFor("Manoj Kumar only", () -> groups() == 1);
        assertTrue(allText(group(0)).contains("Manoj Kumar"));
    }

    @Test
    public void approvingADayTakesItOffTheList() {
        approveTab(logIn("9000000003", "terr1", MainActivityAdmins.class), 2);
        // The first day's text is kept before the click. The last assertion then shows that this
        // day left the list, rather than only that the count fell from 2 to 1.
        String approved = allText(group(0));
        group(0).findViewById(R.id.approve_icon).performClick();
        waitFor("the approved day to leave", () -> groups() == 1);
        assertEquals("Success", lastToast());
        assertFalse(allText(group(0)).equals(approved));
    }

    @Test
    public void editingADaySavesItsCheckedBeats() {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        assertTrue(allText(group(0)).contains("Meena Iyer"));
        // Clicking edit is expected to expand group 0, which makes a child view with the day's
        // beat list available.
        group(0).findViewById(R.id.edit_icon).performClick();
        assertTrue(AttendanceApprove.expand_lv.isGroupExpanded(0));
        // The child view is built with a null convertView. Its submit button and beat list are
        // then used directly, without the view being attached to the list.
        View child = AttendanceApprove.expand_lv.getExpandableListAdapter().getChildView(0, 0, true, null, AttendanceApprove.expand_lv);
        ListView beats = (ListView) child.findViewById(R.id.child_lv);
        // The expected text ends in a newline because allText returns it that way for this row's
        // text view.
        assertEquals("Guindy\n", allText(beats.getAdapter().getView(0, null, beats).findViewById(R.id.tvContent)));
        ((CheckBox) beats.getAdapter().getView(0, null, beats).findViewById(R.id.chbContent)).setChecked(true);
        child.findViewById(R.id.child_submit_btn).performClick();
        // A successful edit is expected to remove the day from the pending list, so the count goes
        // from 2 to 1.
        waitFor("the edited day to leave", () -> groups() == 1);

        AttendanceView view = viewTab(main);
        view.search_et.setText("Meena");
        waitFor("Meena's punches", () -> hasRows(view.view_lv, 2));
        // The text of both of Meena's rows is joined so that one assertion covers every beat shown
        // for her.
        String shown = allText(rows(view.view_lv).getView(0, null, view.view_lv)) + allText(rows(view.view_lv).getView(1, null, view.view_lv));
        // Tambaram must not appear, which shows the edit replaced that day's beats with the
        // checked ones instead of adding to them.
        assertFalse(shown.contains("Tambaram"));
    }

    @Test
    public void markingAttendanceRecordsTheCheckedBeats() throws Exception {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        // Tab 1 is the mark screen. Picking "meena" is expected to fill beat_listview with two
        // rows and to show the submit button.
        final AttendanceMark mark = tab(main, 1, AttendanceMark.class);
        pick(mark.actv_emp_name, () -> mark.actvAdapter, "meena");
        waitFor("Meena's beats", () -> hasRows(mark.beat_listview, 2));
        assertEquals(View.VISIBLE, mark.submit_btn.getVisibility());

        // The select-all box is found in the view of row 0, so the header checkbox is part of the
        // first row's layout.
        CheckBox all = (CheckBox) mark.beat_listview.getAdapter().getView(0, null, mark.beat_listview).findViewById(R.id.header_checkbox);
        all.performClick();
        // Clicking select-all checks both beats. Unchecking one must clear select-all, and
        // checking it again must set select-all back, so the header follows the rows both ways.
        assertTrue(checkBox(mark.beat_listview, 0).isChecked() && checkBox(mark.beat_listview, 1).isChecked());
        checkBox(mark.beat_listview, 1).setChecked(false);
        assertFalse(all.isChecked());
        checkBox(mark.beat_listview, 1).setChecked(true);
        assertTrue(all.isChecked());

        mark.submit_btn.performClick();
        waitFor("the mark", () -> "Success..!".equals(lastToast()));
        // After a successful mark the submit button is hidden.
        assertEquals(View.GONE, mark.submit_btn.getVisibility());

        // The old adapter is cleared, so the wait below can only pass once picking Meena again has
        // set a new adapter.
        mark.beat_listview.setAdapter(null);
        pick(mark.actv_emp_name, () -> mark.actvAdapter, "meena");
        waitFor("Meena's beats again", () -> mark.beat_listview.getAdapter() != null && hasRows(mark.beat_listview, 2));
        // On reload, the beats already marked come back checked and submit stays hidden, showing
        // that the day counts as recorded.
        assertTrue(checkBox(mark.beat_listview, 0).isChecked() && checkBox(mark.beat_listview, 1).isChecked());
        assertEquals(View.GONE, mark.submit_btn.getVisibility());
    }

    @Test
    public void attendanceViewNarrowsByAgencyAndAnyCaseSearch() {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        AttendanceView view = viewTab(main);
        // The upper-case "MANOJ" still matches Manoj's four rows, so the search ignores case.
        // Clearing the search restores all six rows.
        view.search_et.setText("MANOJ");
        waitFor("Manoj's punches", () -> hasRows(view.view_lv, 4));
        view.search_et.setText("");
        waitFor("the team's punches", () -> hasRows(view.view_lv, 6));
        // Agency position 2 narrows the view to Bright Hands' two rows.
        view.agency_spinner.setSelection(2);
        waitFor("Bright Hands' punches", () -> hasRows(view.view_lv, 2));
    }

    @Test
    public void aRangeWithNoPunchesEmptiesTheViewList() {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        AttendanceView view = viewTab(main);
        // The from date is set to today, and the submit icon reloads the list. No punches are
        // expected from today onward, so the empty-state text replaces the list.
        pickDate(view.from_date_tv, Calendar.getInstance());
        view.submit_icon.performClick();
        waitFor("no punches today", () -> view.no_data_tv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.view_lv.getVisibility());
    }

    @Test
    public void leavingBeforeTheViewTabsAnswerArrives() {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        // The user leaves the main screen while the View tab's load waits on the stand-in.
        final boolean[] answered = {false};
        synchronized (server) {
            AttendanceView view = tab(main, 2, AttendanceView.class);
            // The tab's own callback is kept before i_obj is replaced, so the wrapper can record
            // that the answer arrived and still pass it on.
            final MyInterface answer = view.myServices.i_obj;
            view.myServices.i_obj = response -> {
                answered[0] = true;
                answer.getVolleyResponse(response);
            };
            // The screen is left while the lock on server is still held. Only after the block ends
            // does the test wait for the callback to run, so the answer reaches a tab whose screen
            // has already been left.
            leave(main);
        }
        waitFor("the answer", () -> answered[0]);
    }

    @Test
    public void beatPlanGivesOneRowPerDateAndLogsTheChoice() {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        BeatAssign plan = tab(main, 3, BeatAssign.class);
        Calendar from = Calendar.getInstance();
        // from is two days before today and to is today. With both ends counted, the plan should
        // show 3 rows, one per date.
        from.add(Calendar.DATE, -2);
        pickDate(plan.from_date_tv, from);
        pickDate(plan.to_date_tv, Calendar.getInstance());
        plan.beat_go_icon.performClick();
        assertEquals(3, plan.beat_listview.getAdapter().getCount());
        // The first row holds the from date as dd-MM-yyyy. One is added to the month because
        // Calendar.MONTH is zero-based; for example, March gives 2 + 1 = 3, shown as "03".
        assertEquals(String.format("%02d-%02d-%04d", from.get(Calendar.DATE), from.get(Calendar.MONTH) + 1, from.get(Calendar.YEAR)),
                text(plan.beat_listview.getAdapter().getView(0, null, plan.beat_listview), R.id.date_tv));

        // Assigning is expected to log, under the tag "selected", a map with one key per row (0 to
        // 2), each set to 0 here. The loop ORs the matches, so it is enough for any one log item
        // to be that map.
        plan.assign_btn.performClick();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("selected")) {
            logged |= item.msg.equals("{0=0, 1=0, 2=0}");
        }
        assertTrue(logged);
    }

    @Test
    public void terminatingAnEmployeeTakesThemOffTheLists() throws Exception {
        MainActivityAdmins main = logIn("9000000003", "terr1", MainActivityAdmins.class);
        approveTab(main, 2);
        final Terminate terminate = tab(main, 4, Terminate.class);
        // A name typed over a picked one leaves no employee picked.
        pick(terminate.actv_emp_name, () -> terminate.actvAdapter, "meena");
        terminate.actv_emp_name.setText("Manoj");
        terminate.terminate_btn.performClick();
        // Clicking a second time must still show the same error, so a rejected try does not leave
        // an employee picked.
        assertEquals("Select Employee", terminate.actv_emp_name.getError().toString());
        terminate.terminate_btn.performClick();
        assertEquals("Select Employee", terminate.actv_emp_name.getError().toString());

        pick(terminate.actv_emp_name, () -> terminate.actvAdapter, "meena");
        terminate.terminate_btn.performClick();
        // Once an employee is picked, empty remarks are the next check, and their error is set on
        // remarks_et.
        assertEquals("Enter Remarks", ((EditText) terminate.remarks_et).getError().toString());

        terminate.remarks_et.setText("Left the agency");
        terminate.terminate_btn.performClick();
        waitFor("the termination", () -> "Meena Iyer( MEM002 ) Termination Succeed..!".equals(lastToast()));
        // After the termination the employee list is reloaded. The filter is then applied, and
        // idle lets the filtering run before the counts are read.
        waitFor("the reloaded list", () -> terminate.actvAdapter != null);
        terminate.actvAdapter.getFilter().filter("meena");
        idle();
        // The terminated Meena must no longer match, while Manoj, who was not terminated, must
        // still give one match.
        waitFor("no Meena", () -> terminate.actvAdapter.getCount() == 0);
        terminate.actvAdapter.getFilter().filter("manoj");
        waitFor("Manoj still there", () -> terminate.actvAdapter.getCount() == 1);
    }

    private static void pickDate(View field, Calendar date) {
        // Clicking the field is expected to open a DatePickerDialog, which the Robolectric shadow
        // returns as its latest dialog.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // updateDate takes a zero-based month, the same as Calendar.MONTH, so the month is passed
        // through unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        // Clicking the positive button fires the dialog's date listener. idle then runs any work
        // that listener posted before the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
