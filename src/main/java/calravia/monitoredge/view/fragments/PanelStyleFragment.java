/*
 * Builds the panel style settings screen and pushes each color change straight onto the edge
 * panel's remote views. The stored "key_equal_design" flag picks which rows are shown: when it is
 * true, four shared color rows (title, text, icon, divider) are visible and the six per-section
 * categories are hidden; when it is false, the reverse. onCreatePreferences must run first because
 * it fills every field that the change listener and the lifecycle callbacks use. While the
 * fragment is resumed, each recognised key is read back from SettingsStore, applied through
 * PanelViews, and then followed by a widget update or a list-change notice.
 */
package calravia.monitoredge.view.fragments;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.monitor.panel2.MonitorUtils;
import app.monitor.panel2.PanelViews;
import app.monitor.settings.SettingsStore;
import app.settings.dialogs.SettingsChangeHandler;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Listens to the default SharedPreferences itself instead of using per-preference change
 * listeners, so every key edited on this screen goes through a single switch.
 */
public class PanelStyleFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Applies colors to the RemoteViews returned by getRemoteViews; it is built once in
     * onCreatePreferences with the fragment's context.
     */
    public PanelViews widgetUpdater;
    /**
     * Used only at the end of onSharedPreferenceChanged, for the cases that break out of the
     * switch. Cases that update the widget create their own CocktailMonitor instead.
     */
    public CocktailMonitor monitor;
    public SettingsStore settingsStore;
    public SharedPreferences sharedPreferences;
    /**
     * The four shared color rows. The equal-design toggle shows them as a group, and always hides
     * them together with showing the six section categories, or the other way round.
     */
    public Preference titleColorPreference;
    public Preference textColorPreference;
    public Preference iconColorPreference;
    public Preference dividerColorPreference;
    /**
     * One category per monitored section. Each is hidden in equal-design mode, and each is greyed
     * out when its monitor is off.
     */
    public PreferenceCategory cpuCategory;
    public PreferenceCategory gpuCategory;
    public PreferenceCategory memoryCategory;
    public PreferenceCategory networkCategory;
    public PreferenceCategory storageCategory;
    public PreferenceCategory batteryCategory;

    // Stop listening for preference changes
    @Override
    public void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    // Listen for preference changes again
    @Override
    public void onResume() {
        // Registration only lasts while the screen is in front, so edits made elsewhere while it
        // is paused do not reach onSharedPreferenceChanged.
        super.onResume();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.panel_style_preferences, rootKey);
        // The default preferences. onPause and onResume register and unregister on this same instance,
        // so it must be assigned here before either of them runs.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        settingsStore = new SettingsStore(getContext());
        monitor = new CocktailMonitor();
        widgetUpdater = new PanelViews(requireContext());
        // The handler holds this fragment and the store. It is attached only to the manual-center
        // row; every other row is handled through onSharedPreferenceChanged.
        SettingsChangeHandler preferenceChangeHandler = new SettingsChangeHandler(this, settingsStore);

        // findPreference returns null when the key is missing from the inflated XML, and the next
        // line would then throw; every key looked up here must exist in panel_style_preferences.
        Preference manualCenter = findPreference("key_manual_center");
        manualCenter.setOnPreferenceChangeListener(preferenceChangeHandler);

        titleColorPreference = findPreference("key_title_color");
        textColorPreference = findPreference("key_text_color");
        iconColorPreference = findPreference("key_icon_color");
        dividerColorPreference = findPreference("key_divider_color");

        cpuCategory = findPreference("key_cpu_category");
        gpuCategory = findPreference("key_gpu_category");
        memoryCategory = findPreference("key_memory_category");
        networkCategory = findPreference("key_network_category");
        storageCategory = findPreference("key_storage_category");
        batteryCategory = findPreference("key_battery_category");

        // readPreference returns an Object that is unboxed here, so the stored value must be a
        // non-null Boolean. For example, true shows the four shared rows and hides all six
        // categories.
        if (!((boolean) settingsStore.readPreference("key_equal_design"))) {
            titleColorPreference.setVisible(false);
            textColorPreference.setVisible(false);
            iconColorPreference.setVisible(false);
            dividerColorPreference.setVisible(false);
            cpuCategory.setVisible(true);
            gpuCategory.setVisible(true);
            memoryCategory.setVisible(true);
            networkCategory.setVisible(true);
            storageCategory.setVisible(true);
            batteryCategory.setVisible(true);
        } else {
            titleColorPreference.setVisible(true);
            textColorPreference.setVisible(true);
            iconColorPreference.setVisible(true);
            dividerColorPreference.setVisible(true);
            cpuCategory.setVisible(false);
            gpuCategory.setVisible(false);
            memoryCategory.setVisible(false);
            networkCategory.setVisible(false);
            storageCategory.setVisible(false);
            batteryCategory.setVisible(false);
        }

        // These flags only ever disable categories. A category whose monitor is on keeps the
        // enabled state it was inflated with.
        boolean isCpuEnabled = (boolean) settingsStore.readPreference("key_cpu_monitor");
        boolean isGpuEnabled = (boolean) settingsStore.readPreference("key_gpu_monitor");
        boolean isMemoryEnabled = (boolean) settingsStore.readPreference("key_memory_monitor");
        boolean isNetworkEnabled = (boolean) settingsStore.readPreference("key_network_monitor");
        boolean isBatteryEnabled = (boolean) settingsStore.readPreference("key_battery_monitor");
        boolean isStorageEnabled = (boolean) settingsStore.readPreference("key_storage_monitor");

        if (!isCpuEnabled) {
            cpuCategory.setEnabled(false);
        }
        if (!isGpuEnabled) {
            gpuCategory.setEnabled(false);
        }
        if (!isMemoryEnabled) {
            memoryCategory.setEnabled(false);
        }
        if (!isNetworkEnabled) {
            networkCategory.setEnabled(false);
        }
        if (!isBatteryEnabled) {
            batteryCategory.setEnabled(false);
        }
        if (!isStorageEnabled) {
            storageCategory.setEnabled(false);
        }
    }

    /**
     * Each call asks MonitorUtils for the panel views using requireContext(), which throws
     * IllegalStateException once the fragment is detached from its context.
     */
    public final RemoteViews getRemoteViews() {
        return MonitorUtils.getRemoteViews(requireContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every case reads the new value back from settingsStore by key rather than from the
        // sharedPreferences argument. Cases ending in break fall through to the notify call after
        // the switch; cases ending in return skip it.
        switch (key) {
            // A panel color change only triggers a full widget update, and it returns so that
            // notifyListChanged is not called as well.
            case "key_panel_color": {
                CocktailMonitor cocktailMonitor = new CocktailMonitor();
                Context context = getContext();
                cocktailMonitor.updateWidget(context);
                return;
            }
            case "key_title_color":
                // The shared title color is applied to all section titles at once. The per-section
                // cases below target one title view by its id instead.
                widgetUpdater.setTitleColors(getRemoteViews(), (int) settingsStore.readPreference("key_title_color"));
                break;
            case "key_title_cpu_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_cpu, (int) settingsStore.readPreference("key_title_cpu_color"));
                break;
            case "key_title_gpu_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_gpu, (int) settingsStore.readPreference("key_title_gpu_color"));
                break;
            case "key_title_memory_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_memory, (int) settingsStore.readPreference("key_title_memory_color"));
                break;
            case "key_title_network_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_network, (int) settingsStore.readPreference("key_title_network_color"));
                break;
            case "key_title_storage_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_storage, (int) settingsStore.readPreference("key_title_storage_color"));
                break;
            case "key_title_battery_color":
                widgetUpdater.setTitleColor(getRemoteViews(), R.id.title_battery, (int) settingsStore.readPreference("key_title_battery_color"));
                break;
            // The shared text color runs all three steps on a separate CocktailMonitor: set
            // colors, update the widget, notify the list. It then returns so the notice at the end
            // of the method is not sent a second time.
            case "key_text_color": {
                widgetUpdater.setTextColors(getRemoteViews(), (Integer) settingsStore.readPreference("key_text_color"));
                CocktailMonitor cocktailMonitor = new CocktailMonitor();
                cocktailMonitor.updateWidget(getContext());
                Context context = getContext();
                cocktailMonitor.notifyListChanged(context);
                return;
            }
            case "key_text_cpu_color":
                // Per-section text colors are addressed by position rather than by view id: 0 cpu,
                // 1 gpu, 2 memory, 3 network, 4 storage, 5 battery. Reordering these numbers
                // changes which section is recolored.
                widgetUpdater.setTextColor(getRemoteViews(), 0, (Integer) settingsStore.readPreference("key_text_cpu_color"));
                break;
            case "key_text_gpu_color":
                widgetUpdater.setTextColor(getRemoteViews(), 1, (Integer) settingsStore.readPreference("key_text_gpu_color"));
                break;
            case "key_text_memory_color":
                widgetUpdater.setTextColor(getRemoteViews(), 2, (Integer) settingsStore.readPreference("key_text_memory_color"));
                break;
            case "key_text_network_color":
                widgetUpdater.setTextColor(getRemoteViews(), 3, (Integer) settingsStore.readPreference("key_text_network_color"));
                break;
            case "key_text_storage_color":
                widgetUpdater.setTextColor(getRemoteViews(), 4, (Integer) settingsStore.readPreference("key_text_storage_color"));
                break;
            case "key_text_battery_color":
                widgetUpdater.setTextColor(getRemoteViews(), 5, (Integer) settingsStore.readPreference("key_text_battery_color"));
                break;
            case "key_divider_color":
                // The shared divider color covers every divider. Each per-section case passes that
                // section's divider view id.
                widgetUpdater.setDividerColors(getRemoteViews(), (Integer) settingsStore.readPreference("key_divider_color"));
                break;
            case "key_divider_cpu_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_cpu, (Integer) settingsStore.readPreference("key_divider_cpu_color"));
                break;
            case "key_divider_gpu_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_gpu, (Integer) settingsStore.readPreference("key_divider_gpu_color"));
                break;
            case "key_divider_memory_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_memory, (Integer) settingsStore.readPreference("key_divider_memory_color"));
                break;
            case "key_divider_network_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_network, (Integer) settingsStore.readPreference("key_divider_network_color"));
                break;
            case "key_divider_storage_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_storage, (Integer) settingsStore.readPreference("key_divider_storage_color"));
                break;
            case "key_divider_battery_color":
                widgetUpdater.setDividerColor(getRemoteViews(), R.id.divider_battery, (Integer) settingsStore.readPreference("key_divider_battery_color"));
                break;
            case "key_icon_color":
                // The shared icon color applies to every section icon; the per-section cases below
                // each name one icon view.
                widgetUpdater.setIconColors(getRemoteViews(), (Integer) settingsStore.readPreference("key_icon_color"));
                break;
            case "key_icon_cpu_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_cpu, (Integer) settingsStore.readPreference("key_icon_cpu_color"));
                break;
            case "key_icon_gpu_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_gpu, (Integer) settingsStore.readPreference("key_icon_gpu_color"));
                break;
            case "key_icon_memory_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_memory, (Integer) settingsStore.readPreference("key_icon_memory_color"));
                break;
            case "key_icon_network_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_network, (Integer) settingsStore.readPreference("key_icon_network_color"));
                break;
            case "key_icon_storage_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_storage, (Integer) settingsStore.readPreference("key_icon_storage_color"));
                break;
            case "key_icon_battery_color":
                widgetUpdater.setIconColor(getRemoteViews(), R.id.icon_battery, (Integer) settingsStore.readPreference("key_icon_battery_color"));
                break;
            case "key_equal_design": {
                // The panel views are refreshed before the rows are flipped. The flags here mirror
                // the block in onCreatePreferences for the new value.
                MonitorUtils.refreshRemoteViews(requireContext());

                // Reading the flag from the store, rather than the current screen state, keeps
                // these rows matched to the saved value. For example, a switch to false hides the
                // four shared rows and shows the six categories.
                boolean isEqualDesign = (boolean) settingsStore.readPreference(key);
                if (!isEqualDesign) {
                    titleColorPreference.setVisible(false);
                    textColorPreference.setVisible(false);
                    iconColorPreference.setVisible(false);
                    dividerColorPreference.setVisible(false);

                    cpuCategory.setVisible(true);
                    gpuCategory.setVisible(true);
                    memoryCategory.setVisible(true);
                    networkCategory.setVisible(true);
                    storageCategory.setVisible(true);
                    batteryCategory.setVisible(true);
                } else {
                    titleColorPreference.setVisible(true);
                    textColorPreference.setVisible(true);
                    iconColorPreference.setVisible(true);
                    dividerColorPreference.setVisible(true);

                    cpuCategory.setVisible(false);
                    gpuCategory.setVisible(false);
                    memoryCategory.setVisible(false);
                    networkCategory.setVisible(false);
                    storageCategory.setVisible(false);
                    batteryCategory.setVisible(false);
                }
                return;
            }
            // Manual centering refreshes the list views first and then updates the widget. Neither
            // step sends the list-change notice at the end of the method.
            case "key_manual_center": {
                CocktailMonitor cocktailMonitor = new CocktailMonitor();
                cocktailMonitor.refreshListViews(requireContext());

                Context context = requireContext();
                cocktailMonitor.updateWidget(context);
                return;
            }
            // Keys not named above, including the monitor on/off flags, cause no panel work and no
            // notification.
            default:
                return;
        }
        // Reached only from cases ending in break: all title, icon and divider colors, plus the
        // six per-section text colors.
        monitor.notifyListChanged(getContext());
    }
}
