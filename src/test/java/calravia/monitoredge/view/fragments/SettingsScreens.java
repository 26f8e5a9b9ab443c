/*
 * Shared steps for the settings screen tests. placePanel is called before launch so a fresh row
 * and a bound panel exist when the activity starts. open clicks the header row that names a screen
 * and runs the looper so the fragment swap takes effect. pickColour goes through the colour picker
 * dialog. row and panel rebuild or fetch the views so each assertion sees the current settings.
 */
package calravia.monitoredge.view.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import app.monitor.settings.SettingsStoreTest;
import app.monitor.panel2.MonitorUtils;
import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.edge.MonitorListService;
import calravia.monitoredge.view.SettingsActivity;

/**
 * The user's way into a settings sub-screen (the launcher activity, then the header row that names
 * the screen), and the two places a change must reach: the shared monitor row as the edge host
 * reads it through MonitorListService, and the panel the host shows (the Look SDK stand-in hands
 * it on to AppWidgetManager).
 */
final class SettingsScreens {
    /**
     * Bound in placePanel and read back in panel; both must use the same id.
     */
    static final int PANEL_ID = 7;

    private SettingsScreens() {
    }

    /**
     * A fresh row for each test (MonitorUtils keeps it in a static field), the app's storage dirs
     * mounted (the storage section reads their state) and one panel on the host.
     */
    static void placePanel(Context context) {
        // Without clearing it, a row cached by an earlier test would carry over its settings.
        MonitorUtils.cachedViews = null;
        SettingsStoreTest.mountExternalDirs(context);
        // Binds the id to CocktailMonitor so AppWidgetManager has a panel to update and to return.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(PANEL_ID, new ComponentName(context, CocktailMonitor.class));
    }

    /** The launcher start, on a device whose storage reports its state (Robolectric's gives none). */
    static SettingsActivity launch() {
        // Mounted here as well, so tests that skip placePanel still get storage state.
        SettingsStoreTest.mountExternalDirs(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static <T extends Fragment> T open(SettingsActivity activity, Class<T> screen) {
        // The header must be the fragment in R.id.settings, so a second open needs the screen
        // closed first with onSupportNavigateUp.
        Fragment header = activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Matches the row by its fragment class name; if no row names the screen, findRow returns
        // null and the click throws.
        findRow(((HeaderFragment) header).getPreferenceScreen(), screen.getName()).performClick();
        // Without idling, the fragment transaction is still pending, so the container holds the
        // header and the cast fails.
        idle();
        return screen.cast(activity.getSupportFragmentManager().findFragmentById(R.id.settings));
    }

    static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and dialog
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's way to a colour: the row opens the picker, a hex value is typed and selected. */
    static void pickColour(FragmentActivity activity, ColorPreferenceCompat row, String hex) {
        row.performClick();
        idle();
        // The dialog is found by the preference's fragment tag, which only works after idle has
        // shown it.
        Dialog picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(row.getFragmentTag())).getDialog();
        // The picker opens on its presets; its neutral button turns to the custom view and its hex field,
        // which takes typed text only while it has the focus.
        picker.findViewById(android.R.id.button3).performClick();
        EditText hexField = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hexField.requestFocus();
        hexField.setText(hex);
        // The positive button selects the typed colour; the idle that follows lets the result
        // reach the preference and the screen's listeners.
        picker.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The monitor row as the host inflates it. */
    static View row(Context context) {
        // Only the first row is built. Each call inflates a new view into a throwaway FrameLayout,
        // so it has to be read after the change it checks.
        return new MonitorListService.MonitorRowFactory(context).getViewAt(0).apply(context, new FrameLayout(context));
    }

    /** The panel as the host last received it, or null. */
    static View panel(Context context) {
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(PANEL_ID);
    }

    private static Preference findRow(PreferenceGroup group, String fragment) {
        // Depth-first through nested groups, returning the first row whose fragment name matches,
        // or null if none does.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (fragment.equals(preference.getFragment())) {
                return preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = findRow((PreferenceGroup) preference, fragment);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
