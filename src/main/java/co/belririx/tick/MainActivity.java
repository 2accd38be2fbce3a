/*
 * Base screen for every role: the subclass passes the tab titles and fragment classes, and
 * onCreate builds a ViewPager with one page per class. TabLayout then shows the titles. The page
 * opened first comes from the shared TICKContants.selected_position.
 */
package co.belririx.tick;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import co.belririx.tick.WebServices.TICKContants;

/**
 * A role's main screen: its screens as tabs over a ViewPager, opened at
 * TICKContants.selected_position.
 */
public abstract class MainActivity extends AppCompatActivity {

    private final String[] titles;
    private final Class<?>[] tabs;

    /**
     * Titles and tab classes pair by index, so titles needs at least as many entries as tabs.
     */
    protected MainActivity(String[] titles, Class<?>... tabs) {
        this.titles = titles;
        this.tabs = tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each class is built through its no-argument constructor. The pager adapter asks
                // for a page only when the fragment manager does not already hold it.
                return Fragment.instantiate(MainActivity.this, tabs[position].getName());
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // selected_position is static and shared by all roles, so whatever another screen last
        // stored decides which tab opens.
        viewPager.setCurrentItem(TICKContants.selected_position);
    }
}
