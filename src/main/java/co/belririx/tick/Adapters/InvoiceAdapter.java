/*
 * Read-only list of name and amount rows in which no row can be clicked or selected. Each amount
 * is parsed and shown with digit grouping and two decimals, or shown as given when it is not
 * numeric. The last row's amount gets its own background and white text, and every other row gets
 * grey; long names scroll as a marquee.
 */
package co.belririx.tick.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Models.InvoiceModel;
import co.belririx.tick.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InvoiceAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<InvoiceModel> mListDatas;
    Context context;

    public InvoiceAdapter(Context mContext, ArrayList<InvoiceModel> aList) {
        this.layoutInflater = LayoutInflater.from(mContext);
        mListDatas = aList;
        context = mContext;
    }

    /**
     * Returning false for every position makes all rows non-clickable and non-selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.invoice_list_items, null);
            holder = new ViewHolder();

            holder.name_tv = (TextViewRegular) convertView.findViewById(R.id.salary_name_tv);
            holder.amount_tv = (TextViewRegular) convertView.findViewById(R.id.salary_amount_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set colors because a recycled view still carries the colors of the row it
        // last showed.
        if(position == getCount()-1){
            holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context,R.color.app_secondary1_color));
            holder.amount_tv.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else{
            holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context,R.color.app_grey_color));
            holder.amount_tv.setTextColor(ContextCompat.getColor(context,R.color.text_color));
        }
        try {
            double amount = Double.parseDouble(mListDatas.get(position).getSalaryAmount());
            // With the default locale's separators, 1234.5 becomes 1,234.50; since # needs no
            // integer digit, 0.5 becomes .50.
            DecimalFormat myFormatter = new DecimalFormat("#,###.00");
            String output = myFormatter.format(amount);
            holder.amount_tv.setText(output);
        } catch (NumberFormatException e) {
            holder.amount_tv.setText(mListDatas.get(position).getSalaryAmount());
        }

        holder.name_tv.setText(mListDatas.get(position).getSalaryName());
        marqueeText(holder.name_tv);
        return convertView;
    }

    /**
     * Makes the view one line that scrolls its text sideways without end; setSelected(true) is
     * needed for the marquee to start, and a repeat limit of -1 means forever.
     */
    public void marqueeText(TextViewRegular textView) {
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setHorizontallyScrolling(true);
        textView.setFreezesText(true);
        textView.setMaxLines(1);
        textView.setFreezesText(true);


    }

    static class ViewHolder {
        TextViewRegular name_tv, amount_tv;

    }
}
