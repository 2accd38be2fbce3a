/*
 * TextInputEditText whose constructor sets the bundled serif font, so the field inside a
 * TextInputLayout matches the app's other text.
 */
package co.belririx.tick.CustomClasses;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * Text field of a TextInputLayout in the app's font.
 */
public class TextInputEditTextRegular extends TextInputEditText {

    public TextInputEditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    private void setFont() {
        // The asset is loaded again for every field that is built.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif_Regular.ttf"));
    }
}
