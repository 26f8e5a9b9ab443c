/*
 * Runs the main settings screen. onCreatePreferences loads the header XML, reads hardware support
 * states from SettingsStore to disable, relabel or re-populate the CPU and GPU preferences, builds
 * the core list, rewrites the data-mode labels and attaches click and change listeners. Between
 * onResume and onPause the fragment listens to SharedPreferences: theme and monitor-toggle changes
 * go to MonitorUtils or CocktailMonitor, the CPU frequency and temperature modes adjust each
 * other, and data mode toggles the monthly cycle item. updateCpuCores rebuilds the core list from
 * the processor count and is shared by creation and two change cases; SettingsChangeHandler
 * receives changes from several items.
 */
package calravia.monitoredge.view.fragments;

import app.monitor.core.SensorProbe;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.settings.dialogs.SettingsChangeHandler;
import app.ui.settings.ConfirmResetListener;
import app.ui.settings.OpenLicensesListener;
import app.ui.settings.SendBugReportListener;
import app.ui.settings.ShowMonthlyCycleDialogListener;
import app.ui.settings.StorageVolumesPreferenceListener;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import common.util.text.builder.ReportTextUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class HeaderFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Format mode under which core labels count from 1 instead of 0; see updateCpuCores.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Shared change listener for the format-cores, data-mode and core-selection items;
     * updateCpuCores also calls it directly.
     */
    public SettingsChangeHandler preferenceBinder;
    public SharedPreferences preferences;
    public Preference monthlyCyclePref;
    /**
     * Assigned in onCreatePreferences and read by the change handler and updateCpuCores, so
     * creation must finish before either runs.
     */
    public ListPreference dataModePref, formatCoresPref, cpuFrequencyModePref;

    public AlertDialog monthlyCycleDialog;
    public SettingsStore settings;

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume(). preferences is assigned in
        // onCreatePreferences() and must be set before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key)
    {
        // A switch on a null String throws NullPointerException. Cases that return skip the
        // refreshMonitoring call after the switch; cases that break reach it.
        switch (key)
        {
            case "key_app_theme":
            {
                MonitorUtils.applyTheme(getActivity(), true, false);
                return;
            }
            case "key_format_cores":
            {
                updateCpuCores();
                return;
            }
            case "key_volumes_storage":
            {
                // Nothing is updated here; breaking leads only to refreshMonitoring below.
                break;
            }
            case "key_cpu_frequency_mode":
            {
                // A nonzero frequency mode disables the format-cores item, and updateCpuCores
                // below disables the core list by the same test.
                if (Integer.parseInt(cpuFrequencyModePref.getValue()) != 0)
                {
                    formatCoresPref.setEnabled(false);
                    if (SensorProbe.isSupported(Integer.parseInt(
                            (String) settings.readPreference("key_cpu_temperature_support_state"))))
                    {
                        ListPreference tempModePref = (ListPreference)
                                findPreference("key_cpu_temp_mode");
                        // Example: frequency mode set to 1 while temp mode is 0 and temperature is
                        // supported gives temp mode 1 and a toast. Persisting it fires this
                        // listener again for key_cpu_temp_mode, which accepts mode 1 and leaves
                        // the frequency mode alone.
                        if (Integer.parseInt(tempModePref.getValue()) == 0)
                        {
                            tempModePref.setValue(String.valueOf(1));
                            Toast.makeText(requireContext(), R.string.message_cpu_temp_changed,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    formatCoresPref.setEnabled(true);
                }

                updateCpuCores();
                break;
            }
            case "key_cpu_temp_mode":
            {
                ListPreference tModePref = (ListPreference) findPreference("key_cpu_temp_mode");

                int mode = Integer.parseInt(tModePref.getValue());

                // Temp modes other than 1 or 2 cannot coexist with a nonzero frequency mode, so
                // frequency mode is reset to 0. That write triggers the key_cpu_frequency_mode
                // case, which re-enables format cores and rebuilds the core list.
                if ((mode != 1 && mode != 2) &&
                        Integer.parseInt(cpuFrequencyModePref.getValue()) != 0)
                {
                    cpuFrequencyModePref.setValue(String.valueOf(0));
                    Toast.makeText(requireContext(), R.string.message_cpu_freq_changed,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            // All six monitor switches share one path: service state, then layout, then a
            // list-change notice, on a fresh CocktailMonitor.
            case "key_cpu_monitor":
            case "key_gpu_monitor":
            case "key_memory_monitor":
            case "key_network_monitor":
            case "key_battery_monitor":
            case "key_storage_monitor":
            {
                CocktailMonitor panelMonitor = new CocktailMonitor();

                panelMonitor.updateServiceState(requireContext());
                panelMonitor.updateLayout(requireContext());
                panelMonitor.notifyListChanged(requireContext());
                return;
            }
            case "key_data_mode":
            {
                // This case returns, so it calls refreshMonitoring itself before updating the
                // monthly cycle item.
                MonitorUtils.refreshMonitoring(requireContext());

                // The monthly cycle preference follows data mode 7. The same test runs in onCreatePreferences().
                monthlyCyclePref.setVisible(Integer.parseInt(dataModePref.getValue()) == 7);
                return;
            }
            // Unlisted keys are ignored without refreshing.
            default:
                return;
        }

        // Reached only from the volumes, frequency-mode and temp-mode cases.
        MonitorUtils.refreshMonitoring(requireContext());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.header_preferences, rootKey);

        Context context = requireContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        settings = new SettingsStore(requireContext());
        preferenceBinder = new SettingsChangeHandler(this, settings);
        // Support states are stored as numeric Strings; a non-numeric value throws
        // NumberFormatException here.
        int cpuTempSupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_temperature_support_state"));
        int cpuClustersSupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_clusters_support_state"));
        int cpuClustersLegacySupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_clusters_legacy_support_state"));
        int gpuTempSupport = Integer.parseInt((String) settings.readPreference("key_gpu_temperature_support_state"));
        int gpuClockSupport = Integer.parseInt((String) settings.readPreference("key_gpu_clock_support_state"));
        int gpuLoadSupport = Integer.parseInt((String) settings.readPreference("key_gpu_load_support_state"));

        ListPreference cpuTempMode = (ListPreference) findPreference("key_cpu_temp_mode");
        ListPreference cpuTempUnit = (ListPreference) findPreference("key_cpu_temp_unit");
        // Assigned before the format-cores setup and updateCpuCores, which read its value.
        cpuFrequencyModePref = (ListPreference) findPreference("key_cpu_frequency_mode");

        SwitchPreferenceCompat gpuMonPref = (SwitchPreferenceCompat) findPreference("key_gpu_monitor");
        ListPreference gpuTempUnit = (ListPreference) findPreference("key_gpu_temp_unit");

        // Unsupported CPU temperature: both temp preferences get the unsupported-device text and
        // setEnabled(false). cpuTempUnit's summary provider is removed before its text is set.
        if (SensorProbe.isUnsupported(cpuTempSupportState))
        {
            cpuTempMode.setSummary(getString(R.string.text_unsupported_device));
            cpuTempMode.setEnabled(false);
            cpuTempUnit.setSummaryProvider(null);
            cpuTempUnit.setSummary(getString(R.string.text_unsupported_device));
            cpuTempUnit.setEnabled(false);
        }

        // Only when both cluster support states are unsupported does the frequency mode fall back
        // to the default entry arrays.
        if (SensorProbe.isUnsupported(cpuClustersSupportState) &&
                SensorProbe.isUnsupported(cpuClustersLegacySupportState))
        {
            cpuFrequencyModePref.setEntries(R.array.pref_cpu_freq_mode_default_entries);
            cpuFrequencyModePref.setEntryValues(R.array.pref_cpu_freq_mode_default_values);
        }

        // All three GPU sources unsupported: the unit item and the GPU monitor switch are both
        // disabled, and the switch is forced off. This fragment's listener is not registered yet,
        // so setChecked here produces no callback in this class.
        if (SensorProbe.isUnsupported(gpuTempSupport) &&
                SensorProbe.isUnsupported(gpuClockSupport) &&
                SensorProbe.isUnsupported(gpuLoadSupport))
        {
            gpuTempUnit.setSummaryProvider(null);
            gpuTempUnit.setSummary(getString(R.string.text_unsupported_device));
            gpuTempUnit.setEnabled(false);

            gpuMonPref.setSummary(getString(R.string.text_unsupported_device));
            gpuMonPref.setDefaultValue(false);
            gpuMonPref.setChecked(false);
            gpuMonPref.setEnabled(false);
        }
        else if (SensorProbe.isUnsupported(gpuTempSupport))
        {
            gpuTempUnit.setSummaryProvider(null);
            gpuTempUnit.setSummary(getString(R.string.text_unsupported_device));
            gpuTempUnit.setEnabled(false);
        }

        // Entry arrays follow key_cpu_thermal_type: 0, 1 and 2 each pick a set, with 1 choosing
        // the clusters variant only when the legacy cluster state is supported; any other type
        // disables the temp mode item.
        if (SensorProbe.isSupported(cpuTempSupportState))
        {
            // Unlike the support states, this value is cast straight to int rather than parsed
            // from a String.
            int thermalType = (int) settings.readPreference("key_cpu_thermal_type");

            if (thermalType == 0)
            {
                cpuTempMode.setEntries(R.array.pref_cpu_temp_mode_entries);
                cpuTempMode.setEntryValues(R.array.pref_cpu_temp_mode_values);
            }
            else if (thermalType == 1)
            {
                if (SensorProbe.isSupported(cpuClustersLegacySupportState))
                {
                    cpuTempMode.setEntries(R.array.pref_cpu_temp_mode_cores_clusters_entries);
                    cpuTempMode.setEntryValues(R.array.pref_cpu_temp_mode_cores_clusters_values);
                }
                else
                {
                    cpuTempMode.setEntries(R.array.pref_cpu_temp_mode_cores_entries);
                    cpuTempMode.setEntryValues(R.array.pref_cpu_temp_mode_cores_values);
                }
            }
            else if (thermalType == 2)
            {
                cpuTempMode.setEntries(R.array.pref_cpu_temp_mode_clusters_entries);
                cpuTempMode.setEntryValues(R.array.pref_cpu_temp_mode_clusters_values);
            }
            else
            {
                cpuTempMode.setSummary(getString(R.string.text_unsupported_device));
                cpuTempMode.setEnabled(false);
            }
        }

        // Must be assigned before updateCpuCores on the next lines, which reads its value.
        formatCoresPref = (ListPreference) findPreference("key_format_cores");
        formatCoresPref.setOnPreferenceChangeListener(preferenceBinder);
        // Enabled only while frequency mode is 0, the same test the frequency-mode case applies on
        // change.
        formatCoresPref.setEnabled(Integer.parseInt(cpuFrequencyModePref.getValue()) == 0);

        updateCpuCores();

        dataModePref = (ListPreference) findPreference("key_data_mode");
        dataModePref.setOnPreferenceChangeListener(preferenceBinder);

        CharSequence[] entries = dataModePref.getEntries();

        // entries is the preference's own array, edited in place and then passed to setEntries(). Entry 0
        // gets only a trailing newline; every other entry also gets the wifi-plus-network text.
        for (int i = 0; i < entries.length; ++i)
        {
            StringBuilder builder = ReportTextUtils.startBuilder("\n");
            if (i == 0)
            {
                entries[i] = builder.append(entries[i])
                        .append("\n").toString();
            }
            else
            {
                entries[i] = MonitorUtils.appendLine(builder.append(entries[i])
                                .toString(),
                        getString(R.string.text_wifi_plus_network) + "\n");
            }
        }

        // Written back after the in-place edits so the preference shows the new labels.
        dataModePref.setEntries(entries);

        monthlyCyclePref = findPreference("key_monthly_cycle");
        monthlyCyclePref.setVisible(Integer.parseInt(dataModePref.getValue()) == 7);
        monthlyCyclePref.setOnPreferenceClickListener(new ShowMonthlyCycleDialogListener(this));

        Preference openSourcePref = findPreference("key_open_source");
        openSourcePref.setOnPreferenceClickListener(new OpenLicensesListener(this));

        Preference resetPref = findPreference("key_reset_default");
        resetPref.setOnPreferenceClickListener(new ConfirmResetListener(this));

        Preference reportBugPref = findPreference("key_report_bug");
        reportBugPref.setOnPreferenceClickListener(new SendBugReportListener(this));

        Preference version = findPreference("key_version");
        // Built by two nested appendUnit calls: the version label joined to a fixed version
        // string, then a fixed suffix appended to that result.
        String versionOfApp = MonitorUtils.appendUnit(
                MonitorUtils.appendUnit(getString(R.string.text_version),
                        "1.9.8"),
                "by Example Studio");

        version.setSummary(versionOfApp);

        MultiSelectListPreference volumesStorage =
                (MultiSelectListPreference) findPreference("key_volumes_storage");

        // Only a click listener is attached; a change to this key reaches
        // onSharedPreferenceChanged while resumed, which just refreshes monitoring.
        volumesStorage.setOnPreferenceClickListener(new StorageVolumesPreferenceListener(this, volumesStorage));
    }

    /**
     * Rebuilds the core list from Runtime.availableProcessors(). Example: 4 processors in format
     * mode 0 give labels title_cpu followed by 1 to 4 with values "0" to "3"; any other mode
     * labels them 0 to 3. Values are always zero-based.
     */
    public final void updateCpuCores()
    {
        int formatCoresMode = Integer.parseInt(formatCoresPref.getValue());
        boolean isFormatted = (formatCoresMode == DEFAULT_MODE);
        int increment = (isFormatted ? 1 : 0);
        int core = 0;
        final int coresNum = Runtime.getRuntime().availableProcessors();
        ArrayList<String> coresList = new ArrayList<>();
        ArrayList<String> coresValues = new ArrayList<>();

        while (core < coresNum)
        {
            coresList.add(getString(R.string.title_cpu) + (core + increment));
            coresValues.add(String.valueOf(core));

            ++core;
        }

        MultiSelectListPreference mslp = (MultiSelectListPreference)
                findPreference("key_cpu_cores");

        mslp.setEntries(coresList.toArray(new CharSequence[0]));
        mslp.setEntryValues(coresValues.toArray(new CharSequence[0]));

        // A TreeSet sorts the values as Strings, so with 12 cores "10" and "11" come before "2".
        TreeSet<String> valuesSet = new TreeSet<>(coresValues);
        mslp.setDefaultValue(valuesSet);
        mslp.setOnPreferenceChangeListener(preferenceBinder);

        // With nothing stored, every core is selected by default. The selection is passed straight
        // to the same handler set as mslp's change listener.
        Set<String> selectedCores = preferences.getStringSet(mslp.getKey(), valuesSet);
        Objects.requireNonNull(selectedCores);
        preferenceBinder.onPreferenceChange(mslp, selectedCores);
        // Uses the same frequency-mode test as formatCoresPref, so both items enable and disable
        // together.
        mslp.setEnabled(Integer.parseInt(cpuFrequencyModePref.getValue()) == 0);
    }

    @Override
    public void setDivider(Drawable divider)
    {
        // The divider argument is ignored; a ColorDrawable of the theme's border color is always
        // passed to the superclass instead.
        int dividerColor = (MonitorUtils.isDarkTheme(requireContext()) ?
                requireContext().getColor(R.color.colorBorderDark) :
                requireContext().getColor(R.color.colorBorderLight));
        super.setDivider(new ColorDrawable(dividerColor));
    }
}
