/*
 * Button whose constructor applies the bundled serif font, so any button inflated from layout XML
 * draws in it.
 */
package co.belririx.tick.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.util.AttributeSet;

/**
 * Button in the app's font.
 */
public class CustomFontButton extends Button {

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        // A Typeface is created from the asset each time a button is built.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf"));
    }
}
