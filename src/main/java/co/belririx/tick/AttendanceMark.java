/*
 * A fragment screen for marking a field employee's attendance against beats for one date. The user
 * picks a date (today or earlier), narrows the employee list with the TSO and agency spinners, and
 * picks an employee from the autocomplete; that choice fetches the employee's beats for the date
 * through doGetBeats, and submit sends the checked beat ids through doMarkAttendance. Employee,
 * agency and TSO data are read from static lists on AttendanceApprove, which setTSOFilter and
 * setAgencyFilter copy into filtered temp lists. Beat state sits in index-aligned lists plus
 * mChecked; each doGetBeats response rebuilds all of them, and CustomAdapter and the header
 * checkbox read and write mChecked. Both network calls assign a MyInterface callback to
 * MyServices.i_obj and then call sendRequest.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import co.belririx.tick.Adapters.ACTVAdapter;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.ACTVModel;
import co.belririx.tick.Models.BeatModel;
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
 * Holds all view references and selection state for the screen. Most fields are filled in
 * onCreateView or setUserVisibleHint, and the listeners read them later.
 */
public class AttendanceMark extends Fragment {

    public AttendanceMark() {
        // Required empty public constructor
    }

    View rootView;
    Context context;
    Spinner agency_spinner, tso_spinner;
    AutoCompleteTextView actv_emp_name;
    ListView beat_listview;
    TextViewRegular emp_id_tv, emp_name_tv, from_date_tv, to_date_tv, calendar_tv, no_beat_tv;
    ImageView calendar_img, search_close_img, drop_down_img, tso_drop_down_img;
    RelativeLayout tso_spinner_layout;
    LinearLayout root_layout;
    TICKContants tickContants;
    MyServices myServices;
    CustomFontButton submit_btn;
    Typeface font;
    /**
     * Rebuilt as a new empty list for each successful beat response and filled by loadDatas. The
     * CustomAdapter created in that response keeps this same list reference.
     */
    public static ArrayList<BeatModel> results;
    /**
     * Receives the return value of loadDatas, which is the same list object as results.
     */
    public static ArrayList listDatas;
    private int mYear, mMonth, mDay;

    CustomAdapter beatAdapter;

    /**
     * These three lists are index-aligned: position i holds one beat's id, name and a "0"/"1"
     * punched flag. doGetBeats creates new lists before each request and fills them together, so
     * they always have equal length.
     */
    ArrayList<String> m_beat_id_list;
    ArrayList<String> m_beat_name_list;
    ArrayList<String> m_check_status_list;
    /**
     * Checked state keyed by data row index, excluding the list header. SparseBooleanArray.get
     * returns false for a missing key, so removing an entry means unchecked.
     */
    SparseBooleanArray mChecked;
    /**
     * An empty string means nothing has been chosen yet. mSelectedDate is kept as yyyy-MM-dd
     * because that is the form sent to the server and parsed by getDay. While mEMPId is empty, a
     * date change does not refetch beats.
     */
    String mAgencyId = "", mTSOId = "", mEMPId = "", mSelectedDate = "", mBeatId = "", mUserRole = "",
            mSelectedTSOId = "";
    /**
     * Written by CustomAdapter1.getCount. CustomAdapter has its own count field that hides this one.
     */
    private static int count = 0;

    MySpinnerAdapter mySpinnerAdapter;

    /**
     * Backing list for the autocomplete. loadACTVData appends to it, so callers replace it with a
     * new list before each load.
     */
    public static ArrayList<ACTVModel> actv_results;
    public static ArrayList actv_listDatas;
    ACTVAdapter actvAdapter;
    /**
     * Tracks which icon search_close_img shows: "s" for search, "c" for close. The text watcher
     * sets it and the icon's click handler reads it.
     */
    String current_icon = "s";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment adds the returned view to its container
        // itself.
        rootView = inflater.inflate(R.layout.attendance_mark, container, false);
        context = getActivity();


        agency_spinner = (Spinner) rootView.findViewById(R.id.agency_spinner);

        actv_emp_name = (AutoCompleteTextView) rootView.findViewById(R.id.actv_emp_name);
        from_date_tv = (TextViewRegular) rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular) rootView.findViewById(R.id.to_date_tv);
        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        beat_listview = (ListView) rootView.findViewById(R.id.beat_list);
        submit_btn = (CustomFontButton) rootView.findViewById(R.id.submit_btn);
        calendar_img = (ImageView) rootView.findViewById(R.id.calendar_img);
        calendar_tv = (TextViewRegular) rootView.findViewById(R.id.calendar_tv);
        emp_id_tv = (TextViewRegular) rootView.findViewById(R.id.emp_id_tv);
        emp_name_tv = (TextViewRegular) rootView.findViewById(R.id.emp_name_tv);
        search_close_img = (ImageView) rootView.findViewById(R.id.search_close_img);
        no_beat_tv = (TextViewRegular) rootView.findViewById(R.id.no_beat_tv);
        drop_down_img = (ImageView) rootView.findViewById(R.id.drop_down_img);
        tso_drop_down_img = (ImageView) rootView.findViewById(R.id.tso_drop_down_img);
        tso_spinner = (Spinner) rootView.findViewById(R.id.tso_spinner);
        tso_spinner_layout = (RelativeLayout) rootView.findViewById(R.id.tso_spinner_layout);

        // The serif font is applied only to the autocomplete; the custom text view classes handle
        // their own fonts.
        font = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/DroidSerif_Regular.ttf");
        actv_emp_name.setTypeface(font);

        // Initial state is today's date. Calendar.MONTH is zero-based, so month index 2 is stored
        // as "03" in mSelectedDate while getMyMonth(2) gives "Mar" for the label.
        Calendar c = Calendar.getInstance();

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mSelectedDate = mYear + "-" + (convertToDoubleDigit(mMonth + 1)) + "-" + convertToDoubleDigit(mDay);

        // The label shows day, short month name, year and the weekday from getDay, for example "05
        // Mar" followed by the year and "( Tue )".
        calendar_tv.setText(convertToDoubleDigit(mDay) + " " + getMyMonth(mMonth) + " " + mYear +
                "  ( " + getDay(mSelectedDate) + " )");

        Log.i("mSelectedDate", "" + mSelectedDate);

        // A missing emp_code gives null, and the equals call then throws a NullPointerException,
        // which is caught. That case and the literal text "null" both leave mTSOId and mUserRole
        // empty.
        try {
            String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
            String role = SplashScreen.sharedPref.getString("emp_userrole", null);
            if (!emp_code.equals("null")) {
                mTSOId = emp_code;
                mUserRole = role;
            } else {
                mTSOId = "";
                mUserRole = "";
            }
        } catch (NullPointerException e) {
            mTSOId = "";
            mUserRole = "";
        }

        // Only the ASM and ZM roles, compared without regard to case, get the TSO spinner; every
        // other role, including an empty role, has it hidden.
        if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")) {
            tso_spinner_layout.setVisibility(View.VISIBLE);
        } else {
            tso_spinner_layout.setVisibility(View.GONE);
        }

        // The picker always opens on today's date instead of the last chosen date, because mYear,
        // mMonth and mDay are reset just before the dialog is built.
        calendar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH, so 1 is added for the
                        // stored date, while getMyMonth takes the raw value.
                        mSelectedDate = year + "-" + (convertToDoubleDigit(monthOfYear + 1)) + "-"
                                + convertToDoubleDigit(dayOfMonth);

                        calendar_tv.setText(convertToDoubleDigit(dayOfMonth) + " " + getMyMonth(monthOfYear) + " " + year +
                                "  ( " + getDay(mSelectedDate) + " )");

                        // Beats are refetched for the new date only when an employee is already
                        // chosen; otherwise the date is only stored for the next doGetBeats call.
                        if (!mEMPId.equals("")) {
                            doGetBeats(mEMPId, mSelectedDate);
                        }


                    }
                }, mYear, mMonth, mDay);
                // The maximum date is the current time, so the picker cannot select a future date.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        // The from and to dates are only written to their text views, in dd-MM-yyyy form, which
        // differs from the yyyy-MM-dd form of mSelectedDate.
        from_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        from_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" +
                                        convertToDoubleDigit(monthOfYear + 1)
                                        + "-" + year
                        );


                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        to_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        to_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" +
                                        convertToDoubleDigit(monthOfYear + 1)
                                        + "-" + year
                        );


                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Once setHeader has run, position 0 is the header row, so data rows start at position 1.
        beat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {

                } else {
                    position--;
                }
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no beats have loaded yet, beatAdapter is null, the call throws, and the catch
                // shows the "Select Employee Beat" toast instead of sending a request.
                try {
                    Log.i("selected", "items : " + beatAdapter.getSelectedItems());

                    // The list's toString gives a form like "[12, 15]"; removing the brackets
                    // leaves "12, 15", which is sent as one beatid string. An empty selection
                    // becomes "".
                    mBeatId = beatAdapter.getSelectedItems().toString()
                            .replace("]", "").replace("[", "");

                    doMarkAttendance(mTSOId, mEMPId, mSelectedDate, mBeatId);

                } catch (Exception e) {
                    showToast("Select Employee Beat");
                }
            }
        });

        agency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // For ASM and ZM (any case) the agency spinner shows the list built by
                    // setTSOFilter, so the index must go into the matching temp id list. A bad
                    // index is swallowed and leaves mAgencyId unchanged.
                    if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")) {
                        mAgencyId = AttendanceApprove.temp_agency_id_list.get(i);
                    } else {
                        // For other roles the spinner shows agency_name_list from
                        // setUserVisibleHint, so the index goes into the full agency_id_list.
                        mAgencyId = AttendanceApprove.agency_id_list.get(i);
                    }

                    Log.i("agency", "id : " + mAgencyId);

                    // Every agency change refilters the employees offered by the autocomplete.
                    setAgencyFilter(mAgencyId);

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tso_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // Index 0 is treated as no TSO: the id becomes empty and setTSOFilter then
                    // lists every agency with a non-empty id. An index outside tso_emp_code_list
                    // throws, and the catch clears the id without refiltering the agencies.
                    if (i != 0) {
                        mSelectedTSOId = AttendanceApprove.tso_emp_code_list.get(i);

                        Log.i("id", "" + mSelectedTSOId);

                        setTSOFilter(mSelectedTSOId);
                    } else {
                        mSelectedTSOId = "";
                        setTSOFilter(mSelectedTSOId);
                    }
                } catch (Exception e) {
                    mSelectedTSOId = "";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        actv_emp_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // The shown name comes from getItem and the id from getFFId, both at the
                    // filtered position the autocomplete reports.
                    String selected_item = actvAdapter.getItem(position).toString();
                    mEMPId = actvAdapter.getFFId(position);
                    Log.i("id", "" + mEMPId);
                    Log.i("name", "" + selected_item);

                    emp_id_tv.setText(mEMPId);
                    emp_name_tv.setText(selected_item);
                    // Choosing an employee re-enables submit and sets its label, since a previous
                    // submission or load may have changed it.
                    submit_btn.setText(" S U B M I T");
                    submit_btn.setEnabled(true);

                    // The keyboard is hidden with the token of the clicked suggestion's window,
                    // since the suggestion list has just taken the touch.
                    InputMethodManager in = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                    // Beats are loaded for the current mSelectedDate, and each response rebuilds
                    // the list and the submit button's visibility.
                    doGetBeats(mEMPId, mSelectedDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        actv_emp_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field shows the search icon; any text shows the close icon that clears
                // it.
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
                // With the search icon shown, a tap only hides the keyboard and drops focus. With
                // the close icon shown, it resets the employee and hides the beat list.
                if (current_icon.equals("s")) {
                    hideSoftKeyboard();
                    actv_emp_name.clearFocus();
                } else {

                    actv_emp_name.setText("");
                    emp_id_tv.setText("-");
                    emp_name_tv.setText("-");

                    // Clearing mEMPId stops later date changes from refetching beats for the
                    // removed employee.
                    mEMPId = "";

                    no_beat_tv.setVisibility(View.VISIBLE);
                    beat_listview.setVisibility(View.GONE);

                }
            }
        });

        // The arrow image opens the agency spinner's popup as if the spinner itself had been
        // tapped.
        drop_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agency_spinner.performClick();
            }
        });

        // The TSO spinner starts with the resource array entries; setUserVisibleHint replaces them
        // with server data when tso_user_name_list is not empty.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)
        ));
        tso_spinner.setAdapter(mySpinnerAdapter);


        return rootView;
    }

    /**
     * A focused view is needed for its window token; with no focus nothing happens.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The support Fragment calls this when the page's visibility changes in its parent. Each time
     * the page becomes visible, the spinners and autocomplete are rebuilt from the current
     * AttendanceApprove lists, so data loaded there after onCreateView appears here. This relies
     * on context and the views already set in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // When a server list is empty, the spinner falls back to a fixed resource array, so it
            // is never left without an adapter.
            if (AttendanceApprove.agency_name_list.size() != 0) {
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, AttendanceApprove.agency_name_list
                );
                agency_spinner.setAdapter(mySpinnerAdapter);
            } else {
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getActivity().getResources().getStringArray(R.array.agency_spinner_array)
                ));
                agency_spinner.setAdapter(mySpinnerAdapter);
            }

            if (AttendanceApprove.tso_user_name_list.size() != 0) {
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, AttendanceApprove.tso_user_name_list
                );
                tso_spinner.setAdapter(mySpinnerAdapter);
            } else {
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)
                ));
                tso_spinner.setAdapter(mySpinnerAdapter);
            }


            // actv_results must be reset before loadACTVData runs, because that method appends;
            // without the reset each visit would duplicate every employee.
            actv_results = new ArrayList<ACTVModel>();

            // The unfiltered employee lists are used here, so becoming visible again drops any
            // earlier agency or TSO filter from the autocomplete.
            actv_listDatas = loadACTVData(AttendanceApprove.ff_name_list, AttendanceApprove.ff_id_list);

            actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
            // A threshold of 1 shows suggestions after the first typed character.
            actv_emp_name.setThreshold(1);
            actv_emp_name.setAdapter(actvAdapter);

        }
    }

    /**
     * Pairs names and ids by index into ACTVModel objects, looping over id_list's size, so
     * name_list must be at least as long. It appends to the shared actv_results and returns that
     * same list.
     */
    public ArrayList<ACTVModel> loadACTVData(ArrayList<String> name_list, ArrayList<String> id_list) {
        for (int i = 0; i < id_list.size(); i++) {

            ACTVModel actvModel = new ACTVModel();

            actvModel.seteId(id_list.get(i));
            actvModel.seteName(name_list.get(i));

            actv_results.add(actvModel);
        }
        return actv_results;
    }


    /**
     * Auto add zero if result has single digit.
     *
     * @return value as a string
     */
    private String convertToDoubleDigit(int val) {
        // For example, 7 gives "07" and 12 gives "12".
        return val < 10 ? "0" + val : "" + val;
    }

    private boolean isNotAdded = true;
    /**
     * CustomAdapter's row listeners call setChecked on this header box, so setHeader must run
     * before any row is bound; doGetBeats calls it before setAdapter.
     */
    private CheckBox checkBox_header;


    /**
     * The header is added only once per fragment, guarded by the isNotAdded flag. Adding it again
     * would stack a second header row. Its checkbox copies its state into mChecked for every row
     * of beatAdapter and redraws.
     */
    private void setHeader() {
        if (isNotAdded) {
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.beat_area_lv_header, beat_listview, false);
            checkBox_header = (CheckBox) headerView.findViewById(R.id.header_checkbox);
            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // beatAdapter.getCount is the number of data rows, so indexes 0 to count-1 in
                    // mChecked match row positions and the header is not counted.
                    for (int i = 0; i < beatAdapter.getCount(); i++) {
                        mChecked.put(i, checkBox_header.isChecked());
                    }
                    // Redrawing rebinds every visible row, so each row's box picks up the new
                    // mChecked value in getView.
                    beatAdapter.notifyDataSetChanged();
                }
            });
            // The header is added before setAdapter in doGetBeats, since older ListView versions
            // accept header views only before an adapter is set.
            beat_listview.addHeaderView(headerView);
            isNotAdded = false;
        }
    }



    /**
     * Makes a single-line text view scroll its text sideways. The marquee runs only while the view
     * is selected, and a repeat limit of -1 means it never stops.
     */
    public void marqueeText(TextViewRegular textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setHorizontallyScrolling(true);
        textView.setFreezesText(true);
        textView.setMaxLines(1);
        textView.setFreezesText(true);
    }

    /**
     * Takes a zero-based month: 0 gives "Jan" and 11 gives "Dec". Any other value hits the caught
     * index exception and returns "".
     */
    public String getMyMonth(int month) {
        String output = "";
        try {
            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            output = months[month];
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return output;
    }


    /**
     * Sends the employee, the TSO code, the date and the comma-joined beat ids. On a "success"
     * status the submit button is hidden, so the same beats cannot be sent again until another
     * doGetBeats shows it. Any other status text is shown as a toast, and a null or "null"
     * response shows a snackbar.
     */
    public void doMarkAttendance(final String tso_id, String emp_id, String s_date, String beat_id) {
        tickContants = new TICKContants();
        myServices = new MyServices();

        // The response is handled only by this callback, so it is assigned to i_obj before
        // sendRequest is called.
        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("tso", "response : " + response);

                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        if (status.equals("success")) {

                            showToast("Success..!");

                            submit_btn.setVisibility(View.GONE);

                        } else {
                            showToast(status);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..",
                            root_layout, context);
                }

            }
        };

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("tso_empcode", tso_id);
        hashMap.put("empcode", emp_id);
        hashMap.put("beatid", beat_id);
        hashMap.put("punch_date", s_date);

        // All values are strings, so the server receives the date and ids as JSON strings. Key
        // order follows HashMap and is not fixed.
        String sendJson = new JSONObject(hashMap).toString().trim();

        Log.i("punch", "req : " + sendJson);

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST,
                TICKContants.MARK_ATTENDANCE), context, root_layout);
    }


    /**
     * Asks the server for one employee's beats on a date and rebuilds the list. The lists and
     * mChecked are replaced before the request is sent, so a later submit uses only this
     * response's data. A successful, non-empty response fills the lists with every beat unchecked,
     * then marks the punched beats and builds a new CustomAdapter over results.
     */
    private void doGetBeats(String emp_code, String selected_date) {
        tickContants = new TICKContants();
        myServices = new MyServices();

        m_beat_id_list = new ArrayList<String>();
        m_beat_name_list = new ArrayList<String>();
        m_check_status_list = new ArrayList<String>();
        mChecked = new SparseBooleanArray();

        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("beats", "response : " + response);

                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();

                        if (status.equals("success")) {

                            // "Beats" is read as text and parsed again as a JSON array. getString
                            // throws if area_id or area_name is missing, and the outer catch then
                            // shows the empty view.
                            String beats = rootJsonObj.optString("Beats");

                            JSONArray jsonArray = new JSONArray(beats);

                            if (jsonArray.length() != 0) {
                                no_beat_tv.setVisibility(View.GONE);
                                beat_listview.setVisibility(View.VISIBLE);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                                    String beat_id = jsonObject.getString("area_id");
                                    String area_name = jsonObject.getString("area_name");

                                    m_beat_id_list.add(beat_id);
                                    m_beat_name_list.add(area_name);
                                    m_check_status_list.add("0");
                                }

                                // If any beat is already punched for this date, submit is hidden.
                                // For example, Beats with area ids "4" and "9" and PunchedBeats
                                // with beat_id "9" give getCheckPosition(9) = 1, so the flags
                                // become ["0", "1"] and mChecked holds {1: true}.
                                String punchedBeats = rootJsonObj.optString("PunchedBeats");

                                JSONArray pArray = new JSONArray(punchedBeats);

                                if (pArray.length() != 0) {

                                    submit_btn.setVisibility(View.GONE);

                                    for (int j = 0; j < pArray.length(); j++) {
                                        JSONObject pJsonObject = pArray.optJSONObject(j);

                                        String beat_id = pJsonObject.getString("beat_id");

                                        // The id is parsed to an int and turned back into text
                                        // inside getCheckPosition, so the lookup compares the
                                        // decimal form of the number.
                                        int i = Integer.parseInt(beat_id);

                                        if (m_beat_id_list.contains(beat_id)) {
                                            m_check_status_list.set(getCheckPosition(i), "1");
                                            mChecked.put(getCheckPosition(i), true);
                                        } else {
                                            mChecked.put(getCheckPosition(i), false);
                                        }
                                    }

                                } else {
                                    submit_btn.setVisibility(View.VISIBLE);
                                }

                                for (int k = 0; k < m_beat_id_list.size(); k++) {
                                    Log.i("punch", "pos : " + m_check_status_list.get(k));
                                }



                                // results gets a new list before loadDatas because loadDatas
                                // appends to it; reusing the old one would keep the previous rows.
                                results = new ArrayList<BeatModel>();

                                listDatas = loadDatas();

                                beatAdapter = new CustomAdapter(context, results);

                                // setHeader adds the header only the first time; later responses
                                // keep the same header and its checkbox.
                                setHeader();

                                beat_listview.setAdapter(beatAdapter);


                            } else {
                                no_beat_tv.setVisibility(View.VISIBLE);
                                beat_listview.setVisibility(View.GONE);
                            }
                        } else if (status.equals("No Beats Found")) {
                            no_beat_tv.setVisibility(View.VISIBLE);
                            beat_listview.setVisibility(View.GONE);

                        } else {
                            no_beat_tv.setVisibility(View.VISIBLE);
                            beat_listview.setVisibility(View.GONE);
                            MyServices.showSnackBar(status, root_layout, context);
                        }


                    } catch (JSONException e) {
                        no_beat_tv.setVisibility(View.VISIBLE);
                        beat_listview.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..",
                            root_layout, context);
                }

            }
        };

        // The request body holds only the employee code and the yyyy-MM-dd date.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("empcode", emp_code);
        hashMap.put("beat_date", selected_date);

        String sendJson = new JSONObject(hashMap).toString().trim();

        Log.i("beat", "req : " + sendJson);

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST,
                TICKContants.GET_BEATS), context, root_layout);
    }

    /**
     * Binds one checkbox row per BeatModel and keeps each row's checked state in the outer
     * mChecked by position, not in the model, so recycled views show the right state.
     */
    public class CustomAdapter extends BaseAdapter {
        Context mContext;
        int count = 0;
        ArrayList<BeatModel> mListDatas;

        public CustomAdapter(Context context,
                             ArrayList<BeatModel> mListDatas) {
            super();
            this.mContext = context;
            this.mListDatas = mListDatas;
        }

        @Override
        public int getCount() {
            // The size is cached in count because isAllValuesChecked loops up to it, so getCount
            // must have run (the ListView calls it) before any row is checked.
            count = mListDatas.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Both methods return the position itself, not the BeatModel.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            CheckBox mCheckBox;
            TextViewRegular sTV1;

            // A recycled view is reused as it is; a new one is inflated with no parent, so its
            // layout params come only from the row layout.
            if (mView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = inflater.inflate(R.layout.area_list_items, null,
                        false);

            }



            sTV1 = (TextViewRegular) mView.findViewById(R.id.tvContent);
            mCheckBox = (CheckBox) mView.findViewById(R.id.chbContent);
            sTV1.setText(mListDatas.get(position).getBeatName());

            // A new listener is attached on every bind, so a recycled box reports the position it
            // now shows. It is attached before setChecked below, so that call also goes through it
            // with this row's position.
            mCheckBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            // Checking a row stores true and checks the header only once every row
                            // is checked. Unchecking deletes the entry, which reads back as false,
                            // and always unchecks the header.
                            if (isChecked) {
                                mChecked.put(position, isChecked);

                                if (isAllValuesChecked()) {
                                    checkBox_header.setChecked(isChecked);
                                }
                            } else {
                                mChecked.delete(position);
                                checkBox_header.setChecked(isChecked);
                            }

                        }
                    });

            mCheckBox.setChecked(mChecked.get(position));

            return mView;

        }

        /**
         * Scans mChecked for rows 0 to count-1, where a missing key counts as unchecked. With a
         * count of 0 the loop does not run and the result is true.
         */
        protected boolean isAllValuesChecked() {

            boolean isAllChecked = true;

            for (int i = 0; i < count; i++) {
                if (!mChecked.get(i)) {
                    isAllChecked = false;
                    break;
                } else {
                    isAllChecked = true;
                }
            }

            return isAllChecked;
        }

        /**
         * Returns the beat ids whose rows are checked, in list order. Beats shown as already
         * punched are included, because doGetBeats preloads them into mChecked.
         */
        public ArrayList<String> getSelectedItems() {

            ArrayList<String> items = new ArrayList<String>();

            for (int i = 0; i < m_beat_id_list.size(); i++) {
                if (mChecked.get(i)) {
                    items.add(m_beat_id_list.get(i));
                }
            }

            return items;
        }
    }

    /**
     * Turns the three parallel beat lists into BeatModel objects by index and appends them to
     * results, returning that same list. The lists must have equal length, which doGetBeats
     * guarantees by filling them together.
     */
    public ArrayList<BeatModel> loadDatas() {

        for (int i = 0; i < m_beat_name_list.size(); i++) {
            BeatModel beatModel = new BeatModel();
            beatModel.setBeatName(m_beat_name_list.get(i));
            beatModel.setBeatId(m_beat_id_list.get(i));
            beatModel.setCheckStatus(m_check_status_list.get(i));

            results.add(beatModel);
        }
        return results;
    }

    /**
     * A variant of the beat adapter that allows only one checked row, keeping state in its own
     * boolean array instead of mChecked. The array is sized from m_beat_id_list when the adapter
     * is built, so that list must already hold the beats.
     */
    public class CustomAdapter1 extends BaseAdapter {
        Context mContext;
        boolean[] array = null;

        public CustomAdapter1(Context mContext) {
            this.mContext = mContext;
            array = new boolean[getCount()];

        }

        @Override
        public int getCount() {
            count = m_beat_id_list.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.area_list_items, null,
                        false);

                holder.beat_name_tv = (TextViewRegular) convertView
                        .findViewById(R.id.tvContent);

                holder.beat_name_chkbox = (CheckBox) convertView.findViewById(R.id.chbContent);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.beat_name_tv.setText(m_beat_name_list.get(position));
            holder.beat_name_chkbox.setChecked(array[position]);
            holder.beat_name_chkbox
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking any box sets only that position to true and clears all the
                            // others, so exactly one beat stays selected.
                            for (int i = 0; i < array.length; i++) {
                                if (i == position) {
                                    array[i] = true;
                                } else {
                                    array[i] = false;
                                }
                            }
                            notifyDataSetChanged();
                        }

                    });

            return convertView;
        }

        /**
         * With the single-choice array this returns at most one id.
         */
        public ArrayList<String> getSelectedItems() {

            ArrayList<String> items = new ArrayList<String>();

            for (int i = 0; i < m_beat_id_list.size(); i++) {
                if (array[i]) {
                    items.add(m_beat_id_list.get(i));
                }
            }

            return items;
        }


    }

    /**
     * Caches the row's text view and checkbox on the recycled view, so binding skips findViewById.
     */
    class ViewHolder {
        TextViewRegular beat_name_tv;
        CheckBox beat_name_chkbox;
    }

    /**
     * Shows a short toast built from a custom layout in the app's primary colour. It uses
     * getActivity and rootView, so it can run only while the fragment is attached and its view
     * exists.
     */
    public void showToast(String message) {

        LayoutInflater li = getActivity().getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast,
                (ViewGroup) rootView.findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                R.color.app_primary_color));

        TextViewRegular msg = (TextViewRegular) layout
                .findViewById(R.id.custom_toast_message);
        msg.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast sits at the bottom, raised 250 pixels by the y offset.
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Rebuilds ff_temp_id_list and ff_temp_name_list from the full employee lists, then gives the
     * autocomplete a new adapter over them. For the TSO role an empty agency keeps everyone, and
     * otherwise only that agency's employees are kept. For other roles, no TSO and no agency keeps
     * everyone, a TSO with no agency keeps that TSO's employees, and a chosen agency filters by
     * agency alone. The ff_ lists must be index-aligned.
     */
    public void setAgencyFilter(String aId) {
        AttendanceApprove.ff_temp_id_list = new ArrayList<String>();
        AttendanceApprove.ff_temp_name_list = new ArrayList<String>();

        for (int i = 0; i < AttendanceApprove.ff_id_list.size(); i++) {

            // This comparison is case-sensitive, unlike the ASM and ZM checks that use
            // equalsIgnoreCase.
            if (mUserRole.equals("TSO")) {
                if (aId.equals("")) {
                    AttendanceApprove.ff_temp_id_list.add(AttendanceApprove.ff_id_list.get(i));
                    AttendanceApprove.ff_temp_name_list.add(AttendanceApprove.ff_name_list.get(i));
                } else {
                    if (aId.equals(AttendanceApprove.ff_agency_id_list.get(i))) {
                        AttendanceApprove.ff_temp_id_list.add(AttendanceApprove.ff_id_list.get(i));
                        AttendanceApprove.ff_temp_name_list.add(AttendanceApprove.ff_name_list.get(i));
                    }
                }
            } else {
                if (mSelectedTSOId.equals("") && aId.equals("")) {
                    AttendanceApprove.ff_temp_id_list.add(AttendanceApprove.ff_id_list.get(i));
                    AttendanceApprove.ff_temp_name_list.add(AttendanceApprove.ff_name_list.get(i));
                } else {
                    if (!mSelectedTSOId.equals("") && aId.equals("")) {
                        if (AttendanceApprove.ff_tso_id_list.get(i).equals(mSelectedTSOId)) {
                            AttendanceApprove.ff_temp_id_list.add(AttendanceApprove.ff_id_list.get(i));
                            AttendanceApprove.ff_temp_name_list.add(AttendanceApprove.ff_name_list.get(i));
                        }
                    } else {
                        if (aId.equals(AttendanceApprove.ff_agency_id_list.get(i))) {
                            AttendanceApprove.ff_temp_id_list.add(AttendanceApprove.ff_id_list.get(i));
                            AttendanceApprove.ff_temp_name_list.add(AttendanceApprove.ff_name_list.get(i));
                        }
                    }

                }
            }


        }

        // actv_results is reset before loadACTVData so the filtered list does not pile onto the
        // previous one.
        actv_results = new ArrayList<ACTVModel>();

        actv_listDatas = loadACTVData(AttendanceApprove.ff_temp_name_list, AttendanceApprove.ff_temp_id_list);

        actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
        actv_emp_name.setAdapter(actvAdapter);
    }

    /**
     * Returns the index of the beat whose id equals pos. With duplicates the last match wins. An
     * unknown id returns -1, which no row has.
     */
    public int getCheckPosition(int pos) {
        int op = -1;

        // Ids are compared as text, so for example 9 matches only an entry of exactly "9".
        String ip = Integer.toString(pos);

        for (int i = 0; i < m_beat_id_list.size(); i++) {
            if (m_beat_id_list.get(i).equals(ip)) {
                op = i;
            }
        }

        return op;
    }

    /**
     * Parses a yyyy-MM-dd date and returns its short weekday name, such as "Mon", in the device's
     * default locale.
     */
    public String getDay(String input_date) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        try {
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat format2 = new SimpleDateFormat("EEE");
        return format2.format(dt1);
    }

    /**
     * Rebuilds the agency spinner's choices for the chosen TSO. The temp lists start with an empty
     * id and "Select Agency", so spinner index 0 always means no agency and maps to "" in the
     * agency listener. An empty TSO id keeps every agency with a non-empty id; otherwise only
     * agencies whose entry in agency_tso_id_list matches are kept, so that list must be
     * index-aligned with agency_name_list.
     */
    private void setTSOFilter(String mSelectedTSOId) {

        AttendanceApprove.temp_agency_id_list = new ArrayList<String>();
        AttendanceApprove.temp_agency_name_list = new ArrayList<String>();

        AttendanceApprove.temp_agency_id_list.add("");
        AttendanceApprove.temp_agency_name_list.add("Select Agency");

        for (int i = 0; i < AttendanceApprove.agency_name_list.size(); i++) {

            if (mSelectedTSOId.equals("")) {

                // Entries with an empty id are left out, because the placeholder at index 0
                // already stands for no agency.
                if(!AttendanceApprove.agency_id_list.get(i).equals("")) {
                    AttendanceApprove.temp_agency_id_list.add(AttendanceApprove.agency_id_list.get(i));
                    AttendanceApprove.temp_agency_name_list.add(AttendanceApprove.agency_name_list.get(i));
                }
            }
            else {
                if (mSelectedTSOId.equals(AttendanceApprove.agency_tso_id_list.get(i))) {
                    AttendanceApprove.temp_agency_id_list.add(AttendanceApprove.agency_id_list.get(i));
                    AttendanceApprove.temp_agency_name_list.add(AttendanceApprove.agency_name_list.get(i));
                }
            }
        }

        // The agency spinner now shows the temp names, which is why its listener reads
        // temp_agency_id_list for the ASM and ZM roles.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,
                AttendanceApprove.temp_agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);
    }


}
