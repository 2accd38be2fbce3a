/*
 * Lets an employee pick one or more locations from the day's beat list and send a punch-in request
 * for them. onCreateView builds the list with a button footer, shows today's date and the stored
 * employee code, and, when a code exists, calls doGetBeats for today. That response fills parallel
 * id/name/status lists, marks beats the server already reports as punched, builds BeatModel rows
 * and installs a select-all header and CustomAdapter. Checked state lives in the shared mChecked
 * map, which the header, the row checkboxes and the submit handler all read or write. The submit
 * handler needs beatAdapter, which only exists after a successful beats response.
 */
package co.belririx.tick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.BeatModel;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchIn extends Fragment {

    /**
     * footer_submit_view holds the punch-in button as a list footer; it is hidden after a
     * successful punch-in and removed when the server reports already punched beats.
     */
    View rootView,footer_submit_view;
    RelativeLayout rootLayout;
    Context context;
    ListView punchin_lv;
    TICKContants tickContants;
    MyServices myServices;
    /**
     * Parallel lists with one shared index: beat id, display name, and a "0"/"1" check status,
     * filled in the server's order by doGetBeats.
     */
    ArrayList<String> m_beat_id_list,m_beat_name_list,m_check_status_list;
    int mYear,mMonth,mDay;
    CheckBox all_chkbox;
    CustomFontButton submit_btn;
    CustomAdapter beatAdapter;
    /**
     * Static, so every instance of the fragment shares it; the beats callback replaces it with a
     * new empty list just before loadDatas fills it.
     */
    public static ArrayList<BeatModel> results;
    public static ArrayList listDatas;
    /**
     * mEmpCode stays empty unless shared preferences yield a real code, and an empty code skips
     * the beats request; mSelectedDate uses the yyyy-MM-dd form sent as beat_date.
     */
    String mEmpCode = "",mSelectedDate = "";
    TextViewRegular month_tv,year_tv,no_data_tv,emp_id_tv;
    /**
     * Maps a row's data index (header not counted) to its checked state; keys missing from the map
     * read as false.
     */
    SparseBooleanArray mChecked;
    /**
     * Set to false by setHeader once the header row has been added.
     */
    private static boolean isNotAdded = true;
    private CheckBox checkBox_header;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.punch_in, container,false);

        context = getActivity();

        month_tv = (TextViewRegular) rootView.findViewById(R.id.month_tv);
        year_tv = (TextViewRegular) rootView.findViewById(R.id.year_tv);
        no_data_tv = (TextViewRegular) rootView.findViewById(R.id.no_data_label);
        emp_id_tv = (TextViewRegular) rootView.findViewById(R.id.emp_id_tv);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.invoice_root_layout);
        punchin_lv = (ListView) rootView.findViewById(R.id.punchin_lv);
        all_chkbox = (CheckBox) rootView.findViewById(R.id.all_chkbox);

        footer_submit_view = getActivity().getLayoutInflater().inflate(R.layout.submit_button_layout, null);
        submit_btn = (CustomFontButton) footer_submit_view.findViewById(R.id.submit_btn);
        submit_btn.setText("p u n c h    i n");
        // Not a selectable row: only its button takes taps.
        punchin_lv.addFooterView(footer_submit_view, null, false);

        submit_btn.setBackgroundResource(R.drawable.login_button_selector);

        //root layout background scaled to the screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.invoice_bg);
        Bitmap bmp1 = Bitmap.createScaledBitmap(bmp, size.x, size.y,
                true);
        BitmapDrawable ob = new BitmapDrawable(getContext().getResources(), bmp1);
        // setBackground exists from API 16; older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rootLayout.setBackground(ob);
        else
            rootLayout.setBackgroundDrawable(ob);

        // getString returns null when the key is absent, so the equals call throws and the catch
        // shows "- - -"; a stored literal "null" shows "-". In both cases mEmpCode stays empty.
        try{
            String emp_code = SplashScreen.sharedPref.getString("emp_code" , null);
            if(!emp_code.equals("null")){
                emp_id_tv.setText(emp_code);
                mEmpCode = emp_code;
            }else{
                emp_id_tv.setText("-");
            }

        }catch (NullPointerException e){
            emp_id_tv.setText("- - -");
        }

        // Calendar.MONTH is zero-based: for the third month mMonth is 2, so getMyMonth(2) gives
        // "Mar" while the date string uses 2 + 1 = 3, padded to "03".
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Despite its name, month_tv shows the padded day of the month; year_tv shows month
        // abbreviation and year.
        month_tv.setText(""+convertToDoubleDigit(mDay));
        year_tv.setText(getMyMonth(mMonth) + ", " + mYear);

        mSelectedDate = mYear + "-" + convertToDoubleDigit(mMonth + 1) + "-" + convertToDoubleDigit(mDay);

        Log.i("date",mSelectedDate);

        // Once the header is added it takes list position 0, so a data row sits at position - 1 in
        // m_beat_name_list and mChecked.
        punchin_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {

                    Toast.makeText(PunchIn.this.context, checkBox_header.getId()  +"\n"+checkBox_header.isChecked() , Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(PunchIn.this.context, m_beat_name_list.get(position-1)+"\n"+mChecked.get(position-1), Toast.LENGTH_SHORT).show();
                }
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only checked rows count; with none checked, a toast asks for a location and no
                // request is sent.
                if(beatAdapter.getSelectedItems().size() > 0){

                    Log.i("selected","items : "+beatAdapter.getSelectedItems());

                    // ArrayList.toString gives "[3, 7]" for ids 3 and 7; stripping the brackets
                    // sends "3, 7" as the beatid value.
                    String beat_id = beatAdapter.getSelectedItems().toString().replace("]","").replace("[","");
                    doPunchIn(mEmpCode , beat_id);
                }else{
                    showToast("Select location");
                }
            }
        });

        // Without an employee code no request runs, so the list, adapter and header are never set
        // up.
        if(!mEmpCode.equals("")){
            doGetBeats(mEmpCode , mSelectedDate);
        }

        return rootView;
    }

    /**
     * Maps a zero-based month index to its three-letter abbreviation; an index outside 0..11 is
     * caught and yields "".
     */
    public String getMyMonth(int month) {
        String output = "";
        try {

            String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
            output = months[month];

        } catch (ArrayIndexOutOfBoundsException err) {}

        return output;
    }

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    private String convertToDoubleDigit(int val) {
        return val < 10 ? "0" + val : "" + val;
    }

    /**
     * Inflates the select-all header against the list for layout params only; it is then hidden,
     * yet still occupies position 0. Adding it before setAdapter matters, as older Android
     * versions reject addHeaderView after an adapter is set.
     */
    private void setHeader() {
        try {
            View mHeader = getActivity().getLayoutInflater().inflate(
                    R.layout.punch_in_lv_header, punchin_lv, false);
            checkBox_header = (CheckBox) mHeader
                    .findViewById(R.id.header_checkbox);
            mHeader.setVisibility(View.GONE);

            checkBox_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the header's state into every row's entry, then the refresh makes
                    // getView re-apply each row's checkbox from mChecked.
                    for (int i = 0; i < beatAdapter.getCount(); i++) {
                        mChecked.put(i, checkBox_header.isChecked());
                    }
                    beatAdapter.notifyDataSetChanged();
                }
            });

            punchin_lv.addHeaderView(mHeader);
            isNotAdded = false;
        } catch (NullPointerException e) {}
    }

    /**
     * Builds a toast from the custom layout in the app's primary color, anchored to the bottom and
     * lifted 250 pixels.
     */
    public void showToast(String message){
        LayoutInflater li = getActivity().getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) rootView.findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_primary_color));

        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Each call creates a new MyServices and sets its callback i_obj before sendRequest, so the
     * response reaches this request's handler. A "success" status hides the punch-in footer; any
     * other status text is shown in a snackbar.
     */
    private void doPunchIn(String emp_code ,String beat_id) {

        tickContants = new TICKContants();
        myServices = new MyServices();

        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                Log.i("punchin","response : "+response);

                // A null or literal "null" response gets a generic snackbar; malformed JSON is
                // only logged.
                if(response != null && !response.equals("null")){

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status").trim();
                        if(status.equals("success")){

                            footer_submit_view.setVisibility(View.GONE);
                            showToast("Success..!");

                        }else{
                            MyServices.showSnackBar(status , rootLayout , context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootLayout, context);
                }
            }
        };


        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("empcode", emp_code);
        hashMap.put("beatid",beat_id);

        // The body carries empcode and beatid, e.g. {"empcode":"E1","beatid":"3, 7"}; HashMap
        // gives no fixed key order.
        String sendJson =  new JSONObject(hashMap).toString().trim();
        Log.i("punch","req : "+sendJson);

        myServices.sendRequest(sendJson , tickContants.makeEndURL(tickContants.HOST , TICKContants.PUNCH_IN),context,rootLayout);
    }

    /**
     * Clears the three lists and mChecked before sending, so each response builds the list from
     * scratch.
     */
    private void doGetBeats(String emp_code , String selected_date) {

        tickContants = new TICKContants();
        myServices = new MyServices();
        m_beat_id_list = new ArrayList<String>();
        m_beat_name_list = new ArrayList<String>();
        m_check_status_list = new ArrayList<String>();
        mChecked = new SparseBooleanArray();

        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {

                Log.i("beats","response : "+response);

                if(response != null && !response.equals("null")){

                    try {
                        JSONObject rootJsonObj = new JSONObject(response);
                        String status = rootJsonObj.optString("status").trim();
                        if(status.equals("success")){

                            JSONObject jsonObject ;

                            // optString returns "" when Beats is absent, and parsing "" as a
                            // JSONArray throws JSONException, which is caught and only logged.
                            String beats = rootJsonObj.optString("Beats");
                            JSONArray jsonArray = new JSONArray(beats);


                            if(jsonArray.length() != 0){
                                no_data_tv.setVisibility(View.GONE);
                                punchin_lv.setVisibility(View.VISIBLE);

                                // Each entry adds its area_id and area_name at the same index of
                                // the parallel lists, with status "0" until a punched entry marks
                                // it.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.optJSONObject(i);
                                    String beat_id = jsonObject.getString("area_id");
                                    String area_name = jsonObject.getString("area_name");

                                    m_beat_id_list.add(beat_id);
                                    m_beat_name_list.add(area_name);
                                    m_check_status_list.add("0");
                                }

                                // When the server lists any punched beat, the footer is removed,
                                // so no punch-in button is shown for that day.
                                String punchedBeats = rootJsonObj.optString("PunchedBeats");
                                JSONArray pArray = new JSONArray(punchedBeats);

                                if(pArray.length() != 0){

                                    punchin_lv.removeFooterView(footer_submit_view);

                                    for (int i = 0; i < pArray.length(); i++) {
                                        jsonObject = pArray.optJSONObject(i);
                                        String beat_id = jsonObject.getString("beat_id");

                                        // The id is parsed to int and then turned back into a
                                        // string by getCheckPosition to find its index: with ids
                                        // ["4","9"] and punched "9", getCheckPosition(9) is 1, so
                                        // status 1 becomes "1" and mChecked[1] true.
                                        int index = Integer.parseInt(beat_id);

                                        if( m_beat_id_list.contains(beat_id)) {
                                            m_check_status_list.set(getCheckPosition(index), "1");
                                            mChecked.put(getCheckPosition(index),true);
                                        }else{
                                            mChecked.put(getCheckPosition(index), false);
                                        }
                                    }
                                }

                                for(int i = 0 ; i < m_beat_id_list.size() ; i++){


                                }

                                // results must be a fresh list before loadDatas runs, because
                                // loadDatas appends to it; the header is added before setAdapter.
                                results = new ArrayList<BeatModel>();
                                listDatas = loadDatas();

                                beatAdapter = new CustomAdapter(PunchIn.this.context,results);
                                setHeader();
                                punchin_lv.setAdapter(beatAdapter);

                            }else{
                                no_data_tv.setVisibility(View.VISIBLE);
                                punchin_lv.setVisibility(View.GONE);
                            }

                        }else if(status.equals("No Beats Found")){
                            no_data_tv.setVisibility(View.VISIBLE);
                            punchin_lv.setVisibility(View.GONE);

                        }else{
                            MyServices.showSnackBar(status , rootLayout , context);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    MyServices.showSnackBar("Something went wrong. try after some time..", rootLayout, context);
                }
            }
        };


        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("empcode", emp_code);
        hashMap.put("beat_date",selected_date);

        String sendJson =  new JSONObject(hashMap).toString().trim();
        Log.i("beat","req : "+sendJson);

        myServices.sendRequest(sendJson , tickContants.makeEndURL(tickContants.HOST , TICKContants.GET_BEATS),context,rootLayout);
    }



    /**
     * Zips the three parallel lists into BeatModel objects appended to results; the lists must
     * have equal length and results must be non-null.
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
     * Caches a row's name label and checkbox in the view's tag, so CustomAdapter1 skips
     * findViewById on recycled rows.
     */
    class ViewHolder {
        TextViewRegular beat_name_tv;
        CheckBox beat_name_chkbox;
    }

    /**
     * Single-selection adapter that keeps its own boolean array per row instead of the shared
     * mChecked map.
     */
    public class CustomAdapter1 extends BaseAdapter {
        int count = 0;
        ArrayList<BeatModel> mListDatas;
        Context mContext;
        boolean[] array = null;

        public CustomAdapter1(Context context, ArrayList<BeatModel> listDatas) {
            this.mContext = context;
            this.mListDatas = listDatas;
            // The array is sized once from the list at construction; getView and getSelectedItems
            // index it by row, so the list must not grow afterwards.
            this.array = new boolean[this.getCount()];
        }

        @Override
        public int getCount() {
            this.count = this.mListDatas.size();
            return this.count;
        }

        @Override
        public Object getItem(int index) {
            // Returns the index itself rather than the BeatModel; CustomAdapter does the same.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int index, View cview, ViewGroup arg2) {
            ViewHolder holder;
            if (cview == null) {
                holder = new ViewHolder();

                cview = ((LayoutInflater) this.mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.area_list_items, null, false);

                holder.beat_name_tv = (TextViewRegular) cview.findViewById(R.id.tvContent);
                holder.beat_name_chkbox = (CheckBox) cview.findViewById(R.id.chbContent);

                cview.setTag(holder);
            } else {
                holder = (ViewHolder) cview.getTag();
            }

            holder.beat_name_tv.setText(mListDatas.get(index).getBeatName());
            holder.beat_name_chkbox.setChecked(array[index]);

            // single selection: only the clicked row stays checked
            holder.beat_name_chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < array.length; i++) {
                        if (i == index)
                            array[i] = true;
                        else
                            array[i] = false;
                    }
                    // Redrawing makes every visible row re-read array, so the previously checked
                    // box shows unchecked.
                    notifyDataSetChanged();
                }
            });
            return cview;
        }

        /**
         * Returns the beat ids of set entries in list order, which under single selection is at
         * most one.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> items = new ArrayList<String>();

            for (int i = 0; i < mListDatas.size(); i++) {
                if (array[i])
                    items.add(mListDatas.get(i).getBeatId());
            }
            return items;
        }


    }

    /**
     * Multi-select adapter whose checked state is the fragment's mChecked, keyed by data index, so
     * the header checkbox and the submit handler see the same selection.
     */
    public class CustomAdapter extends BaseAdapter {
        int count = 0;
        ArrayList<BeatModel> mListDatas;
        Context context;

        public CustomAdapter(Context context, ArrayList<BeatModel> listDatas) {
            this.context = context;
            this.mListDatas = listDatas;
        }

        @Override
        public int getCount() {
            this.count = this.mListDatas.size();
            return this.count;
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View cview, ViewGroup arg2) {
            // Recycled rows are reused without a holder; both views are looked up again each time.
            View mView = cview;
            if (mView == null) {
                mView = ((LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.area_list_items, null, false);
            }

            TextViewRegular sTV1 = (TextViewRegular) mView.findViewById(R.id.tvContent);
            final CheckBox mCheckBox = (CheckBox) mView.findViewById(R.id.chbContent);

            sTV1.setText(mListDatas.get(position).getBeatName());

            // The new listener replaces the recycled view's old one before setChecked below, so
            // restoring this row's state does not fire the listener bound to the row the view
            // showed before.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    // Checking stores true and ticks the header only when every row is checked;
                    // unchecking deletes the entry, which then reads false, and clears the header.
                    if(isChecked){
                        mChecked.put(position, isChecked);
                        if(isAllValuesChecked()){
                            checkBox_header.setChecked(isChecked);
                        }
                    }else{
                        mChecked.delete(position);
                        checkBox_header.setChecked(isChecked);
                    }

                }
            });
            mCheckBox.setChecked(mChecked.get(position));

            return mView;
        }

        /**
         * Uses count as last set by getCount and relies on SparseBooleanArray.get returning false
         * for missing keys.
         */
        protected boolean isAllValuesChecked() {
            for(int i = 0; i < count; i++) {
                if(!mChecked.get(i)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns beat ids of rows marked true in list order, including beats the server reported
         * as punched, since those were set true in mChecked.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> items = new ArrayList<String>();

            for (int i = 0; i < mListDatas.size(); i++) {
                if (mChecked.get(i))
                    items.add(mListDatas.get(i).getBeatId());
            }
            return items;
        }
    }

    // position of the given beat id in m_beat_id_list, -1 if not found
    public int getCheckPosition(int pos){

        // The id is compared as a decimal string, and the scan does not stop at a match, so with
        // ids ["4","9","4"] looking up 4 returns 2, the last match.
        int op = -1;
        String ip = Integer.toString(pos);

        for(int i = 0 ; i < m_beat_id_list.size() ; i++){
            if(m_beat_id_list.get(i).equals(ip)){

                op = i;
            }
        }


        return op;
    }
}
