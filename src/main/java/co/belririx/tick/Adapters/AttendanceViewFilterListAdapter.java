/*
 * Adapter for a searchable list of attendance records: it keeps the full list from the caller and
 * shows only the matching subset held in suggestions. The filter rebuilds suggestions from records
 * whose name, location or date contains the typed text, then publishResults asks the list to
 * redraw. getCount, getItem and getView all read suggestions rather than the full list, so the
 * list shows no rows until a filter has run. Each row shows location, name, and a date with its
 * part order reversed plus a short weekday name.
 */
package co.belririx.tick.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.AttendanceViewModel;
import co.belririx.tick.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendanceViewFilterListAdapter extends BaseAdapter implements Filterable{

    /**
     * Index of the record the filter loop is testing; set on each pass and read back to fetch that
     * same record.
     */
    int count = 0;
    private LayoutInflater layoutInflater;
    /**
     * Full unfiltered list as passed in; the filter reads it but never changes it.
     */
    ArrayList<AttendanceViewModel> mListDatas;
    private Filter filter;
    /**
     * Records currently shown; replaced by a new list on each filter run, so the adapter always
     * draws from the latest result.
     */
    private ArrayList<AttendanceViewModel> suggestions;
    Context context;
    /**
     * Used to run the filter rebuild and the change notices on the UI thread.
     */
    Activity activity;

    public AttendanceViewFilterListAdapter(Context mContext, ArrayList<AttendanceViewModel> aList,Activity mActivity) {
        this.layoutInflater = LayoutInflater.from(mContext);
        mListDatas = aList;
        context = mContext;
        filter = new CustomFilter();
        suggestions = new ArrayList<>();
        activity = mActivity;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the location text of the filtered record, not the model itself.
        return suggestions.get(position).getLocation();
    }



    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.attendance_view_list_items, null);
            holder = new ViewHolder();
            holder.location_tv = (TextViewRegular) convertView.findViewById(R.id.view_loc_tv);
            holder.date_tv = (TextViewRegular) convertView.findViewById(R.id.view_date_tv);
            holder.name_tv = (TextViewRegular) convertView.findViewById(R.id.view_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.location_tv.setText(suggestions.get(position).getLocation());
        holder.name_tv.setText(suggestions.get(position).getName());
        // A stored date with three hyphen-separated parts is reversed, so yyyy-MM-dd becomes
        // dd-MM-yyyy, the pattern getDay expects; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] date = (suggestions.get(position).getDate()).split("-");
        String mDate = date[2] + "-" + date[1] + "-" + date[0];

        // Date on the first line, weekday in parentheses on the second.
        holder.date_tv.setText(mDate + "\n( " +getDay(mDate) + " )");

        return convertView;
    }

    /**
     * Parses a dd-MM-yyyy string in the default locale and formats it as a short weekday name with
     * pattern EEE; on a parse failure the trace is printed and dt1 stays null when it reaches the
     * formatter.
     */
    public String getDay(String input_date){
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
        Date dt1= null;
        try {
            dt1 = format1.parse(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat format2=new SimpleDateFormat("EEE");
        String finalDay=format2.format(dt1);
        return finalDay;
    }


    /**
     * Holds the three text views of a row so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        TextViewRegular location_tv, date_tv,name_tv;
    }

    private class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new Filter.FilterResults();
            // The rebuild runs on the UI thread through the activity, the same thread on which
            // getView reads suggestions.
            activity.runOnUiThread(new Runnable() {
        public void run() {

            // A null list or null constraint leaves this new list empty, so no rows are shown.
            suggestions = new ArrayList<>();
            try {

                if (mListDatas != null && constraint !=null) {
                    // Both the stored fields and the constraint are lowercased, so case does not
                    // matter.
                    String text = constraint.toString().toLowerCase();
                    for (int i = 0; i < mListDatas.size(); i++) {
                        count = i;
                        // A record matches if any of the three fields contains the text; for
                        // example, typing "nor" matches a location of "North Gate".
                        if (mListDatas.get(i).getName().toLowerCase().contains(text) || mListDatas.get(i).getLocation().toLowerCase().contains(text) || mListDatas.get(i).getDate().toLowerCase().contains(text)) {
                            // Uses the model's equals, so the same record is never added twice.
                            if (!suggestions.contains(mListDatas.get(count))) {
                                suggestions.add(mListDatas.get(count));
                            }
                        }
                    }

                }

                results.values = suggestions;
                results.count = suggestions.size();
            } catch (IllegalStateException ex) {
            }
        }
    });
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                synchronized (results) {
                    // Any match refreshes the rows; zero matches marks the data invalid instead.
                    if (results != null && results.count > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetInvalidated();
                            }
                        });
                    }
                }
            } catch (IllegalStateException e) {
                // discard error
            }
        }

    }
}
