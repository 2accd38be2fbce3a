/*
 * Shows attendance punches for a date range in a list, fetched from the attendance web service,
 * and lets the user narrow them by agency, by TSO and by free-text search. onCreateView binds the
 * views, reads the employee code and role from shared preferences, wires the pickers and spinners,
 * then calls doViewAttendance with empty dates. The response fills a set of static parallel lists,
 * one entry per punch row at the same index, plus agency and TSO lists that feed the spinners.
 * setAgencyFilter and setTSOFilter later rebuild the list and the agency spinner from those lists,
 * so they only give results after a response has been loaded.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.belririx.tick.Adapters.AttendanceViewFilterListAdapter;
import co.belririx.tick.CustomClasses.TextInputEditTextRegular;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.AttendanceViewModel;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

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

public class AttendanceViewZM extends Fragment {
    Context context;
    View rootView;
    Spinner agency_spinner;
    TextInputEditTextRegular search_et;
    TextWatcher searchWatcher;
    TextViewRegular from_date_tv, to_date_tv;
    /**
     * Set to today's year, zero-based month and day each time a picker opens, and passed to the
     * dialog as its starting selection.
     */
    private int mYear, mMonth, mDay;
    public static AttendanceViewFilterListAdapter viewFilterListAdapter;
    /**
     * loadData appends into this shared list, so every caller assigns a new empty list before
     * calling it, or rows from the previous call would be repeated.
     */
    public static ArrayList<AttendanceViewModel> results;
    public static ArrayList listDatas;
    LinearLayout root_layout;
    ListView view_lv;
    MySpinnerAdapter mySpinnerAdapter;
    MyServices myServices;
    TICKContants tickContants;
    ImageView submit_icon, search_close_img, drop_down_img;
    /**
     * The m_ lists are parallel: index i in all seven describes one punch row from the last
     * response, and the filters read them together by that index.
     */
    public static ArrayList<String> m_location_list, m_date_list, m_name_list, m_agency_name_list, m_agency_id_list, m_tso_id_list, m_tso_name_list;
    /**
     * Rows kept by the last setAgencyFilter call, in the same parallel layout as the m_ lists.
     */
    ArrayList<String> temp_date_list, temp_location_list, temp_name_list;
    /**
     * agency_id_list, agency_name_list and agency_tso_id_list hold a placeholder at index 0, as do
     * tso_user_name_list and tso_emp_code_list, so a spinner position maps straight to the same
     * index in its lists.
     */
    public static ArrayList<String> agency_id_list, agency_name_list, ff_id_list, ff_name_list, ff_agency_id_list, tso_user_name_list, tso_emp_code_list, temp_agency_id_list, temp_agency_name_list, agency_tso_id_list;
    TextViewRegular no_data_tv;
    Typeface font;
    /**
     * Dates are kept as yyyy-MM-dd for the request; an empty mSelectedTSOId means no TSO filter is
     * active.
     */
    String mFromDate = "", mToDate = "", mTSOId = "", mUserRole = "", mSelectedTSOId = "";
    ImageView tso_drop_down_img;
    Spinner tso_spinner;
    RelativeLayout tso_spinner_layout;
    /**
     * Holds the chosen or server-given from date; the to-date picker uses it as its minimum.
     */
    Date toMaxdate = null;
    /**
     * "s" while the search box is empty and its icon is the search icon, "c" while text is present
     * and the icon clears it.
     */
    String current_icon = "s";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.attendance_view_zm, container, false);
        context = getActivity();
        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        agency_spinner = (Spinner) rootView.findViewById(R.id.agency_spinner);
        search_et = (TextInputEditTextRegular) rootView.findViewById(R.id.search_et);
        from_date_tv = (TextViewRegular) rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular) rootView.findViewById(R.id.to_date_tv);
        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        view_lv = (ListView) rootView.findViewById(R.id.view_lv);
        submit_icon = (ImageView) rootView.findViewById(R.id.submit_icon);
        search_close_img = (ImageView) rootView.findViewById(R.id.search_close_img);
        drop_down_img = (ImageView) rootView.findViewById(R.id.drop_down_img);
        no_data_tv = (TextViewRegular) rootView.findViewById(R.id.no_data_tv);
        tso_drop_down_img = (ImageView) rootView.findViewById(R.id.tso_drop_down_img);
        tso_spinner = (Spinner) rootView.findViewById(R.id.tso_spinner);
        tso_spinner_layout = (RelativeLayout) rootView.findViewById(R.id.tso_spinner_layout);

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");

        // Both spinners start from placeholder arrays in resources until a successful response
        // replaces their adapters.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
        agency_spinner.setAdapter(mySpinnerAdapter);

        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.tso_spinner_array)));
        tso_spinner.setAdapter(mySpinnerAdapter);


        // An absent key makes emp_code null, so equals throws and the catch gives empty id and
        // role; the literal text "null" takes the else branch with the same result.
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
        } catch (NullPointerException npe) {
            mTSOId = "";
            mUserRole = "";
        }

        // Only ASM and ZM users, matched case-insensitively, see the TSO spinner.
        if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")) {
            tso_spinner_layout.setVisibility(View.VISIBLE);
        } else {
            tso_spinner_layout.setVisibility(View.GONE);
        }


        from_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today rather than on a previously chosen date.
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so day 5 with monthOfYear 2 shows as
                        // 05-03-year while mFromDate is stored as year-03-05.
                        from_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit(monthOfYear + 1) + "-" + year);
                        mFromDate = year + "-" + convertToDoubleDigit(monthOfYear + 1) + "-" + convertToDoubleDigit(dayOfMonth);

                        try {
                            // The stored string is parsed back so the to-date picker can use it as
                            // its lower bound; a parse failure leaves the previous value.
                            toMaxdate = new SimpleDateFormat("yyyy-MM-dd").parse(mFromDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, mYear, mMonth, mDay);
                // Future dates cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        to_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        to_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit(monthOfYear + 1) + "-" + year);
                        mToDate = year + "-" + convertToDoubleDigit(monthOfYear + 1) + "-" + convertToDoubleDigit(dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                // The lower bound applies only once a from date is known, from either the picker
                // or the server response.
                if (toMaxdate != null) {
                    datePickerDialog.getDatePicker().setMinDate(toMaxdate.getTime());
                }
                datePickerDialog.show();
            }
        });

        submit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Sends whatever dates are held, which are empty strings if neither the user nor
                // the server has set them.
                doViewAttendance(mTSOId, mFromDate, mToDate);
            }
        });

        view_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the list still handle the touch for scrolling and item
                // clicks.
                hideSoftKeyboard();
                return false;
            }
        });

        drop_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow image opens the spinner's own dropdown.
                agency_spinner.performClick();
            }
        });

        agency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position 0 is the placeholder and clears the agency filter; any other
                    // position passes the selected text, which is an agency name that
                    // setAgencyFilter compares with m_agency_name_list.
                    if (i != 0) {
                        String agency_id = agency_spinner.getSelectedItem().toString();
                        setAgencyFilter(agency_id);
                    } else {
                        setAgencyFilter("");
                    }
                } catch (Exception ex) {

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
                    // tso_emp_code_list has its placeholder at index 0, so position i gives the
                    // code of the TSO shown there. While the spinner still shows the resource
                    // array and the code list is empty, get(i) throws and the catch clears the
                    // selection.
                    if (i != 0) {
                        mSelectedTSOId = tso_emp_code_list.get(i);
                        // This only narrows the agency spinner; the punch list is filtered by TSO
                        // when setAgencyFilter runs with an empty agency and reads mSelectedTSOId.
                        setTSOFilter(mSelectedTSOId);
                    } else {
                        mSelectedTSOId = "";
                        setTSOFilter("");
                    }
                } catch (Exception ex) {
                    mSelectedTSOId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The first request goes out with empty dates, and the dates in the response then fill
        // mFromDate, mToDate and both labels.
        doViewAttendance(mTSOId, mFromDate, mToDate);


        return rootView;
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private String convertToDoubleDigit(int val) {
        // Pads to two digits, so 7 gives "07" and 12 stays "12".
        return val < 10 ? "0" + val : "" + val;
    }

    /**
     * Builds one model per index of date_list and appends it to the static results list, which it
     * also returns. The other two lists must be at least as long as date_list.
     */
    public static ArrayList<AttendanceViewModel> loadData(ArrayList<String> date_list, ArrayList<String> name_list, ArrayList<String> loc_list) {
        for (int i = 0; i < date_list.size(); i++) {
            AttendanceViewModel attendanceViewModel = new AttendanceViewModel();
            attendanceViewModel.setLocation(loc_list.get(i));
            attendanceViewModel.setDate(date_list.get(i));
            attendanceViewModel.setName(name_list.get(i));
            results.add(attendanceViewModel);
        }
        return results;
    }

    private void doViewAttendance(String tso_id, String from_date, String to_date) {
        // Every call creates a new service and callback and clears all lists before sending, so
        // data from an earlier response is dropped even if this request fails.
        tickContants = new TICKContants();
        myServices = new MyServices();
        arrayListInit();
        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                // A fragment that has left its screen drops the answer.
                if (!isAdded()) {
                    return;
                }
                // A null response or the literal text "null" is reported with a snackbar and
                // leaves the lists empty.
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        if (status.equals("success")) {
                            // The server's dates replace the held ones, so the next submit resends
                            // this range unless the user picks new dates.
                            mFromDate = rootJsonObj.optString("FromDate");
                            mToDate = rootJsonObj.optString("ToDate");

                            try {
                                // Keeps the to-date picker's minimum in step with the server's
                                // from date.
                                toMaxdate = new SimpleDateFormat("yyyy-MM-dd").parse(mFromDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // dispDateFormat expects yyyy-MM-dd, so a server date in another shape
                            // throws there.
                            from_date_tv.setText(dispDateFormat(mFromDate));
                            to_date_tv.setText(dispDateFormat(mToDate));

                            // optString returns the array's JSON text, which is parsed again; a
                            // missing key gives an empty string, which JSONArray rejects with a
                            // JSONException caught below.
                            String PunchDetail = rootJsonObj.optString("PunchDetail");
                            JSONArray jsonArray = new JSONArray(PunchDetail);
                            if (jsonArray.length() != 0) {
                                no_data_tv.setVisibility(View.GONE);
                                view_lv.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // getString throws if any key is missing, which stops
                                    // processing of the whole response at that row.
                                    String user_name = jsonObject.getString("user_name");
                                    String punch_date = jsonObject.getString("punch_date");
                                    String area_name = jsonObject.getString("area_name");
                                    String agency_name = jsonObject.getString("agency_name");
                                    String agency_id = jsonObject.getString("agency_id");
                                    String tso_id = jsonObject.getString("tso_id");
                                    String tso_name = jsonObject.getString("tso_name");

                                    // All seven lists get one entry per row, which keeps their
                                    // indexes aligned for the filters.
                                    m_date_list.add(punch_date);
                                    m_name_list.add(user_name);
                                    m_location_list.add(area_name);
                                    m_agency_name_list.add(agency_name);
                                    m_agency_id_list.add(agency_id);
                                    m_tso_id_list.add(tso_id);
                                    m_tso_name_list.add(tso_name);
                                }

                                results = new ArrayList<>();
                                listDatas = loadData(m_date_list, m_name_list, m_location_list);
                                viewFilterListAdapter = new AttendanceViewFilterListAdapter(getActivity(), listDatas, getActivity());
                                view_lv.setAdapter(viewFilterListAdapter);
                                view_lv.setTextFilterEnabled(true);
                                // Binds the search box to the new adapter and clears any old
                                // search text.
                                setETListeners();
                            } else {
                                // With no punches the list is hidden, but the agency and TSO lists
                                // below are still read.
                                no_data_tv.setVisibility(View.VISIBLE);
                                view_lv.setVisibility(View.GONE);
                            }
                            String agency = rootJsonObj.optString("Agency");
                            JSONArray jsonArray2 = new JSONArray(agency);
                            // The agency spinner is rebuilt only when agencies are returned, and
                            // the TSO list is read only inside this branch.
                            if (jsonArray2.length() != 0) {
                                // The placeholder takes index 0 in all three agency lists so they
                                // stay aligned with spinner positions.
                                agency_id_list.add("");
                                agency_name_list.add("Select Agency");
                                agency_tso_id_list.add("");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jsonObject = jsonArray2.optJSONObject(i);
                                    // beat_id holds the agency id.
                                    String beat_id = jsonObject.getString("agency_id");
                                    String area_name = jsonObject.getString("agency_name");
                                    String emp_code = jsonObject.getString("emp_code");

                                    agency_id_list.add(beat_id);
                                    agency_name_list.add(area_name);
                                    agency_tso_id_list.add(emp_code);
                                }

                                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, agency_name_list);
                                agency_spinner.setAdapter(mySpinnerAdapter);

                                String TSO_List = rootJsonObj.optString("TSO_List");
                                JSONArray TSO_ListArray = new JSONArray(TSO_List);
                                if (TSO_ListArray.length() != 0) {
                                    // The placeholder is added only when TSOs are returned; with
                                    // none, both TSO lists stay empty and the adapter below shows
                                    // no entries.
                                    tso_user_name_list.add("Select TSO");
                                    tso_emp_code_list.add("");

                                    for (int i = 0; i < TSO_ListArray.length(); i++) {
                                        JSONObject object = TSO_ListArray.optJSONObject(i);
                                        String user_name = object.getString("user_name");
                                        String emp_code = object.getString("emp_code");
                                        // The entry shows the name followed by the code in
                                        // brackets, while tso_emp_code_list keeps the bare code at
                                        // the same index.
                                        tso_user_name_list.add(user_name + "  - (" + emp_code + ") ");
                                        tso_emp_code_list.add(emp_code);
                                    }

                                }

                                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, tso_user_name_list);
                                tso_spinner.setAdapter(mySpinnerAdapter);

                            }
                        } else {
                            // A status other than "success" hides the list and resets only the
                            // agency spinner to its resource placeholder.
                            no_data_tv.setVisibility(View.VISIBLE);
                            view_lv.setVisibility(View.GONE);
                            mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
                            agency_spinner.setAdapter(mySpinnerAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };
        // The request body holds the supervisor code and both dates, for example empty FromDate
        // and ToDate on the first load.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sup_empcode", tso_id);
        hashMap.put("FromDate", from_date);
        hashMap.put("ToDate", to_date);
        String sendJson = new JSONObject(hashMap).toString().trim();
        // The URL is built from HOST and VIEW_ATTENDANCE, and the callback was assigned to i_obj
        // before the request is sent.
        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.VIEW_ATTENDANCE), context, root_layout);
    }

    /**
     * Assigns new lists instead of clearing the old ones, so anything still holding an old list
     * keeps its contents.
     */
    private void arrayListInit() {
        m_location_list = new ArrayList<>();
        m_date_list = new ArrayList<>();
        m_name_list = new ArrayList<>();
        m_agency_name_list = new ArrayList<>();
        m_agency_id_list = new ArrayList<>();
        m_tso_id_list = new ArrayList<>();
        m_tso_name_list = new ArrayList<>();

        agency_id_list = new ArrayList<>();
        agency_name_list = new ArrayList<>();
        ff_id_list = new ArrayList<>();
        ff_name_list = new ArrayList<>();
        ff_agency_id_list = new ArrayList<>();

        tso_user_name_list = new ArrayList<>();
        tso_emp_code_list = new ArrayList<>();

        agency_tso_id_list = new ArrayList<>();
    }

    public void setETListeners() {
        // Runs after every load and filter, so the earlier watcher goes first.
        search_et.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Filters the current adapter; exceptions such as a null adapter, when no rows
                    // have loaded yet, are swallowed.
                    viewFilterListAdapter.getFilter().filter(s.toString());
                    // An empty box shows the search icon and any text shows the close icon, with
                    // current_icon kept in step for the click handler.
                    if (s.length() == 0) {
                        current_icon = "s";
                        search_close_img.setImageResource(R.mipmap.search_icon);
                    } else {
                        current_icon = "c";
                        search_close_img.setImageResource(R.mipmap.close_icon);
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        search_et.addTextChangedListener(searchWatcher);
        search_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In search state the icon only hides the keyboard; in close state clearing the
                // text fires onTextChanged, which resets the filter and the icon.
                if (current_icon.equals("s")) {
                    hideSoftKeyboard();
                    search_et.clearFocus();
                } else {
                    search_et.setText("");
                }
            }
        });

        // Setting and then clearing the text fires the watcher twice, ending with an empty filter
        // that shows all rows and the search icon.
        search_et.setText("search");
        search_et.setText("");
        search_et.clearFocus();

        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard; returning false lets the default editor action still
                // run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        //Block text selection actions i.e. copy/ cut/ share etc.
        search_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the action mode from starting, so no selection menu
                // appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }


    //Converts yyyy-MM-dd to dd-MM-yyyy
    public String dispDateFormat(String date) {
        // Splits on hyphens and reverses the three parts; input with fewer than two hyphens throws
        // ArrayIndexOutOfBoundsException.
        String[] fDate = date.split("-");
        return fDate[2] + "-" + fDate[1] + "-" + fDate[0];
    }

    //Agency Filter
    public void setAgencyFilter(String agency_name) {
        // New lists on every call, so each filter starts from all loaded rows rather than from the
        // last filtered set.
        temp_date_list = new ArrayList<>();
        temp_location_list = new ArrayList<>();
        temp_name_list = new ArrayList<>();
        for (int i = 0; i < m_agency_id_list.size(); i++) {
            // A non-empty agency name matches on name alone and ignores the TSO selection; an
            // empty name filters by mSelectedTSOId if set, otherwise keeps every row.
            if (!agency_name.equals("")) {
                if (agency_name.equals(m_agency_name_list.get(i))) {
                    temp_name_list.add(m_name_list.get(i));
                    temp_location_list.add(m_location_list.get(i));
                    temp_date_list.add(m_date_list.get(i));
                }
            } else {
                if (!mSelectedTSOId.equals("")) {
                    //Checking with TSO Id
                    if (m_tso_id_list.get(i).equals(mSelectedTSOId)) {
                        temp_name_list.add(m_name_list.get(i));
                        temp_location_list.add(m_location_list.get(i));
                        temp_date_list.add(m_date_list.get(i));
                    }
                } else {
                    temp_name_list.add(m_name_list.get(i));
                    temp_location_list.add(m_location_list.get(i));
                    temp_date_list.add(m_date_list.get(i));
                }
            }
        }
        // Only a non-empty result gets a new adapter; an empty one hides the list and shows the
        // no-data text.
        if (temp_date_list.size() != 0) {
            results = new ArrayList<>();
            listDatas = loadData(temp_date_list, temp_name_list, temp_location_list);
            viewFilterListAdapter = new AttendanceViewFilterListAdapter(getActivity(), listDatas, getActivity());
            view_lv.setAdapter(viewFilterListAdapter);
            view_lv.setTextFilterEnabled(true);
            view_lv.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
        } else {
            view_lv.setVisibility(View.GONE);
            no_data_tv.setVisibility(View.VISIBLE);
        }
        // Rebinds search to whichever adapter is now current and clears the search text.
        setETListeners();
    }

    //TSO Filter
    private void setTSOFilter(String mSelectedTSOId) {
        // The parameter hides the field of the same name; it is the code chosen in the TSO
        // spinner, or empty for the placeholder.
        temp_agency_id_list = new ArrayList<>();
        temp_agency_name_list = new ArrayList<>();
        // The rebuilt agency spinner always starts with its own placeholder.
        temp_agency_id_list.add("");
        temp_agency_name_list.add("Select Agency");
        // The source lists' own placeholder at index 0 is skipped in both branches: its id is
        // empty in the first branch, and its TSO code is empty, which never equals a selected
        // code, in the second.
        for (int i = 0; i < agency_name_list.size(); i++) {
            if (mSelectedTSOId.equals("")) {
                ///When selected "Select TSO"
                if (!agency_id_list.get(i).equals("")) {
                    temp_agency_id_list.add(agency_id_list.get(i));
                    temp_agency_name_list.add(agency_name_list.get(i));
                }

            } else {
                //Checking with TSO Id
                if (mSelectedTSOId.equals(agency_tso_id_list.get(i))) {
                    temp_agency_id_list.add(agency_id_list.get(i));
                    temp_agency_name_list.add(agency_name_list.get(i));
                }
            }

        }

        // Only the names reach the spinner, and its positions now follow temp_agency_name_list
        // rather than agency_name_list.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, temp_agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);
    }
}
