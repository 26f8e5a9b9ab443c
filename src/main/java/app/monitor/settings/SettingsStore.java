/*
 * Reads and writes the app's default shared preferences through two untyped methods.
 * writePreference picks the editor call from the runtime type of the value. readPreference returns
 * whatever is stored; for a missing key listed in its switch, it computes a default, stores it
 * through writePreference and returns it. loadDefaults runs its body only while the boolean
 * "initialized" key is not true, seeding values from preference XML resources and from
 * superclass-computed lists before setting that flag. All three share the prefs field built in the
 * constructor and the context inherited from the superclass.
 */
package app.monitor.settings;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.monitor.panel2.MonitorUtils;

import java.util.List;
import java.util.Set;

/**
 * Typed access to the app's default SharedPreferences, with a default for each known key filled in
 * and stored on first read. The context used here is inherited from SettingsDefaults.
 */
public class SettingsStore extends SettingsDefaults {
    /**
     * Default SharedPreferences for the given context, opened once in the constructor and used by
     * every read and write in this class.
     */
    public final SharedPreferences prefs;

    /**
     * The superclass receives the context first, so the inherited context used by loadDefaults and
     * by the key_one_ui_version default is set before any read can happen.
     */
    public SettingsStore(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * On a fresh store, reading "initialized" goes through readPreference's default table, which
     * stores false and returns Boolean.FALSE, so the unboxing cast never meets null. The flag is
     * written last, so if the process stops before that step, the whole block runs again on the
     * next call.
     */
    public void loadDefaults() {
        if (!(boolean) readPreference("initialized")) {
            // Fills in the defaults declared in each preference XML resource; setDefaultValues
            // keeps values already present in the store rather than overwriting them.
            PreferenceManager.setDefaultValues(context, R.xml.header_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.panel_style_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.sub_area_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.font_size_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.float_options_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.float_style_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.visibility_layout_preferences, false);
            PreferenceManager.setDefaultValues(context, R.xml.update_time_preferences, false);
            // These four values come from the superclass and go through writePreference's type
            // dispatch, so a List is stored as JSON text, a Set as a string set, and a type it
            // does not handle is not stored at all.
            writePreference("key_cpu_cores", getCoreIndexes());
            writePreference("key_selected_windows", getWindowKeys());
            writePreference("key_volumes_storage", getMountedIndexes());
            writePreference("key_storage_paths", getMountedPaths());
            writePreference("initialized", true);
        }
    }

    /**
     * Returns the raw stored object, so its Java type is whatever the store holds: Boolean,
     * Integer, Long, Float, String or a string Set, never Double or List. Callers must cast to
     * that stored form.
     */
    public Object readPreference(String key) {
        // Checking contains first is what separates an absent key from a present one, since only
        // an absent key is sent to the default table below.
        if (prefs.contains(key)) {
            // Taking the entry from the getAll map works for any stored type without naming it,
            // which a typed getter such as getInt could not do.
            return prefs.getAll().get(key);
        } else {
            Object object;
            // Missing keys get their default, which is stored before being returned
            switch (key) {
                case "key_title_gpu_float_color":
                case "key_icon_storage_color":
                case "key_cpu_frequency_avg_max":
                case "key_cpu_frequency_avg_min":
                case "key_text_memory_color":
                case "key_title_battery_color":
                case "key_text_battery_float_color":
                case "key_text_storage_color":
                case "key_title_network_color":
                case "key_title_network_float_color":
                case "key_icon_gpu_color":
                case "key_text_cpu_color":
                case "key_text_storage_float_color":
                case "key_icon_memory_float_color":
                case "key_navigation_bar_height":
                case "key_icon_battery_color":
                case "key_text_gpu_float_color":
                case "key_title_battery_float_color":
                case "key_icon_memory_color":
                case "key_text_color":
                case "key_icon_network_color":
                case "key_text_memory_float_color":
                case "key_text_float_color":
                case "key_text_battery_color":
                case "key_icon_float_color":
                case "key_text_network_color":
                case "key_icon_network_float_color":
                case "key_title_storage_float_color":
                case "key_title_cpu_color":
                case "key_text_gpu_color":
                case "key_icon_cpu_float_color":
                case "key_title_cpu_float_color":
                case "key_title_memory_color":
                case "key_title_memory_float_color":
                case "key_icon_battery_float_color":
                case "key_title_storage_color":
                case "key_icon_color":
                case "key_title_gpu_color":
                case "key_icon_storage_float_color":
                case "key_icon_cpu_color":
                case "key_text_cpu_float_color":
                case "key_title_color":
                case "key_text_network_float_color":
                case "key_cpu_thermal_type":
                case "key_icon_gpu_float_color":
                case "key_title_float_color":
                    // -1 is an int literal, so it is boxed as Integer and these keys are stored
                    // with putInt.
                    object = -1;
                    break;
                case "key_format_bytes":
                case "key_format_cores":
                case "key_data_mode":
                case "key_cpu_temp_mode":
                case "key_network_unit":
                case "key_battery_current_format":
                    // Quoted numbers stay Strings and are stored with putString, so a reader gets
                    // "1" and must parse it itself.
                    object = "1";
                    break;
                case "key_battery_window_pos_x_portrait":
                case "key_battery_window_pos_x_landscape":
                case "key_memory_window_pos_x_landscape":
                case "key_memory_window_pos_x_portrait":
                    // Boxed as Integer and stored with putInt, as are the Integer.MIN_VALUE
                    // position defaults further down.
                    object = Integer.MAX_VALUE;
                    break;
                case "key_gpu_load_support_state":
                case "key_ram_cached_support_state":
                case "key_gpu_temperature_support_state":
                case "key_cpu_frequency_mode":
                case "key_cpu_clusters_support_state":
                case "key_cpu_frequency_usage_support_state":
                case "key_cpu_temperature_support_state":
                case "key_gpu_clock_support_state":
                case "key_battery_cycles_support_state":
                case "key_ram_buffers_support_state":
                case "key_app_theme":
                case "key_device_care_support_state":
                case "key_cpu_clusters_legacy_support_state":
                case "key_cpu_load_support_state":
                    object = "0";
                    break;
                case "key_cpu_window_pos_y_landscape":
                case "key_gpu_window_pos_y_landscape":
                case "key_shadow_cpu_float_color":
                case "key_shadow_network_float_color":
                case "key_cpu_window_pos_x_landscape":
                case "key_shadow_float_color":
                case "key_cpu_window_pos_y_portrait":
                case "key_shadow_battery_float_color":
                case "key_memory_window_pos_y_portrait":
                case "key_cpu_window_pos_x_portrait":
                case "key_gpu_window_pos_y_portrait":
                case "key_shadow_gpu_float_color":
                case "key_shadow_storage_float_color":
                case "key_network_window_pos_x_landscape":
                case "key_shadow_memory_float_color":
                case "key_network_window_pos_x_portrait":
                case "key_memory_window_pos_y_landscape":
                    object = 0;
                    break;
                case "key_divider_memory_float_color":
                case "key_divider_float_color":
                case "key_divider_gpu_float_color":
                case "key_divider_cpu_color":
                case "key_button_close_memory_color":
                case "key_button_close_gpu_color":
                case "key_button_close_storage_color":
                case "key_divider_storage_color":
                case "key_divider_gpu_color":
                case "key_divider_network_float_color":
                case "key_button_close_battery_color":
                case "key_close_button_color":
                case "key_divider_battery_color":
                case "key_button_close_network_color":
                case "key_divider_network_color":
                case "key_divider_battery_float_color":
                case "key_divider_cpu_float_color":
                case "key_divider_color":
                case "key_sub_area_divider_color":
                case "key_divider_memory_color":
                case "key_divider_storage_float_color":
                case "key_button_close_cpu_color":
                    // A hex literal with the top bit set is a negative int in Java, so 0xFFFF0000
                    // is an Integer and goes through putInt like the other color keys.
                    object = 0xFFFF0000;
                    break;
                case "key_window_cpu_color":
                case "key_panel_color":
                case "key_window_memory_color":
                case "key_window_storage_color":
                case "key_window_color":
                case "key_window_gpu_color":
                case "key_window_battery_color":
                case "key_window_network_color":
                    object = -1960631516;
                    break;
                case "key_cpu_load":
                case "key_cpu_temp":
                case "key_gpu_clock":
                case "key_cpu_frequency_usage":
                case "key_verified_resources_support":
                case "key_read_message_storage":
                case "key_gpu_load":
                case "key_gpu_temp":
                case "key_read_message_touchable_mode":
                case "key_cycles_battery":
                // Listing "initialized" here with a false default is what lets loadDefaults enter
                // its block the first time.
                case "initialized":
                case "key_read_message_overlay":
                case "key_read_message_update":
                case "key_manual_center":
                case "key_read_message_manual_center":
                    object = Boolean.FALSE;
                    break;
                case "key_memory_update_time":
                case "key_storage_update_time":
                case "key_panel_update_time":
                case "key_cpu_update_time":
                case "key_gpu_update_time":
                case "key_network_update_time":
                case "key_battery_update_time":
                    object = 900;
                    break;
                case "key_selected_windows":
                    // Computed by the superclass on each miss. This first call returns that object
                    // itself, while the store keeps the form writePreference gives it, so a List
                    // comes back as JSON text on later reads.
                    object = getWindowKeys();
                    break;
                case "key_title_bar_cpu_color":
                case "key_title_bar_memory_color":
                case "key_title_bar_storage_color":
                case "key_title_bar_color":
                case "key_title_bar_gpu_color":
                case "key_title_bar_battery_color":
                case "key_title_bar_network_color":
                    object = 0xFF333333;
                    break;
                case "key_available_battery":
                case "key_gpu_monitor":
                case "key_level_battery":
                case "key_equal_design":
                case "key_show_window_icon":
                case "key_memory_monitor":
                case "key_total_receive":
                case "key_used_storage":
                case "key_network_monitor":
                case "key_receive_network":
                case "key_total_receive_wifi":
                case "key_health_battery":
                case "key_storage_monitor":
                case "key_total_transmit":
                case "key_show_rate_us_button":
                case "key_show_sub_area_divider":
                case "key_touchable_mode":
                case "key_source_battery":
                case "key_total_storage":
                case "key_total_memory":
                case "key_save_window_position":
                case "key_free_memory":
                case "key_buffers_memory":
                case "key_transmit_network":
                case "key_cpu_monitor":
                case "key_show_device_care_button":
                case "key_current_battery":
                case "key_battery_monitor":
                case "key_free_storage":
                case "key_total_transmit_mobile":
                case "key_total_transmit_wifi":
                case "key_show_float_mode_button":
                case "key_cached_memory":
                case "key_total_receive_mobile":
                case "key_total_battery":
                case "key_temperature_battery":
                case "key_equal_float_design":
                case "key_voltage_battery":
                case "key_used_memory":
                    object = Boolean.TRUE;
                    break;
                case "key_path_cpu_clusters":
                case "key_cpu_clusters_legacy_index":
                case "key_path_cpu_temp":
                    // All three keys share the getSerializedState result as their default. If it
                    // is null, or of a type writePreference skips, nothing is stored and the
                    // default is computed again on every read.
                    object = getSerializedState();
                    break;
                case "key_font_size_network_window":
                case "key_font_size_battery_window":
                case "key_font_size_storage_window":
                case "key_font_size_memory_window":
                case "key_font_size_gpu_window":
                case "key_font_size_cpu_window":
                    // Font sizes are Strings like the other quoted defaults, so "70" must be
                    // parsed by whoever reads it.
                    object = "70";
                    break;
                case "key_storage_window_pos_y_landscape":
                case "key_network_window_pos_y_landscape":
                case "key_gpu_window_pos_x_landscape":
                case "key_gpu_window_pos_x_portrait":
                case "key_storage_window_pos_x_landscape":
                case "key_battery_window_pos_y_landscape":
                case "key_storage_window_pos_y_portrait":
                case "key_network_window_pos_y_portrait":
                case "key_storage_window_pos_x_portrait":
                case "key_battery_window_pos_y_portrait":
                    object = Integer.MIN_VALUE;
                    break;
                case "key_one_ui_version":
                    // The double is reduced to its raw 64-bit pattern here, so the value is a Long
                    // and is stored with putLong; readers need Double.longBitsToDouble. For
                    // example, 1.0 becomes 4607182418800017408.
                    object = Double.doubleToRawLongBits(MonitorUtils.getSamsungPlatformVersion(context));
                    break;
                case "key_cpu_temp_unit":
                case "key_battery_temp_unit":
                case "key_gpu_temp_unit":
                    // Plain String defaults are stored as-is with putString.
                    object = "celsius";
                    break;
                case "key_font_size_panel":
                    object = "100";
                    break;
                case "key_notification_action":
                    object = "action_menu";
                    break;
                case "key_monthly_cycle":
                    object = "5";
                    break;
                case "key_volumes_storage":
                    object = getMountedIndexes();
                    break;
                case "key_android_version":
                    // Records the SDK level at the first read of this key; later reads take the
                    // contains branch, so this method does not refresh it.
                    object = Build.VERSION.SDK_INT;
                    break;
                case "key_cpu_cores":
                    object = getCoreIndexes();
                    break;
                case "key_current_version_resources_support":
                    // Stored as an int with putInt, so later reads return an Integer.
                    object = 98;
                    break;
                case "key_storage_paths":
                    object = getMountedPaths();
                    break;
                // Unknown keys return null without writing, so a misspelled key reads as null on
                // every call instead of failing.
                default:
                    return null;
            }
            // Storing before returning makes the next read take the contains branch, so
            // device-derived defaults are computed once rather than on each miss.
            writePreference(key, object);
            return object;
        }
    }

    /**
     * Tests the runtime type in a fixed order and opens a fresh editor in the matching branch. A
     * null value, or any type not listed, reaches the final else and returns without writing
     * anything.
     */
    public void writePreference(String key, Object value) {
        SharedPreferences.Editor sp;
        if (value instanceof Boolean) {
            sp = prefs.edit().putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            sp = prefs.edit().putInt(key, (int) value);
        } else if (value instanceof Long) {
            sp = prefs.edit().putLong(key, (long) value);
        } else if (value instanceof Float) {
            sp = prefs.edit().putFloat(key, (float) value);
        } else if (value instanceof Double) {
            // SharedPreferences has no double setter, so the raw bit pattern is stored as a long
            // and readPreference later returns a Long, not a Double.
            sp = prefs.edit().putLong(key, Double.doubleToRawLongBits((double) value));
        } else if (value instanceof String) {
            sp = prefs.edit().putString(key, (String) value);
        } else if (value instanceof List<?>) {
            // A List becomes a single JSON string through MonitorUtils.toJsonString, so reads
            // return that String rather than a List.
            sp = prefs.edit().putString(key, MonitorUtils.toJsonString(value));
        } else if (value instanceof Set<?>) {
            // A Set is passed through MonitorUtils.parseStringSet to get the string set that
            // putStringSet takes.
            sp = prefs.edit().putStringSet(key, MonitorUtils.parseStringSet(value));
        } else {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        sp.apply();
    }
}
