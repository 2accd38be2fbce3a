/*
 * Runs the sign-in screen and a three-step password recovery popup. Sign-in checks the username,
 * the password and the terms checkbox, then posts a JSON body with the Firebase device token
 * through MyServices. On a "success" status it stores the returned profile through SplashScreen's
 * shared editor and opens one of three home activities, chosen by user role. Recovery moves a
 * single dialog through mobile-number, OTP and new-password cards; each step posts to its own
 * endpoint and shows the next card only on success, while a two-minute CountDownTimer holds back
 * the resend link. A local broadcast with action "otp", registered only between onResume and
 * onPause, fills the OTP field from an incoming message.
 */
package co.belririx.tick;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.CustomSpan;
import co.belririx.tick.CustomClasses.TextInputEditTextRegular;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****************
 * Login Class
 *****************/
public class Login extends AppCompatActivity {

    CustomFontButton login_btn;
    TextInputEditTextRegular user_name_et, password_et;
    TextInputLayout user_name_layout, password_layout;
    Typeface font;

    /**
     * emp_username and emp_password are set by the login click only after each passes its
     * non-empty check. myDeviceToken starts as "" and is read from Firebase in onCreate and again
     * on every login click, so the latest token is the one sent.
     */
    String emp_username, emp_password, myDeviceToken = "";

    TextViewRegular forgot_password_tv, accept_tv, privacy_tv;
    RelativeLayout rootLayout;
    CheckBox accept_checkbox;

    /**
     * Replaced by a new MyServices on every request, so this holds only the most recent one. Each
     * reply callback is attached to its own instance before sendRequest is called.
     */
    public MyServices obj = null;
    Context context;
    Intent intent;
    public TICKContants tickContants;
    /**
     * The parity decides the password field's state. An even count means masked text with the
     * ic_secure icon; an odd count means plain text with ic_partial_secure. The count only grows,
     * so after three taps it is 3 (odd) and the text is visible.
     */
    int pwd_icon_click_count = 0; //used for toggle eye impact
    String myDeviceType = "Android";
    Dialog dialog;
    /**
     * These views are looked up again each time showForgotPasswordDialog runs, so network
     * callbacks and the OTP receiver always act on the most recently built dialog. They are null
     * until the first dialog is built.
     */
    TextInputEditTextRegular forgot_pwd_et, otp_et, new_pwd_et, confirm_pwd_et;
    TextViewRegular my_alert_title, resend_otp_tv, timer_tv;
    CardView mobile_number_card, otp_card, password_card;
    /**
     * Same even-masked / odd-visible parity rule as pwd_icon_click_count, kept separately for the
     * dialog's two password fields. As activity fields, they keep their values across dialog
     * openings.
     */
    int new_pwd_icon_click_count = 0, confirm_pwd_icon_click_count = 0;
    /**
     * Set when an OTP request or resend succeeds, and again when OTP confirmation succeeds.
     * Resend, OTP confirmation and password reset all read it, so it stays "" until the first
     * successful OTP request.
     */
    String otp_verify_mobile_number = "";
    /**
     * Null until startTimer first runs. The dialog's close icon cancels whatever timer it holds.
     */
    CountDownTimer countDownTimer;

    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult compares the
     * returned code against this value.
     */
    private int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 10;
    /**
     * Receives the local broadcasts registered in onResume and fills the OTP field from the
     * message text.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The IntentFilter already limits delivery to the "otp" action; this check is a
            // second, case-insensitive gate on it.
            if (intent.getAction().equalsIgnoreCase("otp")) {

                final String message = intent.getStringExtra("message");

                try {

                    // Takes the text between the first and second colon, trimmed; for example,
                    // "OTP: 4821" gives "4821". A message with no colon throws
                    // ArrayIndexOutOfBoundsException. A null message, or an otp_et that is still
                    // null because no dialog exists yet, throws NullPointerException. Both land in
                    // the empty catch, so the field stays unchanged.
                    String otp = message.split(":")[1].trim();
                    otp_et.setText(otp);

                } catch (Exception e) {
                }

            }
        }
    };

    //This method is used for Life cycle of the Activity ( onCreate )
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds every view, styles the screen and wires all listeners once. The listeners read the
        // fields assigned here, so the lookups must come first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Stored before any use, because the font loading, the task-description call and the
        // snackbar and toast helpers used by the callbacks all read this context.
        context = this;
        login_btn = (CustomFontButton) findViewById(R.id.login_btn);
        user_name_et = (TextInputEditTextRegular) findViewById(R.id.user_name_et);
        password_et = (TextInputEditTextRegular) findViewById(R.id.password_et);
        user_name_layout = (TextInputLayout) findViewById(R.id.user_name_layout);
        password_layout = (TextInputLayout) findViewById(R.id.password_layout);
        forgot_password_tv = (TextViewRegular) findViewById(R.id.forgot_password_tv);
        accept_checkbox = (CheckBox) findViewById(R.id.accept_checkbox);
        accept_tv = (TextViewRegular) findViewById(R.id.accept_tv);
        rootLayout = (RelativeLayout) findViewById(R.id.login_rootLayout);
        privacy_tv = (TextViewRegular) findViewById(R.id.privacy_tv);

        // The typeface is loaded from the app's assets and applied to both floating labels. The
        // same asset path is loaded again in showSnackBar and showForgotPasswordDialog.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif_Regular.ttf");
        //set fonts to text inputlayout
        user_name_layout.setTypeface(font);
        password_layout.setTypeface(font);

        // First read of the push token. The login click reads it again just before sending.
        myDeviceToken = FirebaseInstanceId.getInstance().getToken();

        changeMinimizedActionbarColor(context);

        // Gets the display size in pixels. The background bitmap is then scaled to exactly width
        // by height with filtering, so its aspect ratio follows the screen rather than the image.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        //Set Image as background for the screen
        Bitmap bg_background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_login), width, height, true);
        BitmapDrawable bgBackground = new BitmapDrawable(getResources(), bg_background);

        // setBackground exists only from API 16 onward; older devices use the deprecated
        // setBackgroundDrawable, which does the same job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //code for Android 4.1 and above
            rootLayout.setBackground(bgBackground);
        } else {
            rootLayout.setBackgroundDrawable(bgBackground);
        }

        //Show terms text in foreground color and underline in checkbox
        String accept_text = "Accept ";
        String terms = getText(R.string.terms).toString();
        String whole_text = accept_text + getText(R.string.terms);

        // The span runs from the end of "Accept " (index 7, since that text is seven characters)
        // to the end of the terms text, covering only the terms part.
        Spannable spannable = new SpannableString(whole_text);
        spannable.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.app_primary_color)),
                accept_text.length(), (accept_text + terms).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Html parsing through fromHtml underlines the terms text and colours it with a fixed hex
        // colour, leaving "Accept " plain.
        accept_tv.setText(fromHtml(accept_text +
                "<u><font color=\"#023F88\">" + terms + "</font></u>"));

        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Asks for external storage write access each time the activity is created. The answer
        // arrives in onRequestPermissionsResult with request code 10.
        ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

        /******************Button Click Event ( Login Button Click Event )********************/
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fade runs before validation, so the button text animates even when the input
                // is then rejected.
                fadeInText(login_btn, login_btn.getText().toString());

                myDeviceToken = FirebaseInstanceId.getInstance().getToken();

                // Checks run in order: username, then password, then the terms checkbox. The first
                // failure shows an error with focus, or a toast for the checkbox, and stops. Only
                // a full pass hides the keyboard and calls doLogIn. Because length() counts
                // spaces, a whitespace-only entry passes the emptiness check.
                if (user_name_et.length() > 0) {
                    emp_username = user_name_et.getText().toString();
                    if (password_et.length() > 0) {
                        emp_password = password_et.getText().toString();

                        if (accept_checkbox.isChecked()) {
                            hideKeypad();
                            doLogIn(emp_username, emp_password, myDeviceToken);
                        } else {
                            showToast("Accept " + getString(R.string.terms));
                        }

                    } else {
                        password_et.setError("Enter Password");
                        password_et.requestFocus();
                    }
                } else {
                    user_name_et.setError("Enter Username");
                    user_name_et.requestFocus();
                }
            }
        });

        /*****************************Drawable Right Click Event*****************************/
        //Set onTouchListener to listen the click event on drawable
        password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns drawables in the order left, top, right, bottom, so
                // index 2 is the right-hand eye icon.
                final int DRAWABLE_RIGHT = 2;

                int action = event.getAction();
                try {
                    if (action == MotionEvent.ACTION_UP) {
                        // A lift counts as a tap on the icon when its x lies within the icon's
                        // width of the field's right edge. For a 600 px field with a 48 px icon,
                        // that means x ≥ 552. When the field is empty there is no right drawable,
                        // so this throws NullPointerException; it is caught, and the method
                        // returns false.
                        if (event.getX() >= (password_et.getWidth() - password_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                            pwd_icon_click_count++;

                            if (pwd_icon_click_count % 2 == 0) {
                                password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                password_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                password_et.setTransformationMethod(null);
                            }
                            // Changing the transformation method can move the caret, so it is put
                            // back at the end of the text.
                            password_et.setSelection(password_et.length());
                            // Consumes the touch so the icon tap does not also act as an ordinary
                            // tap on the text.
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                }
                // Any touch that did not toggle is left for the EditText to handle as usual:
                // focus, caret placement and selection.
                return false;
            }
        });

        // The field starts with no icon. The watcher below adds one once there is text.
        password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        /*****************************Drawable Text Changer Event*****************************/
        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {/*Required method*/}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Any text shows the icon that matches the current parity. Clearing the field
                // removes the icon, which also means the touch hit test throws and falls through
                // until text is typed again.
                if (s.length() != 0) {
                    if (pwd_icon_click_count % 2 == 0) {
                        password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    } else {
                        password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                    }
                } else {
                    password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        /*********************************Forgot Password Click Event**************************/
        forgot_password_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh recovery dialog on every tap.
                showForgotPasswordDialog();
            }
        });

        accept_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms popup. It shares the dialog field with the recovery flow.
                showTermsDialog();
            }
        });

        privacy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts PrivacyActivity from the tapped view's context.
                Intent mIntent = new Intent(v.getContext(),PrivacyActivity.class);
                v.getContext().startActivity(mIntent);
            }
        });

    }

    /*********************************DO LOGIN**************************/
    private void doLogIn(String emp_username, final String emp_password, String myDeviceToken) {
        // Each call creates a fresh TICKContants and MyServices; the reply is handled by the i_obj
        // callback set just below.
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                Log.i("login", "response : " + response);

                // A null reply and the literal text "null" are both treated as a failed call.
                if (response == null || response.equals("null")) {
                    showSnackBar("Something went wrong. try after some time..", login_btn, context);
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        // The status is trimmed and compared case-sensitively with "success". Any
                        // other status text is shown as-is in the snackbar.
                        String status = rootJsonObj.optString("status").trim();
                        if (status.equals("success")) {

                            String user_info = rootJsonObj.optString("UserInfo");
                            // optString returns the UserInfo value as text, whether it is a JSON
                            // array or a string holding one, and it is then parsed as an array. A
                            // missing UserInfo gives "", which makes the JSONArray constructor
                            // throw and reach the generic error snackbar. Only the first element
                            // is read.
                            JSONArray jsonArray = new JSONArray(user_info);

                            JSONObject jsonObject = jsonArray.optJSONObject(0);
                            String Ename = jsonObject.optString("Ename");
                            String emp_code = jsonObject.optString("emp_code");
                            String email = jsonObject.optString("email");
                            String login_id = jsonObject.optString("login_id");
                            String user_role = jsonObject.optString("userrole");
                            String user_id = jsonObject.optString("user_id");

                            // The profile is saved under fixed keys, with login_status set to "1"
                            // and the typed password included. commit writes synchronously, so the
                            // values are on disk before the next activity starts.
                            SplashScreen.editor.putString("login_status", "1");
                            SplashScreen.editor.putString("user_id", user_id);
                            SplashScreen.editor.putString("emp_code", emp_code);
                            SplashScreen.editor.putString("emp_name", Ename);
                            SplashScreen.editor.putString("emp_email", email);
                            SplashScreen.editor.putString("emp_mobile", login_id);
                            SplashScreen.editor.putString("emp_userrole", user_role);
                            SplashScreen.editor.putString("emp_password", emp_password);
                            SplashScreen.editor.commit();
                            // Mirrors the employee code into the static TICKContants field for
                            // code that reads it directly.
                            TICKContants.EMP_CODE = emp_code;

                            // Finishing first takes Login off the back stack, so Back from the
                            // home screen does not return here. An activity that is finishing can
                            // still start another.
                            finish();
                            
                            // Role matching is exact and case-sensitive. "MEM" opens the employee
                            // home, "TSO" or "ASM" opens the admins home, and any other value,
                            // including "", opens MainActivityZM.
                            if (user_role.equals("MEM")) {
                                intent = new Intent(Login.this, MainActivityEmployee.class);
                            } else if (user_role.equals("TSO") || user_role.equals("ASM")) {
                                intent = new Intent(Login.this, MainActivityAdmins.class);
                            } else {
                                intent = new Intent(Login.this, MainActivityZM.class);
                            }
                            startActivity(intent);

                            // Replaces the default activity transition with a cross-fade.
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        } else {

                            showSnackBar(status, login_btn, context);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackBar("Something went wrong. try after some time..", login_btn, context);
                    }
                }
            }
        };
        // The request body is a flat JSON object with keys username, password, device_token and
        // device_type. device_type is always "Android".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", emp_username);
        params.put("password", emp_password);
        params.put("device_token", myDeviceToken);
        params.put("device_type", myDeviceType);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        Log.i("login", "req : " + TICKContants.USER_LOGIN);

        // login_btn is passed to MyServices together with the body, the endpoint URL and the
        // context. The reply comes back through the callback set above.
        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.USER_LOGIN),
                context, login_btn);
    }

    /******************************LOG USER*****************************/
    //Log details to Crashlytics
    private void logUser(String userName, String userId, String userMail) {

        // Attaches the user's id, email and name to later Crashlytics crash reports.
        Crashlytics.setUserIdentifier(userId);
        Crashlytics.setUserEmail(userMail);
        Crashlytics.setUserName(userName);

    }

    /******************************CHANGE ACTION BAR COLOR AND NAME*****************************/
    public void changeMinimizedActionbarColor(Context context) {

        // TaskDescription exists only from API 21 onward. It sets the label, icon and header
        // colour shown for this task on the recent-apps screen. Any RuntimeException is printed
        // and ignored, leaving the system defaults in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon_4);
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("TICK Mobile", icon, ContextCompat.getColor(context, R.color.app_secondary2_color)); //change color and label of the mini actionbar
                setTaskDescription(taskDescription);

            } catch (RuntimeException exp) {
                exp.printStackTrace();
            }
        }
    }

    /******************************HIDE KEYPAD*****************************/
    private void hideKeypad() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Hiding the soft keyboard needs the window token of the focused view. With nothing
        // focused, nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**************************SHOW SNACKBAR*********************************/
    public static void showSnackBar(String message, View view, Context context) {
        // Static, so any screen can call it with its own view and context. It restyles the
        // snackbar's own text view: primary colour, the serif asset font, 16sp, centred, on a
        // transparent background. If any lookup yields null, the NullPointerException is swallowed
        // and no snackbar appears.
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif_Regular.ttf");
            View mainView = snackbar.getView();
            TextView snack_msg = (TextView) mainView.findViewById(R.id.snackbar_text);
            snack_msg.setTextColor(ContextCompat.getColor(context, R.color.app_primary_color));
            snack_msg.setTypeface(font);
            snack_msg.setTextSize(16);
            snack_msg.setGravity(Gravity.CENTER);
            snack_msg.setIncludeFontPadding(false);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            snackbar.show();
        } catch (NullPointerException e) {
        }
    }

    /*********Custom font animator to animate the text (Animation while log in)**************/

    static CustomSpan customSpan;

    /**
     * Static, so every fadeInText call replaces the span and string that the update listeners of
     * running animations read.
     */
    static SpannableString spannableString;

    /**
     * Adapter that lets ObjectAnimator drive CustomSpan's alpha through its setAlpha and getAlpha
     * methods by name, without reflection.
     */
    private static final Property<CustomSpan, Integer> FADE_INT_PROPERTY = new Property<CustomSpan, Integer>(Integer.class, "FADE_INT_PROPERTY") {
        @Override
        public void set(CustomSpan customSpan, Integer fade) {
            customSpan.setAlpha(fade);
        }

        @Override
        public Integer get(CustomSpan customSpan) {
            return customSpan.getAlpha();
        }
    };

    @SuppressWarnings("ObjectAnimatorBinding")
    public static void fadeInText(final Button btn, String newText) {

        customSpan = new CustomSpan();
        spannableString = new SpannableString(newText);
        spannableString.setSpan(customSpan, 0, newText.length(), 0);
        // Animates the span's alpha from 0 to 255 in integer steps over 50 ms.
        ObjectAnimator fade = ObjectAnimator.ofInt(customSpan, FADE_INT_PROPERTY, 0, 255);
        fade.setEvaluator(new IntEvaluator());
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame sets the spannable again, because changing a span's alpha alone does
                // not make the button redraw.
                btn.setText(spannableString);
            }
        });
        fade.setDuration(50);
        fade.start();
    }

    private void showForgotPasswordDialog() {

        // A new Dialog is built on every call and replaces the shared dialog field, so callbacks
        // later dismiss this one.
        dialog = new Dialog(Login.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password);
        dialog.setTitle(null);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DroidSerif_Regular.ttf");

        CustomFontButton forgot_password_btn = (CustomFontButton) dialog.findViewById(R.id.forgot_pwd_btn);
        forgot_pwd_et = (TextInputEditTextRegular) dialog.findViewById(R.id.forgot_pwd_et);
        my_alert_title = (TextViewRegular) dialog.findViewById(R.id.my_alert_title);
        ImageView close_icon = (ImageView) dialog.findViewById(R.id.close_icon);

        // Each TextInputLayout gets the asset typeface so its floating hint matches the screen
        // font.
        TextInputLayout forgot_pwd_et_layout = (TextInputLayout) dialog.findViewById(R.id.mobile_number_layout);
        forgot_pwd_et_layout.setTypeface(font);
        my_alert_title.setText("Forgot Password");

        mobile_number_card = (CardView) dialog.findViewById(R.id.mobile_number_card);
        otp_card = (CardView) dialog.findViewById(R.id.otp_card);
        password_card = (CardView) dialog.findViewById(R.id.password_card);

        TextInputLayout otp_layout = (TextInputLayout) dialog.findViewById(R.id.otp_layout);
        otp_layout.setTypeface(font);

        otp_et = (TextInputEditTextRegular) dialog.findViewById(R.id.otp_et);
        Button otp_verify_btn = (Button) dialog.findViewById(R.id.otp_verify_btn);
        timer_tv = (TextViewRegular) dialog.findViewById(R.id.timer_tv);
        resend_otp_tv = (TextViewRegular) dialog.findViewById(R.id.resend_otp_tv);

        Button new_pwd_submit_btn = (Button) dialog.findViewById(R.id.new_pwd_submit_btn);

        TextInputLayout pwd_layout = (TextInputLayout) dialog.findViewById(R.id.pwd_layout);
        pwd_layout.setTypeface(font);
        TextInputLayout confirm_pwd_layout = (TextInputLayout) dialog.findViewById(R.id.confirm_pwd_layout);
        confirm_pwd_layout.setTypeface(font);

        new_pwd_et = (TextInputEditTextRegular) dialog.findViewById(R.id.new_pwd_et);
        confirm_pwd_et = (TextInputEditTextRegular) dialog.findViewById(R.id.confirm_pwd_et);

        // The flow starts on the mobile-number card. The OTP and password cards appear only after
        // their earlier step's request succeeds.
        mobile_number_card.setVisibility(View.VISIBLE);
        otp_card.setVisibility(View.GONE);
        password_card.setVisibility(View.GONE);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismiss runs first because cancel throws NullPointerException when no timer was
                // ever started. In that order the dialog still closes before the empty catch.
                try {
                    dialog.dismiss();
                    countDownTimer.cancel();
                } catch (NullPointerException e) {

                }

            }
        });

        // Starts with the countdown visible and the resend link hidden. The timer's onFinish swaps
        // them.
        resend_otp_tv.setVisibility(View.GONE);
        timer_tv.setVisibility(View.VISIBLE);

        resend_otp_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resends to the number stored when the first OTP request succeeded.
                doReSendOTP(otp_verify_mobile_number);
            }
        });

        forgot_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires exactly 10 characters. For example, "12345" gets "Enter Correct Mobile
                // Number", and an empty field gets "Enter Mobile Number".
                if (forgot_pwd_et.length() > 0) {
                    if (forgot_pwd_et.length() == 10) {
                        String mobile_number = forgot_pwd_et.getText().toString();
                        InputMethodManager imm = (InputMethodManager) Login.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        doOTPRequest(mobile_number);
                    } else {
                        forgot_pwd_et.setError("Enter Correct Mobile Number");
                        forgot_pwd_et.requestFocus();
                    }
                } else {
                    forgot_pwd_et.setError("Enter Mobile Number");
                    forgot_pwd_et.requestFocus();
                }
            }
        });

        otp_verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty OTP is sent as typed, together with the stored mobile number
                // rather than the number field's current text.
                if (otp_et.length() != 0) {

                    String otp = otp_et.getText().toString();

                    InputMethodManager imm = (InputMethodManager) Login.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    doOTPConfirm(otp_verify_mobile_number, otp);
                } else {

                    otp_et.setError("Enter OTP");
                    otp_et.requestFocus();

                }

            }
        });

        new_pwd_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: new password non-empty, new password matches checkPassword,
                // confirm non-empty, confirm matches checkPassword, then both equal. The first
                // failure marks its field; only a full pass sends the reset.
                if (new_pwd_et.length() != 0) {

                    String pwd = new_pwd_et.getText().toString();
                    if (checkPassword(pwd)) {
                        if (confirm_pwd_et.length() != 0) {

                            String confirm_pwd = confirm_pwd_et.getText().toString();

                            if (checkPassword(confirm_pwd)) {
                                if (pwd.equals(confirm_pwd)) {

                                    InputMethodManager imm = (InputMethodManager) Login.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    doResetPassword(otp_verify_mobile_number, confirm_pwd);

                                } else {
                                    confirm_pwd_et.setError("Password mismatch");
                                    confirm_pwd_et.requestFocus();
                                }
                            } else {
                                confirm_pwd_et.setError("Minimum Five characters");
                                confirm_pwd_et.requestFocus();
                            }
                        } else {
                            confirm_pwd_et.setError("Enter Confirm Password");
                            confirm_pwd_et.requestFocus();
                        }
                    } else {
                        new_pwd_et.setError("Minimum Five characters");
                        new_pwd_et.requestFocus();
                    }

                } else {

                    new_pwd_et.setError("Enter New Password");
                    new_pwd_et.requestFocus();

                }

            }
        });

        /*****************************Drawable Right Click Event*****************************/
        //Set onTouchListener to listen the click event on drawable
        new_pwd_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                int action = event.getAction();
                try {
                    if (action == MotionEvent.ACTION_UP) {
                        // Same right-icon hit test and even/odd toggle as the login password
                        // field, driven by new_pwd_icon_click_count.
                        if (event.getX() >= (new_pwd_et.getWidth() - new_pwd_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                            new_pwd_icon_click_count++;

                            if (new_pwd_icon_click_count % 2 == 0) {
                                new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                new_pwd_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                new_pwd_et.setTransformationMethod(null);
                            }
                            new_pwd_et.setSelection(new_pwd_et.length());
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                }
                return false;
            }
        });

        // No icon until text is typed, as on the login password field.
        new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        /*****************************Drawable Text Changer Event*****************************/
        new_pwd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {/*Required method*/}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Shows the icon for the current parity whenever there is text, and removes it
                // when the field is empty.
                if (s.length() != 0) {
                    if (new_pwd_icon_click_count % 2 == 0) {
                        new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    } else {
                        new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                    }
                } else {
                    new_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        /*****************************Drawable Right Click Event*****************************/
        //Set onTouchListener to listen the click event on drawable
        confirm_pwd_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                int action = event.getAction();
                try {
                    if (action == MotionEvent.ACTION_UP) {
                        // Same hit test and toggle again, driven by confirm_pwd_icon_click_count.
                        if (event.getX() >= (confirm_pwd_et.getWidth() - confirm_pwd_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                            confirm_pwd_icon_click_count++;

                            if (confirm_pwd_icon_click_count % 2 == 0) {
                                confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                confirm_pwd_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                confirm_pwd_et.setTransformationMethod(null);
                            }
                            confirm_pwd_et.setSelection(confirm_pwd_et.length());
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                }
                return false;
            }
        });

        // No icon until text is typed.
        confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        /*****************************Drawable Text Changer Event*****************************/
        confirm_pwd_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {/*Required method*/}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    if (confirm_pwd_icon_click_count % 2 == 0) {
                        confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    } else {
                        confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                    }
                } else {
                    confirm_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // Back presses and outside touches do not close the dialog. Only the close icon or a
        // successful reset or forgot-password reply dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // Applied once the window is shown, this makes the dialog span the full screen width with
        // height fitted to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void doForgotPassword(String mobile_number) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                // A null reply or the literal "null" gives the generic toast.
                if (response == null || response.equals("null")) {
                    showToast("Something went wrong. try after some time..");
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        // The status is trimmed and lowercased before being compared.
                        String status = rootJsonObj.optString("status").trim().toLowerCase();
                        if (status.equals("success")) {
                            try {
                                // Guarded because dialog is null if no recovery dialog has been
                                // built.
                                dialog.dismiss();
                            } catch (NullPointerException e) {

                            }
                            showToast("Password Sent to Registered Mobile Number");
                        } else if (status.equals("Invalid User")) {

                            forgot_pwd_et.setError(status);
                            forgot_pwd_et.requestFocus();

                        } else {
                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        // The mobile number is sent under the username key, as in the other recovery requests.
        params.put("username", mobile_number);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.FORGOT_PASSWORD),
                context, login_btn);

    }

    private void showToast(String msg) {

        // Inflates the custom toast layout, using the view found by custom_toast_layout in the
        // current screen as the inflation root. The primary colour is set as its background.
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(Login.this, R.color.app_primary_color));
        TextViewRegular msg_tv = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg_tv.setText(msg);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Shows at the bottom of the screen, raised 250 px.
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {

        Spanned result;

        // From API 24 Html.fromHtml needs a mode flag; FROM_HTML_MODE_LEGACY gives the same
        // parsing as the older one-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    private void showTermsDialog() {

        // Reuses the shared dialog field, so the OK button dismisses this terms popup.
        dialog = new Dialog(Login.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.terms_alert);
        dialog.setTitle(null);

        CustomFontButton ok_btn = (CustomFontButton) dialog.findViewById(R.id.terms_alert_ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();

        // Full width and content height, applied after show as in the recovery dialog.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * mobile_number is final so the reply callback can store it once the request succeeds.
     */
    private void doOTPRequest(final String mobile_number) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                if (response == null || response.equals("null")) {
                    showToast("Something went wrong. try after some time..");
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        // On success, switches to the OTP card, records the number for later steps
                        // and starts the two-minute resend countdown.
                        if (status.equals("success")) {

                            showToast("OTP Sent to Registered Mobile Number");
                            mobile_number_card.setVisibility(View.GONE);
                            otp_card.setVisibility(View.VISIBLE);
                            password_card.setVisibility(View.GONE);

                            my_alert_title.setText("Verify OTP");
                            otp_verify_mobile_number = mobile_number;
                            startTimer(timer_tv);

                        } else if (status.equals("Invalid User") || status.equals("No App Access")) {

                            forgot_pwd_et.setError(status);
                            forgot_pwd_et.requestFocus();

                        } else {

                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mobile_number);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.OTP_REQUEST),
                context, login_btn);

    }

    /**
     * Sends the stored number with the typed OTP under the keys username and OTP.
     */
    private void doOTPConfirm(final String mobile_number, String otp) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                if (response == null || response.equals("null")) {
                    showToast("Something went wrong. try after some time..");
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        // On success, the dialog switches to the password card. The number is
                        // stored again for the reset request.
                        if (status.equals("success")) {

                            showToast("OTP Verified");
                            otp_verify_mobile_number = mobile_number;
                            my_alert_title.setText("Create password");
                            mobile_number_card.setVisibility(View.GONE);
                            otp_card.setVisibility(View.GONE);
                            password_card.setVisibility(View.VISIBLE);

                        } else if (status.equals("Invalid OTP")) {


                            // An "Invalid OTP" status is shown on the OTP field; any other status
                            // is shown as a toast.
                            otp_et.setError(status);
                            otp_et.requestFocus();
                        } else {
                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mobile_number);
        params.put("OTP", otp);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.OTP_CONFIRM),
                context, login_btn);

    }

    /**
     * password is the confirmed value, already checked by checkPassword and by the equality check.
     */
    private void doResetPassword(String mobile_number, String password) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                if (response == null || response.equals("null")) {
                    showToast("Something went wrong. try after some time..");
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        // On success the dialog closes and a toast confirms the update. Every
                        // other status is shown as a toast.
                        if (status.equals("success")) {
                            try {
                                dialog.dismiss();
                            } catch (NullPointerException e) {
                            }
                            showToast("Password Updated Successfully...");


                        } else if (status.equals("Invalid User")) {

                            showToast(status);

                        } else {
                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mobile_number);
        params.put("password", password);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.RESET_PASSWORD),
                context, login_btn);

    }

    /**
     * Posts the stored number again. On success it resets the timer and link visibility and starts
     * a new countdown.
     */
    private void doReSendOTP(final String mobile_number) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                if (response == null || response.equals("null")) {
                    showToast("Something went wrong. try after some time..");
                } else {
                    try {

                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        if (status.equals("success")) {

                            showToast("OTP Sent to Registered Mobile Number");

                            otp_verify_mobile_number = mobile_number;

                            // Hides the link and shows the timer again before restarting,
                            // reversing what onFinish did.
                            resend_otp_tv.setVisibility(View.GONE);
                            timer_tv.setVisibility(View.VISIBLE);
                            // startTimer assigns a new CountDownTimer to countDownTimer.
                            startTimer(timer_tv);

                        } else if (status.equals("Invalid User")) {

                            forgot_pwd_et.setError(status);
                            forgot_pwd_et.requestFocus();

                        } else {
                            showToast(status);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mobile_number);

        JSONObject jsonObject = new JSONObject(params);
        String sendJson = jsonObject.toString();

        obj.sendRequest(sendJson.trim(),
                tickContants.makeEndURL(tickContants.HOST, TICKContants.RESEND_OTP),
                context, login_btn);

    }

    public void startTimer(final TextViewRegular timerTv) {

        // 2 × 60 × 1000 = 120000 ms, which is two minutes before the resend link appears.
        final int OTP_TIME_LIMIT = 2 * 60 * 1000;

        // Ticks every 1000 ms, and each new call replaces the countDownTimer field with a fresh
        // timer.
        countDownTimer = new CountDownTimer(OTP_TIME_LIMIT, 1000) {
            @Override
            public void onTick(long l) {

                // Converts milliseconds left to whole seconds, rounding down; for example, 95400
                // ms gives 95 s, shown as "01 : 35".
                long seconds_remain = l / 1000;

                String timeDiffString = convertToDisplayTimer(seconds_remain);
                timerTv.setText("" + timeDiffString);

                // A toast is shown only on a tick whose text reads "00 : 00", which means under
                // one second remains.
                if (timeDiffString.equals("00 : 00")) {
                    showToast("Try After Sometime...");
                }
            }

            @Override
            public void onFinish() {

                // When the countdown ends, the resend link is shown and the timer text is hidden.
                resend_otp_tv.setVisibility(View.VISIBLE);
                timerTv.setVisibility(View.GONE);

            }
        };
        countDownTimer.start();

    }

    /**
     * Formats a count of seconds as zero-padded minutes and seconds. Only minutes modulo 60 and
     * seconds appear in the output. For example, 95 gives "01 : 35", and 3725 gives "02 : 05".
     */
    public String convertToDisplayTimer(long timeDifferent) {
        final int SECONDS_IN_ONE_MIN = 60;
        final int SECONDS_IN_ONE_HOUR = SECONDS_IN_ONE_MIN * 60;

        long hour = (timeDifferent / SECONDS_IN_ONE_HOUR) % 24;
        long min = (timeDifferent / SECONDS_IN_ONE_MIN) % 60;
        long sec = timeDifferent % 60;

        return String.format("%02d : %02d", min, sec);
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so OTP broadcasts fill the field only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // does nothing with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {

        }
    }

    /**
     * matches() tests the whole string, so every character must be a letter, digit, whitespace,
     * comma or hyphen, with at least five in total. For example, "abc12" passes, "abc1" fails on
     * length and "abc12!" fails on the "!".
     */
    private boolean checkPassword(String password) {

        String expression = "^[a-zA-Z0-9\\s,-]{5,}";

        return password.matches(expression);
    }
}
