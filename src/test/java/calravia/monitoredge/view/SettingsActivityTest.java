/*
 * Robolectric tests of every job on the settings screen, each starting SettingsActivity through
 * launch or a launcher intent. Tests reach the HeaderFragment in the R.id.settings container and
 * drive its preferences as a tap would: performClick, then idling the main looper, then working
 * the dialog shown last. Results are read from default SharedPreferences, toasts, started intents
 * and the widget manager shadow. mountStorage runs before each test so that external storage paths
 * exist for the screens that read them.
 */
package calravia.monitoredge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import app.monitor.settings.SettingsStoreTest;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.edge.PanelTestSupport;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.NetworkFloatWindow;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.fragments.HeaderFragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Each job of the settings screen, from SettingsActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        SettingsStoreTest.mountExternalDirs(app);
    }

    private ActivityController<SettingsActivity> launch() {
        // setup takes the activity through create, start, resume and visible, so the header
        // fragment is attached when it returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private static HeaderFragment header(SettingsActivity activity) {
        // Throws ClassCastException while a sub-screen, not the header, is in the container.
        return (HeaderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The header's link to the named sub-screen. */
    private static Preference link(HeaderFragment fragment, String name) {
        // The search is two levels deep, screen then category. Every top-level item must be a
        // PreferenceGroup, and the links are matched by their fully qualified fragment class name.
        PreferenceGroup screen = fragment.getPreferenceScreen();
        for (int c = 0; c < screen.getPreferenceCount(); c++) {
            PreferenceGroup category = (PreferenceGroup) screen.getPreference(c);
            for (int i = 0; i < category.getPreferenceCount(); i++) {
                if (("calravia.monitoredge.view.fragments." + name).equals(category.getPreference(i).getFragment())) {
                    return category.getPreference(i);
                }
            }
        }
        // The AssertionError names the missing sub-screen.
        throw new AssertionError(name);
    }

    /** Opens a preference's own dialog as a tap does and picks the entry holding value. */
    private static void choose(HeaderFragment fragment, String key, String value) {
        ListPreference preference = fragment.findPreference(key);
        preference.performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click goes to the row at the index of the stored value, so the list must hold that
        // value among its entries.
        int index = preference.findIndexOfValue(value);
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headerShowsIconAndTitleAndSubScreenSlidesInWithItsTitleAndUpReturns() throws Exception {
        SettingsActivity activity = launch().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.text_settings), activity.getTitle().toString());
        // The mask keeps only the three flags under test: on the header, logo and show-home are
        // set and home-as-up is clear.
        assertEquals(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP));

        Preference panelStyle = link(header(activity), "PanelStyleFragment");
        panelStyle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("calravia.monitoredge.view.fragments.PanelStyleFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.settings).getClass().getName());
        assertEquals(activity.getString(R.string.pref_panel_style), activity.getTitle().toString());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP));
        // Back stack entries are FragmentTransaction instances, so their enter and pop animations
        // can be read from private fields.
        FragmentTransaction entry = (FragmentTransaction) activity.getSupportFragmentManager().getBackStackEntryAt(0);
        assertEquals(R.anim.slide_in_right, animation(entry, "mEnterAnim"));
        assertEquals(android.R.anim.slide_in_left, animation(entry, "mPopEnterAnim"));

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof HeaderFragment);
        assertEquals(activity.getString(R.string.text_settings), activity.getTitle().toString());
    }

    private static int animation(FragmentTransaction transaction, String name) throws Exception {
        // Reflection on the AndroidX FragmentTransaction class; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = FragmentTransaction.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(transaction);
    }

    @Test
    public void subScreenTitleSurvivesRecreation() {
        ActivityController<SettingsActivity> controller = launch();
        link(header(controller.get()), "PanelStyleFragment").performClick();
        ShadowLooper.idleMainLooper();
        // The title is read from the recreated instance, so it must come from saved state and not
        // from the old activity.
        controller.recreate();
        assertEquals(app.getString(R.string.pref_panel_style), controller.get().getTitle().toString());
    }

    @Test
    public void themeChoiceRecreatesTheActivityInThatTheme() {
        ActivityController<SettingsActivity> controller = launch();
        SettingsActivity first = controller.get();
        choose(header(first), "key_app_theme", "2");
        // A different instance shows the theme choice recreated the activity rather than restyling
        // it in place.
        assertTrue(controller.get() != first);
        assertEquals(R.style.AppThemeDarkLegacy, controller.get().getThemeResId());
    }

    @Test
    public void monitorSwitchRestartsThePanelServiceAndPushesThePanel() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Widget id 7 is bound to the CocktailMonitor provider, so a panel push has a target whose
        // views can be read back.
        widgets.bindAppWidgetId(7, new ComponentName(app, CocktailMonitor.class));
        SettingsActivity activity = launch().get();
        SwitchPreferenceCompat cpu = header(activity).findPreference("key_cpu_monitor");
        cpu.performClick();
        // The switch starts checked, so one click stores false.
        assertFalse(prefs().getBoolean("key_cpu_monitor", true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PanelService.class.getName(), started.getComponent().getClassName());
        assertEquals(CocktailMonitor.RESTART_MONITOR, started.getAction());
        assertNotNull(widgets.getViewFor(7));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void frequencyAndTemperatureModesKeepEachOtherValidWithToasts() {
        // commit writes synchronously, so the fragment sees a supported CPU temperature sensor and
        // temperature mode "0" when it loads.
        prefs().edit().putString("key_cpu_temperature_support_state", "1").putInt("key_cpu_thermal_type", 1)
                .putString("key_cpu_temp_mode", "0").commit();
        HeaderFragment fragment = header(launch().get());

        // Frequency mode "1" forces temperature mode to "1" with a toast and disables both core
        // options.
        choose(fragment, "key_cpu_frequency_mode", "1");
        assertEquals("1", prefs().getString("key_cpu_temp_mode", null));
        assertEquals(app.getString(R.string.message_cpu_temp_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.findPreference("key_format_cores").isEnabled());
        assertFalse(fragment.findPreference("key_cpu_cores").isEnabled());

        // Setting temperature mode back to "0" moves frequency mode to "0" and enables the core
        // options again.
        choose(fragment, "key_cpu_temp_mode", "0");
        assertEquals("0", prefs().getString("key_cpu_frequency_mode", null));
        assertEquals(app.getString(R.string.message_cpu_freq_changed), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.findPreference("key_format_cores").isEnabled());
        assertTrue(fragment.findPreference("key_cpu_cores").isEnabled());
    }

    @Test
    public void unsupportedSensorsAreDisabledWithTheirSummary() {
        // No CPU or GPU sensor is found in this environment, so these preferences start disabled
        // with the unsupported summary, and the GPU monitor switch is stored off.
        HeaderFragment fragment = header(launch().get());
        String unsupported = app.getString(R.string.text_unsupported_device);
        for (String key : new String[] {"key_cpu_temp_mode", "key_cpu_temp_unit", "key_gpu_temp_unit", "key_gpu_monitor"}) {
            Preference preference = fragment.findPreference(key);
            assertFalse(key, preference.isEnabled());
            assertEquals(key, unsupported, preference.getSummary().toString());
        }
        assertFalse(((SwitchPreferenceCompat) fragment.findPreference("key_gpu_monitor")).isChecked());
    }

    @Test
    public void firstLaunchStoresTheDefaultsSoTheChoicesMadeOnItsScreensStay() {
        // Without the probe kept out, the cores and windows shown would depend on the machine the
        // test runs on.
        PanelTestSupport.prepare(); // the machine's sensors kept out
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
        header(activity).findPreference("key_cpu_cores").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog cores = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every core is checked, which shows the default core set was stored at first launch.
        for (int i = 0; i < cores.getListView().getCount(); i++) {
            assertTrue(cores.getListView().isItemChecked(i));
        }
        // Negative closes the dialog without changing the stored set.
        cores.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        link(header(activity), "FloatOptionsFragment").performClick();
        ShadowLooper.idleMainLooper();
        MultiSelectListPreference windows = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings)).findPreference("key_selected_windows");
        windows.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        for (String window : new String[] {"memory_window", "network_window", "battery_window"}) {
            // Each click flips one entry. The expected result, cpu, network and battery, holds
            // only if the stored default selection was kept and these three were flipped from it.
            chooser.getListView().performItemClick(null, windows.findIndexOfValue(window), 0);
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Float mode opened for the first time, its notice read, then "Selected windows"
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(FloatActivity.class).setup();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cleared so that only the services started by the chosen option are counted.
        shadowOf(app).clearStartedServices();
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        int selected = 0;
        // The option is found by its label, because the list leaves out monitors whose sensors are
        // missing.
        while (!app.getString(R.string.title_selected_windows).equals(String.valueOf(options.getListView().getItemAtPosition(selected)))) {
            selected++;
        }
        shadowOf(options).clickOnItem(selected);
        List<String> opened = new ArrayList<>();
        // Takes started services in the order they were started, until none remain.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            opened.add(started.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(CpuFloatWindow.class.getName(), NetworkFloatWindow.class.getName(),
                BatteryFloatWindow.class.getName()), opened);
    }

    @Test
    public void coresChooserStoresTheChosenCoresAndShowsThem() {
        HeaderFragment fragment = header(launch().get());
        MultiSelectListPreference cores = fragment.findPreference("key_cpu_cores");
        // One entry per available processor.
        int count = Runtime.getRuntime().availableProcessors();
        assertEquals(count, cores.getEntries().length);
        cores.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // All cores start checked, so clicking row 0 unchecks CPU0 and the stored set loses "0".
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Set<String> stored = prefs().getStringSet("key_cpu_cores", null);
        assertEquals(count - 1, stored.size());
        assertFalse(stored.contains("0"));
        assertFalse(cores.getSummary().toString().contains("CPU0"));
    }

    @Test
    public void coreLabelsCountFromZeroOrOneAsTheFormatSays() {
        HeaderFragment fragment = header(launch().get());
        MultiSelectListPreference cores = fragment.findPreference("key_cpu_cores");
        assertEquals("CPU0", cores.getEntries()[0].toString());
        assertTrue(cores.getSummary().toString().startsWith("CPU0"));

        // Format "0" labels cores from one, so the first core becomes CPU1 in both the entries and
        // the summary.
        choose(fragment, "key_format_cores", "0");
        assertEquals("CPU1", cores.getEntries()[0].toString());
        assertTrue(cores.getSummary().toString().startsWith("CPU1"));
        assertEquals(app.getResources().getStringArray(R.array.pref_format_cores_entries)[0],
                fragment.findPreference("key_format_cores").getSummary().toString());
    }

    @Test
    public void monthlyDataModeOffersTheBillingDayGrid() {
        HeaderFragment fragment = header(launch().get());
        Preference monthly = fragment.findPreference("key_monthly_cycle");
        assertFalse(monthly.isVisible());

        // Data mode "7" shows the monthly cycle row and gives the mode summary a "Monthly cycle"
        // first line.
        choose(fragment, "key_data_mode", "7");
        assertTrue(monthly.isVisible());
        assertEquals("Monthly cycle\n" + app.getString(R.string.text_wifi_plus_network),
                fragment.findPreference("key_data_mode").getSummary().toString());

        monthly.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = fragment.monthlyCycleDialog;
        assertTrue(dialog.isShowing());
        // The grid is the only child of the dialog's custom frame.
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(31, grid.getAdapter().getCount());
        int white = app.getColor(R.color.colorWhite);
        View day5 = grid.getAdapter().getView(4, null, grid);
        assertEquals(white, ((TextView) day5.findViewById(R.id.dayView)).getCurrentTextColor());
        // Passing the day-5 view back for position 5 checks that a recycled view gets its colour
        // reset and does not keep the white.
        View recycled = grid.getAdapter().getView(5, day5, grid);
        assertTrue(white != ((TextView) recycled.findViewById(R.id.dayView)).getCurrentTextColor());

        // Grid position 9 is day 10, so the stored value is position + 1; the pick also dismisses
        // the dialog.
        grid.performItemClick(null, 9, grid.getAdapter().getItemId(9));
        assertEquals("10", prefs().getString("key_monthly_cycle", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storageVolumesChooserListsMountedVolumesWithItsNotice() {
        // The first launch stores the volumes mounted then. Overwriting the paths with "[]" makes
        // the next chooser see a change, show the toast and the notice, and store the paths again.
        launch(); // a first start stored the volumes then mounted
        prefs().edit().putString("key_storage_paths", "[]").commit();
        HeaderFragment fragment = header(launch().get());
        MultiSelectListPreference volumes = fragment.findPreference("key_volumes_storage");
        volumes.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, volumes.getEntries().length);
        assertEquals(app.getString(R.string.text_volumes_changed), ShadowToast.getTextOfLatestToast());
        AlertDialog notice = notice();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("key_read_message_storage", false));
        // After the notice, the stored paths include the first external files dir that
        // mountStorage set up.
        assertTrue(prefs().getString("key_storage_paths", "").contains(app.getExternalFilesDirs(null)[0].getAbsolutePath()));
    }

    private AlertDialog notice() {
        // The notice is searched for among all shown dialogs by its message, because it need not
        // be the one shown last.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && app.getString(R.string.message_storage).equals(message.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no storage notice");
    }

    @Test
    public void resetRestoresDefaultsAndRebuildsTheScreen() {
        // Stored before launch, so that the reset has a non-default value to undo.
        prefs().edit().putBoolean("key_cpu_monitor", false).commit();
        ActivityController<SettingsActivity> controller = launch();
        SettingsActivity first = controller.get();
        header(first).findPreference("key_reset_default").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.text_settings_redefined), ShadowToast.getTextOfLatestToast());
        // A new instance shows that the reset recreated the activity, so the switch below is read
        // from a rebuilt screen.
        assertTrue(controller.get() != first);
        assertTrue(((SwitchPreferenceCompat) header(controller.get()).findPreference("key_cpu_monitor")).isChecked());
        assertTrue(prefs().getBoolean("key_cpu_monitor", false));
    }

    @Test
    public void reportBugOpensAnEmailChooserWithTheDeviceReportOrSaysNoAppFound() {
        SettingsActivity activity = launch().get();
        Preference report = header(activity).findPreference("key_report_bug");
        report.performClick();
        // With no app handling the email intent, the activity toasts and starts nothing.
        assertEquals(app.getString(R.string.report_bug_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        // A filter for ACTION_SENDTO with a mailto scheme and the default category lets the
        // package manager resolve the email intent to the fake compose activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        report.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels inside the chooser as EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Model: " + Build.MODEL + "\n"));
    }

    @Test
    public void openSourceLicencesOpensTheLicencesScreen() {
        SettingsActivity activity = launch().get();
        header(activity).findPreference("key_open_source").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), intent.getComponent().getClassName());
        // Resolution must succeed, so the licences activity has to be declared in the app's
        // manifest.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
    }
}
