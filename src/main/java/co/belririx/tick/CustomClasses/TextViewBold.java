/*
 * TextView set to the bundled serif font with the bold style, for headings such as notification
 * titles.
 */
package co.belririx.tick.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.util.AttributeSet;

/**
 * TextView in the app's font, bold.
 */
public class TextViewBold extends TextView {

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        // If the font file has no bold face, the two-argument setTypeface fakes bold with a
        // heavier stroke.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf"), Typeface.BOLD);
    }
}
