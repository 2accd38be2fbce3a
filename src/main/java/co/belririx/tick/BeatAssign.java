/*
 * Builds a beat-assignment screen with a spinner, an employee name autocomplete, two date labels
 * filled from date pickers, and a list. Tapping the go icon, once both dates are picked, expands
 * the range into one row per day through dateInterval and dummyData. It then hands those rows and
 * a per-row position map to BeatAssignAdapter, and the assign button logs that adapter's
 * selection. Two inner adapters list the beat names with checkboxes: one keeps a single choice in
 * its own array, and the other records ticks in mChecked and keeps a header checkbox in step. The
 * results, listDatas and count fields are static, so every instance of this fragment shares them.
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import co.belririx.tick.Adapters.BeatAssignAdapter;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.BeatAssignModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BeatAssign extends Fragment {

    View rootView;
    Context context;
    Spinner beat_spinner;
    AutoCompleteTextView actv_emp_name;
    TextViewRegular from_date_tv,to_date_tv;
    MySpinnerAdapter mySpinnerAdapter;
    private int mYear, mMonth, mDay;
    Typeface font;
    ListView beat_listview;
    /**
     * Beat names used both as the location list given to each date row and as the rows of the
     * inner adapters.
     */
    public static String[] beat_array = {"Teynampet","Guidy","Saidapet","Tambaram"};
    /**
     * Maps each date row index to a position value, starting at 0; dummyData replaces it with a
     * new map on every build.
     */
    public HashMap<Integer, Integer> mKeepPos;
    /**
     * Rows built by dummyData; the go icon resets it before each build so rows from an earlier
     * range do not pile up.
     */
    public static ArrayList<BeatAssignModel> results;
    public BeatAssignAdapter mAdapter;
    public static ArrayList listDatas;
    public ArrayList<String> m_date_list,m_location_list;
    /**
     * Written only by the adapters' getCount, so it stays 0 until a list has asked one of them for
     * its size, and loops bounded by it do nothing before then.
     */
    private static int count = 0;
    /**
     * setHeader clears this flag once the header view is attached to the list.
     */
    private static boolean isNotAdded = true;
    LinearLayout root_layout;
    private CheckBox checkBox_header;
    CustomAdapter beatAdapter;
    CustomFontButton assign_btn;
    ImageView beat_go_icon;
    String[] language = {"C", "C++", "Java", "JBoss", ".NET", "iPhone", "Android", "ASP.NET", "PHP"};
    /**
     * Checked state for CheckableAdapter rows, keyed by position; a missing key reads as false.
     */
    SparseBooleanArray mChecked = new SparseBooleanArray();

    public BeatAssign() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.beat_assign, container, false);

        context = getActivity();

        beat_spinner = (Spinner) rootView.findViewById(R.id.beat_spinner);
        actv_emp_name = (AutoCompleteTextView) rootView.findViewById(R.id.actv_emp_name);

        from_date_tv = (TextViewRegular) rootView.findViewById(R.id.from_date_tv);
        to_date_tv = (TextViewRegular) rootView.findViewById(R.id.to_date_tv);

        root_layout = (LinearLayout) rootView.findViewById(R.id.root_layout);

        beat_listview = (ListView) rootView.findViewById(R.id.beat_list);

        assign_btn = (CustomFontButton) rootView.findViewById(R.id.assign_btn);
        beat_go_icon = (ImageView) rootView.findViewById(R.id.beat_go_icon);

        // Loaded from the app's assets on each view creation and applied to the name field.
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");

        actv_emp_name.setTypeface(font);

        /** SpinnerAdapter for dropdown list*/
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_custom_tv, Arrays.asList(getResources().getStringArray(R.array.agency_spinner_array)));
        beat_spinner.setAdapter(mySpinnerAdapter);

        //To dynamically change the size of the bitmap based on the device screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The background image is decoded at full size and then scaled to the display's pixel
        // width and height, so it fills the screen on any device.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.admin_bg);
        Bitmap compressedBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        BitmapDrawable background = new BitmapDrawable(getContext().getResources(),compressedBmp);
        // setBackground exists only from API 16; older devices take the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root_layout.setBackground(background);
        } else {
            root_layout.setBackgroundDrawable(background);
        }

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        /**
         * Datepicker for from_date
         */
        from_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                Calendar c = Calendar.getInstance();
                // The current date is re-read on each click, so the dialog always opens on today
                // rather than on an earlier pick.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context,R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {


                                // DatePicker months run from 0, hence the +1; padded output such
                                // as day 7 of month 3 gives "07-03-" plus the year, which matches
                                // the dd-MM-yyyy pattern that dateInterval parses.
                                from_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit(monthOfYear+1) + "-" + year
                                );

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        /**
         * Datepicker for to_date
         */
        to_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.MyDateDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same dd-MM-yyyy form as the from date, so both labels can be
                                // parsed by dateInterval.
                                to_date_tv.setText(convertToDoubleDigit(dayOfMonth) + "-" + convertToDoubleDigit(monthOfYear+1) + "-" + year
                                );

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        ArrayAdapter<String> actv_adapter =
                new ArrayAdapter<String>(context, R.layout.actv_drop_down_tv, language);
        // Suggestions from the language array appear after a single typed character.
        actv_emp_name.setThreshold(1);
        actv_emp_name.setAdapter(actv_adapter);

        assign_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // mAdapter is null until the go icon has built the list, and a click before
                    // then raises a NullPointerException that this catch swallows without logging.
                    Log.i("selected",mAdapter.getSelectedItems());

                } catch (NullPointerException n) {

                }
            }
        });


        beat_go_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is built only when both labels no longer show their placeholder texts
                // "From Date" and "To Date".
                if((!from_date_tv.getText().equals("From Date"))&&(!to_date_tv.getText().equals("To Date"))) {

                    results = new ArrayList<BeatAssignModel>();
                    // dummyData must run before the adapter is created, because it assigns the new
                    // mKeepPos that the next line hands to the adapter.
                    listDatas = dummyData();

                    mAdapter = new BeatAssignAdapter(getActivity(), listDatas, mKeepPos);
                    beat_listview.setAdapter(mAdapter);
                }else{
                    Log.i("error", "select date");
                }

            }
        });

        return rootView;
    }

    private void setHeader(){
        // Inflating against the list without attaching gives the header the list's layout
        // parameters; addHeaderView attaches it below.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.beat_area_lv_header,beat_listview, false);
        checkBox_header = (CheckBox) headerView.findViewById(R.id.header_checkbox);
        checkBox_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every row from 0 to count-1 to the header's state, then the adapter redraws
                // so each row checkbox follows it.
                for (int i = 0; i < count; i++) {
                    mChecked.put(i, checkBox_header.isChecked());
                }
                beatAdapter.notifyDataSetChanged();
            }
        });
        beat_listview.addHeaderView(headerView);
        isNotAdded = false;

    }

    /**
     * Lists every date from startDate to endDate, both included, in dd-MM-yyyy form.
     */
    public static ArrayList<String> dateInterval(String startDate, String endDate) {
        ArrayList<String> dateList = new ArrayList<>();
        try {


            // Non-lenient parsing is not set, so the default lenient formatter accepts
            // out-of-range fields by rolling them over.
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
            Date fdate = null, tdate = null;
            try {
                fdate = formatter1.parse(startDate);
                tdate = formatter1.parse(endDate);
                Calendar c = Calendar.getInstance();
                c.setTime(tdate);
                // The end date is pushed one day later so the strict before() test below still
                // includes the end day; a three-day range gives a bound on the fourth day and
                // three strings.
                c.add(Calendar.DATE, 1);
                tdate = c.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar d1 = Calendar.getInstance();
            // If either date failed to parse, its value is still null and setTime or before()
            // throws; the outer catch then returns the list as it stands, which is empty.
            d1.setTime(fdate);
            // A start date after the end date skips the loop and yields an empty list.
            while (d1.getTime().before(tdate)) {
                Date result = d1.getTime();
                String resultStr = formatter1.format(result);
                dateList.add(resultStr);
                Log.i("date", "date : " + resultStr);
                d1.add(Calendar.DATE, 1);
            }
        } catch(NullPointerException e2) {
            e2.printStackTrace();
        }
        return dateList;
    }

    /**
     * Testing datas: one row per date in the selected range, each with all beats
     */
    public ArrayList<BeatAssignModel> dummyData() {

        m_location_list = new ArrayList<>(Arrays.asList(beat_array));
        m_date_list = new ArrayList<String>();
        // Reads the labels' current text, so the range is whatever the date pickers last set.
        m_date_list = dateInterval(from_date_tv.getText().toString(),to_date_tv.getText().toString());

        mKeepPos = new HashMap<Integer, Integer>();

        // One model per day, each given the same m_location_list object with all four beats, and
        // each index seeded with position 0 in mKeepPos.
        for (int i = 0; i < m_date_list.size(); i++) {
            BeatAssignModel punchModel = new BeatAssignModel();
            punchModel.setDate(m_date_list.get(i));
            punchModel.setBeat_list(m_location_list);
            mKeepPos.put(i, 0);

            results.add(punchModel);
        }
        return results;
    }

    class ViewHolder {
        TextViewRegular beat_name_tv;
        CheckBox beat_name_chkbox;
    }

    // Custom Adapter for listview
    public class CustomAdapter extends BaseAdapter {

        Context mContext;
        boolean[] array = null;

        public CustomAdapter(Context context) {

            mContext = context;
            // The array is sized through getCount, which also sets the shared count to the number
            // of beats.
            array = new boolean[getCount()];
        }

        public int getCount() {

            count = beat_array.length;
            return count;
        }

        /**
         * Items are represented by their position alone; callers look names up in beat_array.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated with no parent and later attached by the ListView; the
                // ViewHolder tag lets recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.area_list_items, null, false);

                holder.beat_name_tv = (TextViewRegular) convertView.findViewById(R.id.tvContent);
                holder.beat_name_chkbox = (CheckBox) convertView.findViewById(R.id.chbContent);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.beat_name_tv.setText(beat_array[position]);
            // The checkbox is restored from array on every bind, because a recycled view may still
            // show another row's state.
            holder.beat_name_chkbox.setChecked(array[position]);

            // Single selection: only the clicked row stays checked
            holder.beat_name_chkbox.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Single choice: clicking row 2 of four leaves array as false, false, true,
                    // false; clicking a checked row again keeps it checked.
                    for(int i=0; i<array.length; i++) {
                        if(i == position) {
                            array[i] = true;

                        } else {
                            array[i] = false;
                        }
                    }
                    // Redraws every visible row so the previously chosen checkbox is unticked.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public ArrayList<String> getSelectedItems() {

            ArrayList<String> items = new ArrayList<String>();

            // Collects names whose flag is set; with the single-choice click this holds at most
            // one name.
            for(int i=0; i< beat_array.length; i++) {
                if(array[i]) {
                    items.add(beat_array[i]);
                }
            }
            return items;
        }

    }
    public class CheckableAdapter extends BaseAdapter {

        ArrayList<CheckBox> mCheckBoxes = new ArrayList<CheckBox>();
        Context mContext;

        public CheckableAdapter(Context context) {

            mContext = context;
        }

        @Override
        public int getCount() {
            count = beat_array.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View mView = convertView;
            if (mView == null) {
                LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = mInflater.inflate(R.layout.area_list_items, null, false);
            }

            TextViewRegular sTV1 = (TextViewRegular) mView.findViewById(R.id.tvContent);
            final CheckBox mCheckBox = (CheckBox) mView.findViewById(R.id.chbContent);

            sTV1.setText(beat_array[position]);

            // The listener is replaced before setChecked below, so any change fired while binding
            // is recorded under this row's position and not under the position of the row the view
            // last showed.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A tick stores true for this row and ticks the header only when every row up
                    // to count is now set; an untick removes the key and always unticks the
                    // header.
                    if (isChecked) {
                        mChecked.put(position, isChecked);
                        if (isAllValuesChecked())
                            checkBox_header.setChecked(isChecked);
                    } else {
                        mChecked.delete(position);
                        checkBox_header.setChecked(isChecked);
                    }
                }
            });
            // SparseBooleanArray.get returns false for positions never ticked or since deleted.
            mCheckBox.setChecked(mChecked.get(position) ? true : false);
            return mView;
        }

        /**
         * Walks positions 0 to count-1 and stops at the first gap; with count 4 and rows 0, 1 and
         * 3 ticked it returns false at row 2.
         */
        protected boolean isAllValuesChecked() {

            // All items are checked only if every position is marked in mChecked
            for (int i = 0; i < count; i++) {
                if (!mChecked.get(i)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns names in list order for every position marked true in mChecked.
         */
        public ArrayList<String> getSelectedItems() {

            ArrayList<String> selectedItems = new ArrayList<String>();

            for (int i = 0; i< beat_array.length; i++) {
                if (mChecked.get(i)) {
                    selectedItems.add(beat_array[i]);
                }
            }
            return selectedItems;
        }
    }

    /**
     * Pads one-digit values with a leading zero, turning 5 into "05" and leaving 12 as "12".
     */
    private String convertToDoubleDigit(int val){

        return (val<10)?"0"+val:""+val;
    }


}
