/*
 * Binds a PagerSlidingTabStrip to a ViewPager whose ViewPagerAdapter builds the CollapsedLayout,
 * CollapsedEvents and CollapsedTasks pages on demand. The strip takes its labels from getPageTitle
 * and its page count from getCount. Each page fragment receives its own position as the
 * section-number argument.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.R;
import com.astuetz.PagerSlidingTabStrip;

/**
 * Shows the collapsed-view options as three swipeable tabs, Layout, Events and Tasks.
 */
public class Collapsed extends BaseActivity {


    public static String TAG = Collapsed.class.getName();
    /**
     * Argument key under which each page fragment receives its zero-based page position, from 0 to
     * 2.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    @Override
    protected Integer getLayoutResource() {
        // This layout has to contain the views with IDs tabs and pager, which onCreate looks up
        // after super.onCreate.
        return R.layout.activity_with_tabs_for_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.open_minimized_options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Get the ViewPager and set it's PagerAdapter so that it can display items
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter works on the framework fragment manager, matching the android.app.Fragment
        // pages it returns.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabs.setViewPager(pager);

        // 4 dp is converted to pixels for the screen density and then truncated by the cast. At
        // density 2.0 this gives 8 px between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

    }




    /**
     * An inner, non-static class, so its constructor can read strings through the enclosing
     * activity.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter{
        protected final int PAGE_COUNT = 3;
        Context context;
        protected String[] TITLES = null;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // The array length follows PAGE_COUNT, and each index has to line up with the matching
            // branch in getItem.
            TITLES = new String[PAGE_COUNT];
            TITLES[0] = getString(R.string.layout_tab_title);
            TITLES[1] = getString(R.string.string_events_title);
            TITLES[2] = getString(R.string.string_tasks_title);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            // Each branch of the switch replaces this placeholder, so the placeholder itself is
            // never returned.
            Fragment fragment = new Fragment();

            // Every position other than 0 and 1 gives the Tasks tab. With three pages, that is
            // position 2.
            switch (position) {
                case 0: // Layout tab
                    fragment = new CollapsedLayout();
                    // The page can read its position back with
                    // getArguments().getInt(ARG_SECTION_NUMBER).
                    data.putInt(ARG_SECTION_NUMBER, position);
                    fragment.setArguments(data);
                    break;
                case 1: // Events tab
                    fragment = new CollapsedEvents();
                    data.putInt(ARG_SECTION_NUMBER, position);
                    fragment.setArguments(data);
                    break;
                default: // Tasks tab
                    fragment = new CollapsedTasks();
                    data.putInt(ARG_SECTION_NUMBER, position);
                    fragment.setArguments(data);

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TITLES is indexed directly, so a position outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return (CharSequence) TITLES[position];
        }
    }
}
