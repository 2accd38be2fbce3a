/*
 * Feeds a ListView from a list of NotificationModel, one row per entry in list order. getView
 * inflates the row layout only when no recycled view is offered. It keeps the row's three text
 * views in a ViewHolder stored as the view's tag, and on every call rewrites them from the model
 * at that position. The adapter keeps the caller's list object itself, so later changes to that
 * list reach the screen only after the adapter is told to refresh.
 */
package co.belririx.tick.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.belririx.tick.CustomClasses.TextViewBold;
import co.belririx.tick.CustomClasses.TextViewItalic;
import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.NotificationModel;
import co.belririx.tick.R;

import java.util.ArrayList;

/**
 * Notification list: title, message and posted date of each notification.
 */
public class NotificationAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<NotificationModel> mListDatas;

    public NotificationAdapter(Context mContext, ArrayList<NotificationModel> aList) {
        this.layoutInflater = LayoutInflater.from(mContext);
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
        // The position doubles as the id, so an id follows the slot rather than the notification.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {
            // With a null parent the layout's root size attributes are not applied, so the row
            // takes the list's default layout params.
            convertView = layoutInflater.inflate(R.layout.notification_list_items, null);
            holder = new ViewHolder();
            holder.title_tv = (TextViewBold) convertView.findViewById(R.id.notification_title_tv);
            holder.msg_tv = (TextViewRegular) convertView.findViewById(R.id.notification_msg_tv);
            holder.date_tv = (TextViewItalic) convertView.findViewById(R.id.notification_date_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set above, so no findViewById lookup is
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        NotificationModel model = mListDatas.get(position);
        // All three texts are set on every call because a recycled row still shows the previous
        // item's values.
        holder.title_tv.setText(model.getTitle());
        holder.msg_tv.setText(model.getMsg());
        holder.date_tv.setText(model.getDate());
        return convertView;
    }

    static class ViewHolder {
        TextViewBold title_tv;
        TextViewRegular msg_tv;
        TextViewItalic date_tv;
    }
}
