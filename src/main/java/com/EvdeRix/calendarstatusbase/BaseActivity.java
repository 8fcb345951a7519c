/*
 * Base for the app's screens. It sets the layout and a toolbar whose title uses a light font, and
 * it fills the options menu. Each menu item is routed to a dialog, a web page, backup, restore,
 * issue reporting, reset to defaults or exit. Backup, restore and reporting each check storage
 * permissions and either ask for them or show a rationale; onRequestPermissionsResult feeds the
 * result back into the same method, which checks again until all are granted. Calendar access
 * follows the same pattern through checkCalendarPermissions, and Cancel on its rationale closes
 * the app. The activity also tracks whether it is resumed and dismisses one attached dialog on
 * pause.
 */
package com.EvdeRix.calendarstatusbase;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.EvdeRix.calendarstatusbase.Data.DataManager;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Data.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.Toolkit.MyContextWrapper;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.EvdeRix.calendarstatusbase.Toolkit.TypefaceSpan;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.Locale;

abstract public class BaseActivity extends AppCompatActivity
{

    private static final String TAG = BaseActivity.class.getCanonicalName();
    private static final String READ_CALENDAR_PERMISSION = Manifest.permission.READ_CALENDAR;
    private static final String WRITE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Single-element arrays for requestPermissions, which takes an array. Each request asks for
     * exactly one permission, so grantResults[0] is its result.
     */
    private static final String[] READ_CALENDAR_PERMISSIONS = new String[]{READ_CALENDAR_PERMISSION};
    private static final String[] WRITE_PERMISSIONS = new String[]{WRITE_PERMISSION};
    private static final String[] READ_PERMISSIONS = new String[]{READ_PERMISSION};
    /**
     * The one dialog closed on pause. attachDialog sets it; dismissDialog clears it only when
     * given the same instance.
     */
    private DialogFragment attachedDialog;
    /**
     * True between onResume and onPause, and read through isVisible().
     */
    private boolean isVisible = false;

    /**
     * A null result skips setContentView and all toolbar setup.
     */
    protected abstract Integer getLayoutResource();

    /**
     * A null result leaves the action bar title unchanged.
     */
    protected abstract String getActivityTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Integer layoutResource = getLayoutResource();
        if (layoutResource != null)
        {
            setContentView(layoutResource);
            // A layout without a view whose id is toolbar gets no support action bar, up button or
            // styled title.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null)
            {
                setSupportActionBar(toolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }


                String s = getActivityTitle();
                if (s != null)
                {
                    // The whole title string is wrapped in a Roboto-Light span, so the action bar
                    // shows it in that typeface.
                    TypefaceSpan font = new TypefaceSpan(this, "Roboto-Light.ttf");
                    SpannableString title = new SpannableString(s);
                    title.setSpan(font, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getSupportActionBar().setTitle(title);
                }

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        // Font spans on menu titles are applied only above JELLY_BEAN_MR1, meaning API 18 and
        // later. On older versions the titles keep the default font.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            for (int i = 0; i < menu.size(); i++)
            {
                MenuItem item = menu.getItem(i);
                CharSequence charSequence = item.getTitle();
                TypefaceSpan font = new TypefaceSpan(this, "Roboto-Light.ttf");
                SpannableString title = new SpannableString(charSequence);
                title.setSpan(font, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.setTitle(title);
            }
        }

        MenuItem subMenuItem = menu.findItem(R.id.menuDataButtonKey);
        if (subMenuItem != null)
        {
            // The item with id menuDataButtonKey, and with it its submenu, stays hidden unless the
            // is_pro_version resource is true.
            if (!getResources().getBoolean(R.bool.is_pro_version))
            {
                subMenuItem.setVisible(false);
            }
            else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // menu.size() above counts only top-level items, so the submenu's titles get the
                // same font span here.
                SubMenu sub = subMenuItem.getSubMenu();
                for (int i = 0; i < sub.size(); i++)
                {
                    MenuItem item = sub.getItem(i);
                    CharSequence charSequence = item.getTitle();
                    TypefaceSpan font = new TypefaceSpan(this, "Roboto-Light.ttf");
                    SpannableString title = new SpannableString(charSequence);
                    title.setSpan(font, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle(title);
                }
            }
        }

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is swapped for MyContextWrapper.setLanguage's result before anything
        // else uses it, so resources load through that wrapper.
        super.attachBaseContext(MyContextWrapper.setLanguage(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled id returns true to consume the event. Any other id falls through to the
        // superclass.
        int i = item.getItemId();
        if (i == R.id.menuContactButtonKey)
        {
            this.showDialog(new ContactDialogFragment());
            return true;
        }
        else if (i == R.id.menuExitButtonKey)
        {
            exit();
            return true;
        }
        else if (i == R.id.menuFaqButtonKey)
        {
            // Opens the FAQ page in whichever app handles ACTION_VIEW for that URI.
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.faq-pages.example"));
            startActivity(open);
            return true;
        }
        else if (i == R.id.menuAboutButtonKey)
        {
            this.showDialog(new AboutDialogFragment());
            return true;
        }
        else if (i == R.id.menuReportIssueKey)
        {
            reportMenuItemSelected();
            return true;
        }
        else if (i == R.id.menuBackupKey)
        {
            backupMenuItemSelected();
            return true;
        }
        else if (i == R.id.menuRestoreKey)
        {
            restoreMenuItemSelected();
            return true;
        }
        else if (i == R.id.MenuRestoreDefault)
        {
            // DataManager.showDefaultsWarning decides what follows. Unlike backup and restore, no
            // permission check comes first.
            DataManager.showDefaultsWarning(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks WRITE before READ. A missing permission is requested or explained and the method
     * returns; the grant callback then calls it again, so the report starts only once both are
     * granted. Example: WRITE is granted and READ is missing with no earlier refusal. READ is
     * requested with code 21, and on grant this runs again and reaches ReportIssueHelper.
     */
    private void reportMenuItemSelected()
    {
        int writePermission = ContextCompat.checkSelfPermission(this, WRITE_PERMISSION);

        if (writePermission != PackageManager.PERMISSION_GRANTED)
        {
            // shouldShowRequestPermissionRationale is true after an earlier refusal, so an
            // explanation is shown instead of asking again straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_PERMISSION))
            {
                showReportRationaleDialog(REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_REPORT);
            }
            else
            {
                ActivityCompat.requestPermissions(this, WRITE_PERMISSIONS, REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_REPORT);
            }
        }
        else
        {
            int readPermission = ContextCompat.checkSelfPermission(this, READ_PERMISSION);
            if (readPermission != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PERMISSION))
                {
                    showReportRationaleDialog(REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT);
                }
                else
                {
                    ActivityCompat.requestPermissions(this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT);
                }
            }
            else
            {
                ReportIssueHelper.reportIssue(this);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isVisible = false;
        // A dialog registered with attachDialog is closed when the screen leaves the foreground.
        // The field itself is not cleared here.
        if (attachedDialog != null)
        {
            attachedDialog.dismiss();
        }
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    /**
     * Restore needs only READ. Once it is granted, DataManager.showRestoreWarning takes over; a
     * grant arrives under code 17 and calls this method again.
     */
    private void restoreMenuItemSelected()
    {
        int readExtStoragePermission = ContextCompat.checkSelfPermission(this, READ_PERMISSION);
        if (readExtStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PERMISSION))
            {
                showExternalStorageAccessRationaleDialog();
            }
            else
            {
                ActivityCompat.requestPermissions(this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_RESTORE);
            }
        }
        else
        {
            DataManager.showRestoreWarning(this);
        }
    }

    /**
     * As with reporting, WRITE is checked before READ, using codes 19 and 18. The grant callback
     * re-enters here until both are granted.
     */
    private void backupMenuItemSelected()
    {
        int writeExtStoragePermission = ContextCompat.checkSelfPermission(this, WRITE_PERMISSION);

        if (writeExtStoragePermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_PERMISSION))
            {
                showBackupRationaleDialog(REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_BACKUP);
            }
            else
            {
                ActivityCompat.requestPermissions(this, WRITE_PERMISSIONS, REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_BACKUP);
            }
        }
        else
        {
            int readExtStoragePermission = ContextCompat.checkSelfPermission(this, READ_PERMISSION);
            if (readExtStoragePermission != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PERMISSION))
                {
                    showBackupRationaleDialog(REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP);
                }
                else
                {
                    ActivityCompat.requestPermissions(this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP);
                }
            }
            else
            {
                // The backup target is the default backup file name plus ".xml", placed in
                // DataManager's external app directory.
                String fileName = getString(R.string.default_pref_backup_filename) + ".xml";
                File backupFile = new File(DataManager.getAppExternalDirectory(), fileName);

                // An existing file leads to DataManager.showBackupWarning instead of writing
                // directly.
                if (backupFile.isFile())
                {
                    DataManager.showBackupWarning(this);
                }
                //is directory, delete file
                else if (backupFile.isDirectory())
                {
                    backupFile.delete();
                    DataManager.backup(this);
                }
                //is new file, write file.
                else
                {
                    DataManager.backup(this);
                }
            }
        }

    }

    /**
     * Shared layout for the storage rationale dialogs. The title prefix is upper-cased in the
     * default locale, and the caller's callbacks decide what OK and Cancel do.
     */
    private void showRationaleDialog(String titlePrefix, int contentStringRID, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative)
    {
        String title = titlePrefix.toUpperCase(Locale.getDefault());

        new MaterialDialog.Builder(this)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(contentStringRID)
                .iconRes(Toolkit.getAlertIcon(this))
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(onPositive)
                .onNegative(onNegative)
                .typeface(Toolkit.getTitleFont(this), Toolkit.getBodyFont(this))
                .show();
    }

    /**
     * OK requests calendar access again only if it is still missing, and the result returns to
     * onRequestPermissionsResult under code 16. Cancel calls exit, which stops the service and
     * finishes the activity.
     */
    private void showReadCalendarPermissionRationaleDialog(final Activity activity)
    {
        String title = getString(R.string.string_permission_read_calendar_label).toUpperCase(Locale.getDefault());

        new MaterialDialog.Builder(this)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.string_permission_read_calendar_desc)
                .iconRes(Toolkit.getAlertIcon(this))
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        int readCalendar = ContextCompat.checkSelfPermission(activity, READ_CALENDAR_PERMISSION);

                        if (readCalendar != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(activity, READ_CALENDAR_PERMISSIONS, REQ_CODE_PERMISSION_READ_CALENDAR);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        exit();
                    }
                })
                .typeface(Toolkit.getTitleFont(this), Toolkit.getBodyFont(this))
                .show();
    }

    /**
     * Routes each result by request code back into the flow that asked for it. Only
     * grantResults[0] is read, since every request asks for one permission. An empty array, as
     * when the request is interrupted, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQ_CODE_PERMISSION_READ_CALENDAR:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    readCalendarPermissionGranted();
                }
                else
                {
                    Logger.i(TAG, "User didn't grant calendar permission, showing rationale");
                    // A refusal shows the rationale again, and its OK asks once more. The user
                    // therefore cycles here until they grant access or press Cancel, which exits.
                    showReadCalendarPermissionRationaleDialog(this);
                }
                break;

            case REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_RESTORE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    restoreMenuItemSelected();
                }
                else
                {
                    showExternalStorageAccessRationaleDialog();
                }
                break;

            case REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP:
            // Both backup codes share one branch. A grant restarts the chain, which checks WRITE
            // and then READ again; a refusal shows the rationale for the code that failed.
            case REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_BACKUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    backupMenuItemSelected();
                }
                else
                {
                    showBackupRationaleDialog(requestCode);
                }
                break;

            case REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT:
            // Same handling as backup, but a grant re-enters the report chain.
            case REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_REPORT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    reportMenuItemSelected();
                }
                else
                {
                    showReportRationaleDialog(requestCode);
                }
                break;
        }
    }

    /**
     * Turns on start-on-boot in the default shared preferences the first time calendar access is
     * confirmed; a value that is already stored, such as the user's own choice, stays.
     */
    void readCalendarPermissionGranted()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.contains(getString(R.string.main_start_on_boot_key_in_pref))) return;
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(getString(R.string.main_start_on_boot_key_in_pref), true);
        // apply writes in the background and does not block the caller.
        editor.apply();
    }

    /**
     * The request code picks the READ or WRITE wording and the permission that OK re-requests;
     * after a grant the chain re-checks whichever is still missing. Cancel leaves the flow.
     */
    private void showBackupRationaleDialog(final int requestCodeThatWasDenied)
    {
        MaterialDialog.SingleButtonCallback positiveCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                // Callers pass only code 18 or 19, so any code other than the READ one re-requests
                // WRITE.
                if (requestCodeThatWasDenied == REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP)
                {
                    ActivityCompat.requestPermissions(BaseActivity.this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP);
                }
                else
                {
                    ActivityCompat.requestPermissions(BaseActivity.this, WRITE_PERMISSIONS, REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_BACKUP);
                }
            }
        };

        // Cancel only closes the dialog; the backup is not started.
        MaterialDialog.SingleButtonCallback negativeCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                //do nothing
            }
        };

        String title;
        int content;

        if (requestCodeThatWasDenied == REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP)
        {
            title = getString(R.string.string_permission_read_external_label);
            content = R.string.string_permission_backup_read;
        }
        else
        {
            title = getString(R.string.string_permission_write_external_label);
            content = R.string.string_permission_backup_write;
        }

        showRationaleDialog(title, content, positiveCallback, negativeCallback);
    }

    private void showExternalStorageAccessRationaleDialog()
    {
        MaterialDialog.SingleButtonCallback positiveCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                // Restore needs a single permission, so OK always re-requests READ with code 17.
                // The result re-enters restoreMenuItemSelected.
                ActivityCompat.requestPermissions(BaseActivity.this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_RESTORE);
            }
        };

        MaterialDialog.SingleButtonCallback negativeCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                //do nothing
            }
        };

        showRationaleDialog(getString(R.string.string_permission_read_external_label), R.string.string_permission_restore_read, positiveCallback, negativeCallback);
    }

    /**
     * Same as the backup rationale: the wording and the permission that OK re-requests follow the
     * denied code, for reporting.
     */
    private void showReportRationaleDialog(final int requestCodeThatWasDenied)
    {
        MaterialDialog.SingleButtonCallback positiveCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                // Callers pass only code 20 or 21, so any code other than the READ one re-requests
                // WRITE.
                if (requestCodeThatWasDenied == REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT)
                {
                    ActivityCompat.requestPermissions(BaseActivity.this, READ_PERMISSIONS, REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT);
                }
                else
                {
                    ActivityCompat.requestPermissions(BaseActivity.this, WRITE_PERMISSIONS, REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_REPORT);
                }
            }
        };

        MaterialDialog.SingleButtonCallback negativeCallback = new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                //do nothing
            }
        };

        String title;
        int content;

        if (requestCodeThatWasDenied == REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT)
        {
            title = getString(R.string.string_permission_read_external_label);
            content = R.string.string_permission_report_read;
        }
        else
        {
            title = getString(R.string.string_permission_write_external_label);
            content = R.string.string_permission_report_write;
        }

        showRationaleDialog(title, content, positiveCallback, negativeCallback);
    }

    /**
     * Stops the service first, then moves the task to the back and finishes this activity.
     */
    private void exit()
    {
        stopService();
        moveTaskToBack(true);
        finish();
    }

    void stopService()
    {
        // The service class comes from ClassGetter.instance().getService(), so this stops whatever
        // class it returns.
        Intent intent = new Intent(this, ClassGetter.instance().getService());
        stopService(intent);
    }

    /**
     * Upper-cases using the default locale's casing rules, so the result follows the device
     * language.
     */
    protected String getUpperCaseTitleFromRes(int resID)
    {
        String string = getString(resID);
        return string.toUpperCase(Locale.getDefault());
    }

    /**
     * Returns true when access is missing and a request or rationale has been started. Returns
     * false when access is already granted, in which case the start-on-boot default is stored at
     * once.
     */
    final boolean checkCalendarPermissions()
    {
        //Check if we already have permissions
        int readCalendar = ContextCompat.checkSelfPermission(this, READ_CALENDAR_PERMISSION);

        if(readCalendar != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_CALENDAR_PERMISSION))
            {
                showReadCalendarPermissionRationaleDialog(this);
            }
            else
            {
                ActivityCompat.requestPermissions(this, READ_CALENDAR_PERMISSIONS, REQ_CODE_PERMISSION_READ_CALENDAR);
            }
            return true;
        }
        else
        {
            readCalendarPermissionGranted();
            return false;
        }
    }

    /**
     * Only checks the permission and shows nothing, so it works with any Context, not just an
     * activity.
     */
    static boolean isCalendarPermissionsGranted(Context context)
    {
        int readCalendar = ContextCompat.checkSelfPermission(context, READ_CALENDAR_PERMISSION);

        return readCalendar == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Every dialog is shown with the same tag, "dialog", through the framework fragment manager.
     */
    public <D extends BaseDialogFragment> void showDialog(D dialog)
    {
        dialog.show(getFragmentManager(), "dialog");
    }

    public void attachDialog(DialogFragment dialog)
    {
        this.attachedDialog = dialog;
    }

    /**
     * The reference is cleared only for the attached instance, so an older dialog closing cannot
     * unregister a newer one.
     */
    public void dismissDialog(DialogFragment dialog)
    {
        if (this.attachedDialog == dialog)
        {
            this.attachedDialog = null;
        }
    }

    /**
     * Codes 16 to 21 are distinct, so onRequestPermissionsResult can tell which flow and
     * permission a result belongs to. As final ints with constant initializers they are constant
     * variables, which lets them serve as case labels.
     */
    private final int REQ_CODE_PERMISSION_READ_CALENDAR = 16;
    private final int REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_RESTORE = 17;
    private final int REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_BACKUP = 18;
    private final int REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_BACKUP = 19;
    private final int REQ_CODE_PERMISSION_WRITE_EXTERNAL_FOR_REPORT = 20;
    private final int REQ_CODE_PERMISSION_READ_EXTERNAL_FOR_REPORT = 21;
}
