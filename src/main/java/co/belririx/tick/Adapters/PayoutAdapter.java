/*
 * Read-only list of name and amount rows that share the invoice row layout, styled in two passes.
 * First, a numeric amount makes a normal row with a formatted amount, and a non-numeric amount
 * makes a heading that hides the amount and enlarges the name. Then position can override colors:
 * the last row always gets one style, and rows whose index appears in the first two entries of
 * PayoutSlip.sub_total_position_list get another. A zero amount shown as .00 is finally rewritten
 * to 00.00.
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
import co.belririx.tick.PayoutSlip;
import co.belririx.tick.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayoutAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<InvoiceModel> mListDatas;
    Context context;

    public PayoutAdapter(Context mContext, ArrayList<InvoiceModel> aList) {
        this.layoutInflater = LayoutInflater.from(mContext);
        mListDatas = aList;
        context = mContext;
    }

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

        try {
            double amount = Double.parseDouble(mListDatas.get(position).getSalaryAmount());
            DecimalFormat myFormatter = new DecimalFormat("#,###.00");
            String output = myFormatter.format(amount);
            holder.amount_tv.setText(output);
            // Made visible again because a recycled view may come from a heading row that hid it.
            holder.amount_tv.setVisibility(View.VISIBLE);
            holder.amount_tv.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            holder.name_tv.setTextColor(ContextCompat.getColor(context,R.color.text_color));
            holder.name_tv.setTextSize(16);
        } catch (NumberFormatException e) {
            // non-numeric amount marks a section heading
            holder.amount_tv.setVisibility(View.GONE);
            // Heading rows keep the amount view's old text but hidden.
            holder.name_tv.setTextColor(ContextCompat.getColor(context,R.color.app_primary_color));
            holder.name_tv.setTextSize(20);

        }
        // The last row's style overrides whatever the first pass set, even on a heading.
        if(position == getCount()-1){
            holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context,R.color.app_primary_color));
            holder.amount_tv.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.name_tv.setTextColor(ContextCompat.getColor(context,R.color.app_primary_color));
            holder.name_tv.setTextSize(18);
        }else{
            try {
                // With only one list entry, a match on it still highlights because the second
                // lookup is skipped; with no match, get(1) throws and the catch falls back to the
                // plain grey style.
                if (PayoutSlip.sub_total_position_list.get(0) == position || PayoutSlip.sub_total_position_list.get(1) == position) {
                    holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context, R.color.app_secondary1_color));
                    holder.amount_tv.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                    holder.name_tv.setTextColor(ContextCompat.getColor(context, R.color.app_secondary1_color));
                    holder.name_tv.setTextSize(18);
                } else {
                    holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
                    holder.amount_tv.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                }

            }catch (IndexOutOfBoundsException e){
                holder.amount_tv.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_color));
                holder.amount_tv.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            }
        }

        holder.name_tv.setText(mListDatas.get(position).getSalaryName());
        marqueeText(holder.name_tv);

        // Zero formats as .00 under the #,###.00 pattern, which is shown as 00.00 instead.
        if (holder.amount_tv.getText().toString().trim().equals(".00")){
            holder.amount_tv.setText("00.00");
        }

        return convertView;
    }

    /**
     * Makes the view one line that scrolls its text sideways without end; setSelected(true) starts
     * the marquee, and -1 repeats it forever.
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
