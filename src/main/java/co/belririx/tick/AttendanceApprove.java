/*
 * Loads attendance punches for the signed-in supervisor from a web service and shows one
 * expandable row per punch. The rows can be narrowed by agency, by TSO (only shown for the ASM
 * role) and by field employee name. getAttendanceDetails posts the supervisor code and date range.
 * Its callback fills parallel per-punch lists, builds the rows through ApplyDataAndAdapter, then
 * fills the spinners and the name box through populateEmployeeDetails. Each filter method rebuilds
 * temp lists from the full lists by shared index and renders them through ApplyDataAndAdapter
 * again. approveAttendance and editAttendance post single-row actions; the list adapter is handed
 * this fragment, so it can call them.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import co.belririx.tick.Adapters.ACTVAdapter;
import co.belririx.tick.Adapters.AttenApproveEListAdapter;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.ACTVModel;
import co.belririx.tick.Models.AttenApproveChildModel;
import co.belririx.tick.Models.AttenApproveParentModel;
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
 * Fragment holding the whole screen; many lists are static, so their contents are shared by every
 * instance and are replaced wholesale by initArrayList and the parsers.
 */
public class AttendanceApprove extends Fragment
{
    /**
     * Parallel agency lists: index i of each describes the same agency. populateEmployeeDetails
     * puts "" / "Select Agency" / "" at index 0, so spinner positions line up with list indexes,
     * and agency_tso_id_list holds the owning TSO code of each agency.
     */
    public static ArrayList<String> agency_id_list, agency_name_list, agency_tso_id_list;
    /**
     * Parallel sub-employee lists from the SubEmployees array; ff_id_list, ff_name_list,
     * ff_agency_id_list and ff_tso_id_list share one index per employee.
     */
    public static ArrayList<String> ff_id_list, ff_agency_id_list;
    public static ArrayList<String> ff_name_list;
    /**
     * Filtered copies built by setAgencyFilter; they feed the suggestions of the name box.
     */
    public static ArrayList<String> ff_temp_id_list;
    public static ArrayList<String> ff_temp_name_list;
    /**
     * TSO code of each sub-employee, used by setAgencyFilter when a TSO but no agency is selected.
     */
    public static ArrayList<String> ff_tso_id_list;
    /**
     * Agency lists shown in the spinner after setTSOFilter; for the ASM role the agency spinner
     * position indexes these rather than agency_id_list.
     */
    public static ArrayList<String> temp_agency_id_list;
    public static ArrayList<String> temp_agency_name_list;
    public static ExpandableListView expand_lv;
    /**
     * Parallel TSO spinner lists with a placeholder at index 0, so a spinner position i maps
     * straight to tso_emp_code_list.get(i).
     */
    public static ArrayList<String> tso_user_name_list, tso_emp_code_list;
    /**
     * loadACTVData appends into actv_results and returns that same list, so callers replace it
     * with a new list first to avoid doubled suggestions.
     */
    public static ArrayList<ACTVModel> actv_results;
    public static ArrayList actv_listDatas;
    /**
     * Parallel per-punch lists: index i in each refers to the same PunchList entry, except
     * actual_beat_list, which comes from the separate ActualBeat array and is read with the same
     * index by every filter method.
     */
    public ArrayList<String> punch_date_list, area_name_list, area_id_list, actual_beat_list;
    public ArrayList<String> user_name_list, emp_code_list;
    /**
     * Filtered copies rebuilt from scratch by applyListFilter, applyNameFilter and setTSOFilter
     * before each render.
     */
    public ArrayList<String> temp_punch_date_list, temp_area_name_list, temp_area_id_list, temp_actual_beat_list;
    public ArrayList<String> temp_user_name_list, temp_emp_code_list;
    /**
     * Agency name and TSO code of each punch, compared by applyListFilter and setTSOFilter; never
     * rendered themselves.
     */
    public ArrayList<String> attendance_agency_list, punch_tso_id_list;
    ACTVAdapter actvAdapter;
    ImageView search_close_img, submit_icon, drop_down_img, tso_drop_down_img;
    Spinner agency_spinner, tso_spinner;
    RelativeLayout tso_spinner_layout;
    MySpinnerAdapter mySpinnerAdapter;
    AutoCompleteTextView actv_emp_name;
    TextViewRegular from_date_tv, to_date_tv;
    LinearLayout root_layout;
    View rootView;
    Context context;
    Typeface font;

    /**
     * mTSOId is the signed-in user's code and is sent as sup_empcode; mFromDate and mToDate hold
     * yyyy-MM-dd strings for requests; mSelectedTSOId is "" when no TSO is picked.
     */
    String mAgencyId = "", mSelectedTSOId = "", mTSOId = "", mEMPId = "", mSelectedDate = "", mBeatId = "", mFromDate = "", mToDate = "", mUserRole = "";
    AttenApproveEListAdapter attenApproveEListAdapter;
    /**
     * Every assigned beat for every employee; getBeatNameList and getBeatIdList pick out one
     * employee's entries by emp_code.
     */
    public JSONArray AssignedBeatsJSONArray;
    /**
     * One parent model per rendered row, in row order; its index string is also the key into
     * listDataChild.
     */
    ArrayList<AttenApproveParentModel> listDataHeader; // header titles
    // child data keyed by row index
    HashMap<String, AttenApproveChildModel> listDataChild;
    MyServices myServices;
    TICKContants tickContants;
    TextViewRegular no_data_tv;
    /**
     * Parsed from-date; the to-date picker uses it as its minimum date.
     */
    Date toMaxdate = null;
    /**
     * "s" while the name box is empty (search icon shown), "c" once it has text (close icon
     * shown); search_close_img reads it to decide what a tap does.
     */
    String current_icon = "s";

    /**
     * Year, 0-based month and day used to open the date pickers; each picker click resets them to
     * today.
     */
    private int mYear, mMonth, mDay;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The layout must be inflated before any findViewById call below.
        rootView = inflater.inflate(R.layout.attendance_approve, container, false);
        context = getActivity();

        agency_spinner = (Spinner) rootView.findViewById(R.id.agency_spinner);
        actv_emp_name = (AutoCompleteTextView) rootView.findViewById(R.id.actv_emp_name);
        from_date_tv = (TextViewRegular) rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular) rootView.findViewById(R.id.to_date_tv);
        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        expand_lv = (ExpandableListView) rootView.findViewById(R.id.expand_lv);
        search_close_img = (ImageView) rootView.findViewById(R.id.search_close_img);
        drop_down_img = (ImageView) rootView.findViewById(R.id.drop_down_img);
        submit_icon = (ImageView) rootView.findViewById(R.id.submit_icon);
        no_data_tv = (TextViewRegular) rootView.findViewById(R.id.no_data_tv);
        tso_drop_down_img = (ImageView) rootView.findViewById(R.id.tso_drop_down_img);
        tso_spinner = (Spinner) rootView.findViewById(R.id.tso_spinner);
        tso_spinner_layout = (RelativeLayout) rootView.findViewById(R.id.tso_spinner_layout);

        // Loads the serif font from assets; it is applied only to the name box.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");
        actv_emp_name.setTypeface(font);

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Placeholder adapters from string resources; they are replaced once the server lists
        // arrive in populateEmployeeDetails.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
        agency_spinner.setAdapter(mySpinnerAdapter);

        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getActivity().getResources().getStringArray(R.array.tso_spinner_array)));
        tso_spinner.setAdapter(mySpinnerAdapter);

        try
        {
            // A missing key gives null, and the equals call then throws the NullPointerException
            // caught below, leaving both values empty.
            String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
            String role = SplashScreen.sharedPref.getString("emp_userrole", null);

            // A stored text value of "null" is treated the same as a missing code.
            if (!emp_code.equals("null"))
            {
                mTSOId = emp_code;
                mUserRole = role;
            } else
            {
                mTSOId = "";
                mUserRole = "";
            }
        } catch (NullPointerException e)
        {
            mTSOId = "";
            mUserRole = "";
        }
        // mUserRole is "" or the stored role from here on, so later equals checks on it do not
        // meet null.
        Log.i("User", "role : " + mUserRole);

        /**
         * From Date Picker
         */
        from_date_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

                // Get Current Date for Picker
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Opens on today's date rather than on any previously chosen from-date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                // Shows dd-MM-yyyy; monthOfYear is 0-based, so day 5 with month
                                // index 2 shows as "05-03-" followed by the year.
                                from_date_tv.setText(convertToDoubleDigit(dayOfMonth)
                                        + "-"
                                        + convertToDoubleDigit((monthOfYear + 1)) + "-" + year);

                                // Keeps the yyyy-MM-dd form that the request and the
                                // SimpleDateFormat below expect.
                                mFromDate = year + "-" + convertToDoubleDigit((monthOfYear + 1)) + "-" + convertToDoubleDigit(dayOfMonth);

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try
                                {
                                    // A failed parse leaves the previous toMaxdate in place.
                                    toMaxdate = sdf.parse(mFromDate);
                                } catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        },
                        mYear,
                        mMonth,
                        mDay);

                datePickerDialog.show();
            }
        });

        /**
         * To Date Picker
         */
        to_date_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Get Current Date for Picker
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Same as the from-date dialog, but the result goes to mToDate and the picker
                // range is limited below.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                to_date_tv.setText(convertToDoubleDigit(dayOfMonth)
                                        + "-"
                                        + convertToDoubleDigit((monthOfYear + 1)) + "-" + year);

                                mToDate = year + "-" + convertToDoubleDigit((monthOfYear + 1)) + "-" + convertToDoubleDigit(dayOfMonth);
                            }
                        },
                        mYear,
                        mMonth,
                        mDay);

                // The to-date cannot be later than the current moment.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                // The from date bounds the to date, once it is known
                if (toMaxdate != null)
                    datePickerDialog.getDatePicker().setMinDate(toMaxdate.getTime());
                datePickerDialog.show();
            }
        });

        LayoutInflater inflater2 = getActivity().getLayoutInflater();
        View view2 = inflater2.inflate(R.layout.footer_view, expand_lv, false);
        LinearLayout footerLayout = (LinearLayout) view2.findViewById(R.id.footer_layout);
        // Footer added once here; the adapter is replaced on every render, but the footer stays on
        // the list view.
        expand_lv.addFooterView(footerLayout);
        expand_lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            // Position of the last expanded group, starting at -1 before any group has opened.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Collapsing the previous group on each new expand keeps at most one group open.
                if (groupPosition != previousGroup)
                    expand_lv.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        expand_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            // Consume group clicks so groups are not toggled by tapping
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id)
            {
                return true;
            }
        });

        // Runs on every agency spinner selection, including position 0, the "Select Agency"
        // placeholder.
        agency_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                try
                {
                    // For ASM (any case) the spinner shows the list built by setTSOFilter, so its
                    // position has to index temp_agency_id_list. Other roles index the full
                    // agency_id_list. Both lists hold "" at position 0.
                    if (mUserRole.equalsIgnoreCase("ASM"))
                    {
                        // Reads the list built by setTSOFilter.
                        mAgencyId = temp_agency_id_list.get(i);
                    } else
                    {
                        mAgencyId = agency_id_list.get(i);
                    }

                    // Narrows the name suggestions to the agency's employees before the rows are
                    // filtered.
                    setAgencyFilter(mAgencyId);

                    // Clearing the name box fires onTextChanged, whose empty branch renders all
                    // rows; applyListFilter runs after it, so the agency filter is what stays on
                    // screen.
                    actv_emp_name.setText("");

                    if (i != 0)
                    {
                        // Rows are matched by agency name, not id, because each punch stores only
                        // agency_name.
                        String agency_name = agency_spinner.getSelectedItem().toString();
                        applyListFilter(agency_name);
                    } else
                    {
                        applyListFilter("");
                    }
                } catch (Exception ex)
                {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Picking a suggestion filters the rows to that one employee.
        actv_emp_name.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    actvAdapter.getItem(position).toString();
                    // The suggestion's employee code, compared with emp_code_list in
                    // applyNameFilter.
                    mEMPId = actvAdapter.getFFId(position);
                    Log.i("id", "" + mEMPId);

                    applyNameFilter(mEMPId);
                    hideSoftKeyboard();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        actv_emp_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // An emptied box restores every row and the search icon; typing only swaps the
                // icon and leaves the rows as they are until a suggestion is picked.
                if (s.length() == 0)
                {
                    current_icon = "s";
                    search_close_img.setImageResource(R.mipmap.search_icon);
                    applyNameFilter("");
                } else
                {
                    current_icon = "c";
                    search_close_img.setImageResource(R.mipmap.close_icon);
                }
            }
        });

        search_close_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With the search icon the tap only dismisses the keyboard; with the close icon it
                // also clears the box and the employee filter.
                if (current_icon.equals("s"))
                {
                    hideSoftKeyboard();
                    actv_emp_name.clearFocus();
                } else
                {
                    actv_emp_name.setText("");
                    mEMPId = "";
                    applyNameFilter("");
                }
                hideSoftKeyboard();
            }
        });

        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // handle the touch.
        expand_lv.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideSoftKeyboard();
                return false;
            }
        });

        drop_down_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The arrow image opens the spinner as if the spinner itself were tapped.
                agency_spinner.performClick();
            }
        });

        submit_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refetches for the signed-in user with the picked dates; empty dates are sent as
                // "" when none were picked.
                getAttendanceDetails(mTSOId, "", mFromDate, mToDate);
            }
        });

        // TSO picks apply only for the ASM role, since the spinner layout is hidden for other
        // roles.
        tso_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                try
                {
                    // Position 0 is the "Select TSO" placeholder and clears the TSO filter.
                    if (i != 0)
                    {
                        // tso_emp_code_list carries "" at index 0, so position i maps to the TSO
                        // at list index i.
                        mSelectedTSOId = tso_emp_code_list.get(i);
                        Log.i("id", "" + mSelectedTSOId);
                        setTSOFilter(mSelectedTSOId);
                    } else
                    {
                        mSelectedTSOId = "";
                        setTSOFilter(mSelectedTSOId);
                    }
                } catch (Exception ex)
                {
                    // On any failure the TSO filter is dropped, but the rows and agency spinner
                    // keep whatever was last rendered.
                    mSelectedTSOId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // First load with empty dates; the server answers with FromDate and ToDate, which the
        // callback writes into the date boxes and into mFromDate and mToDate.
        getAttendanceDetails(mTSOId, "", "", "");

        // The TSO filter is shown only when the stored role equals ASM, ignoring case.
        if (mUserRole.equalsIgnoreCase("ASM"))
            tso_spinner_layout.setVisibility(View.VISIBLE);
        else
            tso_spinner_layout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * To hide softInputKeyboard
     */
    public void hideSoftKeyboard()
    {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (getActivity().getCurrentFocus() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * To add Zero for the single digit of the date picker dialog
     */
    private String convertToDoubleDigit(int val)
    {
        // Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12".
        return val < 10 ? "0" + val : val + "";
    }

    /**
     * Adding Data and Adapter to the Expandable Listview
     */
    private void ApplyDataAndAdapter(ArrayList<String> date_list, ArrayList<String> ecode_list,
                                     ArrayList<String> aname_list, ArrayList<String> aid_list,
                                     ArrayList<String> uname_list, ArrayList<String> abeat_list)
    {

        // preparing list data
        listDataHeader = new ArrayList<>();
        // Child models are keyed by the row index as a string, matching the parent's index.
        listDataChild = new HashMap<>();

        // Counts rows actually built, so a NullPointerException midway still renders the rows made
        // before it.
        int data_count = 0;
        try
        {
            // date_list drives the loop, so every other list must be at least as long or get
            // throws.
            for (int i = 0; i < date_list.size(); i++)
            {
                String emp_code = ecode_list.get(i);

                AttenApproveParentModel parentModel = new AttenApproveParentModel();

                parentModel.setLocation(aname_list.get(i));
                parentModel.setLocationId(aid_list.get(i));
                parentModel.setName(uname_list.get(i));
                parentModel.setpDate(date_list.get(i));
                parentModel.setId(emp_code);
                parentModel.setActualBeat(abeat_list.get(i));
                // The index is the row's position in this rendering, not in the full punch list.
                parentModel.setIndex("" + i);

                listDataHeader.add(parentModel); // Header, Child data

                AttenApproveChildModel childModel = new AttenApproveChildModel();

                // Beat names and ids are filtered from AssignedBeatsJSONArray by the same
                // emp_code, so both lists come out in the same order and index-aligned.
                childModel.setBeatNameList(getBeatNameList(emp_code));
                childModel.setBeatIdList(getBeatIdList(emp_code));
                childModel.setEmpCode(emp_code);
                childModel.setPunchDate(date_list.get(i));
                childModel.setChildIndex("" + i);

                listDataChild.put("" + i, childModel);
                data_count++;
            }
        } catch (NullPointerException ex)
        {

        }

        // With zero rows the name box is disabled, since there is nothing to filter.
        if (data_count != 0)
        {
            no_data_tv.setVisibility(View.GONE);
            expand_lv.setVisibility(View.VISIBLE);
            actv_emp_name.setEnabled(true);

            // The adapter gets this fragment and the signed-in code, so it can call back into the
            // public methods here.
            attenApproveEListAdapter = new AttenApproveEListAdapter(context, getActivity(), mTSOId, this, listDataHeader, listDataChild);
            expand_lv.setAdapter(attenApproveEListAdapter);
        } else
        {
            no_data_tv.setVisibility(View.VISIBLE);
            expand_lv.setVisibility(View.GONE);
            actv_emp_name.setEnabled(false);
        }

    }

    /**
     * Prepares the employee details handler for agencies and sub employees
     */
    public void getEmployeeDetails(String tso_id)
    {
        tickContants = new TICKContants();
        myServices = new MyServices();

        agency_id_list = new ArrayList<>();
        agency_name_list = new ArrayList<>();

        ff_id_list = new ArrayList<>();
        ff_name_list = new ArrayList<>();
        ff_agency_id_list = new ArrayList<>();
        ff_tso_id_list = new ArrayList<>();

        // The callback is set on this MyServices instance; each method here creates a fresh
        // instance so every request has its own callback.
        myServices.i_obj = new MyInterface()
        {
            @Override
            public void getVolleyResponse(String response)
            {
                // Both a null response and the text "null" count as a failed call.
                if (response != null && !response.equals("null"))
                {
                    try
                    {
                        JSONObject rootJsonObj = new JSONObject(response);

                        String status = rootJsonObj.optString("status").trim();
                        if (status.equals("success"))
                        {
                            String agency = rootJsonObj.optString("Agency");
                            JSONArray jsonArray = new JSONArray(agency);

                            if (jsonArray.length() != 0)
                            {

                                // Placeholder at index 0 so spinner positions line up with
                                // agency_id_list.
                                agency_id_list.add("");
                                agency_name_list.add("Select Agency");

                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                                    String beat_id = jsonObject.getString("agency_id");
                                    String area_name = jsonObject.getString("agency_name");

                                    agency_id_list.add(beat_id);
                                    agency_name_list.add(area_name);

                                }

                                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, agency_name_list);
                                agency_spinner.setAdapter(mySpinnerAdapter);

                                String SubEmployees = rootJsonObj.optString("SubEmployees");
                                JSONArray jsonArray2 = new JSONArray(SubEmployees);

                                if (jsonArray2.length() != 0)
                                {
                                    for (int i = 0; i < jsonArray2.length(); i++)
                                    {
                                        JSONObject jsonObject = jsonArray2.optJSONObject(i);

                                        String ff_id = jsonObject.getString("ff_empcode");
                                        String user_name = jsonObject.getString("ff_name");
                                        String agency_id = jsonObject.getString("agency_id");
                                        // The value is not kept, but getString throws when the key
                                        // is absent, which ends the parse at this record.
                                        jsonObject.getString("agency_name");
                                        String tso_id = jsonObject.getString("tso_id");

                                        ff_id_list.add(ff_id);
                                        ff_name_list.add(user_name);
                                        ff_agency_id_list.add(agency_id);
                                        ff_tso_id_list.add(tso_id);
                                    }

                                    // Reset first because loadACTVData appends to actv_results.
                                    actv_results = new ArrayList<>();
                                    actv_listDatas = loadACTVData(ff_name_list, ff_id_list);
                                    actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
                                    // Suggestions appear after one typed character.
                                    actv_emp_name.setThreshold(1);
                                    actv_emp_name.setAdapter(actvAdapter);
                                }

                                // An empty agency id rebuilds the suggestions without agency
                                // narrowing.
                                setAgencyFilter("");
                            }
                        } else
                        {
                            // Any status other than "success" is shown to the user as the message
                            // text itself.
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }

            }
        };

        // Request body holding only the TSOId key.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("TSOId", tso_id);
        new JSONObject(hashMap).toString().trim();
    }

    /**
     * Pairs id_list and name_list by index into suggestion models, appending them to the shared
     * actv_results and returning that same list; name_list must be at least as long as id_list.
     */
    public ArrayList<ACTVModel> loadACTVData(ArrayList<String> name_list, ArrayList<String> id_list)
    {
        for (int i = 0; i < id_list.size(); i++)
        {
            ACTVModel actvModel = new ACTVModel();
            actvModel.seteId(id_list.get(i));
            actvModel.seteName(name_list.get(i));

            actv_results.add(actvModel);
        }
        return actv_results;
    }

    /**
     * Fetches the attendance punch list with beats, agencies and TSOs
     */
    public void getAttendanceDetails(String tso_code, String emp_code, String from_date, String to_date)
    {
        tickContants = new TICKContants();
        myServices = new MyServices();
        // All lists are emptied before the request goes out, so filters used while it is pending
        // work on empty lists.
        initArrayList();
        // Reset so beats from an earlier response are not offered for rows in this one.
        AssignedBeatsJSONArray = new JSONArray();

        myServices.i_obj = new MyInterface()
        {
            @Override
            public void getVolleyResponse(String response)
            {
                if (response != null && !response.equals("null"))
                {
                    try
                    {
                        JSONObject rootJsonObj = new JSONObject(response);

                        String status = rootJsonObj.optString("status").trim();
                        if (status.equals("success"))
                        {
                            // The server's dates replace any picked dates, so the boxes always
                            // show the range actually returned.
                            mFromDate = rootJsonObj.optString("FromDate");
                            mToDate = rootJsonObj.optString("ToDate");

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try
                            {
                                // Gives the to-date picker its minimum, the same as picking a
                                // from-date does.
                                toMaxdate = sdf.parse(mFromDate);
                            } catch (ParseException e)
                            {
                                e.printStackTrace();
                            }

                            from_date_tv.setText(dispDateFormat(mFromDate));
                            to_date_tv.setText(dispDateFormat(mToDate));

                            String PunchList = rootJsonObj.optString("PunchList");
                            // PunchList, ActualBeat and AssignedBeats arrive as strings holding
                            // JSON and are parsed separately.
                            JSONArray PunchListArray = new JSONArray(PunchList);

                            if (PunchListArray.length() != 0)
                            {
                                for (int i = 0; i < PunchListArray.length(); i++)
                                {
                                    JSONObject object = PunchListArray.optJSONObject(i);

                                    // getString throws when a key is missing; the JSONException
                                    // jumps to the catch below, skipping both the render and
                                    // populateEmployeeDetails.
                                    String punch_date = object.getString("punch_date");
                                    String area_name = object.getString("area_name");
                                    String area_id = object.getString("area_id");
                                    String user_name = object.getString("user_name");
                                    String emp_code = object.getString("emp_code");
                                    String attendance_agency = object.getString("agency_name");
                                    String tso_id = object.getString("tso_id");

                                    // Stored as dd-MM-yyyy, so rows and filters see the display
                                    // form rather than the server form.
                                    punch_date_list.add(dispDateFormat(punch_date));
                                    area_name_list.add(area_name);
                                    area_id_list.add(area_id);
                                    user_name_list.add(user_name);
                                    emp_code_list.add(emp_code);
                                    attendance_agency_list.add(attendance_agency);
                                    punch_tso_id_list.add(tso_id);
                                }

                                // Actual beats are matched to punches only by position, so entry i
                                // belongs to punch i.
                                String ActualBeat = rootJsonObj.optString("ActualBeat");
                                JSONArray ActualBeatArray = new JSONArray(ActualBeat);

                                if (ActualBeatArray.length() != 0)
                                {
                                    for (int i = 0; i < ActualBeatArray.length(); i++)
                                    {
                                        JSONObject object = ActualBeatArray.optJSONObject(i);

                                        String area_name = object.getString("area_name");
                                        actual_beat_list.add(area_name);
                                    }
                                }

                                // getString, unlike optString, throws when AssignedBeats is
                                // absent, which also skips rendering.
                                String AssignedBeats = rootJsonObj.getString("AssignedBeats");
                                AssignedBeatsJSONArray = new JSONArray(AssignedBeats);
                            }

                            // An empty PunchList shows the no-data text in place of the last rows.
                            ApplyDataAndAdapter(punch_date_list, emp_code_list, area_name_list, area_id_list, user_name_list, actual_beat_list);

                            // Runs after the rows exist, because the spinner changes it causes
                            // call filters that read the punch lists.
                            populateEmployeeDetails(rootJsonObj);
                        } else
                        {
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };

        HashMap<String, String> hashMap = new HashMap<>();
        // sup_empcode is the supervisor whose team's punches are wanted; an empty empcode asks for
        // no single employee.
        hashMap.put("sup_empcode", tso_code);
        hashMap.put("empcode", emp_code);
        hashMap.put("FromDate", from_date);
        hashMap.put("ToDate", to_date);
        final String sendJson = new JSONObject(hashMap).toString().trim();
        // The callback was set on myServices before this call, so it is ready for the reply.
        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.GET_ATTENDANCE_DETAILS), context, root_layout);
    }

    /**
     * Replaces every punch, agency, TSO and sub-employee list with a new empty one; the temp_
     * lists are left as they were.
     */
    private void initArrayList()
    {
        agency_id_list = new ArrayList<>();
        agency_tso_id_list = new ArrayList<>();
        agency_name_list = new ArrayList<>();

        ff_id_list = new ArrayList<>();
        ff_name_list = new ArrayList<>();
        ff_agency_id_list = new ArrayList<>();
        punch_date_list = new ArrayList<>();
        area_name_list = new ArrayList<>();
        area_id_list = new ArrayList<>();
        user_name_list = new ArrayList<>();
        emp_code_list = new ArrayList<>();
        actual_beat_list = new ArrayList<>();
        attendance_agency_list = new ArrayList<>();
        tso_user_name_list = new ArrayList<>();
        tso_emp_code_list = new ArrayList<>();
        punch_tso_id_list = new ArrayList<>();
        ff_tso_id_list = new ArrayList<>();
    }

    /**
     * Fills the TSO spinner, agency spinner and name suggestions from one getAttendanceDetails
     * response.
     */
    private void populateEmployeeDetails(JSONObject rootJsonObj)
    {
        try
        {
            String TSO_List = rootJsonObj.optString("TSO_List");
            JSONArray TSO_ListArray = new JSONArray(TSO_List);

            if (TSO_ListArray.length() != 0)
            {
                // The TSO placeholder goes in first in both lists, keeping names and codes
                // index-aligned.
                tso_user_name_list.add("Select TSO");
                tso_emp_code_list.add("");

                for (int i = 0; i < TSO_ListArray.length(); i++)
                {
                    JSONObject object = TSO_ListArray.optJSONObject(i);

                    String user_name = object.getString("user_name");
                    String emp_code = object.getString("emp_code");

                    // Shows name and code together: name N with code 42 reads "N  - (42) ".
                    tso_user_name_list.add(user_name + "  - (" + emp_code + ") ");
                    tso_emp_code_list.add(emp_code);
                }

                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, tso_user_name_list);
                tso_spinner.setAdapter(mySpinnerAdapter);
            }

            String agency = rootJsonObj.optString("Agency");
            JSONArray jsonArray = new JSONArray(agency);

            if (jsonArray.length() != 0)
            {

                // All three agency lists get a placeholder, so setTSOFilter can index them with
                // one i.
                agency_id_list.add("");
                agency_name_list.add("Select Agency");
                agency_tso_id_list.add("");

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    String beat_id = jsonObject.getString("agency_id");
                    String area_name = jsonObject.getString("agency_name");
                    String emp_code = jsonObject.getString("emp_code");

                    agency_id_list.add(beat_id);
                    agency_name_list.add(area_name);
                    // Owner TSO code of the agency, compared by setTSOFilter.
                    agency_tso_id_list.add(emp_code);
                }

                mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, agency_name_list);
                agency_spinner.setAdapter(mySpinnerAdapter);

                // Sub-employees are read only when the Agency array is non-empty.
                String SubEmployees = rootJsonObj.optString("SubEmployees");
                JSONArray jsonArray2 = new JSONArray(SubEmployees);

                if (jsonArray2.length() != 0)
                {
                    for (int i = 0; i < jsonArray2.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray2.optJSONObject(i);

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

                    actv_results = new ArrayList<>();
                    actv_listDatas = loadACTVData(ff_name_list, ff_id_list);
                    actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
                    actv_emp_name.setThreshold(1);
                    actv_emp_name.setAdapter(actvAdapter);
                }

                // Starts the suggestions with no agency chosen.
                setAgencyFilter("");
            }
        } catch (JSONException ex)
        {

        }
    }

    /**
     * Main Attendance Approve
     */
    public void approveAttendance(String empcode, String tso_empcode, String punch_date)
    {
        tickContants = new TICKContants();
        myServices = new MyServices();

        myServices.i_obj = new MyInterface()
        {
            @Override
            public void getVolleyResponse(String response)
            {
                Log.i("login", "response : " + response);

                if (response != null && !response.equals("null"))
                {
                    try
                    {
                        JSONObject rootJsonObj = new JSONObject(response);

                        String status = rootJsonObj.optString("status").trim();
                        if (!status.equals("success"))
                        {
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };

        // The request carries the employee, the approving TSO and the punch date in whatever form
        // the caller passes.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("empcode", empcode);
        hashMap.put("tso_empcode", tso_empcode);
        hashMap.put("punch_date", punch_date);
        final String sendJson = new JSONObject(hashMap).toString().trim();
        Log.i("approve", sendJson);
        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.APPROVE_ATTENDANCE), context, root_layout);
    }

    /**
     * Main Attendance Update
     */
    public void editAttendance(String empcode, String tso_empcode, String beat_id, String punch_date)
    {
        tickContants = new TICKContants();
        myServices = new MyServices();

        myServices.i_obj = new MyInterface()
        {
            @Override
            public void getVolleyResponse(String response)
            {
                Log.i("edit", "response : " + response);

                if (response != null && !response.equals("null"))
                {
                    try
                    {
                        JSONObject rootJsonObj = new JSONObject(response);

                        String status = rootJsonObj.optString("status").trim();
                        if (!status.equals("success"))
                        {
                            MyServices.showSnackBar(status, root_layout, context);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    MyServices.showSnackBar("Something went wrong. try after some time..", root_layout, context);
                }
            }
        };

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("empcode", empcode);
        hashMap.put("tso_empcode", tso_empcode);
        // beat_id is the newly chosen beat for that punch.
        hashMap.put("beat_id", beat_id);
        hashMap.put("punch_date", punch_date);
        final String sendJson = new JSONObject(hashMap).toString().trim();
        Log.i("edit", sendJson);
        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.EDIT_ATTENDANCE), context, root_layout);
    }

    /**
     * Reverses three dash-separated parts, so "a-b-c" becomes "c-b-a", turning yyyy-MM-dd into
     * dd-MM-yyyy; input with fewer than two dashes throws ArrayIndexOutOfBoundsException.
     */
    public String dispDateFormat(String date)
    {
        String[] fDate = date.split("-");

        return fDate[2] + "-" + fDate[1] + "-" + fDate[0];
    }

    /**
     * Scans every assigned beat and keeps the area_name of entries whose emp_code equals the given
     * code, in array order; on a JSONException it returns the names found so far.
     */
    public ArrayList<String> getBeatNameList(String emp_code)
    {
        ArrayList<String> name_list = new ArrayList<>();
        JSONArray jsonArray;

        try
        {
            jsonArray = AssignedBeatsJSONArray;
            if (jsonArray.length() != 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.optJSONObject(i);

                    String emp_code0 = object.getString("emp_code");
                    String name = object.getString("area_name");

                    // String equality is exact, so codes differing in case or spacing do not
                    // match.
                    if (emp_code.equals(emp_code0))
                        name_list.add(name);
                }
            }
        } catch (JSONException ex)
        {

        }

        return name_list;
    }

    /**
     * Same scan as getBeatNameList but keeps area_id, so for equal input both methods give lists
     * aligned index by index.
     */
    public ArrayList<String> getBeatIdList(String emp_code)
    {
        ArrayList<String> id_list = new ArrayList<>();
        JSONArray jsonArray;

        try
        {
            jsonArray = AssignedBeatsJSONArray;
            if (jsonArray.length() != 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject object = jsonArray.optJSONObject(i);

                    String emp_code0 = object.getString("emp_code");
                    String id = object.getString("area_id");

                    if (emp_code.equals(emp_code0))
                        id_list.add(id);
                }
            }
        } catch (JSONException ex)
        {

        }

        return id_list;
    }

    /**
     * Rebuilds the rows from the full punch lists by agency name, taking the role and the selected
     * TSO into account.
     */
    public void applyListFilter(String agency_name)
    {
        temp_punch_date_list = new ArrayList<>();
        temp_area_name_list = new ArrayList<>();
        temp_area_id_list = new ArrayList<>();
        temp_user_name_list = new ArrayList<>();
        temp_emp_code_list = new ArrayList<>();
        temp_actual_beat_list = new ArrayList<>();

        for (int i = 0; i < punch_date_list.size(); i++)
        {
            // A user whose role is exactly "TSO" (case-sensitive) gets only the agency test: ""
            // keeps every row, any other name keeps rows with that agency.
            if (mUserRole.equals("TSO"))
            {
                if (agency_name.equals(""))
                {
                    temp_punch_date_list.add(punch_date_list.get(i));
                    temp_area_name_list.add(area_name_list.get(i));
                    temp_area_id_list.add(area_id_list.get(i));
                    temp_user_name_list.add(user_name_list.get(i));
                    temp_emp_code_list.add(emp_code_list.get(i));
                    temp_actual_beat_list.add(actual_beat_list.get(i));
                } else if (agency_name.equals(attendance_agency_list.get(i)))
                {
                    temp_punch_date_list.add(punch_date_list.get(i));
                    temp_area_name_list.add(area_name_list.get(i));
                    temp_area_id_list.add(area_id_list.get(i));
                    temp_user_name_list.add(user_name_list.get(i));
                    temp_emp_code_list.add(emp_code_list.get(i));
                    temp_actual_beat_list.add(actual_beat_list.get(i));
                }
            } else if (!mSelectedTSOId.equals("") && agency_name.equals(""))
            {
                if (punch_tso_id_list.get(i).equals(mSelectedTSOId))
                {
                    temp_punch_date_list.add(punch_date_list.get(i));
                    temp_area_name_list.add(area_name_list.get(i));
                    temp_area_id_list.add(area_id_list.get(i));
                    temp_user_name_list.add(user_name_list.get(i));
                    temp_emp_code_list.add(emp_code_list.get(i));
                    temp_actual_beat_list.add(actual_beat_list.get(i));
                }
            } else if (!agency_name.equals(""))
            {
                if (agency_name.equals(attendance_agency_list.get(i)))
                {
                    temp_punch_date_list.add(punch_date_list.get(i));
                    temp_area_name_list.add(area_name_list.get(i));
                    temp_area_id_list.add(area_id_list.get(i));
                    temp_user_name_list.add(user_name_list.get(i));
                    temp_emp_code_list.add(emp_code_list.get(i));
                    temp_actual_beat_list.add(actual_beat_list.get(i));
                }
            } else
            {
                temp_punch_date_list.add(punch_date_list.get(i));
                temp_area_name_list.add(area_name_list.get(i));
                temp_area_id_list.add(area_id_list.get(i));
                temp_user_name_list.add(user_name_list.get(i));
                temp_emp_code_list.add(emp_code_list.get(i));
                temp_actual_beat_list.add(actual_beat_list.get(i));
            }
        }

        ApplyDataAndAdapter(temp_punch_date_list, temp_emp_code_list, temp_area_name_list,
                temp_area_id_list, temp_user_name_list, temp_actual_beat_list);
    }

    /**
     * Works from the full punch lists, so it does not keep an agency or TSO filter applied before
     * it; "" keeps every row, otherwise only rows of that employee code.
     */
    public void applyNameFilter(String emp_id)
    {
        temp_punch_date_list = new ArrayList<>();
        temp_area_name_list = new ArrayList<>();
        temp_area_id_list = new ArrayList<>();
        temp_user_name_list = new ArrayList<>();
        temp_emp_code_list = new ArrayList<>();
        temp_actual_beat_list = new ArrayList<>();

        for (int i = 0; i < punch_date_list.size(); i++)
        {
            if (emp_id.equals(""))
            {
                temp_punch_date_list.add(punch_date_list.get(i));
                temp_area_name_list.add(area_name_list.get(i));
                temp_area_id_list.add(area_id_list.get(i));
                temp_user_name_list.add(user_name_list.get(i));
                temp_emp_code_list.add(emp_code_list.get(i));
                temp_actual_beat_list.add(actual_beat_list.get(i));
            } else if (emp_id.equals(emp_code_list.get(i)))
            {
                temp_punch_date_list.add(punch_date_list.get(i));
                temp_area_name_list.add(area_name_list.get(i));
                temp_area_id_list.add(area_id_list.get(i));
                temp_user_name_list.add(user_name_list.get(i));
                temp_emp_code_list.add(emp_code_list.get(i));
                temp_actual_beat_list.add(actual_beat_list.get(i));
            }
        }

        ApplyDataAndAdapter(temp_punch_date_list, temp_emp_code_list, temp_area_name_list,
                temp_area_id_list, temp_user_name_list, temp_actual_beat_list);
    }

    /**
     * The parameter shadows the field of the same name; the field itself is set by the TSO spinner
     * before this call.
     */
    private void setTSOFilter(String mSelectedTSOId)
    {
        temp_agency_id_list = new ArrayList<>();
        temp_agency_name_list = new ArrayList<>();

        // The placeholder goes in first, since the agency listener reads this list by spinner
        // position.
        temp_agency_id_list.add("");
        temp_agency_name_list.add("Select Agency");

        for (int i = 0; i < agency_name_list.size(); i++)
        {
            // With no TSO chosen all agencies are offered, skipping entries whose id is "", which
            // drops the placeholder of agency_id_list.
            if (mSelectedTSOId.equals(""))
            {
                if (!agency_id_list.get(i).equals(""))
                {
                    temp_agency_id_list.add(agency_id_list.get(i));
                    temp_agency_name_list.add(agency_name_list.get(i));
                }
            } else if (mSelectedTSOId.equals(agency_tso_id_list.get(i)))
            {
                temp_agency_id_list.add(agency_id_list.get(i));
                temp_agency_name_list.add(agency_name_list.get(i));
            }
        }

        // Replacing the adapter resets the agency spinner to its placeholder list for the chosen
        // TSO.
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, temp_agency_name_list);
        agency_spinner.setAdapter(mySpinnerAdapter);

        temp_punch_date_list = new ArrayList<>();
        temp_area_name_list = new ArrayList<>();
        temp_area_id_list = new ArrayList<>();
        temp_user_name_list = new ArrayList<>();
        temp_emp_code_list = new ArrayList<>();
        temp_actual_beat_list = new ArrayList<>();

        // Rows are narrowed by the punch's tso_id; with no TSO every row is kept.
        for (int i = 0; i < punch_date_list.size(); i++)
        {
            if (!mSelectedTSOId.equals(""))
            {
                if (punch_tso_id_list.get(i).equals(mSelectedTSOId))
                {
                    temp_punch_date_list.add(punch_date_list.get(i));
                    temp_area_name_list.add(area_name_list.get(i));
                    temp_area_id_list.add(area_id_list.get(i));
                    temp_user_name_list.add(user_name_list.get(i));
                    temp_emp_code_list.add(emp_code_list.get(i));
                    temp_actual_beat_list.add(actual_beat_list.get(i));
                }
            } else
            {
                temp_punch_date_list.add(punch_date_list.get(i));
                temp_area_name_list.add(area_name_list.get(i));
                temp_area_id_list.add(area_id_list.get(i));
                temp_user_name_list.add(user_name_list.get(i));
                temp_emp_code_list.add(emp_code_list.get(i));
                temp_actual_beat_list.add(actual_beat_list.get(i));
            }
        }

        ApplyDataAndAdapter(temp_punch_date_list, temp_emp_code_list, temp_area_name_list,
                temp_area_id_list, temp_user_name_list, temp_actual_beat_list);
    }

    /**
     * Rebuilds the name box suggestions from the full sub-employee lists by agency id and, for
     * roles other than TSO, by the selected TSO.
     */
    public void setAgencyFilter(String aId)
    {
        ff_temp_id_list = new ArrayList<>();
        ff_temp_name_list = new ArrayList<>();

        for (int i = 0; i < ff_id_list.size(); i++)
        {
            // Exactly "TSO" (case-sensitive) filters by agency only: "" keeps every employee.
            if (mUserRole.equals("TSO"))
            {
                if (aId.equals(""))
                {
                    ff_temp_id_list.add(ff_id_list.get(i));
                    ff_temp_name_list.add(ff_name_list.get(i));
                } else if (aId.equals(ff_agency_id_list.get(i)))
                {
                    ff_temp_id_list.add(ff_id_list.get(i));
                    ff_temp_name_list.add(ff_name_list.get(i));
                }
            } else
            {
                // No TSO and no agency keeps every employee.
                if (mSelectedTSOId.equals("") && aId.equals(""))
                {
                    ff_temp_id_list.add(ff_id_list.get(i));
                    ff_temp_name_list.add(ff_name_list.get(i));
                } else if (!mSelectedTSOId.equals("") && aId.equals(""))
                {
                    if (ff_tso_id_list.get(i).equals(mSelectedTSOId))
                    {
                        ff_temp_id_list.add(ff_id_list.get(i));
                        ff_temp_name_list.add(ff_name_list.get(i));
                    }
                } else
                {
                    // Any agency id given keeps that agency's employees, regardless of the TSO.
                    if (aId.equals(ff_agency_id_list.get(i)))
                    {
                        ff_temp_id_list.add(ff_id_list.get(i));
                        ff_temp_name_list.add(ff_name_list.get(i));
                    }
                }
            }
        }

        // Reset first because loadACTVData appends; the new adapter replaces the one set earlier,
        // and the threshold set earlier on the name box remains.
        actv_results = new ArrayList<>();
        actv_listDatas = loadACTVData(ff_temp_name_list, ff_temp_id_list);
        actvAdapter = new ACTVAdapter(getActivity(), actv_listDatas, getActivity());
        actv_emp_name.setAdapter(actvAdapter);

    }

}
