/*
 * A screen showing the termination layout over the bg_login image, scaled to the display. The
 * close icon and the close button both simply finish the activity, returning to whatever screen
 * launched it.
 */
package co.belririx.tick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.belririx.tick.CustomClasses.CustomFontButton;

public class Termination extends AppCompatActivity {
    ImageView closeImg;
    CustomFontButton close_btn;
    RelativeLayout root_layout;

    @Override
    protected void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termination);
        closeImg = (ImageView) findViewById(R.id.close_icon);
        close_btn = (CustomFontButton) findViewById(R.id.close_btn);
        root_layout = (RelativeLayout) findViewById(R.id.rootLayout);
        // The background is stretched to the display's exact pixel size, so its aspect ratio is
        // not preserved.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_login), size.x, size.y, true);
        BitmapDrawable background = new BitmapDrawable(getResources(), bmp);
        // setBackground needs API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root_layout.setBackground(background);
        } else {
            root_layout.setBackgroundDrawable(background);
        }

        // Both controls call finish(), so they behave identically.
        closeImg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ) {
                        finish();
                    }
                }
        );

        close_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ) {
                        finish();
                    }
                }
        );
    }


}
