/*
 * Span whose updateDrawState sets the text paint's alpha, so changing the alpha and redrawing
 * fades only the covered characters.
 */
package co.belririx.tick.CustomClasses;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Fades the text it covers: alpha 0 is invisible, 255 fully drawn.
 */
public class CustomSpan extends CharacterStyle implements UpdateAppearance {

    /**
     * Starts at 255, so the text is fully drawn until setAlpha is called.
     */
    private int alpha = 255;

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setAlpha(alpha);
    }
}
