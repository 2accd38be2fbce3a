/*
 * Shows the privacy policy layout and has no other behaviour.
 */
package co.belririx.tick;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The privacy policy.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
    }
}
