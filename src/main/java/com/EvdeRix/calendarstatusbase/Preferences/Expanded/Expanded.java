/*
 * Builds the expanded-view options screen by binding a PagerSlidingTabStrip to a ViewPager. The
 * pager's ViewPagerAdapter creates the ExpandedLayout, ExpandedEvents and ExpandedTasks pages when
 * asked and labels them from string resources. Each page receives an empty arguments bundle, so no
 * page is told its position.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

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
 * Settings screen with three tabs, layout, events and tasks, each backed by a fragment from
 * ViewPagerAdapter.
 */
public class Expanded extends BaseActivity
{
    public static String TAG = Expanded.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialize the ViewPager and set an adapter
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The layout from getLayoutResource has to supply both the tabs and pager views, and they
        // are looked up only after super.onCreate.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        pager.setAdapter(adapter);

        // Attach the view pager to the tab strip
        tabs.setViewPager(pager);

        // 4 dp is converted to pixels and truncated by the cast. At a density of 1.5 this gives 6
        // px between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
    }

    @Override
    protected Integer getLayoutResource()
    {
        return R.layout.activity_with_tabs_for_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle()
    {
        return getUpperCaseTitleFromRes(R.string.open_maximized_options);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter
    {
        Context context;
        /**
         * The page count is fixed, and both TITLES and the getItem branches assume indexes 0 to 2.
         */
        protected final int PAGE_COUNT = 3;

        // tab titles
        protected String TITLES[] = null;

        public ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);

            // Titles are resolved once, when the adapter is built, through the enclosing
            // activity's getString.
            TITLES = new String[PAGE_COUNT];
            TITLES[0] = getString(R.string.layout_tab_title);
            TITLES[1] = getString(R.string.string_events_title);
            TITLES[2] = getString(R.string.string_tasks_title);
        }

        @Override
        public int getCount()
        {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Nothing is put into this bundle, so every branch attaches the same empty arguments.
            Bundle bundle = new Bundle();
            Fragment fragment = new Fragment();

            // Position 0 is the layout page and 1 the events page. Every other position, including
            // 2, gets the tasks page. Each branch replaces the fragment created above.
            switch(position)
            {
                case 0:

                    fragment = new ExpandedLayout();
                    fragment.setArguments(bundle);

                    break;

                case 1:

                    fragment = new ExpandedEvents();
                    fragment.setArguments(bundle);

                    break;

                default:
                    fragment = new ExpandedTasks();
                    fragment.setArguments(bundle);

                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }
    }
}
