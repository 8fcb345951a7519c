/*
 * Builds the app's main screen, where four menu buttons each open a settings screen and a switch
 * stores the start-on-boot choice. Once read-calendar permission is granted, startService runs a
 * chain of start-up dialogs and then starts the notification service; without permission it shows
 * a dialog that leads to the system settings. The start-up dialogs are tried in a fixed order: an
 * Android-upgrade notice, then the first-run wizard, then a rating prompt. Whichever of the first
 * two is shown ends the chain. When the wizard returns, the service is started again and the
 * pull-down hint screen opens. Subclasses supply the pro button and header image.
 */
package com.EvdeRix.calendarstatusbase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Data.DataManager;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.Collapsed;
import com.EvdeRix.calendarstatusbase.Preferences.Expanded.Expanded;
import com.EvdeRix.calendarstatusbase.Preferences.FormatAndOrder.FormatAndOrder;
import com.EvdeRix.calendarstatusbase.Preferences.Options.Options;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.mariosangiorgio.ratemyapp.RateMyApp;

public abstract class MainActivity extends BaseActivity {

	protected static String TAG = "com.EvdeRix.calendarstatusbase.MainActivity";
	
    /**
     * onActivityResult matches only this request code and ignores the result code, so the service
     * starts even if the wizard was cancelled.
     */
    protected final int WIZARD_FINISHED_REQ_CODE = 1;

    /**
     * Stays 0 until onCreate reads the primary color, so initializeButton must run after that
     * assignment or the icons get a zero multiply filter.
     */
    protected int mButtonsIconsColor = 0;
    
    @Override

    protected Integer getLayoutResource() {
        // Overrides the base hook with the main screen layout, which supplies the buttons and the
        // boot switch looked up in onCreate.
        return R.layout.activity_main;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	handleActionBar();
    	
        DataManager.postRestore(MainActivity.this);
        // Read before initializeMainButtons because each button's icon tint uses this value.
        mButtonsIconsColor = ContextCompat.getColor(this, R.color.color_primary);

        initializeMainButtons();
        handleProButtonAndHeaderImage();
        handleBootSwitch();
        
        // The Android P icon migration check runs only when checkCalendarPermissions returns
        // false.
        if (!checkCalendarPermissions()) {
        	handleNoIconForMigratingToAndroidP();
        }
    }
    
	@Override
	protected void readCalendarPermissionGranted() {
		super.readCalendarPermissionGranted();
		// Granting permission goes straight into the same start path used after the wizard.
		startService();
	}
	
	/**
	 * Each handler returns true when it has shown something, which stops the later prompts so at
	 * most one of the upgrade notice or the wizard appears per call.
	 */
	protected void showStartDialogs() {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (handleUserApiVersion(appSharedPrefs)) return;
        if (handleWizard(appSharedPrefs)) return;
        handleRateMyApp();
	}

	/**
	 * Records the current API level on every call before comparing, so the upgrade dialog shows
	 * only once per crossing. For example, stored 19 and running 21 shows it, and the next launch
	 * reads 21 and skips it.
	 */
	private boolean handleUserApiVersion(SharedPreferences appSharedPrefs) {

		boolean stopShowingDialogs = false;

		int userCurrentApi = Build.VERSION.SDK_INT;
		String userApiVersionKey = getString(R.string.user_api_version);
		int userLastUsedApiVersion = appSharedPrefs.getInt(userApiVersionKey, 0);

		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putInt(userApiVersionKey, userCurrentApi);
		prefsEditor.apply();

		// On first run ever we will not have 'userLastUsedApiVersion' stored
		if (userLastUsedApiVersion > 0) {
			if (userLastUsedApiVersion < Build.VERSION_CODES.LOLLIPOP && userCurrentApi >= Build.VERSION_CODES.LOLLIPOP) {
				DataManager.showApiUpgradeDialog(this);
				stopShowingDialogs = true;
			}
		}

		return stopShowingDialogs;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WIZARD_FINISHED_REQ_CODE) {
			// By now the first-run flag is false and the API level is already stored, so
			// showStartDialogs inside startService falls through to the rating prompt instead of
			// reopening the wizard.
			startService();
			showPullDown();
		}
    }
	
	protected void startService() {
		// Checked here as well as in the permission callback, because the wizard path reaches this
		// method without passing through a permission grant.
		if (!isCalendarPermissionsGranted(this)) {
			noReadCalendarPermission();
			return;
		}
		
		Logger.d(TAG, "Read Calendar permission granted, starting service");
		showStartDialogs();
        ServiceNotification.startService(this, "MainActivity");
	}
	
	private void noReadCalendarPermission() {
		Logger.n(TAG, "No Read Calendar permission, showing 'open settings' dialog");
		showDialog(new MissingReadCalendarPermissionDialog());
	}
	
	/**
	 * The flag is cleared right after the wizard launches, not when it finishes, so leaving the
	 * wizard early still counts as the first run.
	 */
	private boolean handleWizard(SharedPreferences appSharedPrefs) {
    	// Get boolean value indicating if its the first time the app has run; sets to 'true' if no value is available
		boolean isFirstRun = appSharedPrefs.getBoolean(getString(R.string.first_run_key), true);

		if (isFirstRun){
			startActivityForResult(new Intent(this, Wizard.class), WIZARD_FINISHED_REQ_CODE);
			
            // Set the first run flag to false
            SharedPreferences.Editor editor = appSharedPrefs.edit();
            editor.putBoolean(getString(R.string.first_run_key), false);
            editor.apply();
            
            return true;
		}
		
		return false;
	}

	private void handleNoIconForMigratingToAndroidP() {
		if (FeatureManager.canHideIcon()) {
			return;
		}

		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String migrationDialogShownKey = getString(R.string.options_notification_no_icon_migration_dialog_shown_key);

		if (appSharedPrefs.getBoolean(migrationDialogShownKey, false)) {
			return;
		}
		// The shown flag is set before the icon type is checked, so the whole check runs once per
		// install, whether or not the stored value matches.
		appSharedPrefs.edit().putBoolean(migrationDialogShownKey, true).apply();
		String iconTypeKey = getString(R.string.options_notification_selected_icon);		
		// Only a stored icon type of 4 goes on; an unset value reads as 1 and returns here. A
		// match is overwritten with 1 before the notice is shown.
		if (appSharedPrefs.getInt(iconTypeKey, 1) != 4) {
			return;
		}
		Crashlytics.log(4, TAG, "User migrating to Android 8.1 or up and using no-icon, resetting preference to default icon and showing dialog");
		appSharedPrefs.edit().putInt(iconTypeKey, 1).apply();
		new MaterialDialog.Builder(this)
				.title(R.string.dialog_title_NOTICE)
				.titleColorRes(R.color.primary_dark)
				.content(R.string.shared_options_migrate_no_icon_android_o_warning_message)
				.iconRes(Toolkit.getAlertIcon(this))
				.positiveText(R.string.button_OK)
				.show();
		
	}
	
	private void handleActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}
      
	private void handleRateMyApp() {
    	// Both thresholds come from integer resources and are passed to RateMyApp, which decides
    	// on each appLaunched call whether to ask for a rating.
    	int numAppLaunchesB4 = getResources().getInteger(R.integer.number_of_launches_before_rate_request);
 		int maxNumDaysUntilRequestRateB4 = getResources().getInteger(R.integer.number_of_days_before_rate_request);
 		
 		new RateMyApp(this, maxNumDaysUntilRequestRateB4, numAppLaunchesB4).appLaunched(MainActivity.this);
    }
    
    private void showPullDown() {
    	startActivity(new Intent(this, PullDown.class));
    }
      
    private void handleBootSwitch() {
        final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The null check lets layouts without this switch skip the boot setting entirely.
        final SwitchCompat  bootSwitch = this.findViewById(R.id.mainStartOnBootKey);
        if (bootSwitch != null) {
        	boolean defaultVal = getResources().getBoolean(R.bool.main_start_on_boot_default);
            // The switch shows the stored preference, or the resource default when nothing has
            // been stored yet.
            bootSwitch.setChecked(appSharedPrefs.getBoolean(getString(R.string.main_start_on_boot_key_in_pref), defaultVal));
            bootSwitch.setOnCheckedChangeListener(getOnBootSwitchClickListener(bootSwitch));
        }
    }
    
    private void initializeMainButtons() {
        LinearLayout button;
        Intent intent;
        String title;
        int icon;

        button = this.findViewById(R.id.button_options);
        title = getString(R.string.open_options);
        icon = R.drawable.options_icon;
        intent = new Intent(this, Options.class);
        initializeButton(button, title, icon, intent);

        button = this.findViewById(R.id.button_format_and_order);
        title = getString(R.string.open_format_and_order);
        icon = R.drawable.format_and_order_icon;
        intent = new Intent(this, FormatAndOrder.class);
        initializeButton(button, title, icon, intent);

        button = this.findViewById(R.id.button_expanded);
        title = getString(R.string.open_maximized_options);
        icon = R.drawable.expanded_icon;
        intent = new Intent(this, Expanded.class);
        initializeButton(button, title, icon, intent);

        button = this.findViewById(R.id.button_collapsed);
        title = getString(R.string.open_minimized_options);
        icon = R.drawable.collapsed_icon;
        intent = new Intent(this, Collapsed.class);
        initializeButton(button, title, icon, intent);
    }



    @SuppressLint("ClickableViewAccessibility")
    protected void initializeButton(LinearLayout button, String title, int icon, final Intent intentTarget) {
        if (button != null) {
            ImageView img = (ImageView) button.findViewById(R.id.icon_in_button);
            Drawable buttonIcon = ContextCompat.getDrawable(this, icon);
            // MULTIPLY tints the icon's pixels with the primary color, so every menu icon shares
            // one color.
            buttonIcon.setColorFilter(new PorterDuffColorFilter(mButtonsIconsColor, PorterDuff.Mode.MULTIPLY));
            img.setImageDrawable(buttonIcon);

            TextView txt = (TextView) button.findViewById(R.id.title_in_button);
            txt.setText(title);

            // Press feedback and navigation are handled on raw touch events instead of a click
            // listener: a press or hover-enter highlights the row, and a release opens the target
            // screen.
            button.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundResource(R.color.main_menu_buttons_bg_pressed);
                            break;
                        case MotionEvent.ACTION_HOVER_ENTER:
                            v.setBackgroundResource(R.color.main_menu_buttons_bg_pressed);
                            break;

                        case MotionEvent.ACTION_UP:
                            startActivity(intentTarget);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            // falls through to restore the normal background
                        case MotionEvent.ACTION_HOVER_EXIT:
                            v.setBackgroundResource(R.color.background_color);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });

        }
    }

    protected CompoundButton.OnCheckedChangeListener getOnBootSwitchClickListener(final SwitchCompat bootSwitch) {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                // Writes to the same preference key that handleBootSwitch reads, so the switch
                // state survives a restart of the screen.
                prefsEditor.putBoolean(getString(R.string.main_start_on_boot_key_in_pref), bootSwitch.isChecked());
                prefsEditor.apply();
            }
        };
    }
    
    protected abstract void handleProButtonAndHeaderImage();
}
