/*
 * Robolectric tests of what happens at app start: the offline retry, the forced upgrade, auto
 * log-in per role, a stale stored password and the termination notice with its effective date.
 * Most tests set stored credentials with storeLogIn and launch the screen the start should lead
 * to. The upgrade test runs its own StubServer reporting version 2.0 and points the static
 * TICKContants.HOST at it. The termination-date test changes the shared server's data between
 * launches.
 */
package co.belririx.tick;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.belririx.tick.WebServices.TICKContants;
import co.belririx.tick.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3 and 10: the start, the forced upgrade, auto log-in and the termination notice. */
public class StartTest extends AppTest {

    @Test
    public void startWithoutNetworkOffersRetryThenOpensLogin() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final SplashScreen splash = start(SplashScreen.class, new Intent());
        waitFor("the offline snackbar", () -> "Check Internet Connection..!".equals(snackbar(splash)));

        // Connectivity is restored before Retry is tapped, so the retried check passes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The snackbar's action is found through the window's decor view, as the snackbar is not
        // part of the splash layout.
        splash.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        next(splash, Login.class);
    }

    @Test
    public void versionBelowTheServersMinimumForcesTheUpgrade() throws Exception {
        StubServer newer = new StubServer(0, "2.0");
        newer.start();
        try {
            // Requests go to this server, whose reported version 2.0 is above the app's own.
            TICKContants.HOST = newer.baseUrl();
            final SplashScreen splash = start(SplashScreen.class, new Intent());
            waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The upgrade dialog cannot be dismissed, so the app cannot be used without upgrading.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.findViewById(R.id.upgrade_btn).performClick();
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals("market://details?id=co.belririx.tick", store.getDataString());
            // Only the store intent is started; the splash does not go on to Login.
            assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        } finally {
            newer.stop();
        }
    }

    @Test
    public void autoLogInOpensEachRolesScreen() {
        // Each stored account maps to its role's screen: field staff to the employee screen, the
        // next two to the admin screen and the last to the ZM screen.
        storeLogIn("9000000011", "field1");
        launch(MainActivityEmployee.class);
        storeLogIn("9000000003", "terr1");
        launch(MainActivityAdmins.class);
        storeLogIn("9000000002", "area1");
        launch(MainActivityAdmins.class);
        storeLogIn("9000000001", "zonal1");
        launch(MainActivityZM.class);
    }

    @Test
    public void autoLogInWithAChangedPasswordOpensLogin() {
        // A stored password the server no longer accepts falls back to Login.
        storeLogIn("9000000011", "old-password");
        launch(Login.class);
    }

    @Test
    public void terminatedEmployeeSeesTheNoticeAndClosesIt() {
        storeLogIn("9000000015", "field5");
        // This account is terminated, so the start leads to the notice rather than a main screen.
        Termination notice = launch(Termination.class);
        notice.findViewById(R.id.close_btn).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void terminationTakesEffectOnItsDayNotBefore() throws Exception {
        // Locale.ROOT fixes the date format to ASCII digits for the server.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar date = Calendar.getInstance();
        // A termination dated today already applies, so the start shows the notice.
        server.setTerminationDate("MEM001", day.format(date.getTime()));
        storeLogIn("9000000011", "field1");
        launch(Termination.class);

        // A termination dated tomorrow has not yet taken effect, so the employee screen opens.
        date.add(Calendar.DATE, 1);
        server.setTerminationDate("MEM001", day.format(date.getTime()));
        launch(MainActivityEmployee.class);
    }
}
