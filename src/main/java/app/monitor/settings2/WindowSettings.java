/*
 * Loads the stored settings of one float window, chosen by a numeric id: judging by the keys each
 * id reads, 986 is battery, 983 memory, 985 storage, 984 network, 981 CPU and 982 GPU.
 * WindowSettings holds behaviour and placement, with separate portrait and landscape coordinates,
 * a font size and an update time. The nested FloatStyle holds the colours and the icon flag. Both
 * read SettingsStore once in their constructors and keep plain copies, so a settings change needs
 * a new instance to take effect. The id-to-key mapping is repeated in both switch statements and
 * must be kept in step.
 */
package app.monitor.settings2;

import app.monitor.settings.SettingsStore;

public class WindowSettings {
    /**
     * Stored flag from key_save_window_position; this class loads the coordinates whatever its
     * value.
     */
    public boolean savePosition;
    /**
     * Raw value of the per-window update time key; no unit conversion happens here.
     */
    public int updateTime;
    /**
     * Parsed from a String preference, unlike the other numbers here, which are stored as Integer.
     */
    public int fontSize;
    public boolean touchableMode;
    /**
     * One coordinate pair is kept per orientation, each value from its own key.
     */
    public int portraitX;
    public int portraitY;
    public int landscapeX;
    public int landscapeY;

    /**
     * Touchable mode and save-position are shared by all windows and read for any id; the other
     * six fields come from per-window keys, and an id outside the six known ones leaves them at 0.
     */
    public WindowSettings(SettingsStore store, int windowId) {
        this.touchableMode = ((Boolean) store.readPreference("key_touchable_mode")).booleanValue();
        this.savePosition = ((Boolean) store.readPreference("key_save_window_position")).booleanValue();
        // Each case returns right after its six reads, so no case falls through into the next
        // window's keys.
        switch (windowId) {
            // 986 reads the battery keys.
            case 986:
                // Portrait and landscape positions are separate keys, so a window can sit at a
                // different place in each orientation.
                this.portraitX = ((Integer) store.readPreference("key_battery_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_battery_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_battery_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_battery_window_pos_y_landscape")).intValue();
                // Integer.parseInt throws NumberFormatException if the stored font size text is
                // not a whole number, and the String cast fails if the key holds another type.
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_battery_window"));
                this.updateTime = ((Integer) store.readPreference("key_battery_update_time")).intValue();
                return;
            // 983 reads the memory keys, in the same order and with the same types as the battery
            // case.
            case 983:
                this.portraitX = ((Integer) store.readPreference("key_memory_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_memory_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_memory_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_memory_window_pos_y_landscape")).intValue();
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_memory_window"));
                this.updateTime = ((Integer) store.readPreference("key_memory_update_time")).intValue();
                return;
            // 985 reads the storage keys.
            case 985:
                this.portraitX = ((Integer) store.readPreference("key_storage_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_storage_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_storage_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_storage_window_pos_y_landscape")).intValue();
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_storage_window"));
                this.updateTime = ((Integer) store.readPreference("key_storage_update_time")).intValue();
                return;
            // 984 reads the network keys.
            case 984:
                this.portraitX = ((Integer) store.readPreference("key_network_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_network_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_network_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_network_window_pos_y_landscape")).intValue();
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_network_window"));
                this.updateTime = ((Integer) store.readPreference("key_network_update_time")).intValue();
                return;
            // 981 reads the CPU keys.
            case 981:
                this.portraitX = ((Integer) store.readPreference("key_cpu_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_cpu_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_cpu_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_cpu_window_pos_y_landscape")).intValue();
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_cpu_window"));
                this.updateTime = ((Integer) store.readPreference("key_cpu_update_time")).intValue();
                return;
            // 982 reads the GPU keys.
            case 982:
                this.portraitX = ((Integer) store.readPreference("key_gpu_window_pos_x_portrait")).intValue();
                this.portraitY = ((Integer) store.readPreference("key_gpu_window_pos_y_portrait")).intValue();
                this.landscapeX = ((Integer) store.readPreference("key_gpu_window_pos_x_landscape")).intValue();
                this.landscapeY = ((Integer) store.readPreference("key_gpu_window_pos_y_landscape")).intValue();
                this.fontSize = Integer.parseInt((String) store.readPreference("key_font_size_gpu_window"));
                this.updateTime = ((Integer) store.readPreference("key_gpu_update_time")).intValue();
                return;
            default:

        }

    }

    /**
     * Colours and icon flag for a float window, read once at construction. With
     * key_equal_float_design set, all windows share one set of colour keys whatever the id;
     * otherwise the id selects per-window keys, using the same id numbers as WindowSettings.
     */
    public static class FloatStyle {
        public int textColor;
        public int titleColor;
        public int iconColor;
        public int dividerColor;
        public int shadowColor;
        /**
         * Read for every id before any branch, so it is set even when the id is unknown.
         */
        public boolean showIcon;
        public int windowColor;
        public int titleBarColor;
        public int closeButtonColor;

        /**
         * windowColor is read last, from the key chosen by whichever branch ran; the other colours
         * are set inside that branch.
         */
        public FloatStyle(SettingsStore store, int windowId) {
            this.showIcon = ((Boolean) store.readPreference("key_show_window_icon")).booleanValue();
            // Holds the key name for windowColor; every path that reaches the final read has
            // assigned it.
            String windowColorKey;
            // Shared-design branch: the id is not consulted, so even an unknown id gets every
            // colour here.
            if (((Boolean) store.readPreference("key_equal_float_design")).booleanValue()) {
                this.titleColor = ((Integer) store.readPreference("key_title_float_color")).intValue();
                this.iconColor = ((Integer) store.readPreference("key_icon_float_color")).intValue();
                this.dividerColor = ((Integer) store.readPreference("key_divider_float_color")).intValue();
                this.textColor = ((Integer) store.readPreference("key_text_float_color")).intValue();
                this.shadowColor = ((Integer) store.readPreference("key_shadow_float_color")).intValue();
                this.titleBarColor = ((Integer) store.readPreference("key_title_bar_color")).intValue();
                // The shared close-button key is spelled key_close_button_color, while the
                // per-window ones are key_button_close_<window>_color; changing either spelling
                // would read a different stored value.
                this.closeButtonColor = ((Integer) store.readPreference("key_close_button_color")).intValue();
                windowColorKey = "key_window_color";
            } else {
                // Per-window branch: each id reads seven colour keys that contain its window name,
                // then names its own window colour key.
                switch (windowId) {
                    // 986 reads the battery colour keys.
                    case 986:
                        this.titleColor = ((Integer) store.readPreference("key_title_battery_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_battery_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_battery_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_battery_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_battery_float_color")).intValue();
                        // The title bar and close button keys put the window name in a different
                        // place from the other five colour keys.
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_battery_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_battery_color")).intValue();
                        windowColorKey = "key_window_battery_color";
                        break;
                    // 983 reads the memory colour keys, in the same order as the battery case.
                    case 983:
                        this.titleColor = ((Integer) store.readPreference("key_title_memory_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_memory_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_memory_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_memory_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_memory_float_color")).intValue();
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_memory_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_memory_color")).intValue();
                        windowColorKey = "key_window_memory_color";
                        break;
                    // 985 reads the storage colour keys.
                    case 985:
                        this.titleColor = ((Integer) store.readPreference("key_title_storage_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_storage_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_storage_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_storage_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_storage_float_color")).intValue();
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_storage_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_storage_color")).intValue();
                        windowColorKey = "key_window_storage_color";
                        break;
                    // 984 reads the network colour keys.
                    case 984:
                        this.titleColor = ((Integer) store.readPreference("key_title_network_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_network_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_network_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_network_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_network_float_color")).intValue();
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_network_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_network_color")).intValue();
                        windowColorKey = "key_window_network_color";
                        break;
                    // 981 reads the CPU colour keys.
                    case 981:
                        this.titleColor = ((Integer) store.readPreference("key_title_cpu_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_cpu_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_cpu_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_cpu_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_cpu_float_color")).intValue();
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_cpu_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_cpu_color")).intValue();
                        windowColorKey = "key_window_cpu_color";
                        break;
                    // 982 reads the GPU colour keys.
                    case 982:
                        this.titleColor = ((Integer) store.readPreference("key_title_gpu_float_color")).intValue();
                        this.iconColor = ((Integer) store.readPreference("key_icon_gpu_float_color")).intValue();
                        this.dividerColor = ((Integer) store.readPreference("key_divider_gpu_float_color")).intValue();
                        this.textColor = ((Integer) store.readPreference("key_text_gpu_float_color")).intValue();
                        this.shadowColor = ((Integer) store.readPreference("key_shadow_gpu_float_color")).intValue();
                        this.titleBarColor = ((Integer) store.readPreference("key_title_bar_gpu_color")).intValue();
                        this.closeButtonColor = ((Integer) store.readPreference("key_button_close_gpu_color")).intValue();
                        windowColorKey = "key_window_gpu_color";

                        break;
                    // An unknown id returns before windowColor is read, so all colours stay 0
                    // while showIcon has already been set.
                    default:
                        return;
                }
            }
            // The cast from Object to int unboxes an Integer; any other type throws
            // ClassCastException, and null throws NullPointerException.
            this.windowColor = (int) store.readPreference(windowColorKey);
        }
    }
}
