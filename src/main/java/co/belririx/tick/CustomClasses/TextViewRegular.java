/*
 * TextView in the bundled serif font, used by the list rows for their plain text.
 */
package co.belririx.tick.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.util.AttributeSet;

/**
 * TextView in the app's font.
 */
public class TextViewRegular extends TextView {

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        // Each TextViewRegular loads the font asset anew when constructed.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf"));
    }
}
