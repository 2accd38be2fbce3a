/*
 * Backs an auto-complete dropdown with records from a supplied list of ACTVModel entries. A filter
 * pass rebuilds the suggestions list by matching the typed text, ignoring case, against each
 * record's name or id. Every adapter query reads from suggestions, never from the full list:
 * count, item, id and row view. Rows show both name and id, but getItem yields the name, while
 * getFFId returns the id at the same position.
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
import co.belririx.tick.Models.ACTVModel;
import co.belririx.tick.R;

import java.util.ArrayList;

public class ACTVAdapter extends BaseAdapter implements Filterable {

    Context context;
    private LayoutInflater layoutInflater;
    /**
     * Full source list; the filter only scans it and never changes it, so its order decides the
     * order of suggestions.
     */
    ArrayList<ACTVModel> mListDatas;
    private Filter filter;
    /**
     * Current matches. Every filter pass replaces this list with a new one, so positions passed to
     * getItem, getFFId and getView always refer to the latest pass.
     */
    private ArrayList<ACTVModel> suggestions;
    Activity activity;
    /**
     * Copy of the filter loop index; it is read only inside that loop.
     */
    int count = 0;

    public ACTVAdapter(Context mContext, ArrayList<ACTVModel> mListDatas, Activity mActivity) {
        layoutInflater = LayoutInflater.from(mContext);
        this.mListDatas = mListDatas;
        this.context = mContext;
        filter = new CustomFilter();
        suggestions = new ArrayList<>();
        this.activity = mActivity;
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
    public Object getItem(int i) {
        // Returns the name, so the value handed back for a picked row is the name rather than the
        // id.
        return suggestions.get(i).geteName();
    }

    /**
     * Pairs with getItem: call it with the same position to get the id of the suggestion that was
     * picked.
     */
    public String getFFId(int pos) {
        return suggestions.get(pos).geteId();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // Inflates the row and looks up the two text views only for a new row; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.actv_list_items, null);
            holder = new ViewHolder();
            holder.name_tv = (TextViewRegular) convertView.findViewById(R.id.actv_name);
            holder.id_tv = (TextViewRegular) convertView.findViewById(R.id.actv_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name_tv.setText(suggestions.get(i).geteName());
        holder.id_tv.setText(suggestions.get(i).geteId());

        return convertView;
    }

    public class ViewHolder {
        TextViewRegular name_tv, id_tv;
    }

    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults results = new FilterResults();

            // The whole pass, including swapping in the new suggestions list, is posted to the
            // activity's UI thread, so suggestions is reassigned on the same thread where getCount
            // and getView read it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    suggestions = new ArrayList<>();
                    try {
                        // With no source list or no constraint, suggestions stays empty and the
                        // results report a count of 0.
                        if (mListDatas == null || constraint == null) {
                            // nothing to match against, suggestions stay empty
                        } else {

                            // We perform filtering operation
                            for (int i = 0; i < mListDatas.size(); i++) {
                                count = i;
                                // Both sides are lowercased, so the constraint "ab" matches a
                                // record named "Cabin" and also one whose id contains "AB".
                                if ((mListDatas.get(i).geteName().toLowerCase().contains(constraint.toString().toLowerCase()) || mListDatas.get(i).geteId().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                                    // A record already present in suggestions is not added again,
                                    // so equal records appear once.
                                    if (!suggestions.contains(mListDatas.get(count))) {
                                        suggestions.add(mListDatas.get(count));
                                    }
                                }
                            }
                        }

                        results.values = suggestions;
                        results.count = suggestions.size();
                    } catch (IllegalStateException e) {

                    }
                }
            });
            return results;
        }

        @Override
        protected void publishResults(final CharSequence constraint, FilterResults results) {
            try {
                synchronized (results) {
                    // Both notifications are posted to the UI thread; which one runs depends only
                    // on the count set in performFiltering.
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

            }
        }
    }


}
