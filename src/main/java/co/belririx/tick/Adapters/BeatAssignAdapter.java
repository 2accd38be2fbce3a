/*
 * Shows one row per date with a spinner of beats and remembers each row's chosen spinner index in
 * mKeepPos, keyed by row position. getView restores the stored index each time a row is drawn, and
 * the row's selection listener writes changes back, so choices survive view recycling.
 * getSelectedItems logs each row's chosen beat and returns the map as text. The second constructor
 * takes an existing map to restore earlier choices, and that map must have an entry for every
 * position.
 */
package co.belririx.tick.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import co.belririx.tick.CustomClasses.TextViewRegular;
import co.belririx.tick.Helper.MySpinnerAdapter;
import co.belririx.tick.Models.BeatAssignModel;
import co.belririx.tick.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BeatAssignAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    ArrayList<BeatAssignModel> mListDatas;
    Context context;
    MySpinnerAdapter mySpinnerAdapter;
    /**
     * Row position to selected spinner index; the first constructor seeds every row with 0.
     */
    HashMap<Integer,Integer> mKeepPos;

    public BeatAssignAdapter(Context mContext, ArrayList<BeatAssignModel> aList) {
        this.layoutInflater = LayoutInflater.from(mContext);
        mListDatas = aList;
        context = mContext;
        // Every row starts on its first beat.
        mKeepPos = new HashMap<>();
        for (int i = 0; i < aList.size(); i++) {
            mKeepPos.put(i, 0);
        }
    }

    public BeatAssignAdapter(Context mContext, ArrayList<BeatAssignModel> aList,HashMap<Integer,Integer> keepPos) {
        this.layoutInflater = LayoutInflater.from(mContext);
        mListDatas = aList;
        context = mContext;
        mKeepPos = keepPos;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.beat_assign_list_items, null);
            holder = new ViewHolder();
            holder.date_tv = (TextViewRegular) convertView.findViewById(R.id.date_tv);
            holder.beat_spinner = (Spinner) convertView.findViewById(R.id.beat_spinner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.date_tv.setText(mListDatas.get(position).getDate());
        // A new spinner adapter is built on each bind from that row's beat list; the field keeps
        // only the most recent one.
        mySpinnerAdapter = new MySpinnerAdapter(context,R.layout.spinner_custom_tv,mListDatas.get(position).getBeat_list());
        holder.beat_spinner.setAdapter(mySpinnerAdapter);


        // Replaced on every bind, so a recycled spinner writes to the row it now shows through the
        // captured position.
        holder.beat_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mKeepPos.put(position,i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A position with no map entry yields null, and unboxing it throws NullPointerException.
        holder.beat_spinner.setSelection(mKeepPos.get(position));


        return convertView;
    }

    /**
     * Returns text such as {0=2, 1=0}, meaning row 0 chose its third beat and row 1 its first.
     */
    public String getSelectedItems(){
        for(int i = 0;i<getCount();i++){
            Log.i("map","pos : "+i+" data : "+mListDatas.get(i).getBeat_list().get(mKeepPos.get(i)));
        }
        return mKeepPos.toString();
    }

    static class ViewHolder {
        TextViewRegular date_tv;
        Spinner beat_spinner;

    }


}
