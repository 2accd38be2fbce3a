/*
 * Shows the signed-in employee's profile, read from shared preferences, and lets the user log out
 * or change the password. onCreateView fills four text views and wires up the logout row and the
 * change-password link. The link opens a dialog whose button checks three fields with
 * checkPassword; doChangePassword then posts a JSON body to the server. A success reply shows a
 * toast, closes the dialog and runs doLogOut, which clears the stored login values and restarts
 * SplashScreen. Three tap counters, reset each time the dialog opens, are shared by the touch and
 * text listeners, so each field's visibility icon and masking stay in step.
 */
package co.belririx.tick;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextInputEditTextRegular;
import co.belririx.tick.CustomClasses.TextViewItalic;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and dialog state are fields because the anonymous listeners below read and
 * change them after onCreateView and showPasswordDialog have returned.
 */
public class Profile extends Fragment {

    TextViewRegular profile_id_tv, profile_name_tv, profile_mobile_tv, profile_mail_tv;
    View rootView;
    LinearLayout logout_layout, rootLayout;
    Context context;
    TextViewItalic change_password_tv;
    /**
     * These defaults are replaced in onCreateView by the stored values, which are null when a key
     * is absent. emp_code is later sent with the password change request.
     */
    String emp_email, emp_name = "", emp_code = " ", emp_mobile = " ",emp_role = " ";
    /**
     * Kept in a field so the network callback in doChangePassword can dismiss it after a
     * successful change.
     */
    Dialog dialog;
    public TICKContants tickContants;
    /**
     * Filled by the change button's click handler just before doChangePassword is called.
     */
    String currentPassword = "", newPassword = "";
    /**
     * Replaced with a new MyServices on every password change request.
     */
    public MyServices obj = null;
    /**
     * Tap counters for the right-hand icon of the current, new and confirm password fields. An
     * even count means masked text with ic_secure; an odd count means plain text with
     * ic_partial_secure.
     */
    int pwd_icon1_click_count = 0, pwd_icon2_click_count = 0, pwd_icon3_click_count = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.profile_layout, container, false);
        // Kept for doChangePassword, which passes it to the request.
        context = getActivity();
        profile_id_tv = (TextViewRegular) rootView.findViewById(R.id.profile_id_tv);
        profile_name_tv = (TextViewRegular) rootView.findViewById(R.id.profile_name_tv);
        profile_mobile_tv = (TextViewRegular) rootView.findViewById(R.id.profile_mobile_tv);
        profile_mail_tv = (TextViewRegular) rootView.findViewById(R.id.profile_email_tv);
        logout_layout = (LinearLayout) rootView.findViewById(R.id.logout_layout);
        change_password_tv = (TextViewItalic) rootView.findViewById(R.id.change_password_tv);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.profile_root_layout);

        //get screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // scale the background bitmap to the screen size
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.invoice_bg), size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bmp);
        // setBackground exists only from API 16; older devices fall back to setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(background);
        }
        else{
            rootLayout.setBackgroundDrawable(background);
        }
        // Each getString defaults to null, so a missing key makes the matching equals call throw.
        // The catch then writes "- - -" into all four views, even ones already set earlier in the
        // block.
        try {
            emp_name = SplashScreen.sharedPref.getString("emp_name", null);
            emp_code = SplashScreen.sharedPref.getString("emp_code",null);
            emp_mobile = SplashScreen.sharedPref.getString("emp_mobile",null);
            emp_email = SplashScreen.sharedPref.getString("emp_email", null);
            emp_role = SplashScreen.sharedPref.getString("emp_userrole",null);

            // A stored value equal to the text "null" is shown as a single dash.
            if (!emp_code.equals("null"))
                profile_id_tv.setText(emp_code);
            else
                profile_id_tv.setText("-");

            if (!emp_name.equals("null"))
                profile_name_tv.setText(emp_name);
            else
                profile_name_tv.setText("-");

            if (!emp_mobile.equals("null"))
                profile_mobile_tv.setText(emp_mobile);
            else
                profile_mobile_tv.setText("-");

            if (!emp_email.equals("null"))
                profile_mail_tv.setText(emp_email);
            else
                profile_mail_tv.setText("-");

        } catch (NullPointerException e) {
            profile_id_tv.setText("- - -");
            profile_name_tv.setText("- - -");
            profile_mobile_tv.setText("- - -");
            profile_mail_tv.setText("- - -");
        }

        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                doLogOut();
            }
        });
        change_password_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPasswordDialog();
            }
        });
        return rootView;
    }

    private void doLogOut() {

        // login_status "0" and empty strings replace every stored credential and profile value.
        // commit writes them synchronously, so they are saved before the activity finishes and
        // SplashScreen starts.
        SplashScreen.editor.putString("login_status", "0");
        SplashScreen.editor.putString("user_id", "");
        SplashScreen.editor.putString("emp_code", "");
        SplashScreen.editor.putString("emp_name", "");
        SplashScreen.editor.putString("emp_email", "");
        SplashScreen.editor.putString("emp_mobile", "");
        SplashScreen.editor.putString("emp_userrole", "");
        SplashScreen.editor.putString("emp_password", "");
        SplashScreen.editor.commit();
        // Finishing the hosting activity removes it from the back stack, so Back from the splash
        // screen does not return to this profile.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), SplashScreen.class);
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showPasswordDialog() {
        // A new Dialog is built on each call and stored in the shared field, replacing any earlier
        // one.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_password);
        dialog.setTitle(null);
        // Loaded from assets and applied to the three TextInputLayouts for their hint text.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");
        CustomFontButton change_password_btn = (CustomFontButton) dialog.findViewById(R.id.change_password_btn);
        final TextInputEditTextRegular crnt_pwd_et = (TextInputEditTextRegular) dialog.findViewById(R.id.crnt_pwd_et);
        final TextInputEditTextRegular new_password_et = (TextInputEditTextRegular) dialog.findViewById(R.id.new_password_et);
        final TextInputEditTextRegular re_new_password_et = (TextInputEditTextRegular) dialog.findViewById(R.id.re_new_password_et);
        ImageView close_icon = (ImageView) dialog.findViewById(R.id.close_icon);

        TextInputLayout re_new_password_layout = (TextInputLayout) dialog.findViewById(R.id.re_new_password_layout);
        TextInputLayout new_password_layout = (TextInputLayout) dialog.findViewById(R.id.new_password_layout);
        TextInputLayout crnt_pwd_layout = (TextInputLayout) dialog.findViewById(R.id.crnt_pwd_layout);

        re_new_password_layout.setTypeface(tf);
        new_password_layout.setTypeface(tf);
        crnt_pwd_layout.setTypeface(tf);

        change_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in field order and stop at the first failure, which gets an error
                // message and focus. For example, an empty confirm field with valid current and
                // new passwords sets "Re-Enter New Password" on the third field and sends nothing.
                if (crnt_pwd_et.length() > 0) {
                    currentPassword = crnt_pwd_et.getText().toString();
                    // checkPassword rejects both short input and disallowed characters, so "abc!5"
                    // gets the same "Minimum Five characters" message as "abc".
                    if (checkPassword(currentPassword)) {

                        if (new_password_et.length() > 0) {
                            newPassword = new_password_et.getText().toString();
                            if (checkPassword(newPassword)) {

                                if (re_new_password_et.length() > 0) {

                                    String cnfrm_pwd = re_new_password_et.getText().toString();
                                    if (newPassword.equals(cnfrm_pwd)) {

                                        // emp_code here is the field read from preferences in
                                        // onCreateView.
                                        doChangePassword(currentPassword, newPassword, emp_code);

                                    } else {

                                        re_new_password_et.setError("New Password Mismatch");
                                        re_new_password_et.requestFocus();
                                    }
                                } else {
                                    re_new_password_et.setError("Re-Enter New Password");
                                    re_new_password_et.requestFocus();
                                }
                            } else {
                                new_password_et.setError("Minimum Five characters");
                                new_password_et.requestFocus();
                            }
                        } else {
                            new_password_et.setError("Enter New Password");
                            new_password_et.requestFocus();
                        }
                    } else {
                        crnt_pwd_et.setError("Minimum Five characters");
                        crnt_pwd_et.requestFocus();
                    }
                } else {
                    crnt_pwd_et.setError("Enter Current Password");
                    crnt_pwd_et.requestFocus();
                }
            }
        });

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The counters are fields shared across dialog openings, so they are reset here. With
        // every count at 0, a field that gains text shows the masked ic_secure icon first.
        pwd_icon1_click_count = 0;
        pwd_icon2_click_count = 0;
        pwd_icon3_click_count = 0;
        crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        crnt_pwd_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                int action = event.getAction();

                try {
                    if (action == MotionEvent.ACTION_UP) {

                        // A release counts as an icon tap when it lands within the icon's width of
                        // the right edge. With a 600 px wide field and a 48 px icon, any x of 552
                        // or more toggles.
                        if (event.getX() >= (crnt_pwd_et.getWidth() - crnt_pwd_et
                                .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            // Incrementing and testing parity flips the state: count 1 shows plain
                            // text with ic_partial_secure, and count 2 masks again with ic_secure.
                            pwd_icon1_click_count++;
                            if (pwd_icon1_click_count % 2 == 0) {
                                crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                crnt_pwd_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                crnt_pwd_et.setTransformationMethod(null);
                            }

                            // Puts the cursor after the last character once the display mode has
                            // changed.
                            crnt_pwd_et.setSelection(crnt_pwd_et.length());
                            // Returning true consumes the release, so the field's own touch
                            // handling does not run for an icon tap.
                            return true;
                        }

                    }
                } catch (NullPointerException e) {
                }
                // When the field is empty the right drawable is null and the bounds lookup throws.
                // The exception is swallowed and the touch falls through to normal handling.
                return false;
            }
        });

        crnt_pwd_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Shows the icon only while the field has text, picking it by the same parity as
                // the touch handler so icon and masking agree. Clearing the field removes the
                // icon, which also disables the toggle until text returns.
                if (s.length() != 0) {

                    if (pwd_icon1_click_count % 2 == 0)
                        crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    else
                        crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);

                } else
                    crnt_pwd_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same icon toggle as the current password field, driven by pwd_icon2_click_count.
        new_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int DRAWABLE_RIGHT = 2;
                int action = event.getAction();

                try {
                    if (action == MotionEvent.ACTION_UP) {

                        if (event.getX() >= (new_password_et.getWidth() - new_password_et
                                .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            pwd_icon2_click_count++;
                            if (pwd_icon2_click_count % 2 == 0) {
                                new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                new_password_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                new_password_et.setTransformationMethod(null);
                            }

                            new_password_et.setSelection(new_password_et.length());
                            return true;
                        }

                    }
                } catch (NullPointerException e) {
                }
                return false;
            }
        });

        // Same icon rule as the current password watcher, using the second counter.
        new_password_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() != 0) {

                    if (pwd_icon2_click_count % 2 == 0)
                        new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    else
                        new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);

                } else
                    new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same icon toggle for the confirm field, driven by pwd_icon3_click_count.
        re_new_password_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int DRAWABLE_RIGHT = 2;
                int action = event.getAction();

                try {
                    if (action == MotionEvent.ACTION_UP) {

                        if (event.getX() >= (re_new_password_et.getWidth() - re_new_password_et
                                .getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            pwd_icon3_click_count++;
                            if (pwd_icon3_click_count % 2 == 0) {
                                re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                                re_new_password_et.setTransformationMethod(new PasswordTransformationMethod());
                            } else {
                                re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);
                                re_new_password_et.setTransformationMethod(null);
                            }

                            re_new_password_et.setSelection(re_new_password_et.length());
                            return true;
                        }

                    }
                } catch (NullPointerException e) {
                }
                return false;
            }
        });

        // Same icon rule for the confirm field, using the third counter.
        re_new_password_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                if (s.length() != 0) {

                    if (pwd_icon3_click_count % 2 == 0)
                        re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_secure, 0);
                    else
                        re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_partial_secure, 0);

                } else
                    re_new_password_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Not cancelable, so Back and taps outside leave it open. It closes only through the close
        // icon or a successful change.
        dialog.setCancelable(false);
        dialog.show();

        // Stretches the window to the full screen width, with height following its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void doChangePassword(String old_password, String new_password, String emp_code) {

        // Both helpers are created fresh for each request, and the callback is assigned before
        // sendRequest is called.
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                // A null reply, or the literal text "null", is treated as a failure.
                if (response != null && !response.equals("null")) {
                    try {

                        JSONObject result = new JSONObject(response);
                        // optString gives an empty string when status is absent, so a reply
                        // without it reaches the else branch and shows an empty toast.
                        String status = result.optString("status").trim();
                        if (status.equals("success")) {
                            showToast("Password changed Successfully..!");
                            try {
                                dialog.dismiss();
                            }catch (NullPointerException e){}

                            // After a successful change the stored login is cleared and the user
                            // goes back through SplashScreen.
                            doLogOut();
                        }else {

                            // Any status other than "success" is shown to the user as it is.
                            showToast(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("Something went wrong. try after some time..");
                    }
                } else
                    showToast("Something went wrong. try after some time..");

            }
        };
        String sendJson;
        // For example, emp_code "E01" with passwords "abcde" and "fghij" gives one JSON object
        // with the keys emp_code, old_password and new_password. HashMap fixes no key order.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("emp_code", emp_code);
        hashMap.put("old_password", old_password);
        hashMap.put("new_password", new_password);
        sendJson = new JSONObject(hashMap).toString();
        // The URL is built by makeEndURL from HOST and CHANGE_PASSWORD. The request also gets the
        // fragment's context and the logout row view.
        obj.sendRequest(sendJson.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.CHANGE_PASSWORD), context, logout_layout);

    }

    private void showToast(String message) {

        LayoutInflater li = getActivity().getLayoutInflater();

//Getting the View object as defined in the custom_toast.xml file
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) rootView.findViewById(R.id.custom_toast_layout));
        // The inflated layout takes the app's primary colour as its background.
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_primary_color));
        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);

//Creating the Toast object
        Toast toast = new Toast(getActivity());
        toast.setDuration(Toast.LENGTH_SHORT);
        // Sits at the bottom of the screen, raised 250 pixels by the y offset.
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);//setting the view of custom toast layout
        toast.show();
    }

    private boolean checkPassword(String password) {
        // String.matches must match the whole input. So this accepts five or more characters drawn
        // only from letters, digits, whitespace, comma and hyphen: "ab c-1" passes, while "abcd"
        // (four characters) and "abcd!" fail.
        String pattern = "^[a-zA-Z0-9\\s,-]{5,}";
        boolean check = password.matches(pattern);
        return check;
    }

}
