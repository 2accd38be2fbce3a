/*
 * A fragment that loads one employee's pay breakdown for a chosen month and year and lets them
 * submit the invoice for that period. onCreateView wires the views and sets the period to the
 * current month and year. It then calls getInvoiceDetails, whose callback parses the server's "Pay
 * Details", computes totals, fills the list through loadDatas and sets submitted_status from the
 * response. The calendar icon opens monthYearPicker, whose OK button stores selected_month and
 * selected_year and fetches again. The footer button calls submitInvoice only while
 * submitted_status is false, and fadeInText animates that button's label.
 */
package co.belririx.tick;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.util.Property;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.belririx.tick.Adapters.InvoiceAdapter;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.CustomNumberPicker;
import co.belririx.tick.CustomClasses.CustomSpan;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.InvoiceModel;
import co.belririx.tick.Utils.FindIPAddress;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInvoice extends Fragment {
    View rootView;
    RelativeLayout rootLayout;
    public TICKContants tickContants;
    /**
     * Raw list of InvoiceModel rows returned by loadDatas and handed to InvoiceAdapter.
     */
    public ArrayList listDatas;
    /**
     * Parallel lists: index j of the names and index j of the amounts form one row in loadDatas.
     * getInvoiceDetails fills them with a single "Invoice Amount" entry.
     */
    public ArrayList<String> m_name_list = new ArrayList<String>();
    public ArrayList<String> m_amount_list = new ArrayList<String>();
    /**
     * Earnings and deduction lists hold a header at index 0 with an empty amount, then
     * tab-prefixed components, then "\tSub Total". Each name list is kept the same length as its
     * amount list.
     */
    public ArrayList<String> m_earnings_name_list = new ArrayList<String>();
    public ArrayList<String> m_deduction_name_list = new ArrayList<String>();
    public ArrayList<String> m_earnings_amount_list = new ArrayList<String>();
    public ArrayList<String> m_deduction_amount_list = new ArrayList<String>();
    public InvoiceAdapter invoiceAdapter;
    ListView salary_lv;
    View footer_submit_view;
    TextViewRegular month_tv, year_tv,no_data_tv,invoice_no_tv;
    ImageView calender_icon;
    CustomFontButton submit_btn;
    /**
     * Must be non-null before loadDatas runs; getInvoiceDetails assigns a new list just before
     * calling it.
     */
    public ArrayList<InvoiceModel> results;
    /**
     * Index 0..11 matches Calendar.MONTH and the month picker's value range.
     */
    String[] month_array = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    int mYear, mMonth, mDay;
    /**
     * Year labels from PROJECT_YEAR through the current year, inclusive; the year picker's value
     * is an index into this array.
     */
    String[] year_array;
    /**
     * Gate for the submit tap. getInvoiceDetails and the picker's OK reset it to false; it becomes
     * true when the fetched "submit" field is not "P" or when a submit succeeds.
     */
    boolean submitted_status = false;
    public MyServices obj = null;
    int PROJECT_YEAR = 2017;
    /**
     * selected_month is 1-based and unpadded, so March is "3". selected_year is a label taken from
     * the current year or from year_array.
     */
    String selected_month, selected_year, ipAddress = "";
    /**
     * Lets ObjectAnimator drive a CustomSpan's alpha through its setAlpha and getAlpha.
     */
    private static final Property<CustomSpan, Integer> FADE_INT_PROPERTY = new Property<CustomSpan, Integer>(Integer.class,
            "FADE_INT_PROPERTY") {
        @Override
        public void set(CustomSpan span,
                        Integer value
        ) {
            span.setAlpha(value);
        }

        @Override
        public Integer get(
                CustomSpan object
        ) {
            return object.getAlpha();
        }
    };
    /**
     * Shared by every fadeInText call and replaced by each one, so an earlier animation's listener
     * that is still running draws the newest text.
     */
    static SpannableString spannableString;
    static CustomSpan customSpan;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.submit_invoice, container, false);
        salary_lv = (ListView) rootView.findViewById(R.id.salary_lv);
        calender_icon = (ImageView) rootView.findViewById(R.id.calender_icon);
        month_tv = (TextViewRegular) rootView.findViewById(R.id.month_tv);
        year_tv = (TextViewRegular) rootView.findViewById(R.id.year_tv);
        no_data_tv = (TextViewRegular) rootView.findViewById(R.id.no_data_label);
        invoice_no_tv = (TextViewRegular) rootView.findViewById(R.id.invoice_no_tv);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.invoice_root_layout);
        // The footer is inflated without a parent and added before any adapter is set; older
        // platform versions reject addFooterView after setAdapter.
        footer_submit_view = getActivity().getLayoutInflater().inflate(R.layout.submit_button_layout, null);
        salary_lv.addFooterView(footer_submit_view);
        submit_btn = (CustomFontButton) footer_submit_view.findViewById(R.id.submit_btn);
        submit_btn.setBackgroundResource(R.drawable.login_button_selector);
        // Scales invoice_bg to the display's exact pixel size, stretching it to fill the screen
        // regardless of aspect ratio.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.invoice_bg), size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(), bmp);
        // setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootLayout.setBackground(background);
        } else {
            rootLayout.setBackgroundDrawable(background);
        }

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        month_tv.setText(getMyMonth(mMonth));
        // One label per year since PROJECT_YEAR. With mYear two years after 2017, n is 3 and the
        // labels are three consecutive years starting at "2017".
        int n = mYear - PROJECT_YEAR + 1;
        year_tv.setText("" + mYear);
        year_array = new String[n];
        for (int i = 0; i < n; i++) {
            year_array[i] = "" + (PROJECT_YEAR + i);
        }

        ipAddress = FindIPAddress.getIPAddress(true);

        // Each tap re-reads today's date and opens the picker preset to the current month and
        // year, not to the last selection. If the current year is absent from year_array, ind
        // stays 0 and the first year is shown.
        calender_icon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ) {

                        Calendar c = Calendar.getInstance();
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                        int ind = 0;
                        for (int k = 0; k < year_array.length; k++) {
                            int ar_y = Integer.parseInt(year_array[k]);
                            if (mYear == ar_y) {
                                ind = k;
                            }
                        }
                        monthYearPicker(mMonth, ind);
                    }
                }
        );

        // The fade runs on every tap, but a request is sent only while submitted_status is false,
        // and it uses the period currently selected.
        submit_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View view) {
                        fadeInText(submit_btn, submit_btn.getText().toString());
                        if (submitted_status == false) {
                            submitInvoice(TICKContants.EMP_CODE, selected_month, selected_year);
                        }

                    }
                }
        );

        // Any NullPointerException in this block, for example a null SplashScreen.sharedPref, is
        // swallowed and the first fetch is skipped. Calendar.MONTH is 0-based, so March gives 2
        // and selected_month becomes "3".
        try {
            TICKContants.EMP_CODE = SplashScreen.sharedPref.getString("emp_code", null);
            TICKContants.LOGIN_STATUS = SplashScreen.sharedPref.getString("login_status", null);
            selected_month = Integer.toString(mMonth + 1);
            selected_year = Integer.toString(mYear);
            getInvoiceDetails(TICKContants.EMP_CODE, selected_month, selected_year);
        } catch (NullPointerException e) {
        }

        return rootView;
    }

    /**
     * Maps a 0-based month index to its abbreviation. Any index outside 0..11 keeps the default,
     * so both 12 and -1 return "Dec".
     */
    public String getMyMonth(
            int number
    ) {
        String output = "Dec";
        try {
            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            output = months[number];
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        return output;
    }

    /**
     * Prefixes "0" to any value under 10: 7 becomes "07" and 12 stays "12".
     */
    public String convertToDoubleDigit(
            int i
    ) {
        String output = "";
        if (i < 10) {
            output = "0" + i;
        } else {
            output = "" + i;
        }
        return output;
    }


    /**
     * Appends one InvoiceModel per index of m_name_list, paired with m_amount_list at the same
     * index. m_amount_list must be at least as long. It adds to results without clearing it, so
     * the caller supplies a fresh list.
     */
    public ArrayList<InvoiceModel> loadDatas(
    ) {
        for (int j = 0; j < m_name_list.size(); j++) {
            InvoiceModel invoiceModel = new InvoiceModel();
            invoiceModel.setSalaryName(m_name_list.get(j));
            invoiceModel.setSalaryAmount(m_amount_list.get(j));
            results.add(invoiceModel);
        }
        return results;
    }


    /**
     * month is a 0-based month and year is an index into year_array, not a year value.
     */
    public void monthYearPicker(
            int month,
            int year
    ) {
        final int mm = month;
        final int yy = year;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.month_year_picker);
        dialog.setTitle(null);
        final Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        final CustomNumberPicker month_picker = (CustomNumberPicker) dialog.findViewById(R.id.month_picker);
        final CustomNumberPicker year_picker = (CustomNumberPicker) dialog.findViewById(R.id.year_picker);

        // The typeface is loaded from assets each time the dialog opens.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");
        cancel_btn.setTypeface(tf);
        ok_btn.setTypeface(tf);

        // The displayed labels map picker values 0..11 to month abbreviations, so the value read
        // back stays 0-based.
        month_picker.setDisplayedValues(month_array);
        month_picker.setMinValue(0);
        month_picker.setMaxValue(month_array.length - 1);
        month_picker.setValue(mm);

        year_picker.setDisplayedValues(year_array);
        year_picker.setMinValue(0);
        year_picker.setMaxValue(year_array.length - 1);
        year_picker.setValue(yy);

        // Picker month value 4 with year index 1 stores selected_month "5" and the second label of
        // year_array. It clears submitted_status, updates both labels and refetches for that
        // period.
        ok_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ) {
                        submitted_status = false;
                        selected_month = Integer.toString(month_picker.getValue() + 1);
                        selected_year = year_array[year_picker.getValue()];
                        dialog.dismiss();
                        month_tv.setText(month_array[month_picker.getValue()]);
                        year_tv.setText(selected_year);
                        getInvoiceDetails(TICKContants.EMP_CODE, selected_month, selected_year);
                    }
                }
        );

        cancel_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ) {
                        dialog.dismiss();
                    }
                }
        );

        // Back and outside taps do not close the dialog, so only OK or Cancel dismiss it. After
        // show(), the window is widened to full width with its height wrapping the content.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Resets submitted_status, then posts {"empcode","month","year"} as JSON to the
     * invoice-details endpoint. The callback redraws the list or switches to the no-data state.
     */
    public void getInvoiceDetails(
            String emp_code,
            String month,
            String year
    ) {
        tickContants = new TICKContants();
        obj = new MyServices();
        submitted_status = false;
        // A null response only shows a snackbar. The literal string "null", a non-success status,
        // an empty "Pay Details" array and malformed JSON all hide the list and footer and show
        // the no-data label.
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(
                    String response
            ) {
                Log.i("invoice", "" + response);
                if (response != null) {
                    if (!response.equals("null")) {
                        try {
                            JSONObject rootJsonObj = new JSONObject(response);
                            String status = rootJsonObj.optString("status").trim();
                            String submit_status = rootJsonObj.optString("submit").trim();
                            String invoice_no = rootJsonObj.optString("invoice_number");
                            // The invoice number is shown before the status is checked; every
                            // non-success path overwrites it with "-".
                            invoice_no_tv.setText(invoice_no);
                            if (status.equals("success")) {
                                String pay_details = rootJsonObj.optString("Pay Details").trim();
                                // "Pay Details" is read as a string and parsed again. A missing
                                // key yields "" and a JSONException, which the catch turns into
                                // the no-data state.
                                JSONArray jsonArray = new JSONArray(pay_details);
                                if (jsonArray.length() > 0) {
                                    // New lists are created for each response so rows from the
                                    // previous period do not carry over.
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
                                    // Totals are ints, truncated after each addition. Starting
                                    // from 0, adding 1500.75 gives 1500, and then adding 200.5
                                    // gives 1700.
                                    int Total = 0, sub_earnings_total = 0, sub_deduction_total = 0;
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        JSONObject job = jsonArray.optJSONObject(k);
                                        String name = job.optString("Component_Name");
                                        // optDouble renders the value with a decimal, so 1500
                                        // becomes "1500.0".
                                        String amount = Double.toString(job.optDouble("Component_Value"));
                                        String type = job.optString("Component_Type");
                                        double tmpt = 0.0;
                                        // Type "A" goes to earnings. Any type other than "A" or
                                        // "D" leaves tmpt at 0 and adds no row.
                                        if (type.equals("A")) {
                                            m_earnings_name_list.add("\t" + name);
                                            m_earnings_amount_list.add("\t" + amount);
                                            tmpt = Double.parseDouble(amount);
                                            sub_earnings_total = (int) (sub_earnings_total + Double.parseDouble(amount));
                                        } else if (type.equals("D")) {
                                            // only deductions whose name contains "app" are counted
                                            if (name.toLowerCase().contains("app")) {
                                                m_deduction_name_list.add("\t" + name);
                                                m_deduction_amount_list.add("\t-" + amount);
                                                // The sign comes from prefixing "-" to the text:
                                                // "250.0" becomes "-250.0", which lowers both the
                                                // deduction subtotal and Total by 250.
                                                tmpt = Double.parseDouble("-" + amount);
                                                sub_deduction_total = (int) (sub_deduction_total + Double.parseDouble("-" + amount));
                                            }
                                        }
                                        Total = (int) (Total + tmpt);

                                    }

                                    // The subtotals close their own lists; only Total reaches
                                    // m_name_list as the "Invoice Amount" row.
                                    m_earnings_name_list.add("\tSub Total");
                                    m_deduction_name_list.add("\tSub Total");
                                    m_earnings_amount_list.add("" + sub_earnings_total);
                                    m_deduction_amount_list.add("" + sub_deduction_total);
                                    m_name_list.add("Invoice Amount");
                                    m_amount_list.add("" + Total);
                                    results = new ArrayList<>();
                                    listDatas = loadDatas();

                                    // getActivity() returns null once the fragment is detached.
                                    // The resulting NullPointerException is swallowed and the
                                    // previous adapter stays in place.
                                    try {
                                        invoiceAdapter = new InvoiceAdapter(getActivity(), listDatas);
                                        salary_lv.setAdapter(invoiceAdapter);
                                    } catch (NullPointerException e) {
                                    }
                                    // Only "P" allows a submit; any other value, including an
                                    // empty or missing field, marks the period as already
                                    // submitted.
                                    if (submit_status.equals("P")) {
                                        submitted_status = false;
                                        submit_btn.setText("S U B M I T");
                                    } else {
                                        submitted_status = true;
                                        submit_btn.setText("ALREADY SUBMITTED");
                                    }
                                } else {
                                    no_data_tv.setVisibility(View.VISIBLE);
                                    footer_submit_view.setVisibility(View.GONE);
                                    salary_lv.setVisibility(View.GONE);
                                    invoice_no_tv.setText("-");
                                }
                            } else {
                                // The server's status text becomes the no-data message.
                                no_data_tv.setText(status);
                                no_data_tv.setVisibility(View.VISIBLE);
                                footer_submit_view.setVisibility(View.GONE);
                                salary_lv.setVisibility(View.GONE);
                                invoice_no_tv.setText("-");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            no_data_tv.setVisibility(View.VISIBLE);
                            footer_submit_view.setVisibility(View.GONE);
                            salary_lv.setVisibility(View.GONE);
                            invoice_no_tv.setText("-");
                        }
                    } else {
                        no_data_tv.setVisibility(View.VISIBLE);
                        footer_submit_view.setVisibility(View.GONE);
                        salary_lv.setVisibility(View.GONE);
                        invoice_no_tv.setText("-");
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootView,
                            getActivity());
                }
            }
        };

        // The month is sent unpadded, for example "3".
        Map<Object, Object> data = new HashMap<>();
        data.put("empcode", emp_code);
        data.put("month", month);
        data.put("year", year);
        JSONObject json = new JSONObject(data);
        String req = json.toString();
        Log.i("Invoice", "req : " + req);
        obj.sendRequest(req.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.INVOICE_DETAILS),
                getActivity(), rootView);
    }

    /**
     * Logs earnings and then deductions pairwise by index, relying on each name list being as long
     * as its amount list.
     */
    private void dispTEMPList(
    ) {
        Log.i("disp", "entry");
        for (int k = 0; k < m_earnings_amount_list.size(); k++) {
            Log.i("+", m_earnings_name_list.get(k) + " , " + m_earnings_amount_list.get(k));
        }

        for (int k = 0; k < m_deduction_amount_list.size(); k++) {
            Log.i("+", m_deduction_name_list.get(k) + " , " + m_deduction_amount_list.get(k));
        }
    }

    /**
     * Posts {"empcode","ip_address","month","year"} to the submit endpoint, looking up the IP
     * again rather than reusing ipAddress. The literal response "null" produces no feedback; a
     * null response shows a snackbar.
     */
    public void submitInvoice(
            String emp_code,
            String month,
            String year
    ) {
        tickContants = new TICKContants();
        obj = new MyServices();
        obj.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(
                    String response
            ) {
                if (response != null) {
                    if (!response.equals("null")) {
                        try {
                            JSONObject rootJsonObj = new JSONObject(response);
                            String status = rootJsonObj.optString("status").trim();
                            // On success, the flag blocks further submit taps for this period.
                            // fadeInText also replaces the text of a fade still running from the tap.
                            if (status.equals("success")) {
                                fadeInText(submit_btn, "S U B M I T T E D");
                                submitted_status = true;
                            } else {
                                // A non-success status is shown to the user as it came back.
                                MyServices.showSnackBar(status, rootView, getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyServices.showSnackBar("Something went wrong. try after some time..", rootView, getActivity());
                        }
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootView,
                            getActivity());
                }
            }
        };

        Map<Object, Object> data = new HashMap<>();
        data.put("empcode", emp_code);
        data.put("ip_address", FindIPAddress.getIPAddress(true));
        data.put("month", month);
        data.put("year", year);
        JSONObject json = new JSONObject(data);
        String req = json.toString();
        Log.i("submit", "req : " + req);
        obj.sendRequest(req.trim(), tickContants.makeEndURL(tickContants.HOST, TICKContants.SUBMIT_INVOICE),
                getActivity(), rootView);
    }


    /**
     * Shows str on btn with its alpha animated from 0 to 255. It is static, so its state lives in
     * the shared spannableString and customSpan.
     */
    public static void fadeInText(
            final Button btn,
            String str
    ) {
        // This is the Span that will be used to animate
        customSpan = new CustomSpan();

        spannableString = new SpannableString(str);

        // Set the span over the whole text
        int from = 0;
        int to = str.length();
        spannableString.setSpan(customSpan, from, to, 0);

        // Each frame, the animator writes the interpolated alpha to the span through
        // FADE_INT_PROPERTY.
        ObjectAnimator anim = ObjectAnimator.ofInt(customSpan, FADE_INT_PROPERTY, 0, 255);
        anim.setEvaluator(new IntEvaluator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(
                    ValueAnimator animation
            ) {
                // Setting the text again on each frame makes the button redraw with the span's new
                // alpha.
                btn.setText(spannableString);
            }
        });

        // A 50 ms fade, so the label appears almost at once.
        anim.setDuration(50);
        anim.start();
    }

}
