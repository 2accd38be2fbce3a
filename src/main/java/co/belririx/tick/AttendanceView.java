/*
 * Shows a filterable list of attendance punches fetched from the attendance service for the
 * signed-in employee over a date range. The view is built and the first load is sent when the view
 * is created, and again each time the page becomes visible. Each successful reply fills the static
 * parallel row lists, refills the from and to date labels, and rebuilds the list adapter. The
 * agency spinner, the TSO spinner (shown only to ASM and ZM roles) and the search box then narrow
 * those rows in memory. The spinner lists and TSO codes are shared with AttendanceApprove through
 * its static fields.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class AttendanceView extends Fragment {

    Typeface font;
    View rootView;
    Context context;
    LinearLayout root_layout;
    TICKContants tickContants;
    MyServices myServices;

    TextViewRegular from_date_tv,to_date_tv,no_data_tv;
    TextInputEditTextRegular search_et;
    TextWatcher searchWatcher;
    private int mYear, mMonth, mDay;
    ListView view_lv;
    Spinner agency_spinner,tso_spinner;
    /**
     * Parallel lists for each row of the last reply, all indexed alike: the same index in each
     * list belongs to one PunchDetail entry. They are replaced, not appended to, on each reply.
     */
    public static ArrayList<String> m_date_list,m_name_list,m_location_list,m_agency_name_list,m_agency_id_list,m_tso_id_list,m_tso_name_list;
    /**
     * Dates are held as yyyy-MM-dd for the request. They start empty, so the first request sends
     * empty FromDate and ToDate, and the reply's own dates then fill them. mSelectedTSOId is empty
     * when no TSO is chosen.
     */
    String mFromDate = "",mToDate = "",mTSOId = "",mUserRole = "",mSelectedTSOId = "";
    MySpinnerAdapter mySpinnerAdapter;
    /**
     * listDatas is the list shown by the current adapter. results is the list that loadData
     * appends to, so it must be made new before each loadData call.
     */
    public static ArrayList listDatas;
    public static ArrayList<AttendanceViewModel> results;
    public static AttendanceViewFilterListAdapter viewFilterListAdapter;
    ImageView search_close_img,submit_icon,drop_down_img,tso_drop_down_img;
    ArrayList<String> temp_date_list,temp_name_list,temp_location_list;
    /**
     * Tracks which image the search button shows: "s" for the search icon when the box is empty,
     * "c" for the close icon once text is typed.
     */
    String current_icon = "s";
    /**
     * Holds the chosen or loaded from date. It becomes the earliest date the to-date picker
     * allows, and it stays null until a from date is picked or a reply is parsed.
     */
    Date toMaxdate = null;
    RelativeLayout tso_spinner_layout;

    public AttendanceView() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.attendance_view, container, false);
        context = getActivity();
        root_layout = (LinearLayout)rootView.findViewById(R.id.root_layout);
        agency_spinner = (Spinner)rootView.findViewById(R.id.agency_spinner);
        search_et = (TextInputEditTextRegular) rootView.findViewById(R.id.search_et);
        from_date_tv = (TextViewRegular)rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular)rootView.findViewById(R.id.to_date_tv);
        root_layout = (LinearLayout)rootView.findViewById(R.id.root_layout);
        view_lv = (ListView)rootView.findViewById(R.id.view_lv);
        submit_icon = (ImageView)rootView.findViewById(R.id.submit_icon);
        search_close_img = (ImageView)rootView.findViewById(R.id.search_close_img);
        drop_down_img = (ImageView)rootView.findViewById(R.id.drop_down_img);
        no_data_tv = (TextViewRegular)rootView.findViewById(R.id.no_data_tv);
        tso_drop_down_img = (ImageView)rootView.findViewById(R.id.tso_drop_down_img);
        tso_spinner = (Spinner)rootView.findViewById(R.id.tso_spinner);
        tso_spinner_layout = (RelativeLayout) rootView.findViewById(R.id.tso_spinner_layout);

        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");

        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
        agency_spinner.setAdapter(mySpinnerAdapter);


        try {
            // getString returns null when the key is absent, so emp_code.equals throws and the
            // catch clears both values. A stored literal "null" is also treated as absent.
            String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
            String role = SplashScreen.sharedPref.getString("emp_userrole", null);
            if(!emp_code.equals("null")){
                mTSOId = emp_code;
                mUserRole = role;
            } else{
                mTSOId = "";
                mUserRole = "";
            }
        } catch (NullPointerException e){
            mTSOId = "";
            mUserRole = "";
        }
        // The TSO chooser is shown only for the ASM and ZM roles, ignoring case. It is hidden for
        // every other role, including an empty one.
        if (!mUserRole.equalsIgnoreCase("ASM") && !mUserRole.equalsIgnoreCase("ZM")){
            tso_spinner_layout.setVisibility(View.GONE);
        } else{
            tso_spinner_layout.setVisibility(View.VISIBLE);
        }
        from_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // The dialog opens at today's date each time, not at the date picked before.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // Display Selected date
                                from_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit((monthOfYear + 1))
                                        + "-" + year);
                                mFromDate = year + "-" + convertToDoubleDigit((monthOfYear + 1)) + "-" + convertToDoubleDigit(dayOfMonth);
                                try {
                                    toMaxdate = new SimpleDateFormat("yyyy-MM-dd").parse(mFromDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, mYear, mMonth, mDay);
                // Dates after today cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        to_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(context, R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date
                                to_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit((monthOfYear + 1))
                                        + "-" + year);
                                // Only the request value and the label change here. The from date
                                // is not checked against it, because the picker's minimum already
                                // enforces that order.
                                mToDate = year + "-" + convertToDoubleDigit((monthOfYear + 1)) + "-" + convertToDoubleDigit(dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                // The from date is unknown until it is picked or loaded
                if (toMaxdate != null) {
                    dpd.getDatePicker().setMinDate(toMaxdate.getTime());
                }
                dpd.show();
            }
        });


        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,AttendanceApprove.agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);

        // The shared TSO names are used once AttendanceApprove has filled them. Until then, the
        // placeholder array from resources is used.
        if (AttendanceApprove.tso_user_name_list.size() != 0){
            mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,AttendanceApprove.tso_user_name_list);
            tso_spinner.setAdapter(mySpinnerAdapter);
        } else{
            mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)));
            tso_spinner.setAdapter(mySpinnerAdapter);
        }

        submit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // The request uses the latest picked dates or, if none were picked, the dates from
                // the last reply.
                doViewAttendance(mTSOId,mFromDate,mToDate);
            }
        });

        // Returning false hides the keyboard but lets the list still scroll and take clicks.
        view_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });

        drop_down_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agency_spinner.performClick();
            }
        });

        agency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the placeholder entry and means no agency filter. Other
                    // positions pass the shown agency name, which setAgencyFilter compares against
                    // m_agency_name_list.
                    if (position != 0){
                        String agency_id = agency_spinner.getSelectedItem().toString();
                        Log.i("agency_id","id : "+agency_id);
                        setAgencyFilter(agency_id);
                    } else{
                        setAgencyFilter("");
                    }
                } catch (Exception e){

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
                    if (position != 0){
                        // The position is looked up in tso_emp_code_list, so that list must line
                        // up index by index with tso_user_name_list. A lookup failure falls to the
                        // catch and clears the selection.
                        mSelectedTSOId = AttendanceApprove.tso_emp_code_list.get(position);
                        Log.i("id",""+mSelectedTSOId);
                        // Besides narrowing the agency choices to those of the chosen TSO, this
                        // resets the agency spinner to a new list that starts with its
                        // placeholder.
                        setTSOFilter(mSelectedTSOId);
                    } else{
                        mSelectedTSOId = "";
                        setTSOFilter("");
                    }
                } catch (Exception e){
                    mSelectedTSOId = "";

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Starts the first load as soon as the view exists, with empty dates unless some were
        // already set.
        doViewAttendance(mTSOId,mFromDate,mToDate);
        return rootView;
    }

    public void hideSoftKeyboard() {
        // The keyboard is closed through the focused view's window token. With nothing focused,
        // nothing is done.
        if(getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,AttendanceApprove.agency_name_list);
            agency_spinner.setAdapter(mySpinnerAdapter);

            if (AttendanceApprove.tso_user_name_list.size() != 0){
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,AttendanceApprove.tso_user_name_list);
                tso_spinner.setAdapter(mySpinnerAdapter);
            } else{
                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)));
                tso_spinner.setAdapter(mySpinnerAdapter);
            }
            try {
                String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
                if(!emp_code.equals("null")){
                    mTSOId = emp_code;
                } else{
                    mTSOId = "";
                }
            } catch (NullPointerException e){
                mTSOId = "";
            }
            doViewAttendance(mTSOId,mFromDate,mToDate);
        }
    }

    private String convertToDoubleDigit(int val) {
        // Pads single digits with a leading zero. For example, 5 gives "05" and 12 stays "12".
        return val<10 ? "0"+val : ""+val;
    }

    //Adds a list item for each entry of the given lists to results and returns it.
    public static ArrayList<AttendanceViewModel> loadData(ArrayList<String> date_list,ArrayList<String> name_list,ArrayList<String> loc_list){
        for (int i = 0; i < date_list.size(); i++) {
            AttendanceViewModel attendanceViewModel = new AttendanceViewModel();
            attendanceViewModel.setLocation(loc_list.get(i));
            attendanceViewModel.setDate(date_list.get(i));
            attendanceViewModel.setName(name_list.get(i));
            results.add(attendanceViewModel);
        }

        return results;
    }
    /**
     * Posts the employee code and date range as a flat JSON object to the view-attendance
     * endpoint, then handles the reply in the callback set on MyServices. Each call makes a new
     * MyServices and TICKContants.
     */
    private void doViewAttendance(String tso_id, String from_date, String to_date) {
        tickContants = new TICKContants();
        myServices = new MyServices();
                myServices.i_obj = new MyInterface() {
                    @Override
                    public void getVolleyResponse(String response) {
                        // A fragment that has left its screen drops the answer; it loads again
                        // when its view is made anew.
                        if (!isAdded()) {
                            return;
                        }
                        // New lists per answer, so two loads in flight do not add to one list.
                        m_location_list = new ArrayList<>();
                        m_date_list = new ArrayList<>();
                        m_name_list = new ArrayList<>();
                        m_agency_name_list = new ArrayList<>();
                        m_agency_id_list = new ArrayList<>();
                        m_tso_id_list = new ArrayList<>();
                        m_tso_name_list = new ArrayList<>();
                        // A missing reply or the literal text "null" counts as a failed request
                        // and shows a snackbar; the list is left as it was.
                        if (response != null && !response.equals("null")) {
                            try {
                                JSONObject rootJsonObj = new JSONObject(response);
                                String status = rootJsonObj.optString("status").trim();
                                if (status.equals("success")) {
                                    // The server's range replaces the local one, so the labels and
                                    // the next request follow whatever dates the server used.
                                    // optString yields "" for an absent key, which makes the parse
                                    // fail and then makes dispDateFormat throw.
                                    mFromDate = rootJsonObj.optString("FromDate");
                                    mToDate = rootJsonObj.optString("ToDate");
                                    try {
                                        toMaxdate = new SimpleDateFormat("yyyy-MM-dd").parse(mFromDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    from_date_tv.setText(dispDateFormat(mFromDate));
                                    to_date_tv.setText(dispDateFormat(mToDate));
                                    String PunchDetail = rootJsonObj.optString("PunchDetail");
                                    // PunchDetail arrives as a string holding an array. If that
                                    // text is not an array, JSONException is thrown and only
                                    // printed, and the list keeps its old adapter.
                                    JSONArray jsonArray = new JSONArray(PunchDetail);
                                    // An empty PunchDetail array shows the no-data label.
                                    if (jsonArray.length() != 0) {
                                        no_data_tv.setVisibility(View.GONE);
                                        view_lv.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                                            // getString throws on any missing key, which ends the
                                            // loop in the catch. The lists then keep only the rows
                                            // read before it, and no new adapter is set.
                                            String user_name = jsonObject.getString("user_name");
                                            String punch_date = jsonObject.getString("punch_date");
                                            String area_name = jsonObject.getString("area_name");
                                            String agency_name = jsonObject.getString("agency_name");
                                            String agency_id = jsonObject.getString("agency_id");
                                            String tso_id = jsonObject.getString("tso_id");
                                            String tso_name = jsonObject.getString("tso_name");
                                            m_date_list.add(punch_date);
                                            m_name_list.add(user_name);
                                            m_location_list.add(area_name);
                                            m_agency_name_list.add(agency_name);
                                            m_agency_id_list.add(agency_id);
                                            m_tso_id_list.add(tso_id);
                                            m_tso_name_list.add(tso_name);
                                        }

                                        // Reset first, because loadData appends to results.
                                        results = new ArrayList<>();
                                        listDatas = loadData(m_date_list, m_name_list, m_location_list);
                                        viewFilterListAdapter = new AttendanceViewFilterListAdapter(getActivity(), listDatas, getActivity());
                                        view_lv.setAdapter(viewFilterListAdapter);
                                        view_lv.setTextFilterEnabled(true);
                                        // The search box must be bound again, because its filter
                                        // goes through the static adapter that was just replaced.
                                        setETListeners();
                                    } else {
                                        no_data_tv.setVisibility(View.VISIBLE);
                                        view_lv.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A reply whose status is not "success" shows the empty state
                                    // and puts back the placeholder agency list from resources.
                                    no_data_tv.setVisibility(View.VISIBLE);
                                    view_lv.setVisibility(View.GONE);
                                    mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("sup_empcode", tso_id);
                hashMap.put("FromDate", from_date);
                hashMap.put("ToDate", to_date);
                // HashMap gives no key order, so the fields may appear in any order in the JSON.
                String sendJson = new JSONObject(hashMap).toString().trim();
                Log.i("view", "attendance : " + sendJson);
                myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.VIEW_ATTENDANCE), context, root_layout);

    }

    /**
     * Wires the search box to the current adapter's filter, toggles the search and close icon, and
     * stops the text-selection menu. It is called after every load and every agency filter.
     */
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
                    // Filtering goes through the static adapter, so it always acts on the adapter
                    // set most recently. Any exception here is swallowed.
                    viewFilterListAdapter.getFilter().filter(s.toString());
                    if(s.length()==0){
                        current_icon = "s";
                        search_close_img.setImageResource(R.mipmap.search_icon);
                    }
                    else {
                        current_icon = "c";
                        search_close_img.setImageResource(R.mipmap.close_icon);

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        search_et.addTextChangedListener(searchWatcher);

        search_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the search icon showing, a tap only closes the keyboard. With the close
                // icon showing, clearing the text fires the watcher, which resets the filter to ""
                // and the icon to "s".
                if (current_icon.equals("s")) {
                    hideSoftKeyboard();
                    search_et.clearFocus();
                } else {
                    search_et.setText("");
                }
            }
        });
        // Setting and then clearing the text runs the new watcher twice. This leaves the filter
        // empty and the icon on search.
        search_et.setText("search");
        search_et.setText("");
        search_et.clearFocus();
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. Returning false keeps the default handling of
                // the action.
                if (i == 6){
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        // Returning false from onCreateActionMode stops the copy and paste action mode from
        // starting on the search box.
        search_et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });

    }

    /**
     * Reverses the three dash-separated parts, turning yyyy-MM-dd into dd-MM-yyyy. For example,
     * "A-B-C" becomes "C-B-A". Text with fewer than two dashes throws
     * ArrayIndexOutOfBoundsException.
     */
    public String dispDateFormat(String date){
        String[] fDate = date.split("-");
        return fDate[2]+"-"+fDate[1]+"-"+fDate[0];
    }

    /**
     * Rebuilds the shown rows from the full lists of the last reply, never from the previous
     * filter result. A non-empty name keeps only rows whose agency name matches it exactly. An
     * empty name applies the TSO rule below.
     */
    public void setAgencyFilter(String agency_name){
        temp_date_list = new ArrayList<>();
        temp_location_list = new ArrayList<>();
        temp_name_list = new ArrayList<>();
        // The loop is bounded by m_agency_id_list, which has the same length as the other m_ lists
        // because one reply fills them all.
        for (int i = 0; i < m_agency_id_list.size(); i++) {
            if (!agency_name.equals("")){
                if (agency_name.equals(m_agency_name_list.get(i))) {
                    temp_name_list.add(m_name_list.get(i));
                    temp_location_list.add(m_location_list.get(i));
                    temp_date_list.add(m_date_list.get(i));
                }
            } else{
                Log.i("selected_tso","id : "+mSelectedTSOId);
                Log.i("tso","id : "+m_tso_id_list.get(i));
                // With no agency chosen, only ASM and ZM users (any case) with a selected TSO see
                // rows limited to that TSO. Every other case shows all rows.
                if (mUserRole.equalsIgnoreCase("ASM") || mUserRole.equalsIgnoreCase("ZM")){
                    if (!mSelectedTSOId.equals("")) {
                        if (m_tso_id_list.get(i).equals(mSelectedTSOId)) {
                            temp_name_list.add(m_name_list.get(i));
                            temp_location_list.add(m_location_list.get(i));
                            temp_date_list.add(m_date_list.get(i));
                        }
                    }else{
                        temp_name_list.add(m_name_list.get(i));
                        temp_location_list.add(m_location_list.get(i));
                        temp_date_list.add(m_date_list.get(i));
                    }
                } else{
                    temp_name_list.add(m_name_list.get(i));
                    temp_location_list.add(m_location_list.get(i));
                    temp_date_list.add(m_date_list.get(i));
                }
            }
        }
        // With no rows left, the list is hidden but viewFilterListAdapter still points at the
        // previous adapter.
        if (temp_date_list.size() != 0){
            results = new ArrayList<>();
            listDatas = loadData(temp_date_list, temp_name_list, temp_location_list);
            viewFilterListAdapter = new AttendanceViewFilterListAdapter(getActivity(), listDatas, getActivity());
            view_lv.setAdapter(viewFilterListAdapter);
            view_lv.setTextFilterEnabled(true);
            view_lv.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
        } else{
            view_lv.setVisibility(View.GONE);
            no_data_tv.setVisibility(View.VISIBLE);
        }
        setETListeners();
        Log.i("agency","filter");
    }

    /**
     * Builds the agency choices for the agency spinner into AttendanceApprove's temp lists, which
     * start with an empty id and a "Select Agency" placeholder. An empty TSO keeps every agency
     * with a non-empty id. Otherwise, only agencies whose entry in agency_tso_id_list equals the
     * TSO are kept; for example, TSO "T2" keeps just the agencies paired with "T2".
     */
    private void setTSOFilter(String mSelectedTSOId) {
        AttendanceApprove.temp_agency_id_list = new ArrayList<>();
        AttendanceApprove.temp_agency_name_list = new ArrayList<>();
        AttendanceApprove.temp_agency_id_list.add("");
        AttendanceApprove.temp_agency_name_list.add("Select Agency");
        // agency_id_list and agency_tso_id_list are read at the same index as agency_name_list, so
        // all three must be the same length.
        for (int i = 0; i < AttendanceApprove.agency_name_list.size(); i++){
            if (mSelectedTSOId.equals("")){
                // Entries with an empty id are left out, so the source list's own placeholder is
                // not added after the new one.
                if (!AttendanceApprove.agency_id_list.get(i).equals("")){
                    AttendanceApprove.temp_agency_id_list.add(AttendanceApprove.agency_id_list.get(i));
                    AttendanceApprove.temp_agency_name_list.add(AttendanceApprove.agency_name_list.get(i));
                }
            } else{
                if (mSelectedTSOId.equals(AttendanceApprove.agency_tso_id_list.get(i))) {
                    AttendanceApprove.temp_agency_id_list.add(AttendanceApprove.agency_id_list.get(i));
                    AttendanceApprove.temp_agency_name_list.add(AttendanceApprove.agency_name_list.get(i));
                }
            }
        }
        // Only the names go into the spinner. Position i in the spinner matches index i of
        // temp_agency_id_list.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv,AttendanceApprove.temp_agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);
    }
}
