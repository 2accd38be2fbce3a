package co.belririx.tick;

/**
 * Main screen of the zonal managers (any other role).
 */
public class MainActivityZM extends MainActivity {

    public MainActivityZM() {
        super(new String[]{"View", "Terminate", "More"},
                AttendanceViewZM.class, Terminate.class, More.class);
    }
}
