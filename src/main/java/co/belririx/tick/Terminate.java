/*
 * A fragment screen where a logged-in supervisor picks one of their field employees, a date and
 * remarks, then posts a termination request to the server. On creation it reads the user's code
 * and role from shared preferences and seeds the date with today. It then calls
 * getEmployeeDetails, whose callback fills index-aligned lists of agencies, sub-employees and TSOs
 * and builds the spinner and suggestion adapters from them. Choosing a TSO narrows the agency
 * spinner through setTSOFilter, and choosing an agency narrows the employee suggestions through
 * setAgencyFilter. Picking a suggestion sets mEMPId, editing the field clears it, and
 * doTermination sends the request and, on success, resets the form and reloads the lists.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.belririx.tick.Adapters.ACTVAdapter;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextInputEditTextRegular;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.ACTVModel;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network callbacks write the lists and selection fields below, and the spinner and text
 * listeners read them, so each listener works on whatever the latest parsed response left in
 * place.
 */
public class Terminate extends Fragment {
    View rootView;
    Context context;

    // Declare Agency layout views
    Spinner tso_spinner;
    /**
     * Shown only for ASM and ZM users; it narrows the agency spinner to the agencies of one TSO.
     */
    RelativeLayout tso_spinner_layout;
    Spinner agency_spinner;
    LinearLayout root_layout;

    // Declare employee termination views
    AutoCompleteTextView actv_emp_name;
    /**
     * Opens a date picker whose result becomes mSelectedDate and the text of cal_tv.
     */
    ImageView calendar_img;
    TextViewRegular cal_tv;
    TextInputEditTextRegular remarks_et;
    CustomFontButton terminate_btn;
    TextViewRegular emp_name_tv;
    TextViewRegular emp_id_tv;
    ImageView search_close_img;
    ImageView drop_down_img;

    MyServices myServices;
    TICKContants tickContants;

    // datas decalaration variables
    public static ArrayList<String> agency_tso_id_list;
    /**
     * Index i in agency_id_list, agency_name_list and agency_tso_id_list describes the same
     * agency, and index 0 is the blank "Select Agency" placeholder in all three; the public static
     * lists are one copy shared by every instance of this class.
     */
    ArrayList<String> agency_id_list;
    ArrayList<String> agency_name_list;
    /**
     * The agency rows the agency spinner currently shows; for ASM and ZM users the agency listener
     * maps a spinner position through temp_agency_id_list, so it must stay index-aligned with
     * temp_agency_name_list, the adapter's data.
     */
    public static ArrayList<String> temp_agency_id_list;
    public static ArrayList<String> temp_agency_name_list;
    /**
     * ff_name_list, ff_id_list, ff_tso_id_list and ff_agency_id_list are appended together per
     * sub-employee, so index i is one person across all four; the ff_temp lists hold the subset
     * kept by setAgencyFilter.
     */
    ArrayList<String> ff_name_list;
    /**
     * Display text and employee code for the TSO spinner, with index 0 the "Select TSO"
     * placeholder whose code is blank.
     */
    public static ArrayList<String> tso_user_name_list;
    public static ArrayList<String> tso_emp_code_list;
    ArrayList<String> ff_id_list;
    ArrayList<String> ff_tso_id_list;
    ArrayList<String> ff_agency_id_list;
    ArrayList<String> ff_temp_id_list;
    ArrayList<String> ff_temp_name_list;
    /**
     * loadACTVData appends to actv_results, so it is replaced with a new list before each call;
     * actv_listDatas then refers to that same list.
     */
    public static ArrayList<ACTVModel> actv_results;
    public static ArrayList actv_listDatas;

    // Default Calendar Day
    private int mDay;
    /**
     * mMonth is the 0-based Calendar month; together with mDay and mYear these only seed the date
     * picker and the initial label.
     */
    private int mMonth;
    private int mYear;

    // Custom Spinner Adapter
    MySpinnerAdapter mySpinnerAdapter;
    // Manual Custom AutoCompleteTextView Class
    ACTVAdapter actvAdapter;

    // Search Icon changer variable c for close, s for search
    String current_icon = "s";

    // Selected Agency Id
    String mAgencyId = "";

    // Selected Agency TSO id
    String mSelectedTSOId = "";

    // Logged in TSO Id
    String mTSOId = "";

    // Employee Id
    String mEMPId = "";

    // Selected Date
    String mSelectedDate = "";

    // Remarks detail
    String mRemarks = "";

    /**
     * Set together with mTSOId from preferences; "ASM" or "ZM" in any case shows the TSO spinner,
     * and exactly "TSO" selects the simpler branch of setAgencyFilter.
     */
    String mUserRole = "";

    Typeface font;

    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public Terminate(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because showToast looks up a view inside it later.
        rootView = inflater.inflate(R.layout.terminate, container, false);
        context = getActivity();

        agency_spinner = (Spinner) rootView.findViewById(R.id.agency_spinner);

        actv_emp_name = (AutoCompleteTextView) rootView.findViewById(R.id.actv_emp_name);
        calendar_img = (ImageView) rootView.findViewById(R.id.calendar_img);
        cal_tv = (TextViewRegular) rootView.findViewById(R.id.calendar_tv);

        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);

        remarks_et = (TextInputEditTextRegular) rootView.findViewById(R.id.remarks_et);
        terminate_btn = (CustomFontButton) rootView.findViewById(R.id.terminate_btn);
        emp_name_tv = (TextViewRegular) rootView.findViewById(R.id.emp_name_tv);
        emp_id_tv = (TextViewRegular) rootView.findViewById(R.id.emp_id_tv);
        search_close_img = (ImageView) rootView.findViewById(R.id.search_close_img);

        drop_down_img = (ImageView) rootView.findViewById(R.id.drop_down_img);

        tso_spinner = (Spinner) rootView.findViewById(R.id.tso_spinner);
        tso_spinner_layout = (RelativeLayout) rootView.findViewById(R.id.tso_spinner_layout);

        // The asset font is applied only to the employee search field here.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");
        actv_emp_name.setTypeface(font);

        // For Getting Device Height & Width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        //For Scaling Image Size depends on Screen Height & Width of the device
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.admin_bg), size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bmp);

        //For main Layout Set Background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root_layout.setBackground(background);
        } else {
            root_layout.setBackgroundDrawable(background);
        }

        // Get Logged in employee's detail from shared preferences.
        try {
            // getString returns null when the key is missing, and emp_code.equals then throws the
            // NullPointerException caught below, blanking both values; a stored literal "null"
            // string is treated the same way.
            String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
            String role = SplashScreen.sharedPref.getString("emp_userrole", null);

            if (!emp_code.equals("null")) {
                mTSOId = emp_code;
                mUserRole = role;
            } else {
                mTSOId = "";
                mUserRole = "";
            }
        } catch (NullPointerException ne) {
            mTSOId = "";
            mUserRole = "";
        }

        // Case-insensitive role check; every other role hides the TSO spinner.
        if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")) {
            tso_spinner_layout.setVisibility(View.VISIBLE);
        } else {
            tso_spinner_layout.setVisibility(View.GONE);
        }

        //Collect my spinner array
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
        // Set Agency Spinner Adapter
        agency_spinner.setAdapter(mySpinnerAdapter);

        // Set Calendar Textview value
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // mSelectedDate is the yyyy-MM-dd value sent to the server; Calendar months start at 0, so
        // month index 2 and day 5 become "-03-05".
        mSelectedDate = mYear + "-" + convertToDoubleDigit((mMonth + 1)) + "-" + convertToDoubleDigit(mDay);

        // The label shows two-digit day, short month name, year and the weekday in parentheses,
        // all derived from the same year, month and day.
        cal_tv.setText(convertToDoubleDigit(mDay) + " " + getMyMonth(mMonth) + " " + mYear + "  ( " + getDay(mSelectedDate) + " )");

        //Calendar Icon Click Event
        calendar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For getting Current date value to Show in calendar
                Calendar c = Calendar.getInstance();
                // Reset to today on every click, so the dialog always opens on today rather than
                // on the date picked before.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same conversion as at creation: the 0-based monthOfYear gets 1 added
                        // before padding.
                        mSelectedDate = year + "-" + convertToDoubleDigit(monthOfYear + 1) + "-" + convertToDoubleDigit(dayOfMonth);
                        cal_tv.setText(convertToDoubleDigit(dayOfMonth) + " " + getMyMonth(monthOfYear) + " " + year + "  ( " + getDay(mSelectedDate) + " )");
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        agency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Roles with a TSO spinner see the TSO-filtered agency list
                    if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")) {
                        // The position indexes the list the spinner adapter was built from;
                        // position 0 yields the blank placeholder id, which setAgencyFilter reads
                        // as no agency filter.
                        mAgencyId = temp_agency_id_list.get(position); // Agency Id
                    } else {
                        mAgencyId = agency_id_list.get(position); // Agency Id
                    }

                    // Any exception, such as reading past the list end while the spinner still
                    // shows the resource entries, is swallowed, leaving mAgencyId and the
                    // suggestions unchanged.
                    setAgencyFilter(mAgencyId);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tso_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the "Select TSO" placeholder, so a blank id means agencies of
                    // every TSO.
                    if (position != 0) {
                        mSelectedTSOId = tso_emp_code_list.get(position);
                        setTSOFilter(mSelectedTSOId);
                    } else {
                        mSelectedTSOId = "";
                        setTSOFilter(mSelectedTSOId);
                    }
                } catch (Exception ne) {
                    // If the lookup fails, for example because tso_emp_code_list is still empty
                    // while the spinner shows resource entries, the filter falls back to no TSO.
                    mSelectedTSOId = "";
                    setTSOFilter(mSelectedTSOId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        actv_emp_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter item's text is the displayed name, and getFFId supplies the
                    // matching employee code.
                    String selected_item = actvAdapter.getItem(position).toString();
                    // mEMPId is set only here, from a suggestion click. Typing in the field
                    // afterwards unsets it again, so the terminate check wants a new pick.
                    mEMPId = actvAdapter.getFFId(position);

                    // These labels mirror the current pick; the text watcher puts them back to "-"
                    // on any edit.
                    emp_id_tv.setText(mEMPId);
                    emp_name_tv.setText(selected_item);

                    // Hides the keyboard once a suggestion is chosen, using the clicked row's
                    // window token.
                    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        terminate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The employee is checked before the remarks, so only the first missing input gets
                // an error and focus.
                if (!mEMPId.equals("")) {
                    if (remarks_et.length() != 0) {
                        mRemarks = remarks_et.getText().toString();

                        // The logged-in user's code goes as the TSO code, whatever TSO the spinner
                        // shows.
                        doTermination(mTSOId, mEMPId, mSelectedDate, mRemarks);
                    } else {
                        remarks_et.setError("Enter Remarks");
                        remarks_et.requestFocus();
                    }
                } else {
                    actv_emp_name.setError("Select Employee");
                    actv_emp_name.requestFocus();
                }
            }
        });

        actv_emp_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A picked suggestion sets the text first and mEMPId after it.
                mEMPId = "";
                // Cleared together with mEMPId, so the labels never show a pick the field no
                // longer holds.
                emp_id_tv.setText("-");
                emp_name_tv.setText("-");
                // The icon state chosen here decides what a tap on search_close_img does.
                if (s.length() == 0) {
                    current_icon = "s";
                    search_close_img.setImageResource(R.mipmap.search_icon);
                } else {
                    current_icon = "c";
                    search_close_img.setImageResource(R.mipmap.close_icon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "s" only hides the keyboard and drops focus; "c" clears the field, which also
                // runs the text watcher and switches the icon back to "s".
                if (current_icon.equals("s")) {
                    hideSoftKeyboard();
                    actv_emp_name.clearFocus();
                } else {
                    actv_emp_name.setText("");
                    emp_id_tv.setText("-");
                    emp_name_tv.setText("-");
                    mEMPId = "";
                }
            }
        });

        drop_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image opens the same agency spinner as a tap on it.
                agency_spinner.performClick();
            }
        });

        // The mySpinnerAdapter field is reused; reassigning it does not change the adapter the
        // agency spinner already holds.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)));
        tso_spinner.setAdapter(mySpinnerAdapter);

        // Issued after all listeners are attached; the request goes out under the logged-in user's
        // code.
        getEmployeeDetails(mTSOId);

        return rootView;
    }

    public void hideSoftKeyboard() {
        // Runs only when some view has focus, because the window token comes from that view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private String convertToDoubleDigit(int val) {
        // Pads single digits with a leading zero: 7 gives "07" and 12 gives "12".
        return (val < 10) ? "0" + val : "" + val;
    }

    /**
     * Takes a 0-based month index: 0 gives "Jan" and 11 gives "Dec"; any value outside 0 to 11
     * returns an empty string.
     */
    public String getMyMonth(int month) {
        String output = "";
        try {
            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            output = months[month];
        } catch (ArrayIndexOutOfBoundsException ae) {
        }
        return output;
    }

    private void doTermination (String tso_code, final String emp_code, String t_date, String remarks) {
        // A new service object per request, with its callback assigned before sendRequest, so this
        // response is handled by this callback.
        tickContants = new TICKContants();
        myServices = new MyServices();

        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                // A null or literal "null" response shows a generic snackbar and leaves the form
                // as it is.
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        if (status.equals("success")) {
                            String emp_name = emp_name_tv.getText().toString();

                            // Reloads every list from the server, which also rebuilds the spinner
                            // and suggestion adapters.
                            getEmployeeDetails(mTSOId);

                            emp_id_tv.setText("-");
                            emp_name_tv.setText("-");
                            remarks_et.setText("");
                            // Clearing the field also runs the text watcher, which resets the
                            // labels and the icon.
                            actv_emp_name.setText("");
                            mEMPId = "";

                            // Gives a message of the form "name( code ) Termination Succeed..!".
                            showToast(emp_name + "( " + emp_code + " )" + " Termination " + "Succeed..!");
                        } else {
                            // On any other status the server's status text itself is shown to the
                            // user.
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged; the user sees no message.
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };

        // Request body keys; the date is the yyyy-MM-dd string built from the picker.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("empcode", emp_code);
        hashMap.put("tso_empcode", tso_code);
        hashMap.put("termination_Date", t_date);
        hashMap.put("remarks", remarks);

        // The map becomes one JSON object of string values; a HashMap gives no fixed key order.
        String sendJson = new JSONObject(hashMap).toString().trim();

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.EMPLOYEE_TERMINATION), context, root_layout);
    }

    public void showToast (String message) {
        // Builds a short toast from the custom_toast layout with the app's primary colour as
        // background.
        LayoutInflater li = getActivity().getLayoutInflater();
        //Getting the View object as defined in the custom_toast.xml file
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) rootView.findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_primary_color));

        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Placed at the bottom, raised 250 pixels above the edge.
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Fetches agencies, sub-employees and TSOs under tso_id and rebuilds every list and adapter on
     * screen from the response.
     */
    public void getEmployeeDetails(final String tso_id) {
        tickContants = new TICKContants();
        myServices = new MyServices();

        // The lists are replaced at once, before the request is sent, so until the response
        // arrives the filters and listeners see empty lists.
        agency_id_list = new ArrayList<>();
        agency_name_list = new ArrayList<>();
        ff_id_list = new ArrayList<>();
        ff_name_list = new ArrayList<>();

        ff_tso_id_list = new ArrayList<>();
        ff_agency_id_list = new ArrayList<>();
        tso_user_name_list = new ArrayList<>();
        tso_emp_code_list = new ArrayList<>();
        agency_tso_id_list = new ArrayList<>();

        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        //For Fetching Request Json Datas
                        if (status.equals("success")) {
                            // For getting Agency Details
                            String agency = rootJsonObj.optString("Agency");
                            // optString returns an empty string when "Agency" is missing, and
                            // parsing that as an array throws the JSONException caught below.
                            JSONArray jsonArray = new JSONArray(agency);

                            // The sub-employee and TSO parsing and both adapters sit inside this
                            // check, so an empty Agency array leaves every view on its previous
                            // adapter.
                            if (jsonArray.length() != 0) {
                                // The placeholder at index 0 of all three lists keeps list indexes
                                // equal to spinner positions.
                                agency_id_list.add("");
                                agency_name_list.add("Select Agency");
                                agency_tso_id_list.add("");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                                    // getString throws when a key is missing, which ends the whole
                                    // parse; rows added before that stay in the lists.
                                    String beat_id = jsonObject.getString("agency_id");
                                    String area_name = jsonObject.getString("agency_name");
                                    String emp_code = jsonObject.getString("emp_code");

                                    agency_id_list.add(beat_id);
                                    agency_name_list.add(area_name);
                                    agency_tso_id_list.add(emp_code);
                                }

                                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, agency_name_list);
                                agency_spinner.setAdapter(mySpinnerAdapter);
                                // The spinner shows every agency until setTSOFilter narrows it.
                                temp_agency_id_list = agency_id_list;

                                // For getting Sub Employee Details
                                String SubEmployees = rootJsonObj.optString("SubEmployees");
                                // Sub-employees are read only after the agency spinner is set up.
                                JSONArray jsonArray2 = new JSONArray(SubEmployees);

                                if (jsonArray2.length() != 0) {
                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                        JSONObject jsonObject = jsonArray2.optJSONObject(i);

                                        // The four lists grow together, so each index stays one
                                        // employee across them.
                                        String ff_id = jsonObject.getString("ff_empcode");
                                        String user_name = jsonObject.getString("ff_name");
                                        String agency_id = jsonObject.getString("agency_id");
                                        jsonObject.getString("agency_name");
                                        String tso_id = jsonObject.getString("tso_id");

                                        ff_id_list.add(ff_id);
                                        ff_name_list.add(user_name);

                                        ff_agency_id_list.add(agency_id);
                                        ff_tso_id_list.add(tso_id);
                                    }

                                    // A new list is needed because loadACTVData appends to
                                    // actv_results.
                                    actv_results = new ArrayList<>();
                                    actv_listDatas = loadACTVData(ff_name_list, ff_id_list);

                                    actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
                                    // Suggestions appear after one typed character.
                                    actv_emp_name.setThreshold(1);
                                    actv_emp_name.setAdapter(actvAdapter);
                                }


                                String TSO_List = rootJsonObj.optString("TSO_List");
                                JSONArray TSO_ListArray = new JSONArray(TSO_List);

                                if (TSO_ListArray.length() != 0) {
                                    // Placeholder row whose blank code the TSO listener reads as
                                    // no filter.
                                    tso_user_name_list.add("Select TSO");
                                    tso_emp_code_list.add("");

                                    for (int i = 0; i < TSO_ListArray.length(); i++) {
                                        JSONObject object = TSO_ListArray.optJSONObject(i);

                                        String user_name = object.getString("user_name");
                                        String emp_code = object.getString("emp_code");

                                        // The name "A" with code "7" displays as "A  - (7) ".
                                        tso_user_name_list.add(user_name + "  - (" + emp_code + ") ");
                                        tso_emp_code_list.add(emp_code);
                                    }
                                }

                                // Set even when TSO_List is empty, in which case the spinner has
                                // no rows.
                                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, tso_user_name_list);
                                tso_spinner.setAdapter(mySpinnerAdapter);
                            }
                        } else {
                            // A non-success status is shown as the snackbar text.
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };

        HashMap<String, String> hashMap = new HashMap<>();
        // The request carries only the supervisor's employee code.
        hashMap.put("sup_empcode", tso_id);

        String sendJson = new JSONObject(hashMap).toString().trim();

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.GET_EMPLOYEE_DETAILS), context, root_layout);
    }

    /**
     * Pairs names and ids by index into ACTVModel rows for the suggestion adapter.
     */
    public ArrayList<ACTVModel> loadACTVData(ArrayList<String> name_list, ArrayList<String> id_list) {
        // The loop runs over id_list, so name_list must be at least as long.
        for (int i = 0; i < id_list.size(); i++) {
            ACTVModel actvModel = new ACTVModel();
            actvModel.seteId(id_list.get(i));
            actvModel.seteName(name_list.get(i));

            // Appends to the field and returns it, so callers reset actv_results first or old rows
            // remain.
            actv_results.add(actvModel);
        }

        return actv_results;
    }

    /**
     * Rebuilds the employee suggestions from the full ff lists, keeping the rows that match the
     * chosen agency and, for non-TSO roles, the chosen TSO.
     */
    public void setAgencyFilter(String aId) {
        ff_temp_id_list = new ArrayList<>();
        ff_temp_name_list = new ArrayList<>();

        for (int i = 0; i < ff_id_list.size(); i++) {
            // Exact, case-sensitive match: a TSO user sees all employees with no agency, or only
            // that agency's employees.
            if (mUserRole.equals("TSO")) {
                if (aId.equals("")) {
                    ff_temp_id_list.add(ff_id_list.get(i));
                    ff_temp_name_list.add(ff_name_list.get(i));
                } else {
                    if (aId.equals(ff_agency_id_list.get(i))) {
                        ff_temp_id_list.add(ff_id_list.get(i));
                        ff_temp_name_list.add(ff_name_list.get(i));
                    }
                }
            } else {
                // With no TSO and no agency every employee is kept; with TSO "7" and no agency,
                // only employees whose tso_id is "7" are kept.
                if (mSelectedTSOId.equals("") && aId.equals("")) {
                    ff_temp_id_list.add(ff_id_list.get(i));
                    ff_temp_name_list.add(ff_name_list.get(i));
                } else if (!mSelectedTSOId.equals("") && aId.equals("")) {
                    if (ff_tso_id_list.get(i).equals(mSelectedTSOId)) {
                        ff_temp_id_list.add(ff_id_list.get(i));
                        ff_temp_name_list.add(ff_name_list.get(i));
                    }
                } else {
                    // Once an agency is chosen only the agency is matched and any selected TSO is
                    // ignored.
                    if (aId.equals(ff_agency_id_list.get(i))) {
                        ff_temp_id_list.add(ff_id_list.get(i));
                        ff_temp_name_list.add(ff_name_list.get(i));
                    }
                }
            }
        }

        // A new list first, since loadACTVData appends to actv_results.
        actv_results = new ArrayList<>();
        actv_listDatas = loadACTVData(ff_temp_name_list, ff_temp_id_list);

        actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
        // A new adapter replaces the old one, so suggestions shown afterwards come only from the
        // filtered lists.
        actv_emp_name.setAdapter(actvAdapter);
    }

    /**
     * Parses a yyyy-MM-dd string and returns its weekday as a short name.
     */
    public String getDay(String input_date) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        try {
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEE" gives the abbreviated weekday name, such as "Mon", in the device's default locale.
        DateFormat format2 = new SimpleDateFormat("EEE");
        String finalDay = format2.format(dt1);

        return finalDay;
    }

    /**
     * Rebuilds the agency spinner's rows for one TSO code, or for all TSOs when the code is blank.
     */
    private void setTSOFilter(String mSelectedTSOId) {
        temp_agency_id_list = new ArrayList<>();
        temp_agency_name_list = new ArrayList<>();

        // The placeholder is added here once, because the loop below skips the source list's own
        // placeholder.
        temp_agency_id_list.add("");
        temp_agency_name_list.add("Select Agency");

        for (int i = 0; i < agency_name_list.size(); i++) {
            // A blank TSO keeps every agency with a non-empty id, which drops only the placeholder
            // at index 0.
            if (mSelectedTSOId.equals("")) {
                if (!agency_id_list.get(i).equals("")) {
                    temp_agency_id_list.add(agency_id_list.get(i));
                    temp_agency_name_list.add(agency_name_list.get(i));
                }
            } else {
                // The placeholder's TSO code is blank and never equals a chosen non-blank code, so
                // it is skipped here too.
                if (mSelectedTSOId.equals(agency_tso_id_list.get(i))) {
                    temp_agency_id_list.add(agency_id_list.get(i));
                    temp_agency_name_list.add(agency_name_list.get(i));
                }
            }
        }

        // The new adapter matches temp_agency_id_list position by position, which the agency
        // listener relies on for ASM and ZM users.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, temp_agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);
    }
}
