/*
 * Sets up a three-page ViewPager whose adapter builds the main, special and Wertungszahl-history
 * statistics fragments by page position.
 */
package de.brirarex.jskatforandroid.gui.statistics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.gui.LifecycleActivity;

/**
 * Shows the statistics on three pages: main table, special statistics and Wertungszahl history.
 */
public class StatistikActivity extends LifecycleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistik);

        ViewPager pager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed;
        // neighbouring pages the pager keeps alive stay merely started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new MainStatistikFragment();
                    case 1:
                        return new SpezielleStatistikFragment();
                    // Any position beyond 1 gets the history page; with getCount at 3 that is only
                    // position 2.
                    default:
                        return new WertzungszahlHistoryFragment();
                }
            }

            @Override
            public int getCount() {
                // Must stay in step with the cases above, because a larger count would add further
                // history pages.
                return 3;
            }
        });
    }
}
