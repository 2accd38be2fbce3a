/*
 * Drives an expandable attendance-approval list: each group row shows one employee's punch record,
 * and its single child holds a checkable beat list plus a submit button. The approve icon sends
 * the group's id, tsoId and the punch date to the approve endpoint. The child's submit button
 * sends the same kind of data plus the checked beat ids to the edit endpoint. Dates are reordered
 * by sendDateFormat before they are sent. When the reply status is success, either call shows a
 * toast and asks the host AttendanceApprove to reload through getAttendanceDetails; any other
 * outcome shows a snackbar.
 */
package co.belririx.tick.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import co.belririx.tick.AttendanceApprove;
import co.belririx.tick.CustomClasses.CustomFontButton;
import co.belririx.tick.CustomClasses.TextViewBold;
import co.belririx.tick.CustomClasses.TextViewItalic;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.AttenApproveChildModel;
import co.belririx.tick.Models.AttenApproveParentModel;
import co.belririx.tick.R;
import co.belririx.tick.WebServices.MyInterface;
import co.belririx.tick.WebServices.MyServices;
import co.belririx.tick.WebServices.TICKContants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AttenApproveEListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    Activity mActivity;
    /**
     * Sent as tso_empcode in both requests and passed back to getAttendanceDetails after a
     * success.
     */
    private String tsoId = "";
    private LayoutInflater layoutInflater;

    /**
     * Group positions index this list directly; each model's getIndex value is the key into
     * _listDataChild.
     */
    private ArrayList<AttenApproveParentModel> _listDataHeader; // header titles
    // child data keyed by the header's index

    private HashMap<String, AttenApproveChildModel> _listDataChild;
    /**
     * Host screen that is asked to reload after a successful approve or edit.
     */
    AttendanceApprove fragment;

    /**
     * Both fields are replaced with new instances on every approve or edit call, so each request
     * gets its own response callback.
     */
    MyServices myServices;
    TICKContants tickContants;

    public AttenApproveEListAdapter(Context context, Activity activity, String tsoId, AttendanceApprove fragment, ArrayList<AttenApproveParentModel> listDataHeader, HashMap<String, AttenApproveChildModel> listChildData) {
        this.mContext = context;
        this.mActivity = activity;
        layoutInflater = LayoutInflater.from(this.mContext);
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.tsoId = tsoId;
        this.fragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosititon is ignored, because every group has exactly one child, looked up by the
        // group's index key; HashMap.get gives null when the key is absent.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)
                .getIndex());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final AttenApproveChildModel childModel = (AttenApproveChildModel) getChild(groupPosition, childPosition);

        final ArrayList<String> beatList = childModel.getBeatNameList();
        final ArrayList<String> beatIdList = childModel.getBeatIdList();
        final String index = childModel.getChildIndex();
        final String pDate = childModel.getPunchDate();
        final String empCode = childModel.getEmpCode();

        Log.i("index", "" + index);
        Log.i("beat", "list : " + beatList);

        final MyViewHolder childHolder;
        if (convertView == null) {
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.approve_child_items, null);

            childHolder = new MyViewHolder();

            childHolder.beat_lv = (ListView) convertView.findViewById(R.id.child_lv);
            childHolder.child_submit_btn = (CustomFontButton) convertView.findViewById(R.id.child_submit_btn);

            convertView.setTag(childHolder);
        } else {
            childHolder = (MyViewHolder) convertView.getTag();
        }

        // A new CustomAdapter is built on every bind, so checked state lives in this instance
        // only. The submit listener below captures this same instance to read the selection.
        final CustomAdapter beatAdapter = new CustomAdapter(mContext, beatList, beatIdList);
        childHolder.beat_lv.setAdapter(beatAdapter);

        childHolder.child_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the checked ids by stripping the list brackets. For example, ids "3" and
                // "7" print as "[3, 7]" and become "3, 7". With nothing checked, the result is an
                // empty string.
                String beatId = beatAdapter.getSelectedItems().toString().replace("[", "").replace("]", "");

                Log.i("Data", "tsoCode : " + tsoId + " emp code : " + empCode + " beat id : " + beatId + " date : " + sendDateFormat(pDate));

                editAttendance(view, empCode, tsoId, beatId, sendDateFormat(pDate));
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the row holding the beat list and the submit button.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final AttenApproveParentModel model = (AttenApproveParentModel) getGroup(groupPosition);

        final String mEmpName = model.getName();
        final String mId = model.getId();
        final String mLoc = model.getLocation();
        final String mDate = model.getpDate();
        final String actualBeat = model.getActualBeat();

        MyViewHolder parentHolder;

        if (convertView == null) {
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.approve_parent_items, null);

            parentHolder = new MyViewHolder();
            parentHolder.name_tv = (TextViewRegular) convertView.findViewById(R.id.name_tv);
            parentHolder.id_tv = (TextViewRegular) convertView.findViewById(R.id.id_tv);
            parentHolder.loc_tv = (TextViewItalic) convertView.findViewById(R.id.loc_tv);
            parentHolder.edit_icon = (ImageView) convertView.findViewById(R.id.edit_icon);
            parentHolder.approve_icon = (ImageView) convertView.findViewById(R.id.approve_icon);
            parentHolder.date_tv = (TextViewItalic) convertView.findViewById(R.id.date_tv);
            parentHolder.actual_beat_tv = (TextViewBold) convertView.findViewById(R.id.actual_beat_tv);

            convertView.setTag(parentHolder);
        } else {
            parentHolder = (MyViewHolder) convertView.getTag();
        }

        parentHolder.name_tv.setText(mEmpName);
        parentHolder.id_tv.setText("(" + mId + ")");
        parentHolder.loc_tv.setText(mLoc);
        // Shows the date followed by its abbreviated weekday from getDay, so mDate must be in
        // dd-MM-yyyy form.
        parentHolder.date_tv.setText(mDate + "  ( " + getDay(mDate) + " )");
        parentHolder.actual_beat_tv.setText(actualBeat);

        int iconId = isExpanded ? R.drawable.edit_icon : R.drawable.edit_icon;

        parentHolder.edit_icon.setImageResource(iconId);
        // Toggles this group's expansion. The parent is cast to ExpandableListView, so this
        // adapter must be attached to one.
        parentHolder.edit_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isExpanded){
                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                }else{
                    ((ExpandableListView) parent).expandGroup(groupPosition, true);
                }
            }
        });
        // Approves this group's record, sending the group's id as the employee code and the shown
        // date after sendDateFormat reorders it.
        parentHolder.approve_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("approve", "pos : " + groupPosition);
                Log.i("data", "tso id : " + tsoId + " date : " + sendDateFormat(mDate) + " emp code : " + mId);
                approveAttendance(view, mId, tsoId, sendDateFormat(mDate));
            }
        });

        marqueeText(parentHolder.loc_tv);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets up a single-line scrolling marquee. A repeat limit of -1 repeats without end, and
     * setSelected(true) lets the TextView marquee run without needing focus.
     */
    public void marqueeText(TextViewItalic textView) {
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setHorizontallyScrolling(true);
        textView.setFreezesText(true);
        textView.setMaxLines(1);
        textView.setFreezesText(true);
    }

    // swaps the day and year parts of a dash-separated date
    public String sendDateFormat(String date) {
        // Needs at least three dash-separated parts; fewer throw ArrayIndexOutOfBoundsException,
        // and any parts after the third are dropped. Example: "a-b-c" becomes "c-b-a".
        String[] fDate = date.split("-");
        return fDate[2] + "-" + fDate[1] + "-" + fDate[0];
    }

    /**
     * The request is fire-and-forget from the caller's side: the outcome arrives later through the
     * MyInterface callback, which is set on a new MyServices before sendRequest runs.
     */
    public void approveAttendance(View view, final String empcode, final String tso_empcode, String punch_date) {
        tickContants = new TICKContants();
        myServices = new MyServices();
        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("login", "response : " + response);
                // A null reply, the literal text "null" or a body that fails JSON parsing are all
                // reported with the same generic snackbar.
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status").trim();
                        // Only a trimmed status of exactly "success" counts as success; any other
                        // status text is shown as the snackbar message.
                        if (status.equals("success")) {
                            showToast("Success", mActivity, view, mContext);
                            // Reloads attendance for this tsoId, passing empty strings for the
                            // other three arguments.
                            fragment.getAttendanceDetails(tso_empcode, "", "", "");
                        } else {
                            MyServices.showSnackBar(status, view, mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyServices.showSnackBar("Something went wrong. try after some time..", view, mContext);
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", view, mContext);
                }
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put("empcode", empcode);
        map.put("tso_empcode", tso_empcode);
        map.put("punch_date", punch_date);

        // Body keys are empcode, tso_empcode and punch_date, serialized as one JSON object.
        String sendJson = (new JSONObject(map)).toString().trim();
        Log.i("approve", sendJson);

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.APPROVE_ATTENDANCE), mContext, view);
    }

    /**
     * Same request and response flow as approveAttendance, except beat_id is added to the body and
     * the request goes to the edit endpoint.
     */
    public void editAttendance(View view, final String empcode, final String tso_empcode, final String beat_id, String punch_date) {
        tickContants = new TICKContants();
        myServices = new MyServices();
        myServices.i_obj = new MyInterface() {
            @Override
            public void getVolleyResponse(String response) {
                Log.i("edit", "response : " + response);
                if (response != null && !response.equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status").trim();
                        if (status.equals("success")) {
                            showToast("Success", mActivity, view, mContext);
                            fragment.getAttendanceDetails(tso_empcode, "", "", "");
                        } else {
                            MyServices.showSnackBar(status, view, mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyServices.showSnackBar("Something went wrong. try after some time..", view, mContext);
                    }
                } else {
                    MyServices.showSnackBar("Something went wrong. try after some time..", view, mContext);
                }
            }
        };

        HashMap<String, String> map = new HashMap<>();
        map.put("empcode", empcode);
        map.put("tso_empcode", tso_empcode);
        map.put("beat_id", beat_id);
        map.put("punch_date", punch_date);

        String sendJson = (new JSONObject(map)).toString().trim();
        Log.i("edit", sendJson);

        myServices.sendRequest(sendJson, tickContants.makeEndURL(tickContants.HOST, TICKContants.EDIT_ATTENDANCE), mContext, view);
    }

    public void showToast(String message, Activity activity, View view, Context context) {
        // Builds a Toast from the custom_toast layout, sets its background to app_primary_color,
        // and shows it briefly at the bottom, offset 250 pixels upward.
        LayoutInflater li = activity.getLayoutInflater();
        View layout = li.inflate(R.layout.custom_toast,
                (ViewGroup) view.findViewById(R.id.custom_toast_layout));
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_primary_color));

        TextViewRegular msg = (TextViewRegular) layout.findViewById(R.id.custom_toast_message);
        msg.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 250);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Parses the input with pattern dd-MM-yyyy, then formats it with EEE, giving the abbreviated
     * weekday name in the default locale.
     */
    public String getDay(String input_date) {
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
        Date dt1 = null;
        try {
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat format2 = new SimpleDateFormat("EEE");
        String finalDay = format2.format(dt1);
        return finalDay;
    }

    /**
     * Multi-select beat list shown inside each child row. mChecked maps a row position to true and
     * holds only checked positions, because unchecking deletes the entry.
     */
    public class CustomAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<String> beatList;
        ArrayList<String> beatIdList;
        SparseBooleanArray mChecked = new SparseBooleanArray();
        int count = 0;

        public CustomAdapter(Context context, ArrayList<String> beatList, ArrayList<String> beatIdList) {
            this.mContext = context;
            this.beatList = beatList;
            this.beatIdList = beatIdList;
        }

        @Override
        public int getCount() {
            // Also stores the size in count, which isAllValuesChecked loops over, so getCount must
            // have run before that check.
            count = beatList.size();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                mView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.area_list_items, null, false);
            }

            TextViewRegular sTV1 = (TextViewRegular) mView.findViewById(R.id.tvContent);

            CheckBox mCheckBox = (CheckBox) mView.findViewById(R.id.chbContent);

            sTV1.setText(beatList.get(position));

            // The listener is attached before setChecked below. Restoring the state therefore
            // fires this row's own listener and rewrites the same position, not the old position
            // of a recycled view.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (isChecked) {
                        mChecked.put(position, isChecked);
                        if (isAllValuesChecked()) {
                        }
                    } else {
                        mChecked.delete(position);
                    }
                }
            });
            // SparseBooleanArray.get returns false for a missing key, so rows never checked come
            // back unchecked.
            mCheckBox.setChecked(mChecked.get(position));
            return mView;
        }

        /**
         * True when every position below count is checked; with count 0 the loop never runs and
         * the result is true.
         */
        protected boolean isAllValuesChecked() {
            boolean allChecked = true;
            for (int i = 0; i < count; i++) {
                if (!mChecked.get(i)) {
                    allChecked = false;
                    break;
                }
            }
            return allChecked;
        }

        /**
         * Returns beat ids, not names, for the checked positions in list order; beatIdList must
         * line up with beatList position by position.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < this.beatIdList.size(); i++) {
                if (mChecked.get(i)) {
                    items.add(this.beatIdList.get(i));
                }
            }
            return items;
        }

    }

    /**
     * Alternative beat list that keeps one boolean per row in a plain array instead of a sparse
     * map, and reports selections as names.
     */
    public class CustomAdapter1 extends BaseAdapter {
        Context mContext;
        ArrayList<String> beatList;
        int count = 0;
        boolean[] array = null;

        public CustomAdapter1(Context context, ArrayList<String> beatList) {
            this.mContext = context;
            this.beatList = beatList;
            // The array is sized once from the list's size at construction, so positions must stay
            // below that length.
            array = new boolean[getCount()];
        }

        @Override
        public int getCount() {
            count = beatList.size();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.area_list_items, null, false);

                holder.beat_name_tv = (TextViewRegular) convertView.findViewById(R.id.tvContent);
                holder.beat_name_chkbox = (CheckBox) convertView.findViewById(R.id.chbContent);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.beat_name_tv.setText(beatList.get(position));
            holder.beat_name_chkbox.setChecked(array[position]);
            // single choice: only the clicked row stays checked
            holder.beat_name_chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < array.length; i++) {
                        if (i == position) {
                            array[i] = true;
                        } else {
                            array[i] = false;
                        }
                    }
                    // Rebinds every row so that a box checked earlier is cleared on screen.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Returns beat names, not ids; after any click there is at most one, and before any click
         * there are none.
         */
        public ArrayList<String> getSelectedItems() {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < beatList.size(); i++) {
                if (array[i]) {
                    items.add(beatList.get(i));
                }
            }
            return items;
        }
    }

    class ViewHolder {
        TextViewRegular beat_name_tv;
        CheckBox beat_name_chkbox;
    }

    /**
     * Shared holder type: group rows fill the text and icon fields, and child rows fill only
     * beat_lv and child_submit_btn.
     */
    public class MyViewHolder {
        TextViewRegular name_tv, id_tv;
        TextViewItalic loc_tv, date_tv;
        ListView beat_lv;
        CustomFontButton child_submit_btn;
        ImageView edit_icon, approve_icon;
        TextViewBold actual_beat_tv;
    }

}
