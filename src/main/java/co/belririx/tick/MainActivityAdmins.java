package co.belririx.tick;

/**
 * Main screen of the supervisors (roles TSO and ASM). AttendanceMark and AttendanceView read the
 * lists that AttendanceApprove builds, so AttendanceApprove comes first.
 */
public class MainActivityAdmins extends MainActivity {

    public MainActivityAdmins() {
        super(new String[]{"Approve", "Mark", "View", "Beat Plan", "Terminate", "More"},
                AttendanceApprove.class, AttendanceMark.class, AttendanceView.class, BeatAssign.class,
                Terminate.class, More.class);
    }
}
