/*
 * Restricts the floating-window picker to windows whose monitor is switched on.
 * onCreatePreferences loads the options XML, reads six monitor flags from SettingsStore, removes
 * gpu_window from the stored selection when SensorProbe reports no GPU support, then rewrites the
 * multi-select list's entries and values so only windows that pass their flag remain (and, for the
 * GPU window, the support check too). It also sets the list's default from SettingsStore, disables
 * the list when all six flags are off, and attaches a ResetFloatOptionsListener to the reset item.
 * resetWindowPositions separately writes fixed x and y values for every window and orientation.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;
import app.ui.settings.ResetFloatOptionsListener;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.TreeSet;

public class FloatOptionsFragment extends PreferenceFragmentCompat
{
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Must run before any findPreference call below; until the XML is loaded those lookups
        // find nothing.
        setPreferencesFromResource(R.xml.float_options_preferences, rootKey);

        SettingsStore settings = new SettingsStore(requireContext());
        SensorProbe probe = new SensorProbe(requireContext(), settings);

        // get enabled monitors
        boolean cpuMon = (boolean) settings.readPreference("key_cpu_monitor");
        boolean gpuMon = (boolean) settings.readPreference("key_gpu_monitor");
        boolean memMon = (boolean) settings.readPreference("key_memory_monitor");
        boolean netMon = (boolean) settings.readPreference("key_network_monitor");
        boolean batMon = (boolean) settings.readPreference("key_battery_monitor");
        boolean fsMon = (boolean) settings.readPreference("key_storage_monitor");

        // The XML must declare key_selected_windows as a MultiSelectListPreference; the cast and
        // the getValues call on the next line depend on it.
        MultiSelectListPreference mslp = (MultiSelectListPreference)
                findPreference("key_selected_windows");

        // get selected monitors
        TreeSet<String> selectedSet = new TreeSet<>(mslp.getValues());

        // Without GPU support, gpu_window is dropped from the selection. setValues runs only when
        // gpu_window was actually present, so an unchanged set is never written back.
        if (!probe.isGpuSupported() && selectedSet.contains("gpu_window"))
        {
            selectedSet.remove("gpu_window");
            mslp.setValues(selectedSet);
        }

        // enabled monitor keys/values
        ArrayList<String> keysList = new ArrayList<>();
        // Filled in step with keysList, one item each per accepted window, so index i in both
        // lists always describes the same entry.
        ArrayList<String> valuesList = new ArrayList<>();

        // current keys/values of the preference
        final CharSequence[] keys = mslp.getEntries(), values = mslp.getEntryValues();

        // add enabled monitors
        for (int i = 0; i < values.length; ++i)
        {
            // Example: values cpu_window, gpu_window, memory_window with cpuMon true, no GPU
            // support and memMon false keep only cpu_window. A value matching none of the six
            // names is dropped.
            if (values[i].equals("cpu_window") && cpuMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }
            else if (values[i].equals("gpu_window")
                    && probe.isGpuSupported() && gpuMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }
            else if (values[i].equals("memory_window") && memMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }
            else if (values[i].equals("network_window") && netMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }
            else if (values[i].equals("storage_window") && fsMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }
            else if (values[i].equals("battery_window") && batMon)
            {
                keysList.add(keys[i].toString());
                valuesList.add(values[i].toString());
            }

        }

        // update keys/values
        mslp.setEntries(keysList.toArray(new CharSequence[0]));
        mslp.setEntryValues(valuesList.toArray(new CharSequence[0]));

        // The default comes from SettingsStore.getWindowKeys(), not from the filtered values built
        // above.
        mslp.setDefaultValue(settings.getWindowKeys());

        // disable multiSelectListPreference if there is no one monitor is enabled
        if (!cpuMon && !gpuMon && !memMon && !netMon && !batMon && !fsMon)
        {
            // gpuMon counts here even without GPU support, so with only gpuMon set the list stays
            // enabled while offering no entries.
            mslp.setEnabled(false);
        }

        Preference restorePref = findPreference("key_reset_window_pos");
        // The listener is given this fragment rather than a Context.
        restorePref.setOnPreferenceClickListener(new ResetFloatOptionsListener(this));
    }

    /**
     * Static and Context-based, so it needs no fragment instance; it opens its own SettingsStore
     * and writes 24 values, four per window. Every window gets the same x in landscape and
     * portrait and the same y in both, e.g. battery x is Integer.MAX_VALUE and y is
     * Integer.MIN_VALUE in each orientation.
     */
    public static void resetWindowPositions(Context context)
    {
        SettingsStore settings = new SettingsStore(context);

        settings.writePreference("key_cpu_window_pos_x_landscape", 0);
        settings.writePreference("key_cpu_window_pos_x_portrait", 0);
        settings.writePreference("key_cpu_window_pos_y_landscape", 0);
        settings.writePreference("key_cpu_window_pos_y_portrait", 0);

        settings.writePreference("key_gpu_window_pos_x_landscape", Integer.MIN_VALUE);
        settings.writePreference("key_gpu_window_pos_x_portrait", Integer.MIN_VALUE);
        settings.writePreference("key_gpu_window_pos_y_landscape", 0);
        settings.writePreference("key_gpu_window_pos_y_portrait", 0);

        settings.writePreference("key_memory_window_pos_x_landscape", Integer.MAX_VALUE);
        settings.writePreference("key_memory_window_pos_x_portrait", Integer.MAX_VALUE);
        settings.writePreference("key_memory_window_pos_y_landscape", 0);
        settings.writePreference("key_memory_window_pos_y_portrait", 0);

        settings.writePreference("key_network_window_pos_x_landscape", 0);
        settings.writePreference("key_network_window_pos_x_portrait", 0);
        settings.writePreference("key_network_window_pos_y_landscape", Integer.MIN_VALUE);
        settings.writePreference("key_network_window_pos_y_portrait", Integer.MIN_VALUE);

        settings.writePreference("key_storage_window_pos_x_landscape", Integer.MIN_VALUE);
        settings.writePreference("key_storage_window_pos_x_portrait", Integer.MIN_VALUE);
        settings.writePreference("key_storage_window_pos_y_landscape", Integer.MIN_VALUE);
        settings.writePreference("key_storage_window_pos_y_portrait", Integer.MIN_VALUE);

        settings.writePreference("key_battery_window_pos_x_landscape", Integer.MAX_VALUE);
        settings.writePreference("key_battery_window_pos_x_portrait", Integer.MAX_VALUE);
        settings.writePreference("key_battery_window_pos_y_landscape", Integer.MIN_VALUE);
        settings.writePreference("key_battery_window_pos_y_portrait", Integer.MIN_VALUE);
    }
}
