/*
 * Shows the current employee's notifications for a date range that the user picks in a spinner.
 * onCreateView builds the view, stretches the background image to the screen size and sets up the
 * spinner. Each spinner selection computes a start date, uses today as the end date and calls
 * getNotifications. That method resets the shared lists, registers a callback and then posts a
 * JSON request. The callback parses the reply into three parallel lists, which loadDatas combines
 * into NotificationModel objects for the list adapter.
 */
package co.belririx.tick;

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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.belririx.tick.Adapters.NotificationAdapter;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.NotificationModel;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends Fragment {
    View rootView;
    Context context;
    ListView notification_lv;
    TextViewRegular no_notifi_tv;
    MyServices obj;
    TICKContants tickContants;
    int mYear;
    int mMonth;
    int mDay;
    String to_date, from_date;
    /**
     * Parallel lists in which one index is one notification. loadDatas reads all three lists by
     * the same index, so they must always grow together.
     */
    ArrayList<String> date_list = new ArrayList<String>();
    ArrayList<String> title_list = new ArrayList<String>();
    ArrayList<String> msg_list = new ArrayList<String>();
    public ArrayList listDatas;
    /**
     * loadDatas appends to this list and never creates it, so it must be assigned before loadDatas
     * is called, as the callback does.
     */
    public ArrayList<NotificationModel> results;
    public NotificationAdapter notificationAdapter;
    Spinner notification_spinner;
    MySpinnerAdapter mySpinnerAdapter;
    String emp_code = "";
    LinearLayout rootLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_layout, container, false);
        context = getActivity();
        no_notifi_tv = (TextViewRegular) rootView.findViewById(R.id.no_notifi_tv);
        notification_lv = (ListView) rootView.findViewById(R.id.notification_lv);
        notification_spinner = (Spinner) rootView.findViewById(R.id.notification_spinner);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.notifi_root_layout);
        // The employee code is read only when the view is created. Later changes to
        // TICKContants.EMP_CODE are not seen until the view is recreated.
        emp_code = TICKContants.EMP_CODE;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notification_bg);
        // Scales the image to the exact display width and height, so its aspect ratio is not kept.
        Bitmap bmp1 = Bitmap.createScaledBitmap(bmp, size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bmp1);

        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rootLayout.setBackground(background);
        else
            rootLayout.setBackgroundDrawable(background);
        String[] arr = getResources().getStringArray(R.array.notification_filter_array);
        mySpinnerAdapter = new MySpinnerAdapter(getActivity(), R.layout.notification_spinner_item, Arrays.asList(arr));
        notification_spinner.setAdapter(mySpinnerAdapter);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence the +1. For example, month index 2 and day 5 give
        // "-03-05".
        to_date = mYear + "-" + convertToDoubleDigit(mMonth + 1) + "-" + convertToDoubleDigit(mDay);
        notification_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 goes back 6 days, so the range spans seven calendar days including
                // today; any other position goes back 27 days, giving 28. The meaning therefore
                // depends on the order of notification_filter_array. A Spinner also reports its
                // initial selection, which triggers the first load.
                if (position == 0) {
                    from_date = getFromDate(6);
                    getNotifications(emp_code, from_date, to_date);
                } else {
                    from_date = getFromDate(27);
                    getNotifications(emp_code, from_date, to_date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return rootView;
    }

    /**
     * Pads values below 10 with one leading zero, for example 7 becomes "07" and 12 stays "12".
     */
    public String convertToDoubleDigit(int val) {
        if (val < 10) {
            return ("0" + val);
        } else {
            return ("" + val);
        }
    }

    /**
     * Zips the three lists by index, taking the count from date_list, into models appended to
     * results.
     */
    public ArrayList<NotificationModel> loadDatas() {
        for (int i = 0; i < date_list.size(); i++) {
            NotificationModel notificationModel = new NotificationModel();
            notificationModel.setDate(date_list.get(i));
            notificationModel.setMsg(msg_list.get(i));
            notificationModel.setTitle(title_list.get(i));
            results.add(notificationModel);
        }
        return results;
    }

    public void getNotifications(String emp_code, String from_date, String to_date) {
        tickContants = new TICKContants();
        obj = new MyServices();
        // Clears the old message and hides the list before the request, so results from the
        // previous range are not shown while waiting.
        no_notifi_tv.setText("");
        notification_lv.setVisibility(View.GONE);
        date_list = new ArrayList<String>();
        title_list = new ArrayList<String>();
        msg_list = new ArrayList<String>();

        // The callback must be attached before sendRequest below, because the response is
        // delivered through obj.i_obj.
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("Notify","response : "+response);
                if (response != null) {
                    // A literal "null" reply is ignored: nothing is shown and no message appears.
                    if (!response.equals("null")) {
                        try {
                            JSONObject rootJsonObj = new JSONObject(response);
                            String status = rootJsonObj.optString("status").trim();
                            // Any status other than "success" is shown to the user as the message
                            // text.
                            if (status.equals("success")) {
                                no_notifi_tv.setVisibility(View.GONE);
                                String notification = rootJsonObj.optString("Notifications");
                                // Notifications arrives as a string and is parsed again as an
                                // array. If the array is empty, the list stays hidden and no
                                // message is shown.
                                JSONArray jsonArray = new JSONArray(notification);
                                if (jsonArray.length() > 0) {
                                    notification_lv.setVisibility(View.VISIBLE);
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        JSONObject jsonObject = jsonArray.optJSONObject(index);
                                        // getString throws if a key is missing. That aborts the
                                        // whole loop into the JSONException handler, and the
                                        // adapter is never set, so no entries appear.
                                        String date = jsonObject.getString("posted_date");
                                        String notif_title = jsonObject.getString("notification_title");
                                        String notif_msg = jsonObject.getString("notification_msg");
                                        date_list.add(myDateFormat(date));
                                        msg_list.add(notif_msg);
                                        title_list.add(notif_title);
                                    }
                                    results = new ArrayList<>();
                                    listDatas = loadDatas();
                                    try {
                                        // A NullPointerException while building or attaching the
                                        // adapter is swallowed, leaving the list visible but
                                        // without new data.
                                        notificationAdapter = new NotificationAdapter(getActivity(), listDatas);
                                        notification_lv.setAdapter(notificationAdapter);
                                    } catch (NullPointerException e) {
                                    }
                                }
                            } else {
                                no_notifi_tv.setText(status);
                                no_notifi_tv.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A null response means the request produced nothing usable, so a snackbar is
                    // shown instead of changing the list.
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootView, getActivity());

                }

            }
        };

        // Request body keys expected by the service. Both dates use the zero-padded year-month-day
        // form.
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        hashMap.put("empcode", emp_code);
        hashMap.put("fromdate", from_date);
        hashMap.put("todate", to_date);
        String sendJson = new JSONObject(hashMap).toString();
        obj.sendRequest(sendJson.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.GET_NOTIFICATIONS), getActivity(), rootView);

    }

    /**
     * Calendar.add rolls across month and year boundaries. For example, going back 6 days from day
     * 3 of a month lands near the end of the previous month.
     */
    private String getFromDate(int minus_days) {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -minus_days);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String from_date = year + "-" + convertToDoubleDigit(month + 1) + "-" + convertToDoubleDigit(day);
        return from_date;
    }

    /**
     * Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss into "dd MMM, yyyy", with the month name
     * taken from the default locale.
     */
    private String myDateFormat(String dateStr){
        String output = dateStr.replace("T", " ");
        try{
            Date date = null;
            try {
                // If parsing fails, date stays null and format throws. The outer catch then
                // returns the string with only the T replaced.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(output);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // The dashes come only from the pattern on the line above. Splitting on them yields
            // day, month and year in that order.
            String[] myformat = dateFormat.format(date).split("-");
            output = myformat[0]+" "+myformat[1]+", "+myformat[2];

        }catch(Exception e){

        }return output;
    }

}
