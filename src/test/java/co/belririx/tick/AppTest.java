package co.belririx.tick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.belririx.tick.Adapters.ACTVAdapter;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;
import co.belririx.tick.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does, from SplashScreen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static StubServer server;
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0, "1.0");
            server.start();
        }
        server.reset();
        TICKContants.HOST = server.baseUrl();
        TICKContants.DOWNLOAD_URL = TICKContants.HOST + "payslips/";
    }

    @After
    public void finishActivities() {
        for (ActivityController<? extends Activity> screen : started) {
            screen.get().finish();
        }
        // An answer still on its way would land in the next test, on screens that are gone.
        RequestQueue queue = ReflectionHelpers.getStaticField(MyServices.class, "requestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass, and the main looper's clock with it, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        started.add(screen);
        idle();
        return screen.get();
    }

    /** The user leaves a screen for good: it pauses, stops and is destroyed. */
    void leave(Activity activity) {
        for (ActivityController<? extends Activity> screen : started) {
            if (screen.get() == activity) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The activity that `from` starts next, started as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(final Activity from, Class<T> expected) {
        final Intent[] intent = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = startedScreen(from);
                return intent[0] != null;
            }
        });
        assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        return start(expected, intent[0]);
    }

    /** The next screen of this app that was started, passing over the permission requests. */
    static Intent startedScreen(Activity from) {
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
             intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /** SplashScreen on the launcher, then the screen it opens. */
    <T extends Activity> T launch(Class<T> expected) {
        return next(start(SplashScreen.class, new Intent()), expected);
    }

    /** Logs in through the Login screen and returns the role's main screen. */
    <T extends Activity> T logIn(String username, String password, Class<T> expected) {
        return logIn(launch(Login.class), username, password, expected);
    }

    <T extends Activity> T logIn(Login login, String username, String password, Class<T> expected) {
        typeIn(login, R.id.user_name_et, username);
        typeIn(login, R.id.password_et, password);
        login.findViewById(R.id.accept_checkbox).performClick();
        login.findViewById(R.id.login_btn).performClick();
        return next(login, expected);
    }

    /** Opens a tab of a role's main screen and returns its fragment. */
    static <F extends Fragment> F tab(MainActivity main, int position, Class<F> type) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(position);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    /** Types into a name search and picks its first suggestion. */
    static void pick(final AutoCompleteTextView field, final Callable<ACTVAdapter> adapter, String typed) throws Exception {
        waitFor("the suggestions", () -> adapter.call() != null);
        adapter.call().getFilter().filter(typed);
        waitFor("a suggestion for " + typed, () -> adapter.call().getCount() > 0);
        field.getOnItemClickListener().onItemClick(null, field, 0, 0);
        idle();
    }

    static void typeIn(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void typeIn(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }

    /** What a earlier log-in leaves in the preferences, so that the next start logs in by itself. */
    static void storeLogIn(String mobile, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("login_status", "1").putString("emp_mobile", mobile)
                .putString("emp_password", password).commit();
    }

    static String snackbar(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Every text shown under a view, one per line. */
    static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    static String lastToast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }
}
