/*
 * Shared server settings and app state. HOST is the base address and each endpoint constant is a
 * path to append to it. The static fields EMP_CODE, LOGIN_STATUS and selected_position are
 * process-wide and visible to every screen.
 */
package co.belririx.tick.WebServices;

/**
 * The server's address, its endpoints, and the values the screens share.
 */
public class TICKContants {

    /*------ the server: the system property tick.host, else the stand-in server on this machine ------*/
    public static String HOST = System.getProperty("tick.host", "http://localhost:8080/");
    /**
     * Built once when the class initializes, so code that later reassigns HOST must also rebuild
     * this.
     */
    public static String DOWNLOAD_URL = HOST + "payslips/";

    /**
     * Endpoint paths have no leading slash; HOST supplies the trailing one.
     */
    public static String VERSION_TEST = "api/VersionTest";
    public static String USER_LOGIN = "api/UserLogin";
    public static String FORGOT_PASSWORD = "api/ForgotPassword";
    public static String OTP_REQUEST = "api/OTPRequest";
    public static String OTP_CONFIRM = "api/OTPConfirm";
    public static String RESET_PASSWORD = "api/ResetPassword";
    public static String RESEND_OTP = "api/ResendOTP";
    public static String CHANGE_PASSWORD = "api/ChangePassword";
    public static String GET_NOTIFICATIONS = "api/GetNotifications";
    public static String GET_EMPLOYEE_DETAILS = "api/GetEmployeeDetails";
    public static String EMPLOYEE_TERMINATION = "api/EmployeeTermination";
    public static String GET_ATTENDANCE_DETAILS = "api/GetAttendanceDetails";
    public static String APPROVE_ATTENDANCE = "api/ApproveAttendance";
    public static String EDIT_ATTENDANCE = "api/EditAttendance";
    public static String MARK_ATTENDANCE = "api/MarkAttendance";
    public static String GET_BEATS = "api/GetBeats";
    public static String PUNCH_IN = "api/PunchIn";
    public static String GET_PUNCH_DETAILS = "api/GetPunchDetails";
    public static String VIEW_ATTENDANCE = "api/ViewAttendance";
    public static String INVOICE_DETAILS = "api/InvoiceDetails";
    public static String SUBMIT_INVOICE = "api/SubmitInvoice";

    /**
     * Null until assigned, and lost when the process ends.
     */
    public static String EMP_CODE;
    public static String LOGIN_STATUS;
    /**
     * Read by MainActivity.onCreate to pick the opening tab; 0 is the first.
     */
    public static int selected_position = 0;

    public String makeEndURL(String host, String endpoint) {
        return host + endpoint;
    }
}
