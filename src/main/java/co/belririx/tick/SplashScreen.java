/*
 * Shows a splash screen for a fixed delay, then moves from a background timer thread back to the
 * UI thread to check connectivity. With a network, it asks the server for the minimum app version
 * and compares it with the installed versionName. An older install gets a non-cancelable upgrade
 * dialog that leads to the Play Store. Otherwise a stored login status of "1" replays the saved
 * mobile number and password against the login endpoint, saves the returned profile, and opens a
 * screen chosen by termination date and user role. Every other case goes to Login, and failures
 * show a snackbar whose Retry restarts the delayed flow.
 */
package co.belririx.tick;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds that the timer thread sleeps before the network check.
     */
    int SPLASH_SCREEN_TIME_OUT = 1500;
    Context context;
    /**
     * Static, so these are reachable without an instance; onCreate sets both, and doAutoLogIn
     * writes the returned profile through editor.
     */
    public static SharedPreferences sharedPref = null;
    public static SharedPreferences.Editor editor = null;
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Builds endpoint URLs from the host and path constants; doAutoLogIn replaces it with a fresh
     * instance.
     */
    TICKContants tickContants;
    /**
     * Service helper whose callback field i_obj must be set before each request; each version
     * check or login creates a new one.
     */
    MyServices obj = null;
    RelativeLayout layout;
    Dialog playstoreDialog = null;
    Intent autoLoginIntent = null;
    /**
     * Filled from preferences and Firebase in onCreate; any of them can be null if nothing was
     * stored.
     */
    String userName = "", passWord = "", deviceToken = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        layout = (RelativeLayout) findViewById(R.id.activity_splash_screen);
        context = this;

        tickContants = new TICKContants();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        changeMinimizedActionbarColor(this);

         /*-------------- shared preferences code---------*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPref.edit();

        /*-------------- shared preferences code---------*/
        try {
            // Loads the stored session into the static TICKContants fields that checkAppVersion
            // later tests; a missing key yields null.
            TICKContants.EMP_CODE = sharedPref.getString("emp_code", null);
            TICKContants.LOGIN_STATUS = sharedPref.getString("login_status", null);
            userName = sharedPref.getString("emp_mobile", null);
            passWord = sharedPref.getString("emp_password", null);

            // The token can be null if none exists yet; a NullPointerException anywhere in this
            // block is caught, so the splash flow still starts.
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        } catch (NullPointerException e) {

        }
        loadToLogIn();

    }

    public void loadToLogIn() {

        // The sleep runs off the UI thread, so the layout stays responsive; the finally block
        // makes the network check run even if the sleep is interrupted.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(SPLASH_SCREEN_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    // The network check, the snackbar and the server request all touch views, so
                    // they are posted back to the UI thread.
                    SplashScreen.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (haveNetworkConnection()) {
                                checkAppVersion();
                            } else {
                                snackbarRetry("Check Internet Connection..!", layout, SplashScreen.this);
                            }
                        }
                    });

                }
            }
        };
        timerThread.start();
    }

    /*------------ Retry button based snackbar -------------*/
    public void snackbarRetry(String msg, View view, Context context) {
        // Builds an indefinite snackbar in the bundled serif font. It stays up until Retry is
        // tapped, which calls loadToLogIn and so repeats the full delay, network check and version
        // check.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif_Regular.ttf");

        /*//creating snack bar with retry button//*/
        final Snackbar mSnackbar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
        View sbView = mSnackbar.getView();
        // snackbar_text and snackbar_action are the design library's ids for the message and
        // action views inside the snackbar.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(tf);
        textView.setIncludeFontPadding(false);

        mSnackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.app_primary_color));
        mSnackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadToLogIn();
            }
        });
        TextView textView1 = (TextView) sbView.findViewById(R.id.snackbar_action);
        textView1.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView1.setTypeface(tf);
        textView1.setAllCaps(false);
        mSnackbar.show();
    }

    /*----------------- check app version ---------------*/
    public void checkAppVersion() {
        // The handler is attached before sending because sendRequest0 delivers its result through
        // obj.i_obj.
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                // A null response takes no branch, so this handler does nothing further.
                if (response != null) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        if (status.equals("success")) {
                            String min_version = rootJsonObj.optString("min_version").trim();

                            //get the current project version
                            String getAppVersion = getmyAppVersion();

                            // Versions are compared as floats: a min_version of "2.1" against an
                            // installed "2.0" gives 2.1 > 2.0 and shows the upgrade dialog, while
                            // equal values continue to login.
                            float min_ver = Float.parseFloat(min_version);
                            float current_ver = Float.parseFloat(getAppVersion);
                            if (min_ver > current_ver) {
                                /*redirect to play store for update*/
                                showPlayStoreAlert();

                            } else {
                                try {
                                    // LOGIN_STATUS is null when no login was ever saved; the
                                    // NullPointerException from equals is caught below and routes
                                    // to Login, as any status other than "1" does.
                                    if (TICKContants.LOGIN_STATUS .equals("1")) {
                                        doAutoLogIn(userName, passWord, deviceToken);

                                    } else {
                                        // finish is called before startActivity so the splash
                                        // leaves the back stack, and pressing back from Login does
                                        // not return here.
                                        finish();
                                        Intent intent = new Intent(SplashScreen.this, Login.class);
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                } catch (NullPointerException e) {
                                    finish();
                                    Intent intent = new Intent(SplashScreen.this, Login.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            }
                        } else {
                            // A non-success status text is shown to the user as it is, and the
                            // screen stays with no retry offered.
                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON offers Retry, which restarts the whole delayed check.
                        snackbarRetry("Something went wrong. try after some time..", layout, SplashScreen.this);
                    }
                }
            }
        };

        /*-------- passing the JSON Object----------*/
        obj.sendRequest0("{}", tickContants.makeEndURL(tickContants.HOST, tickContants.VERSION_TEST), context, layout);
    }

    /*-------------- custom toast --------------*/
    public void showToast(String message) {
        // Inflates the custom toast layout. This local layout shadows the field of the same name,
        // so only the toast view is recolored.
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(SplashScreen.this, R.color.app_primary_color));
        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Shown at the bottom, raised by 250 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /*--------------- get application version ---------------*/
    public String getmyAppVersion() {
        // Reads this package's versionName from PackageManager; the string feeds the float
        // comparison in checkAppVersion.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        return version;
    }

    /*---------------- play store alert ---------------*/
    public void showPlayStoreAlert() {
        // The dialog is non-cancelable, so back or an outside touch cannot close it. The upgrade
        // button is the only way out: it dismisses the dialog and opens the store.
        playstoreDialog = new Dialog(this);
        playstoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playstoreDialog.setContentView(R.layout.playstore_alert);
        Button upgrade_btn = (Button) playstoreDialog.findViewById(R.id.upgrade_btn);
        TextView upgrade_tv = (TextView) playstoreDialog.findViewById(R.id.upgrade_tv);
        upgrade_tv.setText("Please Upgrade your App");
        upgrade_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playstoreDialog.dismiss();
                move2PlayStore();
            }
        });

        playstoreDialog.setCancelable(false);
        playstoreDialog.show();
        // Width is set on the window after show, so the dialog matches the screen width while its
        // height wraps the content.
        playstoreDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /*---------------- move to play store ----------------*/
    public void move2PlayStore() {
        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the market: scheme first. When no installed app handles it,
            // ActivityNotFoundException falls back to the web URL for the same package. The splash
            // stays open beneath either one.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /*----------------- change the Minimized actionbar Color ---------------*/
    public void changeMinimizedActionbarColor(Context context) {
        // TaskDescription needs API 21, so older devices skip this step; it sets the label, icon
        // and color of this task in the recent-apps list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Create a TaskDescription
            try {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon_4);
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("TICK Mobile", bm, ContextCompat.getColor(context, R.color.app_secondary2_color));
                // Set the Activity's TaskDescription
                setTaskDescription(taskDescription);
            }
            catch (RuntimeException exp){
                // A runtime failure while decoding the icon or setting the description is only
                // logged, and startup continues.
                exp.printStackTrace();
            }
        }

    }

    /*-------------- check network connection ----------------*/
    public boolean haveNetworkConnection() {
        // Returns true only when an active network exists and its type is Wi-Fi or mobile; any
        // other type, or no active network, gives false.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                connected = true;
            }
            else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                connected = true;
            }
        }
        else {
            connected = false;
        }
        return connected;
    }

    /*---------------- Auto login session code ---------------- */
    private void doAutoLogIn(final String username, final String password, String device_token) {

        // Fresh helpers for each call, so the handler below replaces any earlier one.
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("login", "response : " + response);
                // The literal string "null" is treated like no response and shows a plain snackbar
                // without Retry, so the screen stays here.
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        if (status.equals("success")) {
                            // UserInfo holds a JSON array encoded as a string; only its first
                            // element is read.
                            String user_info = rootJsonObj.optString("UserInfo");
                            JSONArray jsonArray = new JSONArray(user_info);
                            JSONObject jsonObject = jsonArray.optJSONObject(0);

                            String name = jsonObject.optString("Ename");
                            String emp_code = jsonObject.optString("emp_code");
                            String email = jsonObject.optString("email");
                            String mobile = jsonObject.optString("login_id");

                            // save it to shared preference
                            String userrole = jsonObject.optString("userrole");
                            String user_id = jsonObject.optString("user_id");
                            String pwd = password;
                            // Unlike the optString calls, getString throws JSONException when
                            // termination_date is missing; that lands in the Retry snackbar branch
                            // below.
                            String termination_date = jsonObject.getString("termination_date");

                            //--------get Current date-------
                            Date c = Calendar.getInstance().getTime();
                            // Today and the termination date are both formatted as yyyy-MM-dd, so
                            // daysCount can split them on dashes.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDate = df.format(c);
                            boolean terminated = false;
                            try {
                                Date terminationDate = df.parse(termination_date);
                                String resultDate = df.format(terminationDate);
                                // Counts as terminated when the termination date is today or
                                // earlier: two days ago gives -2, today gives 0, and tomorrow
                                // gives 1, which stays active. An unparsable date leaves
                                // terminated false.
                                terminated = daysCount(currentDate, resultDate) <= 0;
                            } catch (ParseException e) {
                            }

                            // The profile, including the password, is saved before navigation so
                            // the next launch can log in automatically; commit writes
                            // synchronously.
                            editor.putString("login_status", "1");
                            editor.putString("user_id", user_id);
                            editor.putString("emp_code", emp_code);
                            editor.putString("emp_name", name);
                            editor.putString("emp_email", email);
                            editor.putString("emp_mobile", mobile);
                            editor.putString("emp_userrole", userrole);
                            editor.putString("emp_password", pwd);
                            editor.commit();

                            finish();
                            TICKContants.selected_position = 0;
                            // Destinations are checked in order: termination first, then role MEM,
                            // then TSO or ASM; any other role goes to MainActivityZM.
                            if (terminated) {
                                autoLoginIntent = new Intent(SplashScreen.this, Termination.class);
                            } else if (userrole.equals("MEM")) {
                                autoLoginIntent = new Intent(SplashScreen.this, MainActivityEmployee.class);
                            } else if (userrole.equals("TSO") || userrole.equals("ASM")) {
                                autoLoginIntent = new Intent(SplashScreen.this, MainActivityAdmins.class);
                            } else {
                                autoLoginIntent = new Intent(SplashScreen.this, MainActivityZM.class);
                            }
                            startActivity(autoLoginIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        } else if (status.equals("Invalid User") || status.equals("No App Access")) {
                            finish();
                            autoLoginIntent = new Intent(SplashScreen.this, Login.class);
                            startActivity(autoLoginIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            finish();
                            autoLoginIntent = new Intent(SplashScreen.this, Login.class);
                            startActivity(autoLoginIntent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        snackbarRetry("Something went wrong. try after some time..", layout, SplashScreen.this);
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", layout, context);
                }
            }
        };

        // The request body is a JSON object of the stored credentials, the device token and a
        // fixed device type.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("username", username);
        hashMap.put("password", password);
        hashMap.put("device_token", device_token);
        hashMap.put("device_type", "Android");
        String sendJson = new JSONObject(hashMap).toString();

        // log the request without the password
        HashMap<String, String> logMap = new HashMap<>(hashMap);
        logMap.remove("password");
        Log.i("login", "req : " + new JSONObject(logMap).toString());
        // Login uses sendRequest, while the version check uses sendRequest0; the response arrives
        // in the handler set above.
        obj.sendRequest(sendJson.trim(), tickContants.makeEndURL(tickContants.HOST, tickContants.USER_LOGIN), context, layout);

    }

    /*----------------- check the days count --------------*/
    public int daysCount(String from_date, String to_date) {
        // Expects yyyy-MM-dd strings; fewer than three dash-separated parts, or parts that are not
        // numbers, throw.
        String[] fromDate = from_date.split("-");
        String[] toDate = to_date.split("-");

        int fromYr = Integer.parseInt(fromDate[0]);
        int fromMnth = Integer.parseInt(fromDate[1]);
        int fromDay = Integer.parseInt(fromDate[2]);

        int toYr = Integer.parseInt(toDate[0]);
        int toMnth = Integer.parseInt(toDate[1]);
        int toDay = Integer.parseInt(toDate[2]);

        // Each calendar starts at the current moment and set changes only the date fields, so both
        // keep the same time of day and their difference is whole days.
        Calendar cal1 = new GregorianCalendar();
        Calendar cal2 = new GregorianCalendar();
        // Calendar months are zero-based
        cal1.set(fromYr, fromMnth - 1, fromDay);
        cal2.set(toYr, toMnth - 1, toDay);
        return daysBetween(cal1.getTime(), cal2.getTime());
    }

    //days between two dates
    public int daysBetween(Date d1, Date d2) {
        // Divides the millisecond difference by 86,400,000 and truncates toward zero. For example,
        // three days apart gives 259,200,000 / 86,400,000 = 3, and the result is negative when d2
        // is earlier than d1.
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }


}
