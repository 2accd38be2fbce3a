/*
 * Feeds a ListView from a list of PunchListModel, one row per punch in list order. Rows are
 * recycled through a ViewHolder kept in the view's tag, so the date, area and image views are
 * looked up once per inflated row. Every getView call rewrites all three from the model at that
 * position. The list object is the caller's own, so changes to it show only after the adapter is
 * told to refresh.
 */
package co.belririx.tick.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.PunchListModel;
import co.belririx.tick.R;

import java.util.ArrayList;

/**
 * Punch list: date, area and the approved / not approved image of each punch.
 */
public class PunchListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<PunchListModel> mListDatas;

    public PunchListAdapter(Activity mActivity, ArrayList<PunchListModel> aList) {
        this.layoutInflater = LayoutInflater.from(mActivity);
        mListDatas = aList;
    }

    @Override
    public int getCount() {
        return mListDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mListDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is the id, so ids shift when entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.punch_list_items, null);
            holder = new ViewHolder();
            holder.date_tv = (TextViewRegular) convertView.findViewById(R.id.punch_date_tv);
            holder.area_tv = (TextViewRegular) convertView.findViewById(R.id.punch_area_tv);
            holder.status_img = (ImageView) convertView.findViewById(R.id.punch_status_img);
            convertView.setTag(holder);
        } else {
            // The tag was set when this row was first inflated, so the cast matches.
            holder = (ViewHolder) convertView.getTag();
        }
        PunchListModel model = mListDatas.get(position);
        holder.date_tv.setText(model.getDate());
        holder.area_tv.setText(model.getArea());
        // The status is a drawable resource id, not a flag, and is drawn as given.
        holder.status_img.setImageResource(model.getStatus());
        return convertView;
    }

    static class ViewHolder {
        TextViewRegular date_tv, area_tv;
        ImageView status_img;
    }
}
