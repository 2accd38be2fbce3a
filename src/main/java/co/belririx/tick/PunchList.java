/*
 * Shows an employee's punch records between two dates, fetched from a web service, as a list of
 * rows with an approval icon. On creation it stretches a background image to the screen, reads the
 * employee code from shared preferences, wires two date pickers and a submit icon, then sends a
 * first request with empty dates. Picked dates are kept in mFromDate and mToDate as yyyy-MM-dd
 * while the text views show dd-MM-yyyy, and a successful reply overwrites both with the server's
 * FromDate and ToDate. The response callback fills three parallel lists, which loadDatas joins
 * into PunchListModel rows for the adapter. toMaxdate, taken from the from-date, becomes the
 * lowest date the to-date picker allows.
 */
package co.belririx.tick;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.belririx.tick.Adapters.PunchListAdapter;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.PunchListModel;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchList extends Fragment {
    View rootView;
    Context context;
    LinearLayout rootLayout;
    ListView punch_list_lv;
    public ArrayList listDatas;
    public ArrayList<PunchListModel> results;
    public PunchListAdapter punchListAdapter;

    ImageView submit_icon;
    TextViewRegular from_date_tv, to_date_tv, no_punch_tv;
    /**
     * Holds the parsed from-date and is used only as the minimum of the to-date picker; it stays
     * null until a from-date is picked or returned by the server.
     */
    Date toMaxdate = null;
    Intent intent;

    /**
     * Parallel lists: the same index in areaList, dateList and statusList makes one row. All three
     * are recreated on every request.
     */
    ArrayList<String> areaList, dateList;
    ArrayList<Integer> statusList;

    private int mYear, mMonth, mDay;

    /**
     * Dates are in yyyy-MM-dd form and empty until picked or returned by the server, so the first
     * request sends empty FromDate and ToDate.
     */
    String mEmpCode = "", mFromDate = "", mToDate = "";
    MyServices myServices;
    TICKContants tickContants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.punch_list, container, false);
        context = getActivity();
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
        punch_list_lv = (ListView) rootView.findViewById(R.id.punch_list_lv);
        no_punch_tv = (TextViewRegular) rootView.findViewById(R.id.no_punch_tv);

        from_date_tv = (TextViewRegular) rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular) rootView.findViewById(R.id.to_date_tv);
        submit_icon = (ImageView) rootView.findViewById(R.id.submit_icon);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg);
        // Scales to the full display size in pixels, stretching the image whatever its aspect
        // ratio.
        bmp = Bitmap.createScaledBitmap(bmp, size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bmp);

        // setBackground exists only from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(background);
        } else {
            rootLayout.setBackgroundDrawable(background);
        }
        no_punch_tv.setVisibility(View.GONE);

        try {
            String emp_code = SplashScreen.sharedPref.getString("emp_code", null);
            // A missing key gives null, so equals throws and the catch below leaves the code
            // empty; the literal string "null" is also treated as no code.
            if (!emp_code.equals("null")) {
                mEmpCode = emp_code;
            }else {
                mEmpCode = "";
            }
        } catch (NullPointerException e) {
            mEmpCode = "";
        }

        from_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // Each time it opens, the picker starts on today's date, since these shared fields
                // are reset before the dialog is built.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                from_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-"
                                        + convertToDoubleDigit(monthOfYear + 1) + "-" + year);

                                // For day 5 of month index 2 in year Y, the view shows "05-03-Y"
                                // and mFromDate becomes "Y-03-05"; the month is shifted by one
                                // because DatePicker months start at zero.
                                mFromDate = year + "-" + convertToDoubleDigit(monthOfYear+1) + "-" + convertToDoubleDigit(dayOfMonth);

                                try {
                                    // If parsing fails, toMaxdate keeps its previous value.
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
            public void onClick(View view) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                to_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-"
                                        + convertToDoubleDigit(monthOfYear + 1) + "-" + year);

                                mToDate = year + "-" + convertToDoubleDigit(monthOfYear+1) + "-" + convertToDoubleDigit(dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);

                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                // The to-date may not be earlier than the chosen from-date
                if (toMaxdate != null) {
                    // This bound is applied only once toMaxdate is set.
                    datePickerDialog.getDatePicker().setMinDate(toMaxdate.getTime());
                }
                datePickerDialog.show();
            }
        });

        submit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever dates are current, including empty strings if none were chosen
                // and no reply has set them.
                doGetPunchDetails(mEmpCode, mFromDate, mToDate);
            }
        });
        doGetPunchDetails(mEmpCode, mFromDate, mToDate);
        return rootView;
    }

    /**
     * Left-pads single digits with a zero: 7 gives "07", 12 gives "12".
     */
    private String convertToDoubleDigit(int val) {
        String output = "";
        if (val < 10) {
            output = "0" + val;
        } else {
            output = val + "";
        }
        return output;
    }
    /**
     * Appends to results, so results must be created first (the callback does this just before
     * calling). Iterates over areaList's size, so the three lists must be of equal length.
     */
    public ArrayList<PunchListModel> loadDatas() {

        for (int i = 0; i < areaList.size(); i++) {
            PunchListModel punchListModel = new PunchListModel();
            punchListModel.setDate(dateList.get(i));
            punchListModel.setArea(areaList.get(i));
            punchListModel.setStatus(statusList.get(i));

            results.add(punchListModel);
        }
        return results;
    }

    /**
     * Each call creates new service objects and new, empty row lists, installs the response
     * callback, then posts the employee code and date range as JSON.
     */
    private void doGetPunchDetails(String emp_code,String from_date, String to_date) {
        tickContants = new TICKContants();
        myServices = new MyServices();

        areaList = new ArrayList<>();
        dateList = new ArrayList<>();
        statusList = new ArrayList<>();

        // The callback is set on the service before sendRequest so the reply has a handler to
        // reach.
        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("punch", "response : " + response);
                // A null body or the literal text "null" counts as a failed call and shows a
                // generic message.
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        // Any status other than "success" is shown to the user as it came back.
                        if (status.equals("success")) {
                            // The server's dates replace the local ones, and toMaxdate is
                            // refreshed so the to-date picker's minimum follows the returned
                            // from-date.
                            mFromDate = rootJsonObj.optString("FromDate");
                            mToDate = rootJsonObj.optString("ToDate");

                            try {
                                toMaxdate = new SimpleDateFormat("yyyy-MM-dd").parse(mFromDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            from_date_tv.setText(dispDateFormat(mFromDate));
                            to_date_tv.setText(dispDateFormat(mToDate));

                            // optString gives an empty string for a missing key, and parsing that
                            // as an array throws JSONException, which the outer catch logs.
                            String punchs = rootJsonObj.optString("punch_details");
                            JSONArray jsonArray = new JSONArray(punchs);
                            if (jsonArray.length() != 0) {
                                no_punch_tv.setVisibility(View.GONE);
                                punch_list_lv.setVisibility(View.VISIBLE);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    // getString throws if any field is missing, which stops the
                                    // loop; rows added before that stay in the lists but no
                                    // adapter is set.
                                    String area_name = jsonObject.getString("area_name");
                                    String punch_date = jsonObject.getString("punch_date");
                                    String approved_status = jsonObject.getString("approved_status");

                                    areaList.add(area_name);
                                    dateList.add(punch_date);
                                    // Only "A" counts as approved; any other value gets the
                                    // not-approved icon. The list stores drawable resource ids,
                                    // not text.
                                    if (approved_status.equals("A")) {
                                        statusList.add(R.drawable.approved);
                                    } else {
                                        statusList.add(R.drawable.not_approved);
                                    }
                                }

                                // A fresh results list per reply stops rows from building up
                                // across repeated requests.
                                results = new ArrayList<PunchListModel>();
                                listDatas = loadDatas();

                                try {
                                    // If building or setting the adapter throws
                                    // NullPointerException, it is dropped and the list view keeps
                                    // its previous adapter.
                                    punchListAdapter = new PunchListAdapter(getActivity(), listDatas);
                                    punch_list_lv.setAdapter(punchListAdapter);
                                } catch (NullPointerException ignored) {
                                }
                            } else {
                                // An empty punch array hides the list and shows the no-punch
                                // message instead.
                                no_punch_tv.setVisibility(View.VISIBLE);
                                punch_list_lv.setVisibility(View.GONE);
                            }
                        } else {
                            MyServices.showSnackBar(status, rootLayout, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootLayout, context);
                }
            }
        };

        // Request keys are empcode, FromDate and ToDate, serialized as a single JSON object.
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("empcode", emp_code);
        hashMap.put("FromDate", from_date);
        hashMap.put("ToDate", to_date);
        final String sendJson = new JSONObject(hashMap).toString().trim();

        Log.i("get", "punch : " + sendJson);
        // The endpoint URL is built from the service host and the punch-details path constant.
        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.GET_PUNCH_DETAILS), context, rootLayout);
    }

    // Turns a yyyy-MM-dd date into dd-MM-yyyy for display
    public String dispDateFormat(String date) {
        // Splits on dashes and reverses the three parts, so "a-b-c" becomes "c-b-a"; input with
        // fewer than two dashes throws ArrayIndexOutOfBoundsException.
        String[] fDate = date.split("-");
        return fDate[2] + "-" + fDate[1] + "-" + fDate[0];
    }
}
