/*
 * Hosts a single fragment chosen by the "class" extra of the starting intent and places it in the
 * container view.
 */
package co.belririx.tick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the screen that the "class" extra names: notify, profile or punch.
 */
public class NextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_activity);

        // Only on first creation: after recreation the fragment manager restores the fragment
        // already placed.
        if (savedInstanceState == null) {
            String screen = getIntent().getStringExtra("class");
            Fragment fragment;
            if ("notify".equals(screen)) {
                fragment = new Notification();
            } else if ("profile".equals(screen)) {
                fragment = new Profile();
            } else {
                // Any other value, or no extra at all, opens the punch list.
                fragment = new PunchList();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
