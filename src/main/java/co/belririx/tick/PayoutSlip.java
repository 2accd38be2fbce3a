/*
 * Shows an employee's pay details for a chosen month as earnings, deductions, sub totals and a
 * grand total, and saves the matching PDF slip under TICK on external storage. getInvoiceDetails
 * runs on creation and after each month/year pick; its callback rebuilds parallel name and amount
 * lists, records the sub-total rows, feeds InvoiceModel rows to PayoutAdapter and stores the
 * slip's URL and file name. Download checks write permission, probes that URL with a HEAD request
 * off the main thread, then runs DownloadFileFromURL, which writes the file and posts a
 * notification that opens it.
 */
package co.belririx.tick;

import android.Manifest;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.util.Log;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.belririx.tick.Adapters.PayoutAdapter;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.CustomNumberPicker;
import co.belririx.tick.CustomClasses.CustomSpan;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.InvoiceModel;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between the network callbacks, the click handlers and the download task,
 * so the latest response decides what Download fetches and where it is saved.
 */
public class PayoutSlip extends Fragment {
    View rootView;
    ListView salary_lv;
    /**
     * Row labels shown in the list, parallel to m_amount_list: index i of both lists forms one
     * row, so the two lists must always grow together.
     */
    public ArrayList<String> m_name_list = new ArrayList<>();
    public ArrayList<String> m_amount_list = new ArrayList<>();
    ImageView calender_icon;
    TextViewRegular month_tv,year_tv;
    TextViewRegular no_data_tv;
    /**
     * Years offered by the picker, from PROJECT_YEAR up to the current year inclusive; filled in
     * onCreateView.
     */
    String[] year_array;
    String[] month_array = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    int mYear, mMonth, mDay;
    /**
     * False when the server reports submit status "P" and true for any other status; also reset to
     * false when a new month is confirmed in the picker.
     */
    boolean submitted_status = false;
    public TICKContants tickContants;
    public MyServices obj = null;
    CustomFontButton download_btn;
    View footer_submit_view;
    public PayoutAdapter payoutAdapter;
    /**
     * Rows built by loadDatas. Because loadDatas appends to this list, it must be replaced with a
     * new list before each build or rows would repeat.
     */
    public ArrayList<InvoiceModel> results;
    public ArrayList listDatas;
    private static final String PAYSLIP_FOLDER_NAME = "TICK";
    int PROJECT_YEAR = 2017;
    private int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 10;
    ProgressBar progressBar;
    RelativeLayout rootLayout;
    String selected_month,selected_year;
    /**
     * Full download URL of the slip for the month last loaded; empty until a successful details
     * response sets it.
     */
    String payslip_file_path = "";
    /**
     * Name the downloaded file is saved under; replaced by the last path segment of the server's
     * filepath on each successful response.
     */
    String payslip_file_name = "payslip.pdf";
    /**
     * Section lists for earnings and deductions: each holds a header row, the component rows and a
     * Sub Total row, with amounts kept parallel to names.
     */
    public ArrayList<String> m_earnings_name_list = new ArrayList<>();
    public ArrayList<String> m_deduction_name_list = new ArrayList<>();
    public ArrayList<String> m_earnings_amount_list = new ArrayList<>();
    public ArrayList<String> m_deduction_amount_list = new ArrayList<>();
    /**
     * Indices in m_name_list of the two Sub Total rows. Static, so it is shared by every instance,
     * and it is replaced on each buildFinalListItems call.
     */
    public static ArrayList<Integer> sub_total_position_list = new ArrayList<>();
    /**
     * Folder path with a trailing slash, set by the download task on its background thread and
     * read again in onPostExecute.
     */
    String internalDir = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, attaches the Download button as the list footer and sets up the
        // TICK folder, background, date labels, year range and click handlers, then requests the
        // current month's details.
        rootView = inflater.inflate(R.layout.payout_slip, container,
                false);

        salary_lv = (ListView) rootView.findViewById(R.id.salary_lv);
        calender_icon = (ImageView) rootView.findViewById(R.id.calender_icon);
        month_tv = (TextViewRegular) rootView.findViewById(R.id.month_tv);
        year_tv = (TextViewRegular) rootView.findViewById(R.id.year_tv);
        no_data_tv = (TextViewRegular) rootView.findViewById(R.id.no_data_label);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.payout_root_layout);

        // The footer scrolls with the list, so the Download button sits after the last row; hiding
        // footer_submit_view later hides the button as well.
        footer_submit_view = getActivity().getLayoutInflater().inflate(R.layout.submit_button_layout, null);
        salary_lv.addFooterView(footer_submit_view);
        download_btn = (CustomFontButton) footer_submit_view.findViewById(R.id.submit_btn);
        download_btn.setText("Download");
        // Runs before any permission check, so without write access mkdirs fails and only a log
        // line is written.
        createProjectFolder();

        // permits disk and network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The background image is stretched to the full display size; any failure leaves the
        // layout's own background in place.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.invoice_bg);
            Bitmap result = Bitmap.createScaledBitmap(bmp, size.x, size.y, true);
            BitmapDrawable background = new BitmapDrawable(getContext().getResources(), result);
            // setBackground exists from API 16; older devices fall back to the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                rootLayout.setBackground(background);
            }
            else{
                rootLayout.setBackgroundDrawable(background);
            }
        } catch (Exception e) {
        }


        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        month_tv.setText(getMyMonth(mMonth));
        year_tv.setText("" + mYear);

        // One entry per year since PROJECT_YEAR: when the current year is PROJECT_YEAR + 2,
        // year_count is 3 and the entries are PROJECT_YEAR, PROJECT_YEAR + 1 and PROJECT_YEAR + 2.
        int year_count = (mYear - PROJECT_YEAR) + 1;
        year_array = new String[year_count];
        for (int i = 0; i < year_count; i++) {
            year_array[i] = "" + (PROJECT_YEAR + i);
        }

        calender_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads today's date again on each tap, so the picker always opens at the current
                // month and year rather than at the last one chosen.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Index of the current year in year_array; stays 0 if the year is not found.
                int year_index = 0;
                for (int i = 0; i < year_array.length; i++) {
                    if (mYear == Integer.parseInt(year_array[i])) {
                        year_index = i;
                    }
                }
                monthYearPicker(mMonth, year_index);
            }
        });
        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays a short fade-in of the button's own label as tap feedback.
                fadeInText(download_btn, download_btn.getText().toString());
                if (!submitted_status) {
                }
                // The existence check is a blocking HEAD request, so it runs on its own thread and
                // the download or the message follows on the main thread.
                if (checkWriteExternalPermission()) {
                    // Captures the URL and the activity at tap time; the URL is the one stored by
                    // the latest details response.
                    final String path = payslip_file_path;
                    final Activity activity = getActivity();
                    new Thread() {
                        public void run() {
                            final boolean exists = IfURLExists(path);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (exists) {
                                        new DownloadFileFromURL().execute(path);
                                    } else {
                                        showToast("Contact Administrator..!");
                                        Log.i("devuser", "path : " + path);
                                    }
                                }
                            });
                        }
                    }.start();
                } else {
                    // The permission result is not acted upon later, so once access is granted the
                    // user must tap Download again.
                    showToast("Permission Required");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                }

            }
        });

        try {
            // A null sharedPref throws NullPointerException, which is caught below, so no request
            // is sent and the list stays as inflated.
            TICKContants.EMP_CODE = SplashScreen.sharedPref.getString("emp_code", null);
            TICKContants.LOGIN_STATUS = SplashScreen.sharedPref.getString("login_status", null);

            String tmpMnth, tmpYear;
            // Calendar.MONTH is zero-based while the service takes months from 1, so a current
            // month index of 0 is sent as "1".
            tmpMnth = Integer.toString(mMonth + 1);
            tmpYear = Integer.toString(mYear);
            //request for invoice details
            getInvoiceDetails(TICKContants.EMP_CODE, tmpMnth, tmpYear);
        } catch (NullPointerException e) {

        }
        return rootView;
    }

    /**
     * True only when the app or its caller holds WRITE_EXTERNAL_STORAGE, as reported by
     * checkCallingOrSelfPermission.
     */
    private boolean checkWriteExternalPermission() {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = getContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code matches the one sent from the Download handler, but the branch takes no
        // action.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE) {
        }
    }

    /**
     * Maps a zero-based month index to its short name: 0 gives "Jan", 11 gives "Dec", and any
     * index outside 0 to 11 also falls back to "Dec".
     */
    public String getMyMonth(int month) {
        //"Dec" by default
        String output = "Dec";
        try {
            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            output = months[month];
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return output;
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", while 12 gives "12".
     */
    public String convertToDoubleDigit(int val) {
        String output;
        if (val < 10) {
            output = "0" + val;
        } else {
            output = "" + val;
        }
        return output;
    }

    /*Build the list items from the name and amount lists*/
    public ArrayList<InvoiceModel> loadDatas() {
        // Pairs each name with the amount at the same index, so m_amount_list must be at least as
        // long as m_name_list. Rows are appended to results, which the caller must have set to a
        // fresh list.
        for (int i = 0; i < m_name_list.size(); i++) {
            InvoiceModel invoiceModel = new InvoiceModel();
            invoiceModel.setSalaryName(m_name_list.get(i));
            invoiceModel.setSalaryAmount(m_amount_list.get(i));
            results.add(invoiceModel);
        }
        return results;
    }

    /**
     * Opens a modal month and year picker; month_index is 0 to 11 and year_index indexes
     * year_array. OK reloads the details for the chosen period, Cancel only closes the dialog.
     */
    public void monthYearPicker(int month_index, int year_index) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.month_year_picker);
        dialog.setTitle(null);
        final Button ok_btn, cancel_btn;
        final CustomNumberPicker month_picker, year_picker;
        ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        month_picker = (CustomNumberPicker) dialog.findViewById(R.id.month_picker);
        year_picker = (CustomNumberPicker) dialog.findViewById(R.id.year_picker);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");
        cancel_btn.setTypeface(tf);
        ok_btn.setTypeface(tf);

        // The pickers work on indices 0 to n-1 and display the matching strings, so the value read
        // back is an index, not a month or year.
        month_picker.setDisplayedValues(month_array);
        month_picker.setMinValue(0);
        month_picker.setMaxValue(month_array.length - 1);
        month_picker.setValue(month_index);

        year_picker.setDisplayedValues(year_array);
        year_picker.setMinValue(0);
        year_picker.setMaxValue(year_array.length - 1);
        year_picker.setValue(year_index);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitted_status = false;
                // Picker value 2 becomes month "3" (not zero-padded) with label "Mar", and the
                // year string is read from year_array at the chosen index.
                selected_month = Integer.toString(month_picker.getValue() + 1);
                selected_year = year_array[year_picker.getValue()];
                dialog.dismiss();
                month_tv.setText(month_array[month_picker.getValue()]);
                year_tv.setText(selected_year);
                getInvoiceDetails(TICKContants.EMP_CODE, selected_month, selected_year);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the back key and outside touches don't close it; only OK or Cancel
        // do.
        dialog.setCancelable(false);
        dialog.show();
        // Applied after show() so the dialog spans the full width and sizes its height to its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends a details request for the given employee, month and year, and updates the list, labels
     * and download target in the callback when the reply arrives.
     */
    public void getInvoiceDetails(String emp_code, String month, String year) {
        tickContants = new TICKContants();
        obj = new MyServices();
        // Each call creates a new MyServices with its own callback, so the reply is handled by the
        // callback bound to this request's object.
        obj.i_obj = new MyInterface() {

            @Override
            public void getVolleyResponse(String response) {
                Log.i("payout", "" + response);
                // Three outcomes: a null response shows a snackbar, the literal text "null" shows
                // the no-data label, and anything else is parsed as JSON.
                if (response != null) {
                    if (!response.equals("null")) {
                        try {
                            JSONObject rootJsonObj = new JSONObject(response);
                            String status = rootJsonObj.optString("status").trim();
                            String submit_status = rootJsonObj.optString("submit").trim();

                            if (status.equals("success")) {
                                // Pay Details holds a JSON array encoded as text. If the key is
                                // missing, optString gives an empty string, new JSONArray throws,
                                // and the catch below only prints the trace, leaving the screen as
                                // it was.
                                String pay_details = rootJsonObj.optString("Pay Details").trim();
                                JSONArray jsonArray = new JSONArray(pay_details);
                                if (jsonArray.length() > 0) {
                                    // All six lists are replaced rather than cleared so rows from
                                    // an earlier month never carry over; the section headers get
                                    // an empty amount to keep names and amounts aligned.
                                    m_name_list = new ArrayList<>();
                                    m_amount_list = new ArrayList<>();
                                    m_earnings_name_list = new ArrayList<>();
                                    m_deduction_name_list = new ArrayList<>();
                                    m_earnings_amount_list = new ArrayList<>();
                                    m_deduction_amount_list = new ArrayList<>();
                                    m_earnings_name_list.add("Earnings");
                                    m_deduction_name_list.add("Deductions");
                                    m_earnings_amount_list.add("");
                                    m_deduction_amount_list.add("");
                                    no_data_tv.setVisibility(View.GONE);
                                    footer_submit_view.setVisibility(View.VISIBLE);
                                    salary_lv.setVisibility(View.VISIBLE);
                                    // Totals are ints: each step adds a double and truncates
                                    // toward zero, so earnings of 1000.5 then 200.7 give 1000 then
                                    // 1200, and a deduction of 150.5 gives -150.
                                    int sub_earnings_total = 0,sub_deduction_total = 0,total = 0;
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject object = jsonArray.optJSONObject(j);
                                        String cName = object.optString("Component_Name");
                                        // optDouble followed by Double.toString means a value of
                                        // 1500 is shown as "1500.0".
                                        String cValueStr = Double.toString(object.optDouble("Component_Value"));
                                        String cType = object.optString("Component_Type");
                                        double cValueTmp = 0;
                                        // Type "A" rows go to earnings and "D" rows to deductions
                                        // with a leading minus; rows of any other type are skipped
                                        // and add 0 to the grand total.
                                        if (cType.equals("A")){
                                            m_earnings_name_list.add("\t\t"+cName);
                                            m_earnings_amount_list.add("\t\t"+cValueStr);
                                            cValueTmp = Double.parseDouble(cValueStr);
                                            sub_earnings_total = (int) (sub_earnings_total+Double.parseDouble(cValueStr));
                                        }
                                        else if (cType.equals("D")){
                                            m_deduction_name_list.add("\t\t"+cName);
                                            m_deduction_amount_list.add("\t\t-"+cValueStr);
                                            cValueTmp = Double.parseDouble("-"+cValueStr);
                                            sub_deduction_total = (int) (sub_deduction_total+Double.parseDouble("-"+cValueStr));
                                        }
                                        // The grand total sums both signs, so earnings of 1200 and
                                        // a deduction of 150 give 1050.
                                        total = (int) (total+cValueTmp);
                                    }

                                    // Each Sub Total row must come last in its section;
                                    // buildFinalListItems finds it by its trimmed label.
                                    m_earnings_name_list.add("\t\tSub Total");
                                    m_deduction_name_list.add("\t\tSub Total");
                                    m_earnings_amount_list.add(""+sub_earnings_total);
                                    m_deduction_amount_list.add(""+sub_deduction_total);
                                    // Copies the earnings section, then the deductions section,
                                    // into m_name_list, which was emptied above; the Total and
                                    // Grand Total rows follow them.
                                    buildFinalListItems();
                                    m_name_list.add("Total");
                                    m_amount_list.add("");
                                    m_name_list.add("\t\tGrand Total");
                                    m_amount_list.add(""+total);

                                    // Reset before loadDatas because loadDatas appends to results.
                                    results = new ArrayList<>();
                                    listDatas = loadDatas();
                                    try {
                                        payoutAdapter = new PayoutAdapter(getActivity(), listDatas);
                                        salary_lv.setAdapter(payoutAdapter);
                                    } catch (NullPointerException e) {

                                    }
                                    // Only "P" leaves submitted_status false; any other value,
                                    // including an empty one, sets it true.
                                    if (submit_status.equals("P")) {
                                        submitted_status = false;
                                    } else {
                                        submitted_status = true;
                                    }
                                    // Only "S" keeps the list and download button; any other
                                    // status shows the no-data label and hides the footer and list.
                                    if (submit_status.equals("S")) {
                                        // Rebuilds the rows into a fresh list and sets a new
                                        // adapter on the list view.
                                        results = new ArrayList<InvoiceModel>();
                                        listDatas = loadDatas();
                                        try {
                                            payoutAdapter = new PayoutAdapter(getActivity(), listDatas);
                                            salary_lv.setAdapter(payoutAdapter);
                                        } catch (NullPointerException e) {

                                        }
                                    } else {
                                        no_data_tv.setVisibility(View.VISIBLE);
                                        footer_submit_view.setVisibility(View.GONE);
                                        salary_lv.setVisibility(View.GONE);
                                    }
                                } else {
                                    no_data_tv.setVisibility(View.VISIBLE);
                                    footer_submit_view.setVisibility(View.GONE);
                                    salary_lv.setVisibility(View.GONE);
                                }
                                // Read even when Pay Details is empty; a missing "filepath" gives
                                // an empty name, so no earlier month's slip is fetched.
                                payslip_file_path = TICKContants.DOWNLOAD_URL + rootJsonObj.optString("filepath");
                                // The server path may contain folders; File.getName keeps only the
                                // last segment, so "a/b/payslip.pdf" becomes "payslip.pdf", which
                                // names the saved file.
                                payslip_file_name = rootJsonObj.optString("filepath");
                                File name = new File(payslip_file_name);
                                payslip_file_name = name.getName();
                            } else {
                                // The server's status text replaces the no-data label's text and
                                // stays there for later no-data displays.
                                no_data_tv.setText(status);
                                no_data_tv.setVisibility(View.VISIBLE);
                                footer_submit_view.setVisibility(View.GONE);
                                salary_lv.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        no_data_tv.setVisibility(View.VISIBLE);
                        footer_submit_view.setVisibility(View.GONE);
                        salary_lv.setVisibility(View.GONE);
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootView, getActivity());
                }
            }
        };

        // The request body is a JSON object with empcode, month and year string fields; HashMap
        // order decides the key order in the text.
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("empcode", emp_code);
        hashMap.put("month", month);
        hashMap.put("year", year);
        String sendJson = new JSONObject(hashMap).toString();
        Log.i("payout","req : "+sendJson);
        // The endpoint URL is HOST joined with INVOICE_DETAILS by makeEndURL; the reply is
        // delivered to getVolleyResponse above.
        obj.sendRequest(sendJson.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.INVOICE_DETAILS), getActivity(), rootView);
    }

    /**
     * Appends the earnings rows and then the deduction rows to m_name_list and m_amount_list,
     * recording where each Sub Total row lands. With two earnings and one deduction, earnings take
     * indices 0 to 3 (Sub Total at 3), first_count becomes 1 + 3 = 4, and the deduction Sub Total
     * at section index 2 is stored as 6.
     */
    private void buildFinalListItems() {
        sub_total_position_list = new ArrayList<>();
        int first_count = 1;
        for (int i = 0;i<m_earnings_amount_list.size();i++){
            m_name_list.add(m_earnings_name_list.get(i));
            m_amount_list.add(m_earnings_amount_list.get(i));
            if (m_earnings_name_list.get(i).toString().trim().equals("Sub Total")){
                sub_total_position_list.add(i);
                // first_count starts at 1 and adds the earnings Sub Total index, which is that
                // section's last index, so it equals the earnings section size, the offset where
                // deductions begin.
                first_count += i;
            }
        }
        for (int i = 0;i<m_deduction_amount_list.size();i++){
            m_name_list.add(m_deduction_name_list.get(i));
            m_amount_list.add(m_deduction_amount_list.get(i));
            if (m_deduction_name_list.get(i).toString().trim().equals("Sub Total")){
                sub_total_position_list.add(first_count+i);
            }
        }
    }

    /**
     * Posts the same empcode, month and year body to the SUBMIT_INVOICE endpoint and sets
     * submitted_status to true when the reply's status is "success"; any other status is shown in
     * a snackbar.
     */
    public void submitInvoice(String emp_code, String month, String year) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {

            @Override
            public void getVolleyResponse(String response) {
                if (response != null) {
                    // The literal text "null" is ignored without any message.
                    if (!response.equals("null")) {
                        try {
                            // The reply is treated as a quoted JSON string: the outer quotes are
                            // dropped and every backslash removed, so a quoted
                            // {\"status\":\"success\"} becomes {"status":"success"}.
                            String s = response.substring(1, response.length() - 1).replace("\\", "");
                            JSONObject rootJsonObj = new JSONObject(s);
                            String status = rootJsonObj.optString("status").trim();
                            if (status.equals("success")) {
                                submitted_status = true;
                            } else {

                                MyServices.showSnackBar(status, rootView, getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootView, getActivity());
                }
            }
        };

        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("empcode", emp_code);
        hashMap.put("month", month);
        hashMap.put("year", year);
        String sendJson = new JSONObject(hashMap).toString();
        obj.sendRequest(sendJson.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.SUBMIT_INVOICE), getActivity(), rootView);
    }

    /**
     * Shared by every fadeInText call; each call replaces both, so they refer to the most recent
     * animation.
     */
    static CustomSpan customSpan;
    static SpannableString spannableString;

    /**
     * Lets ObjectAnimator drive the span's alpha through setAlpha and read it back through
     * getAlpha.
     */
    private static final Property<CustomSpan, Integer> FADE_INT_PROPERTY =
            new Property<CustomSpan, Integer>(Integer.class, "FADE_INT_PROPERTY") {
                @Override
                public void set(CustomSpan span, Integer value) {
                    span.setAlpha(value);
                }

                @Override
                public Integer get(CustomSpan object) {
                    return object.getAlpha();
                }
            };
    /**
     * Covers the whole label with a CustomSpan and animates its alpha from 0 to 255 over 50 ms;
     * each frame sets the same SpannableString on the button again so the view redraws with the
     * span's new alpha.
     */
    public static void fadeInText(final Button btn, String str) {
        customSpan = new CustomSpan();
        spannableString = new SpannableString(str);
        int start = 0;
        int end = str.length();
        spannableString.setSpan(customSpan, start, end, 0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(customSpan, FADE_INT_PROPERTY, 0, 255);
        // IntEvaluator interpolates whole numbers between the start value 0 and end value 255.
        objectAnimator.setEvaluator(new IntEvaluator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                btn.setText(spannableString);
            }
        });
        objectAnimator.setDuration(50);
        objectAnimator.start();
    }

    /**
     * Shows a short toast from the custom_toast layout on the app's primary color, placed at the
     * bottom and offset 250 pixels upward.
     */
    public void showToast(String message) {
        LayoutInflater li = getActivity().getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) rootView.findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_primary_color));
        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);
        Toast toast = new Toast(getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Makes sure TICK exists under the external storage root; an existing folder is left alone and
     * a failed mkdirs is only logged.
     */
    private void createProjectFolder() {
        File mediaStorageDir;
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), PAYSLIP_FOLDER_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(PAYSLIP_FOLDER_NAME, "failed to create directory");
            } else {
                Log.d(PAYSLIP_FOLDER_NAME, "created directory");
            }
        }
    }

    /**
     * Posts a notification that opens the saved PDF in a viewer. The file is shared through
     * FileProvider with the given authority, which must match a provider declared for the app or
     * getUriForFile throws; the read-grant flag lets the viewer open the content URI.
     */
    public void sendNotification(String filepath) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity());
        mBuilder.setAutoCancel(true);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(filepath);
        Uri uri = FileProvider.getUriForFile(getActivity(), "co.belririx.tick.co.treeline.tick.provider", file);
        intent.setDataAndType(uri, "application/pdf");
        Log.i(PAYSLIP_FOLDER_NAME, "file path : " + filepath);
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setContentTitle("TICK - Payslip");
        mBuilder.setContentText("Tap to view.!");
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new download's notification replaces the previous one.
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Downloads the URL passed to execute into TICK/payslip_file_name while progressBar is shown.
     * doInBackground returns null on success and "failed" on any exception, and onPostExecute
     * branches on that result.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), PAYSLIP_FOLDER_NAME);

            // Set here on the background thread and read in onPostExecute to build the saved path
            // for the toast and notification.
            internalDir = mediaStorageDir.getPath() + '/';
            try {
                System.out.println("Downloading");
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // Writes to TICK/<server file name> on external storage, overwriting any earlier
                // download of the same name. Both streams are closed on a failure too.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(internalDir + payslip_file_name)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }
                    // flushing output

                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // UI updates for the failure happen in onPostExecute
                return "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            System.out.println("Downloaded");
            progressBar.setVisibility(View.GONE);
            // A non-null result means the download failed: a retry message is shown and no
            // notification is posted.
            if (file_url != null) {
                showToast("Try Again Later..!");
                return;
            }
            // The shown path is the folder path plus the file name taken from the last details
            // response.
            showToast("Saved to " + internalDir + payslip_file_name);
            sendNotification(internalDir + payslip_file_name);

        }
    }

    /**
     * Returns true only when a HEAD request to the URL answers 200; any other code, including a
     * redirect, or any exception such as a malformed URL or network failure, gives false. It
     * blocks until the server answers, so it must run off the main thread.
     */
    public static boolean IfURLExists(String URLName) {
        boolean exists = false;
        try {
            // setFollowRedirects is static and sets the default for every HttpURLConnection in the
            // process, so a 3xx reply is returned as-is instead of being followed.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            con.setRequestMethod("HEAD");

            if (con.getResponseCode() == 200) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }
}
