/*
 * Robolectric tests of the Login screen and its forgot-password dialog: field checks, server
 * statuses, the password eye, terms and privacy, OTP verification and resend, and OTP autofill
 * from an incoming SMS. The OTP tests read the codes the server has sent from server.outbox in
 * send order, taking the text after the last colon as the code. openForgotPassword and requestOtp
 * take the dialog to its OTP card; from there each test verifies, resends or feeds in an SMS.
 * deliverPdu builds the raw SMS bytes that the app's SMS receiver decodes.
 */
package co.belririx.tick;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 9: log in, the password eye, terms and privacy, forgot password, resend OTP, OTP from SMS. */
public class LoginTest extends AppTest {

    /**
     * The checks run in order (username, then password, then terms) and each click stops at the
     * first failure.
     */
    @Test
    public void logInChecksItsFieldsAndTheTermsBeforeAsking() {
        Login login = launch(Login.class);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Enter Username", ((EditText) login.findViewById(R.id.user_name_et)).getError().toString());

        typeIn(login, R.id.user_name_et, "9000000011");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.password_et)).getError().toString());

        typeIn(login, R.id.password_et, "field1");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("Accept Terms and Conditions", lastToast());
        // No screen was started, so nothing past the local checks ran.
        assertNull(startedScreen(login));
    }

    @Test
    public void wrongPasswordOrNoAccessShowsTheServersStatus() {
        final Login login = launch(Login.class);
        // Terms are accepted first so the request reaches the server, and the errors shown are its
        // statuses.
        login.findViewById(R.id.accept_checkbox).performClick();
        typeIn(login, R.id.user_name_et, "9000000011");
        typeIn(login, R.id.password_et, "field2");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the status", () -> "Invalid User".equals(snackbar(login)));

        // This account has valid credentials but no app access.
        typeIn(login, R.id.user_name_et, "9000000014");
        typeIn(login, R.id.password_et, "field4");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("the status", () -> "No App Access".equals(snackbar(login)));
        assertNull(startedScreen(login));
    }

    @Test
    public void logInOpensTheRolesScreen() {
        // The whole check is inside logIn, which is given the screen expected after a field-staff
        // login.
        logIn("9000000011", "field1", MainActivityEmployee.class);
    }

    @Test
    public void theEyeShowsAndHidesThePassword() {
        Login login = launch(Login.class);
        EditText password = (EditText) login.findViewById(R.id.password_et);
        password.setText("secret");
        tapRightEdge(password);
        // The first tap drops the password transformation, showing the text, and the second
        // restores it.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRightEdge(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void termsOpenInADialogAndPrivacyInItsOwnScreen() {
        Login login = launch(Login.class);
        login.findViewById(R.id.accept_tv).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // OK dismisses the terms dialog without leaving Login.
        terms.findViewById(R.id.terms_alert_ok_btn).performClick();
        assertFalse(terms.isShowing());

        login.findViewById(R.id.privacy_tv).performClick();
        // Privacy is a separate activity whose content includes the full policy string.
        PrivacyActivity privacy = next(login, PrivacyActivity.class);
        assertTrue(allText(privacy.findViewById(android.R.id.content)).contains(privacy.getString(R.string.privacy_policy)));
    }

    @Test
    public void forgotPasswordSetsANewPasswordThroughTheOtp() {
        Login login = launch(Login.class);
        final Dialog dialog = openForgotPassword(login);
        // Nine digits are rejected locally, before any OTP is sent.
        typeIn(dialog, R.id.forgot_pwd_et, "900000001");
        dialog.findViewById(R.id.forgot_pwd_btn).performClick();
        assertEquals("Enter Correct Mobile Number", error(dialog, R.id.forgot_pwd_et));

        requestOtp(dialog, "9000000011");
        // This picks a code that cannot equal the real one: if the sent OTP is 000000, it types
        // 111111.
        typeIn(dialog, R.id.otp_et, "000000".equals(otp(0)) ? "111111" : "000000");
        dialog.findViewById(R.id.otp_verify_btn).performClick();
        waitFor("the wrong OTP", () -> "Invalid OTP".equals(error(dialog, R.id.otp_et)));

        // The real code is the one in the first SMS.
        typeIn(dialog, R.id.otp_et, otp(0));
        dialog.findViewById(R.id.otp_verify_btn).performClick();
        waitFor("the password card", () -> dialog.findViewById(R.id.password_card).getVisibility() == View.VISIBLE);

        // A mismatched confirmation is caught before anything is sent.
        typeIn(dialog, R.id.new_pwd_et, "new pass 1");
        typeIn(dialog, R.id.confirm_pwd_et, "new pass 2");
        dialog.findViewById(R.id.new_pwd_submit_btn).performClick();
        assertEquals("Password mismatch", error(dialog, R.id.confirm_pwd_et));
        typeIn(dialog, R.id.new_pwd_et, "new!pass");
        dialog.findViewById(R.id.new_pwd_submit_btn).performClick();
        assertEquals("Minimum Five characters", error(dialog, R.id.new_pwd_et));

        // Once the fields match, the new password is sent and the dialog closes.
        typeIn(dialog, R.id.new_pwd_et, "new pass 2");
        dialog.findViewById(R.id.new_pwd_submit_btn).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Password Updated Successfully...", lastToast());

        // The new password is checked by actually logging in with it.
        logIn("9000000011", "new pass 2", MainActivityEmployee.class);
    }

    @Test
    public void otpCanBeResentOnceTheTimerRunsOut() {
        Login login = launch(Login.class);
        final Dialog dialog = openForgotPassword(login);
        requestOtp(dialog, "9000000011");
        // While the countdown runs, resend is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.resend_otp_tv).getVisibility());

        // Two minutes of looper time run the countdown out without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.resend_otp_tv).getVisibility());
        dialog.findViewById(R.id.resend_otp_tv).performClick();
        // The resend produces a second SMS in the outbox and restarts the timer.
        waitFor("a second OTP", () -> server.outbox.size() == 2);
        waitFor("the timer again", () -> dialog.findViewById(R.id.timer_tv).getVisibility() == View.VISIBLE);

        // The second message's code is accepted.
        typeIn(dialog, R.id.otp_et, otp(1));
        dialog.findViewById(R.id.otp_verify_btn).performClick();
        waitFor("the password card", () -> dialog.findViewById(R.id.password_card).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otpFromAnSmsFillsTheField() {
        Login login = launch(Login.class);
        final Dialog dialog = openForgotPassword(login);
        requestOtp(dialog, "9000000011");

        // The intent has the shape of the platform's SMS broadcast: PDUs under "pdus" and the 3GPP
        // format.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("5551234", "TICK OTP: 482913")});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The field takes the digits after the colon in the SMS, whatever the server sent.
        waitFor("the OTP in its field", () -> "482913".equals(((EditText) dialog.findViewById(R.id.otp_et)).getText().toString()));
    }

    private static Dialog openForgotPassword(Login login) {
        login.findViewById(R.id.forgot_password_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens on the mobile-number step.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mobile_number_card).getVisibility());
        return dialog;
    }

    private static void requestOtp(final Dialog dialog, String mobile) {
        typeIn(dialog, R.id.forgot_pwd_et, mobile);
        dialog.findViewById(R.id.forgot_pwd_btn).performClick();
        // The OTP card appears only after the server accepts the number.
        waitFor("the OTP card", () -> dialog.findViewById(R.id.otp_card).getVisibility() == View.VISIBLE);
    }

    /** The OTP in the n-th SMS the server sent. */
    private static String otp(int n) {
        String sms = server.outbox.get(n);
        // For "TICK OTP: 482913", the code is everything after the last colon, trimmed: "482913".
        return sms.substring(sms.lastIndexOf(':') + 1).trim();
    }

    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // Returns null when the field has no error, rather than failing on toString.
        return error == null ? null : error.toString();
    }

    private static void tapRightEdge(View view) {
        long now = SystemClock.uptimeMillis();
        // An x of 100000 lies past any real width, so the touch lands at the field's right end
        // whatever its size.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100000, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100000, 5, 0));
    }

    /** A GSM SMS-DELIVER PDU of a text in the 7-bit alphabet, as a phone receives it. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The sender length is written as a count of digits, 7 for "5551234", not bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two per byte with each pair swapped, padding an odd count with F:
        // "5551234F" gives 0x55, 0x15, 0x32, 0xF4.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        for (int octet : new int[]{0x62, 0x21, 0x11, 0x21, 0x43, 0x65, 0x00}) {
            pdu.write(octet);
        }
        // The text length counts septets, one per character.
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        // Each char's low seven bits are appended at the current bit offset and full bytes are
        // flushed from the bottom: 'T' (0x54) then 'I' (0x49) give 0x24D4, write 0xD4, and leave
        // 0x24 in six bits.
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(septets & 0xFF);
                septets >>>= 8;
                bits -= 8;
            }
        }
        // Leftover bits are written as a final partial byte; "TICK OTP: 482913" is 16 chars, or
        // 112 bits, so it fills exactly 14 bytes and this is skipped.
        if (bits > 0) {
            pdu.write(septets & 0xFF);
        }
        return pdu.toByteArray();
    }
}
