/*
 * Receives incoming SMS broadcasts, turns each PDU into a message and rebroadcasts its body inside
 * the app under the action "otp".
 */
package co.belririx.tick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

/**
 * Hands the text of each incoming SMS to Login, which takes the OTP after the ':'.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Returns when the broadcast has no extras or no PDUs.
        if (bundle == null || bundle.get("pdus") == null) {
            return;
        }
        for (Object pdu : (Object[]) bundle.get("pdus")) {
            // From API 23 the format extra picks the right decoder. Older systems only have the
            // one-argument form.
            SmsMessage sms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            // The local broadcast stays within this app's process. A message split across several
            // PDUs arrives as several broadcasts, one per part.
            Intent otpIntent = new Intent("otp");
            otpIntent.putExtra("message", sms.getMessageBody());
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }
    }
}
