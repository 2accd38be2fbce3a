/*
 * ArrayAdapter of strings for spinners that restyles each row the superclass builds. The closed
 * spinner shows white, left-aligned text. Drop-down entries use the primary colour and extra
 * padding, and both kinds of row use the app font at 16.
 */
package co.belririx.tick.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.belririx.tick.R;

import java.util.List;

public class MySpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after the super constructor, so getContext() here is the
     * ArrayAdapter's context and is already set. The font is loaded once per adapter instance.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf");

    public MySpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the resource passed to the constructor to be a layout whose root is a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(font);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The single-argument setTextSize uses scaled pixels, so 16 follows the user's font size
        // setting.
        view.setTextSize(16);
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView rView = (TextView) super.getDropDownView(position, convertView, parent);
        rView.setTypeface(font);
        rView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_primary_color));
        // Padding is in raw pixels (20 left and right, 30 top and bottom), so it looks smaller on
        // denser screens.
        rView.setPadding(20, 30, 20, 30);
        rView.setTextSize(16);
        return rView;
    }

}
