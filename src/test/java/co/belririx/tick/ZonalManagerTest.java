/*
 * Tests of the zonal manager's screens: the attendance view with its TSO filter and text search,
 * and termination, after which a reload must drop the terminated employee's punches. Each test
 * logs in, opens a tab by index and polls with waitFor until the row count or toast it expects
 * appears.
 */
package co.belririx.tick;

import android.view.View;

import org.junit.Test;

import static co.belririx.tick.FieldStaffTest.hasRows;
import static org.junit.Assert.assertEquals;

/** Jobs 27 and 28 of the zonal managers. */
public class ZonalManagerTest extends AppTest {

    @Test
    public void attendanceViewUsesItsOwnAgenciesAndTsos() {
        MainActivityZM main = logIn("9000000001", "zonal1", MainActivityZM.class);
        final AttendanceViewZM view = tab(main, 0, AttendanceViewZM.class);
        // The unfiltered zone view is expected to show eight rows.
        waitFor("the zone's punches", () -> hasRows(view.view_lv, 8));
        assertEquals(View.VISIBLE, view.getView().findViewById(R.id.tso_spinner_layout).getVisibility());

        // TSO position 2 narrows the list to Tanvi Rao's team, two rows. The search is then added
        // on top of that filter, and the two together leave one row, so the filters combine.
        view.tso_spinner.setSelection(2);
        waitFor("Tanvi Rao's team", () -> hasRows(view.view_lv, 2));
        view.search_et.setText("ADYAR");
        waitFor("the Adyar punch", () -> hasRows(view.view_lv, 1));
    }

    @Test
    public void terminateAsAZonalManager() throws Exception {
        MainActivityZM main = logIn("9000000001", "zonal1", MainActivityZM.class);
        final Terminate terminate = tab(main, 1, Terminate.class);
        // Unlike the supervisor's terminate screen, this one is expected to show the TSO filter
        // row for the zonal manager.
        assertEquals(View.VISIBLE, terminate.getView().findViewById(R.id.tso_spinner_layout).getVisibility());
        pick(terminate.actv_emp_name, () -> terminate.actvAdapter, "mohan");
        terminate.remarks_et.setText("Moved out of the zone");
        terminate.terminate_btn.performClick();
        waitFor("the termination", () -> "Mohan Das( MEM003 ) Termination Succeed..!".equals(lastToast()));

        final AttendanceViewZM view = tab(main, 0, AttendanceViewZM.class);
        // Tab 0 is reopened and the submit icon reloads it. The eight zone rows drop to six, which
        // means Mohan Das's two punches are gone after his termination.
        view.submit_icon.performClick();
        waitFor("the zone's punches without Mohan Das", () -> hasRows(view.view_lv, 6));
    }
}
