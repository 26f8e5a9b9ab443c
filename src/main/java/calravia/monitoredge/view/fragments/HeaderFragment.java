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

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import b.k.f;
import b.k.j;

import common.util.text.builder.ReportTextUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class HeaderFragment extends f
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final int DEFAULT_MODE = 0;

    public SettingsChangeHandler preferenceBinder;
    public SharedPreferences preferences;
    public Preference monthlyCyclePref;
    public ListPreference dataModePref, formatCoresPref, cpuFrequencyModePref;

    public b.b.c.f actionBarHelper;
    public SettingsStore settings;

    @Override
    public void V()
    {
        super.V();
        // Paired with the registration in Z(). preferences is assigned in w0() and must be set
        // before either runs.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void Z()
    {
        super.Z();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key)
    {
        // Cases that end with break continue to refreshMonitoring below; cases that return skip
        // it. Only key_volumes_storage, key_cpu_frequency_mode and key_cpu_temp_mode reach it.
        switch (key)
        {
            case "key_app_theme":
            {
                MonitorUtils.applyTheme(h(), true, false);
                return;
            }
            case "key_format_cores":
            {
                updateCpuCores();
                return;
            }
            case "key_volumes_storage":
            {
                break;
            }
            case "key_cpu_frequency_mode":
            {
                // A frequency mode other than 0 needs a CPU temp mode other than 0. If temperature
                // is supported and the temp mode is 0, it becomes 1 and the user is told. Core
                // formatting is tied to frequency mode 0.
                if (Integer.parseInt(cpuFrequencyModePref.W) != 0)
                {
                    formatCoresPref.H(false);
                    if (SensorProbe.isSupported(Integer.parseInt(
                            (String) settings.readPreference("key_cpu_temperature_support_state"))))
                    {
                        ListPreference tempModePref = (ListPreference)
                                b("key_cpu_temp_mode");
                        if (Integer.parseInt(tempModePref.W) == 0)
                        {
                            tempModePref.V(String.valueOf(1));
                            Toast.makeText(k0(), R.string.message_cpu_temp_changed,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    formatCoresPref.H(true);
                }

                // The core list is rebuilt after either branch, because its state also follows
                // frequency mode 0.
                updateCpuCores();
                break;
            }
            case "key_cpu_temp_mode":
            {
                ListPreference tModePref = (ListPreference) b("key_cpu_temp_mode");

                int mode = Integer.parseInt(tModePref.W);

                // Counterpart of the rule above: a temp mode other than 1 or 2 forces the
                // frequency mode back to 0. The != 0 check avoids a write and a toast when it is
                // already 0.
                if ((mode != 1 && mode != 2) &&
                        Integer.parseInt(cpuFrequencyModePref.W) != 0)
                {
                    cpuFrequencyModePref.V(String.valueOf(0));
                    Toast.makeText(k0(), R.string.message_cpu_freq_changed,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "key_cpu_monitor":
            case "key_gpu_monitor":
            case "key_memory_monitor":
            case "key_network_monitor":
            case "key_battery_monitor":
            case "key_storage_monitor":
            {
                // Any monitor toggle updates the service state, then the layout, then the list,
                // and skips refreshMonitoring.
                CocktailMonitor panelMonitor = new CocktailMonitor();

                panelMonitor.updateServiceState(k0());
                panelMonitor.updateLayout(k0());
                panelMonitor.notifyListChanged(k0());
                return;
            }
            case "key_data_mode":
            {
                MonitorUtils.refreshMonitoring(k0());

                // The monthly cycle preference follows data mode 7. The same test runs in w0().
                monthlyCyclePref.N(Integer.parseInt(dataModePref.W) == 7);
                return;
            }
            default:
                return;
        }

        MonitorUtils.refreshMonitoring(k0());
    }

    @Override
    public void w0(Bundle savedInstanceState, String rootKey)
    {
        A0(R.xml.header_preferences, rootKey);

        Context context = k0();
        preferences = context.getSharedPreferences(j.b(context),
                Context.MODE_PRIVATE);
        settings = new SettingsStore(k0());
        preferenceBinder = new SettingsChangeHandler(this, settings);
        // All support states are stored as numeric Strings; a missing or non-numeric value throws
        // here.
        int cpuTempSupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_temperature_support_state"));
        int cpuClustersSupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_clusters_support_state"));
        int cpuClustersLegacySupportState = Integer.parseInt((String) settings
                .readPreference("key_cpu_clusters_legacy_support_state"));
        int gpuTempSupport = Integer.parseInt((String) settings.readPreference("key_gpu_temperature_support_state"));
        int gpuClockSupport = Integer.parseInt((String) settings.readPreference("key_gpu_clock_support_state"));
        int gpuLoadSupport = Integer.parseInt((String) settings.readPreference("key_gpu_load_support_state"));

        ListPreference cpuTempMode = (ListPreference) b("key_cpu_temp_mode");
        ListPreference cpuTempUnit = (ListPreference) b("key_cpu_temp_unit");
        cpuFrequencyModePref = (ListPreference) b("key_cpu_frequency_mode");

        SwitchPreferenceCompat gpuMonPref = (SwitchPreferenceCompat) b("key_gpu_monitor");
        ListPreference gpuTempUnit = (ListPreference) b("key_gpu_temp_unit");

        // Unsupported CPU temperature: both temp preferences get the unsupported-device text and
        // H(false). cpuTempUnit.M is cleared and p() is called before its text is set.
        if (SensorProbe.isUnsupported(cpuTempSupportState))
        {
            cpuTempMode.L(y(R.string.text_unsupported_device));
            cpuTempMode.H(false);
            cpuTempUnit.M = null;
            cpuTempUnit.p();
            cpuTempUnit.L(y(R.string.text_unsupported_device));
            cpuTempUnit.H(false);
        }

        // The frequency mode falls back to the default entry and value arrays only when both the
        // cluster and the legacy cluster readings are unsupported.
        if (SensorProbe.isUnsupported(cpuClustersSupportState) &&
                SensorProbe.isUnsupported(cpuClustersLegacySupportState))
        {
            cpuFrequencyModePref.S(R.array.pref_cpu_freq_mode_default_entries);
            cpuFrequencyModePref.U(R.array.pref_cpu_freq_mode_default_values);
        }

        // If all three GPU readings are unsupported, the GPU monitor switch itself is changed too.
        // If only temperature is missing, just the GPU unit preference is changed.
        if (SensorProbe.isUnsupported(gpuTempSupport) &&
                SensorProbe.isUnsupported(gpuClockSupport) &&
                SensorProbe.isUnsupported(gpuLoadSupport))
        {
            gpuTempUnit.M = null;
            gpuTempUnit.p();
            gpuTempUnit.L(y(R.string.text_unsupported_device));
            gpuTempUnit.H(false);

            gpuMonPref.L(y(R.string.text_unsupported_device));
            gpuMonPref.u = false;
            gpuMonPref.Q(false);
            gpuMonPref.H(false);
        }
        else if (SensorProbe.isUnsupported(gpuTempSupport))
        {
            gpuTempUnit.M = null;
            gpuTempUnit.p();
            gpuTempUnit.L(y(R.string.text_unsupported_device));
            gpuTempUnit.H(false);
        }

        if (SensorProbe.isSupported(cpuTempSupportState))
        {
            // This is stored as an int, unlike the String support states above. Types 0, 1 and 2
            // choose the entry arrays; any other type is marked unsupported.
            int thermalType = (int) settings.readPreference("key_cpu_thermal_type");

            if (thermalType == 0)
            {
                cpuTempMode.S(R.array.pref_cpu_temp_mode_entries);
                cpuTempMode.U(R.array.pref_cpu_temp_mode_values);
            }
            else if (thermalType == 1)
            {
                // Type 1 offers clusters only when the legacy cluster reading is supported.
                if (SensorProbe.isSupported(cpuClustersLegacySupportState))
                {
                    cpuTempMode.S(R.array.pref_cpu_temp_mode_cores_clusters_entries);
                    cpuTempMode.U(R.array.pref_cpu_temp_mode_cores_clusters_values);
                }
                else
                {
                    cpuTempMode.S(R.array.pref_cpu_temp_mode_cores_entries);
                    cpuTempMode.U(R.array.pref_cpu_temp_mode_cores_values);
                }
            }
            else if (thermalType == 2)
            {
                cpuTempMode.S(R.array.pref_cpu_temp_mode_clusters_entries);
                cpuTempMode.U(R.array.pref_cpu_temp_mode_clusters_values);
            }
            else
            {
                cpuTempMode.L(y(R.string.text_unsupported_device));
                cpuTempMode.H(false);
            }
        }

        // formatCoresPref and cpuFrequencyModePref must both be assigned before updateCpuCores(),
        // which reads both.
        formatCoresPref = (ListPreference) b("key_format_cores");
        formatCoresPref.f_3 = preferenceBinder;
        formatCoresPref.H(Integer.parseInt(cpuFrequencyModePref.W) == 0);

        updateCpuCores();

        dataModePref = (ListPreference) b("key_data_mode");
        dataModePref.f_3 = preferenceBinder;

        CharSequence[] entries = dataModePref.U;

        // entries is the preference's own array, edited in place and then passed to T(). Entry 0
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
                        y(R.string.text_wifi_plus_network) + "\n");
            }
        }

        dataModePref.T(entries);

        monthlyCyclePref = b("key_monthly_cycle");
        monthlyCyclePref.N(Integer.parseInt(dataModePref.W) == 7);
        monthlyCyclePref.g = new ShowMonthlyCycleDialogListener(this);

        Preference openSourcePref = b("key_open_source");
        openSourcePref.g = new OpenLicensesListener(this);

        Preference resetPref = b("key_reset_default");
        resetPref.g = new ConfirmResetListener(this);

        Preference reportBugPref = b("key_report_bug");
        reportBugPref.g = new SendBugReportListener(this);

        Preference version = b("key_version");
        String versionOfApp = MonitorUtils.appendUnit(
                MonitorUtils.appendUnit(y(R.string.text_version),
                        "1.9.8"),
                "by Example Studio");

        version.L(versionOfApp);

        MultiSelectListPreference volumesStorage =
                (MultiSelectListPreference) b("key_volumes_storage");

        volumesStorage.g = new StorageVolumesPreferenceListener(this, volumesStorage);
    }

    /**
     * Rebuilds the core list from availableProcessors(). With 4 processors and format mode 0, the
     * labels are title_cpu followed by 1 to 4; in any other mode they run 0 to 3. The values are
     * always "0" to "3".
     */
    public final void updateCpuCores()
    {
        int formatCoresMode = Integer.parseInt(formatCoresPref.W);
        boolean isFormatted = (formatCoresMode == DEFAULT_MODE);
        int increment = (isFormatted ? 1 : 0);
        int core = 0;
        final int coresNum = Runtime.getRuntime().availableProcessors();
        ArrayList<String> coresList = new ArrayList<>();
        ArrayList<String> coresValues = new ArrayList<>();

        while (core < coresNum)
        {
            coresList.add(y(R.string.title_cpu) + (core + increment));
            coresValues.add(String.valueOf(core));

            ++core;
        }

        MultiSelectListPreference mslp = (MultiSelectListPreference)
                b("key_cpu_cores");

        mslp.U = coresList.toArray(new CharSequence[0]);
        mslp.V = coresValues.toArray(new CharSequence[0]);

        TreeSet<String> valuesSet = new TreeSet<>(coresValues);
        mslp.u = valuesSet;
        mslp.f_3 = preferenceBinder;

        // With nothing stored, every core is selected by default. The selection is passed straight
        // to the same handler assigned to mslp.f_3.
        Set<String> selectedCores = preferences.getStringSet(mslp.m, valuesSet);
        Objects.requireNonNull(selectedCores);
        preferenceBinder.onPreferenceChange(mslp, selectedCores);
        mslp.H(Integer.parseInt(cpuFrequencyModePref.W) == 0);
    }

    @Override
    public void z0(Drawable divider)
    {
        // The divider passed in is ignored; a solid border color for the current theme is used
        // instead.
        int dividerColor = (MonitorUtils.isDarkTheme(k0()) ?
                k0().getColor(R.color.colorBorderDark) :
                k0().getColor(R.color.colorBorderLight));
        super.z0(new ColorDrawable(dividerColor));
    }
}
