/*
 * Runs a five-page first-run setup in a swipeable ViewPager, where each page fragment loads
 * current settings from the default shared preferences into its widgets and writes the user's
 * choices back. The activity keeps a row of circle indicators and a finish button in step with the
 * selected page. Both the skip button (through back) and finish end the activity with RESULT_OK.
 * The second page links to the inherited Google Tasks fetching flow: it registers itself on the
 * activity as tasksFragment, so onActivityResult and accountsAccessNotGranted can uncheck its
 * checkbox when account picking or loading fails. The third, fourth and fifth pages save their
 * radio selections in onPause.
 */
package com.EvdeRix.calendarstatusbase;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Interfaces.TasksListener;
import com.EvdeRix.calendarstatusbase.Tasks.AsyncLoadTasks;
import com.EvdeRix.calendarstatusbase.Tasks.TasksFetcher;

import java.util.List;

/**
 * This class is a wizard during the first run of the application.
 */
public class Wizard extends TasksFetcher {

    /**
     * Static so the static nested WizardSecondPage can log with it.
     */
    protected static String TAG = "com.EvdeRix.calendarstatusbase.Wizard";
    /**
     * Number of pager pages; it must agree with the five circle lookups in onCreate, the five
     * cases in ViewPagerAdapter.getItem and the last-page test that shows the finish button.
     */
    protected final int PAGE_COUNT = 5;
    protected final int EMPTY_CIRCLE = R.drawable.wizard_page_empty_circle;
    protected final int FULL_CIRCLE = R.drawable.wizard_page_full_circle;
    protected ImageView[] pageCircleIndicators;
    protected Button skip, finish;
    /**
     * Set only while the second page's view exists: it is assigned in that page's onCreateView and
     * cleared in its onDestroyView, hence the null check before every use.
     */
    protected Wizard.WizardSecondPage tasksFragment; // To toggle the tasks checkbox. Can be null

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeActionBar();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager());
        viewPager.setAdapter(adapter);
        // The listener dereferences pageCircleIndicators and finish, which are assigned further
        // down in this method.
        viewPager.addOnPageChangeListener(this.getOnPageChangeListener());
        // Get circle views references
        pageCircleIndicators = new ImageView[PAGE_COUNT];
        // Index i in this array is the indicator for pager position i, as onPageSelected relies
        // on.
        pageCircleIndicators[0] = (ImageView) findViewById(R.id.page_circle_first_id);
        pageCircleIndicators[1] = (ImageView) findViewById(R.id.page_circle_second_id);
        pageCircleIndicators[2] = (ImageView) findViewById(R.id.page_circle_third_id);
        pageCircleIndicators[3] = (ImageView) findViewById(R.id.page_circle_fourth_id);
        pageCircleIndicators[4] = (ImageView) findViewById(R.id.page_circle_fifth_id);
        skip = (Button) findViewById(R.id.wizard_skip_button_id);
        finish = (Button) findViewById(R.id.wizard_finish_button_id);
        // Activate skip - pressing back button does the trick
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip reuses the back path, so it also goes through setResult before the activity
                // closes.
                onBackPressed();
            }
        });
        // Active finish - call the activity's finish method
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the overridden finish below, which sets the result first.
                finish();
            }
        });
    }

    @Override
    protected Integer getLayoutResource() {
        // The layout must contain the pager, the five circle ids and both button ids that onCreate
        // looks up.
        return R.layout.activity_wizard;
    }

    /**
     * Hides the action bar's title and home-as-up button
     */
    private void removeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Get the page change listener for the view pager
     * @return instance of the OnPageChangeListener
     */
    ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Set all circles except selected as empty
                int newImageResource;
                // Example: selecting position 2 fills circle 2 and empties circles 0, 1, 3 and 4.
                // Afterwards finish is shown only at position 4 (PAGE_COUNT-1); INVISIBLE rather
                // than GONE keeps its space in the layout.
                for (int i = 0; i < PAGE_COUNT; i++) {
                    newImageResource = (i == position ? FULL_CIRCLE : EMPTY_CIRCLE);
                    pageCircleIndicators[i].setImageResource(newImageResource);
                }
                // Show the finish button only on last page
                finish.setVisibility(position == PAGE_COUNT-1 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The result is set before super runs, so it is in place when the activity finishes.
        setResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Same ordering as onBackPressed; both exits give RESULT_OK, so a caller cannot tell skip
        // from finish by the result code.
        setResult();
        super.finish();
    }

    /**
     * Sets the result code RESULT_OK, on the parent activity if there is one
     */
    void setResult() {
        Intent intent = new Intent();
        // A plain activity has no parent; an embedded child activity reports its result through
        // the parent instead.
        if (getParent() == null) {
            // The intent carries no extras, so the caller receives only the result code.
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 to 2 are handled here; any other code is left to super.
        switch (requestCode) {

            case 0: // Google Play Services request
                if (resultCode == RESULT_OK) {
                    // haveGooglePlayServices is inherited from TasksFetcher.
                    haveGooglePlayServices();
                } else {
                    // Any non-OK result runs the availability check again.
                    checkGooglePlayServicesAvailable();
                }
                break;
            case 1: // Authorization request
                if (resultCode == RESULT_OK) {
                    // With authorization granted, the task load is started right away with the
                    // inherited service.
                    AsyncLoadTasks.run(this, service, this);
                } else {
                    // A refused authorization sends the user back to account choice.
                    chooseAccount();
                }
                break;
            case 2: // Account picker request
                // Both data and its extras may be null when the picker returns, so each is checked
                // before reading the account name.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getExtras().getString(
                                    AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // credential is inherited; it gets the chosen account before the load
                        // below uses the service.
                        credential.setSelectedAccountName(accountName);
                        SharedPreferences settings =
                                getSharedPreferences(getString(R.string.tasks_user_details_preference_filename), MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The account name is kept in the separate tasks_user_details preference
                        // file, not in the default preferences the pages use.
                        editor.putString("accountName", accountName);
                        editor.apply();
                        // Loading starts only after the account is stored.
                        AsyncLoadTasks.run(this, service, this);
                    } else { // User chose not to show his accounts - toggle the checkbox
                        if (tasksFragment != null) {
                            tasksFragment.setCheckboxEnabled(false);
                        }
                    }
                } else { // User cancelled the account picking - toggle the checkbox
                    if (tasksFragment != null) {
                        tasksFragment.setCheckboxEnabled(false);
                    }
                }
                break;
        }
    }

    @Override
    protected String getActivityTitle() { // Empty implementation
        return null;
    }

    @Override // Failed to access the account, wizard needs to update the checkbox - pick was denied
    protected void accountsAccessNotGranted() {
        // setCheckboxEnabled(false) fires the checkbox listener, which stores false under the
        // tasks-enabled key.
        if (tasksFragment != null) {
            tasksFragment.setCheckboxEnabled(false);
        }
    }

    /**
     * Builds each wizard page on demand for the ViewPager.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 1 to 4, including 0, yield the first page.
            switch (position) {
                case 1:
                    return new WizardSecondPage();
                case 2:
                    return new WizardThirdPage();
                case 3:
                    return new WizardFourthPage();
                case 4:
                    return new WizardFifthPage();
                case 0:
                default:
                    return new WizardFirstPage();
            }
        }

        @Override
        public int getCount() {
            // Tied to PAGE_COUNT so the pager and indicators have the same page count.
            return PAGE_COUNT;
        }
    }

    /**
     * Static page with only an inflated layout.
     */
    public static class WizardFirstPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager attaches the returned view.
            return inflater.inflate(
                    R.layout.fragment_wizard_page_1, container, false);
        }
    }


    /**
     * Page with the Google Tasks checkbox; it keeps the tasks-enabled preference and the fetch
     * state in agreement.
     */
    public static class WizardSecondPage extends Fragment implements TasksListener {
        CheckBox enableTasksCheckbox;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wizard_page_2, container, false);
            // Registering lets tasksLoadFailed uncheck the box; onDestroyView removes it again,
            // pairing each registration with one removal.
            AsyncLoadTasks.addSchedulerListener(this);

            Activity activity = getActivity();
            // When hosted outside a Wizard, the bare layout is returned and enableTasksCheckbox
            // stays null.
            if (!(activity instanceof Wizard)) {
                Logger.e(TAG, "Parent activity is not instance of Wizard class");
                return rootView;
            } // Set tasks fragment member, used to update the checkbox value
            final Wizard wizard = (Wizard) activity;
            wizard.tasksFragment = this;

            // Read here and written in the listener below under the same tasks_enabled_key.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean tasksCurrentValue = sp.getBoolean(getString(R.string.tasks_enabled_key), false);
            // Update UI
            enableTasksCheckbox = (CheckBox) rootView.findViewById(R.id.wizard_google_tasks_checkbox);
            // The saved value is restored before the listener is attached, so it neither saves
            // anything nor starts a fetch.
            enableTasksCheckbox.setChecked(tasksCurrentValue);
            // Add listener to the checkbox
            enableTasksCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Save checkbox's value to shared preferences
                    SharedPreferences.Editor editor = sp.edit();
                    // The preference is written first, before any fetch is attempted.
                    editor.putBoolean(getString(R.string.tasks_enabled_key), isChecked);
                    editor.apply();
                    // Start the load process if needed
                    CheckBox checkBox = (CheckBox) compoundButton;
                    // Example: checking the box stores true; if fetchTasks returns false,
                    // setChecked(false) fires this listener again with false, which stores false
                    // and skips the fetch.
                    if (isChecked && !wizard.fetchTasks()) { // The fetch could not start - uncheck the checkbox
                        checkBox.setChecked(false);
                    }
                }
            });
            return rootView;
        }

        @Override
        public void onDestroyView() {
            // Clearing tasksFragment stops the activity from reaching this page's checkbox once
            // its view is gone.
            AsyncLoadTasks.removeSchedulerListener(this);
            ((Wizard) getActivity()).tasksFragment = null;
            super.onDestroyView();
        }

        public void setCheckboxEnabled(boolean checked) {
            // setChecked is called only on a real change, so no listener call and no preference
            // write happen when the state already matches.
            if (enableTasksCheckbox.isChecked() != checked) {
                enableTasksCheckbox.setChecked(checked);
            }
        }

        @Override
        public void tasksUpdated(List<BaseTaskAttr> tasks) {
            // Empty implementation
        }

        @Override
        public void tasksLoadFailed() {
            // A failed load unchecks the box, which in turn saves false through the listener.
            setCheckboxEnabled(false);
        }
    }


    /**
     * Page choosing the expanded layout density from three radio buttons.
     */
    public static class WizardThirdPage extends Fragment {
        RadioButton densityRadioButtons[];
        int densityValues[];
        RadioGroup densityRadioGroup;
        SharedPreferences sp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wizard_page_3, container, false);
            // densityValues[i] is the stored value for densityRadioButtons[i]; the resource order
            // must match the comfortable, cozy, compact order below.
            this.densityValues = getResources().getIntArray(R.array.layout_density_values);
            // Get the saved layout density value
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int defaultValue = getResources().getInteger(R.integer.expanded_layout_density_default);
            String spName = getString(R.string.expanded_layout_density_key);
            int currentDensityValue = sp.getInt(spName, defaultValue);
            // Get the radio group for the density radio buttons.
            densityRadioGroup = (RadioGroup) rootView.findViewById(R.id.wizard_density_radio_group_id);
            // The array size comes from the resource, yet exactly three slots are filled, so the
            // resource must hold at least three values.
            densityRadioButtons= new RadioButton[densityValues.length];
            densityRadioButtons[0] = (RadioButton) rootView.findViewById(R.id.wizard_density_radio_comfortable_id);
            densityRadioButtons[1] = (RadioButton) rootView.findViewById(R.id.wizard_density_radio_cozy_id);
            densityRadioButtons[2] = (RadioButton) rootView.findViewById(R.id.wizard_density_radio_compact_id);
            // Select the appropriate density radio button
            int i, s=0;
            // If several entries match, the last wins; if none matches, s stays 0 and the first
            // button is selected.
            for (i = 0; i < densityValues.length; i++) {
                if (densityValues[i] == currentDensityValue) {
                    s = i;
                }
            }
            densityRadioButtons[s].setChecked(true);
            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Figure out which value to save
            int int_density_value;
            int idx = 0;
            // With no button checked the id is -1, which matches none of the first two buttons and
            // gives idx 2.
            int checkedId = densityRadioGroup.getCheckedRadioButtonId();
            if(checkedId == densityRadioButtons[0].getId()) {
                idx = 0;
            } else if(checkedId == densityRadioButtons[1].getId()) {
                idx = 1;
            } else {
                idx = 2;
            }
            // Example: checking the cozy button gives idx 1, so densityValues[1] is saved.
            int_density_value = densityValues[idx];
            // Save new density value
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(getString(R.string.expanded_layout_density_key), int_density_value);
            editor.apply();
        }
    }


    /**
     * Page choosing the time format string from three radio buttons.
     */
    public static class WizardFourthPage extends Fragment {
        RadioButton timeFormatRadioButtons[];
        String timeFormatValues[];
        RadioGroup timeFormatRadioGroup;
        SharedPreferences sp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wizard_page_4, container, false);
            // timeFormatValues[i] is the stored string for timeFormatRadioButtons[i], in 24h, 12h,
            // 12h am/pm order.
            this.timeFormatValues = getResources().getStringArray(R.array.timeFormatValues);
            // Get the saved time format value
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String defaultVal = getResources().getString(R.string.shared_style_time_format_default);
            String spName = getString(R.string.shared_style_time_format_key);
            // currentDensityValue holds the saved time format string; the default cannot be null,
            // so equals below is called on a non-null value whenever the default resource exists.
            String currentDensityValue = sp.getString(spName, defaultVal);
            // Get the radio group for the time format radio buttons.
            timeFormatRadioGroup = (RadioGroup) rootView.findViewById(R.id.wizard_time_format_radio_group_id);
            timeFormatRadioButtons = new RadioButton[timeFormatValues.length];
            timeFormatRadioButtons[0] = (RadioButton) rootView.findViewById(R.id.wizard_time_format_radio_24h_id);
            timeFormatRadioButtons[1] = (RadioButton) rootView.findViewById(R.id.wizard_time_format_radio_12h_id);
            timeFormatRadioButtons[2] = (RadioButton) rootView.findViewById(R.id.wizard_time_format_radio_12h_ampm_id);
            // Select the appropriate time format
            int s=0;
            // Last match wins; an unmatched saved string leaves s at 0 and selects the 24h button.
            for (int i = 0; i < timeFormatValues.length; i++) {
                // Compare the saved format string with each of the format values
                if (currentDensityValue.equals(timeFormatValues[i])) {
                    s = i;
                }
            }
            timeFormatRadioButtons[s].setChecked(true);
            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            int idx;
            // No checked button (-1) falls to idx 2, the 12h am/pm format.
            int checkedId = timeFormatRadioGroup.getCheckedRadioButtonId();
            if(checkedId == timeFormatRadioButtons[0].getId())
                idx = 0;
            else if(checkedId == timeFormatRadioButtons[1].getId()) {
                idx = 1;
            } else {
                idx = 2;
            }
            // Save new time format
            String format = timeFormatValues[idx];
            // Saved under the same key that onCreateView reads.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.shared_style_time_format_key), format);
            editor.apply();
        }
    }


    /**
     * Page choosing a date style, stored as three linked booleans in the default preferences.
     */
    public static class WizardFifthPage extends Fragment {
        RadioButton dateFormatRadioButtons[];
        RadioGroup dateFormatRadioGroup;
        SharedPreferences sp;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_wizard_page_5, container, false);
            // Kept in a field because onPause writes through it.
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int s;
            boolean todayTomorrowVal, todayDayVal, dayTodayVal;
            // Get default values for the shared preferences
            Resources resources = getResources();
            boolean todayTomorrowValDefault = resources.getBoolean(R.bool.shared_style_today_tomorrow_deafult);
            boolean todayDayValDefault = resources.getBoolean(R.bool.shared_style_show_week_day_next_to_date_default);
            boolean dayTodayValDefault = resources.getBoolean(R.bool.shared_style_show_week_day_instead_of_date_default);
            // Preference keys
            String todayTomorrowKey = getString(R.string.shared_style_show_today_tomorrow_key);
            String todayDayKey = getString(R.string.shared_style_show_week_day_next_to_date_key);
            String dayTodayKey = getString(R.string.shared_style_show_week_day_instead_of_date_key);
            // Read the saved values
            // todayTomorrowVal == true == TT
            todayTomorrowVal = sp.getBoolean(todayTomorrowKey, todayTomorrowValDefault);
            // todayDayVal == true == TD
            todayDayVal = sp.getBoolean(todayDayKey, todayDayValDefault);
            // dayTodayVal == true == DT
            dayTodayVal = sp.getBoolean(dayTodayKey, dayTodayValDefault);
            // Select the corresponding radio button.
            // The enumeration stems from the order of the values in the preference and radio group
            // 0: TT == true, TD == false, DT == true
            // 1: TT == false, TD == false, DT == false
            // 2: TT == false, TD == false, DT == true
            // 3: TT == true, TD == true, DT == false
            // 4: any other combination
            if (todayTomorrowVal && !todayDayVal && dayTodayVal)
                s = 0;
            else if (!todayTomorrowVal && !todayDayVal && !dayTodayVal)
                s = 1;
            else if (!todayTomorrowVal && !todayDayVal && dayTodayVal)
                s = 2;
            else if (todayTomorrowVal && todayDayVal && !dayTodayVal)
                s = 3;
            else
                s = 4;
            // Get the radio group for the date format radio buttons.
            dateFormatRadioGroup = (RadioGroup) rootView.findViewById(R.id.wizard_date_format_radio_group_id);
            // Five buttons for the five values s can take above.
            dateFormatRadioButtons= new RadioButton[5];
            dateFormatRadioButtons[0] = (RadioButton) rootView.findViewById(R.id.wizard_date_format_1_id);
            dateFormatRadioButtons[1] = (RadioButton) rootView.findViewById(R.id.wizard_date_format_2_id);
            dateFormatRadioButtons[2] = (RadioButton) rootView.findViewById(R.id.wizard_date_format_3_id);
            dateFormatRadioButtons[3] = (RadioButton) rootView.findViewById(R.id.wizard_date_format_4_id);
            dateFormatRadioButtons[4] = (RadioButton) rootView.findViewById(R.id.wizard_date_format_5_id);
            // Example: saved values TT false, TD true, DT false match none of the first four
            // patterns, so s is 4 and the fifth button is checked.
            dateFormatRadioButtons[s].setChecked(true);
            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();
            boolean todayTomorrowVal, todayDayVal, dayTodayVal;
            // Preference keys
            String todayTomorrowKey = getString(R.string.shared_style_show_today_tomorrow_key);
            String todayDayKey = getString(R.string.shared_style_show_week_day_next_to_date_key);
            String dayTodayKey = getString(R.string.shared_style_show_week_day_instead_of_date_key);
            // Determine the values according to the selected format; no selection counts as the fourth format
            int checkedId = dateFormatRadioGroup.getCheckedRadioButtonId();
            // Each branch writes the triple that onCreateView maps back to the same button index,
            // so reopening the page restores the choice.
            if(checkedId == dateFormatRadioButtons[0].getId()) {
                todayTomorrowVal = true;
                todayDayVal = false;
                dayTodayVal = true;
            } else if(checkedId == dateFormatRadioButtons[1].getId()) {
                todayTomorrowVal = false;
                todayDayVal = false;
                dayTodayVal = false;
            } else if(checkedId == dateFormatRadioButtons[2].getId()) {
                todayTomorrowVal = false;
                todayDayVal = false;
                dayTodayVal = true;
            } else if(checkedId == dateFormatRadioButtons[3].getId()
                    || checkedId != dateFormatRadioButtons[4].getId()) {
                todayTomorrowVal = true;
                todayDayVal = true;
                dayTodayVal = false;
            } else {
                // Reached only when the fifth button is checked; this triple reads back as s = 4.
                todayTomorrowVal = false;
                todayDayVal = true;
                dayTodayVal = false;
            }
            // All three booleans go in one editor, so a single apply stores them together.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(todayTomorrowKey, todayTomorrowVal);
            editor.putBoolean(todayDayKey, todayDayVal);
            editor.putBoolean(dayTodayKey, dayTodayVal);
            editor.apply();
        }

    }

}
