/*
 * Builds the settings-driven layout of a monitoring panel held in a RemoteViews: which sections
 * and rows are shown, their colors and font sizes, the root minimum height and the section
 * padding. bindViews is the entry point and reads each preference from SettingsStore, checking
 * sensor support states through SensorProbe. Every view change goes through setViewValue, which
 * picks the RemoteViews call from a type code. The navigation bar size is measured from the window
 * and real display sizes once, then cached in a preference, and feeds the height chosen by
 * getAvailableHeight.
 */
package app.monitor.panel2;

import app.monitor.core.SensorProbe;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Holds a Context and a SettingsStore built from it, and writes only into the RemoteViews passed
 * to each call, so one instance can bind several RemoteViews in turn. The one piece of state it
 * changes is the cached navigation bar height.
 */
public class PanelViews {

    // Value types handled by setViewValue
    private static final int TYPE_TEXT = 0;
    /**
     * The codes 0 to 7 pick a branch in setViewValue, and any other code, such as the -1 that
     * bindViews passes for the root, falls through to its minimum-height branch.
     */
    private static final int TYPE_COLOR = 1;
    private static final int TYPE_VISIBILITY = 2;
    private static final int TYPE_BACKGROUND = 3;
    private static final int TYPE_IMAGE = 4;
    private static final int TYPE_ALPHA = 5;
    private static final int TYPE_FONT_SIZE = 6;
    private static final int TYPE_CENTER = 7;

    // Sections handled by setTextColor
    private static final int TYPE_CPU = 0;
    /**
     * These section codes share values 0 to 5 with the value types above, but they are read only
     * by the switch in setTextColor, so the two sets never mix.
     */
    private static final int TYPE_GPU = 1;
    private static final int TYPE_MEMORY = 2;
    private static final int TYPE_NETWORK = 3;
    private static final int TYPE_STORAGE = 4;
    private static final int TYPE_BATTERY = 5;

    /**
     * Used for resources and for the window service. Both getRealDisplaySize and getWindowSizeDiff
     * call getApplicationContext on it.
     */
    public Context context;
    /**
     * Holds -1 until getNavigationBarHeight measures it. Any other value, 0 included, is taken as
     * already measured and is returned as it stands.
     */
    public int navigationBarHeight;
    /**
     * The only source of user settings here. Each read returns an Object that callers cast to
     * boolean or int, or to a String that they parse as an int.
     */
    public SettingsStore settings;

    /**
     * Reading the stored bar height here lets a new instance skip measuring when an earlier one
     * already saved a value.
     */
    public PanelViews(Context context) {
        this.context = context;
        this.settings = new SettingsStore(context);
        // The cast unboxes an Integer, so the stored value for this key must be an Integer and
        // must not be null, or the constructor throws.
        navigationBarHeight = (Integer) settings.readPreference("key_navigation_bar_height");
    }

    /**
     * Returns the pixel value that bindViews sets as the root's minimum height. It returns 0 when
     * manual centering is off and also for version values that fall between the tested ranges, for
     * example 1.05 or 2.45. Otherwise it is the real display height, with the status bar and/or
     * the navigation bar taken off, or a fraction of it. Calling it may trigger the one-time
     * navigation bar measurement and the preference write in getNavigationBarHeight.
     */
    public final int getAvailableHeight() {
        boolean manualCenter = (boolean) settings.readPreference("key_manual_center");
        if (!manualCenter) {
        return 0;
        }

        // Uses the full physical height, system bars included, so each branch below chooses which
        // bars to take off.
        final int realDisplaySizeY = getRealDisplaySize().y;
        final Resources resources = context.getApplicationContext().getResources();
        // The status bar height comes from the platform's own dimension resource, looked up by
        // name. If the lookup returns 0 (not found), the status bar counts as 0 pixels.
        final int statusBarResId = resources.getIdentifier("status_bar_height", "dimen", "android");
        final int statusHeight = statusBarResId > 0 ? resources.getDimensionPixelSize(statusBarResId) : 0;

        // Calculate manual center *only* for Samsung Devices
        double samsungPlatformVersion = MonitorUtils.getSamsungPlatformVersion(context);

        // A version of 0 or below gives back the whole real height, with no bar removed.
        if (samsungPlatformVersion <= 0.0) {
            return realDisplaySizeY;
        }
        // Only an exact 1.0 takes this branch, since this is a double compared with ==. Example:
        // real height 2220, status bar 63 and navigation bar 126 give 2220 - 63 - 126 = 2031.
        if (samsungPlatformVersion == 1) {
            // Exclude status bar and navigation bar
            return realDisplaySizeY - statusHeight - getNavigationBarHeight();
        } else if (samsungPlatformVersion >= 1.1 && samsungPlatformVersion <= 2.4) {
            // Matching uses contains, so a model string holding any listed token anywhere counts
            // as a match, not only an exact equal.
            final String model = Build.MODEL;
            // This first list already sets the flag that subtracts both bars. The two checks below
            // only add more models to the same result.
            boolean useNavigationBarHeight = model.contains("SC-01L")
                    || model.contains("SCV40") || model.contains("SM-N960D")
                    || model.contains("SM-N960J") || model.contains("SGH-N058")
                    || model.contains("RZB") || model.contains("SM-N960X")
                    || model.contains("SM-N960XU") || model.contains("SM-N960XC")
                    || model.contains("SM-N960XN") || model.contains("SM-N960U1")
                    || model.contains("SM-N960N") || model.contains("SM-N9600")
                    || model.contains("SM-N9608") || model.contains("SM-N960F")
                    || model.contains("SM-N960U") || model.contains("SM-N960W");

            // Models in this second list set the same flag as the first list, so within this
            // method they get the same two-bar subtraction.
            boolean useNavigationBarHeightAndHardcodeValues = model.contains("SM-G9608") || model.contains("SM-G960F")
                    || model.contains("SCV38") || model.contains("PXZ") || model.contains("SC-02K")
                    || model.contains("SGH-N327") || model.contains("SM-G960N") || model.contains("SM-G960XN")
                    || model.contains("SM-G960XC") || model.contains("SM-G9600") || model.contains("SM-G960XU")
                    || model.contains("SM-G960U1") || model.contains("SM-G960W") || model.contains("SM-G960D")
                    || model.contains("SM-G960J") || model.contains("SM-G960X") || model.contains("SM-G960U");

            // Models in any of the three lists get both the status bar and the navigation bar
            // subtracted. All other models in this version range lose only the navigation bar.
            if (useNavigationBarHeightAndHardcodeValues) {
                useNavigationBarHeight = true;
            } else if (model.contains("SM-G965W") || model.contains("SM-G965U1") || model.contains("SM-G965X")
                    || model.contains("SM-G9650") || model.contains("SCV39") || model.contains("SGH-N943")
                    || model.contains("QYA") || model.contains("SC-03K") || model.contains("SM-G965U")
                    || model.contains("SM-G965XC") || model.contains("SM-G965F") || model.contains("SM-G965XN")
                    || model.contains("SM-G965D") || model.contains("SM-G965J") || model.contains("SM-G965XU")
                    || model.contains("SM-G965N")) {
                useNavigationBarHeight = true;
            }

            // Example with real height 2220, navigation bar 126 and status bar 63: a listed model
            // gets 2031 and any other model gets 2220 - 126 = 2094.
            if (useNavigationBarHeight) {
                // Exclude status bar and navigation bar
                return realDisplaySizeY - getNavigationBarHeight() - statusHeight;
            }
            // Exclude navigation bar only
            return realDisplaySizeY - getNavigationBarHeight();
        } else if (samsungPlatformVersion >= 2.5) {
            // Passing true for resolveRefs follows any resource reference, so typedValue holds the
            // final stored value.
            final TypedValue typedValue = new TypedValue();
            context.getResources().getValue(R.dimen.panel_min_height, typedValue, true);
            // The resource value is read as a float percentage of the real height. A value of 80
            // with a real height of 2400 would give 80 / 100 * 2400 = 1920. The cast truncates any
            // fraction.
            return (int) (typedValue.getFloat() / 100f * realDisplaySizeY);
        }

        // Reached by version values above 1.0 but below 1.1, or above 2.4 but below 2.5. No range
        // above matches them, so the root gets a minimum height of 0.
        return 0;
    }

    /**
     * Returns the thickness in pixels of the navigation bar. The result is a single number that
     * works whether the bar sits at the bottom or at a side.
     */
    public final int getNavigationBarHeight() {
        // -1 means not measured yet. The first call measures once and writes the result back to
        // the preference, so later instances reuse the stored value instead of measuring again.
        // The bar's thickness is the smaller side of its size, at the bottom or at a side.
        if (navigationBarHeight == -1) {
        Point barSize = getWindowSizeDiff();
        // Example in portrait: getWindowSizeDiff gives (1080, 126) and the minimum is 126. In
        // landscape with the bar at the side it gives (126, 1080), also 126. If no bar is found it
        // gives (0, 0), so 0 is stored and never measured again.
        navigationBarHeight = Math.min(barSize.x, barSize.y);
        // Writing to the preference shares the measured value with instances made later, through
        // their constructors.
        settings.writePreference("key_navigation_bar_height", navigationBarHeight);
        }
        return navigationBarHeight;
    }

    /**
     * Returns a Point where one coordinate is the gap between the real display size and the usable
     * window size, and the other is the window's size along the other axis. If neither axis is
     * smaller it returns (0, 0). getNavigationBarHeight takes the smaller coordinate as the bar
     * thickness.
     */
    public final Point getWindowSizeDiff() {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point windowSize = new Point();
        // If the window service is missing, windowSize stays (0, 0). getRealDisplaySize then also
        // returns (0, 0), so the comparisons below both fail and (0, 0) comes back.
        if (wm != null) {
        // On API 30 and above, the window size is worked out from WindowMetrics, because the older
        // Display size calls are deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
        // Ignoring visibility gives the insets even while the bars are hidden, so the result does
        // not change when the bar is temporarily hidden. Display cutout insets are subtracted too,
        // so a cutout also adds to the gap.
        Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
        WindowInsets.Type.navigationBars() |
        WindowInsets.Type.displayCutout());
        int insetsWidth = insets.right + insets.left;
        int insetsHeight = insets.top + insets.bottom;
        Rect bounds = windowMetrics.getBounds();
        // Example: bounds of 1080 by 2220 with bottom insets of 126 give a usable size of 1080 by
        // 2094.
        Size size = new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
        windowSize.x = size.getWidth();
        windowSize.y = size.getHeight();
        } else {
        // Before API 30, Display.getSize gives the size with the system decorations already left
        // out, so this needs no inset arithmetic.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        display.getSize(windowSize);
        }
        }
        }
        // The real size includes the system bars, so comparing it with the window size shows which
        // axis the bar takes space from.
        Point realDisplaySize = getRealDisplaySize();
        // The width is checked first. If both axes are smaller, only the width gap is reported and
        // the height gap is ignored.
        if (windowSize.x < realDisplaySize.x) {
        return new Point(realDisplaySize.x - windowSize.x, windowSize.y);
        } else if (windowSize.y < realDisplaySize.y) {
        return new Point(windowSize.x, realDisplaySize.y - windowSize.y);
        }
        return new Point();
    }

    /**
     * Returns the full physical display size in pixels, system bars included. It gives (0, 0) if
     * the window service or the default display is missing.
     */
    public final Point getRealDisplaySize() {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point realSizeDisplay = new Point();
        if (wm != null) {
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        display.getRealSize(realSizeDisplay);
        }
        }
        return realSizeDisplay;
    }

    /**
     * Sets up the whole panel in a fixed order. For each of the six sections it first applies
     * colors and then sets visibility. After that it sets the root minimum height, the font sizes
     * and the container padding. RemoteViews records each call as an action that is applied in
     * order, so a later call on the same view overrides an earlier one. Settings stored as numeric
     * strings are parsed with Integer.parseInt, so a stored value that is not numeric throws
     * NumberFormatException.
     */
    public void bindViews(RemoteViews rView) {
        // applyDesignColors returns true only when the shared design is off, so this block applies
        // the per-section colors only in that case. When the shared design is on, that call has
        // just applied the shared colors to all sections. The same check runs again before each
        // section below.
        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color CPU
        int titleCpuColor = (int) settings.readPreference("key_title_cpu_color");
        int textCpuColor = (int) settings.readPreference("key_text_cpu_color");
        int iconCpuColor = (int) settings.readPreference("key_icon_cpu_color");
        int dividerCpuColor = (int) settings.readPreference("key_divider_cpu_color");
        setTitleColor(rView, R.id.title_cpu, titleCpuColor);
        setTextColor(rView, TYPE_CPU, textCpuColor);
        setIconColor(rView, R.id.icon_cpu, iconCpuColor);
        setDividerColor(rView, R.id.divider_cpu, dividerCpuColor);
        }

        // Add CPU Info
        boolean displayCpu = (boolean) settings.readPreference("key_cpu_monitor");
        // The whole CPU block is hidden with GONE when switched off. The rows inside it are then
        // left alone, because they cannot be seen anyway.
        setViewVisibility(R.id.cpu_layout, displayCpu, rView);
        if (displayCpu) {
        // Add CPU Core Info
        boolean displayTemperatureCpu = (boolean) settings.readPreference("key_cpu_temp");
        boolean displayFrequencyCpu = (boolean) settings.readPreference("key_cpu_load");
        boolean displayFrequencyUsageCpu = (boolean) settings.readPreference("key_cpu_frequency_usage");
        // A temperature mode of 0 picks the per-core list, and any other value picks the single
        // temperature row.
        int temperatureCpuMode = Integer.parseInt((String) settings.readPreference("key_cpu_temp_mode"));

        int cpuTemperatureSupportState = Integer.parseInt((String) settings.readPreference("key_cpu_temperature_support_state"));
        int cpuFrequencyUsageSupportState = Integer.parseInt((String) settings.readPreference("key_cpu_frequency_usage_support_state"));
        int cpuLoadSupportState = Integer.parseInt((String) settings.readPreference("key_cpu_load_support_state"));

        // The single row and the per-core list are never shown together. Each branch turns one on
        // according to the toggle and forces the other off.
        if (SensorProbe.isSupported(cpuTemperatureSupportState)) {
            // CPU Temperature supported
        if (temperatureCpuMode != 0) {
            // Show CPU Temperature
        setPairVisibility(R.id.cpu_temp, R.id.label_cpu_temp, displayTemperatureCpu, rView);
        setViewVisibility(R.id.list_temp_cores, false, rView);
        } else {
            // Show CPU Temperature Cores
        setViewVisibility(R.id.list_temp_cores, displayTemperatureCpu, rView);
        setPairVisibility(R.id.cpu_temp, R.id.label_cpu_temp, false, rView);
        }
        } else {
            // CPU Temperature not supported
        setViewVisibility(R.id.list_temp_cores, false, rView);
        setPairVisibility(R.id.cpu_temp, R.id.label_cpu_temp, false, rView);
        }

        // Load takes priority. When load is supported, the frequency-usage row is always hidden,
        // even if that row is supported and switched on.
        if (SensorProbe.isSupported(cpuLoadSupportState)) {
            // CPU Load supported
        setPairVisibility(R.id.cpu_load, R.id.label_cpu_load, displayFrequencyCpu, rView);
        setPairVisibility(R.id.cpu_frequency_usage, R.id.label_cpu_frequency_usage, false, rView);
        } else {
            // CPU Load not supported
        boolean isCpuFrequencyUsageSupported = SensorProbe.isSupported(cpuFrequencyUsageSupportState);
        setPairVisibility(R.id.cpu_load, R.id.label_cpu_load, false, rView);
        // Frequency usage is used as a fallback only when load is unsupported, and then only if it
        // is supported itself.
        if (isCpuFrequencyUsageSupported) {
            // Show CPU Frequency Usage
        setPairVisibility(R.id.cpu_frequency_usage, R.id.label_cpu_frequency_usage, displayFrequencyUsageCpu, rView);
        } else {
            // Hide CPU Frequency Usage
        setPairVisibility(R.id.cpu_frequency_usage, R.id.label_cpu_frequency_usage, false, rView);
        }
        }
        }

        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color GPU
        int titleGpuColor = (int) settings.readPreference("key_title_gpu_color");
        int textGpuColor = (int) settings.readPreference("key_text_gpu_color");
        int iconGpuColor = (int) settings.readPreference("key_icon_gpu_color");
        int dividerGpuColor = (int) settings.readPreference("key_divider_gpu_color");
        setTitleColor(rView, R.id.title_gpu, titleGpuColor);
        setTextColor(rView, TYPE_GPU, textGpuColor);
        setIconColor(rView, R.id.icon_gpu, iconGpuColor);
        setDividerColor(rView, R.id.divider_gpu, dividerGpuColor);
        }

        // GPU Info
        int gpuTemperatureSupportState = Integer.parseInt((String) settings.readPreference("key_gpu_temperature_support_state"));
        int gpuClockSupportState = Integer.parseInt((String) settings.readPreference("key_gpu_clock_support_state"));
        int gpuLoadSupportState = Integer.parseInt((String) settings.readPreference("key_gpu_load_support_state"));

        // If none of the three GPU metrics is supported, the section is hidden even when the user
        // has switched it on. Its toggle and its row settings are then not read at all.
        if (!SensorProbe.isSupported(gpuTemperatureSupportState) && !SensorProbe.isSupported(gpuClockSupportState) && !SensorProbe.isSupported(gpuLoadSupportState)) {
        setViewVisibility(R.id.gpu_layout, false, rView);
        } else {
        boolean displayGpu = (boolean) settings.readPreference("key_gpu_monitor");
        setViewVisibility(R.id.gpu_layout, displayGpu, rView);
        if (displayGpu) {
        boolean displayGpuTemp = (boolean) settings.readPreference("key_gpu_temp");
        boolean displayGpuClock = (boolean) settings.readPreference("key_gpu_clock");
        boolean displayGpuLoad = (boolean) settings.readPreference("key_gpu_load");
        // Each GPU row needs both its own support state and its own toggle, so one supported
        // metric can show while the others stay hidden.
        setPairVisibility(R.id.gpu_temp, R.id.label_gpu_temp, SensorProbe.isSupported(gpuTemperatureSupportState) && displayGpuTemp, rView);
        setPairVisibility(R.id.gpu_clock, R.id.label_gpu_clock, SensorProbe.isSupported(gpuClockSupportState) && displayGpuClock, rView);
        setPairVisibility(R.id.gpu_load, R.id.label_gpu_load, SensorProbe.isSupported(gpuLoadSupportState) && displayGpuLoad, rView);
        }
        }

        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color Memory
        int titleMemoryColor = (int) settings.readPreference("key_title_memory_color");
        int textMemoryColor = (int) settings.readPreference("key_text_memory_color");
        int iconMemoryColor = (int) settings.readPreference("key_icon_memory_color");
        int dividerMemoryColor = (int) settings.readPreference("key_divider_memory_color");
        setTitleColor(rView, R.id.title_memory, titleMemoryColor);
        setTextColor(rView, TYPE_MEMORY, textMemoryColor);
        setIconColor(rView, R.id.icon_memory, iconMemoryColor);
        setDividerColor(rView, R.id.divider_memory, dividerMemoryColor);
        }

        // Memory
        boolean displayMemory = (boolean) settings.readPreference("key_memory_monitor");
        // Total, free and used memory rows follow only their toggles. Buffers and cached rows
        // below also need a positive support check.
        setViewVisibility(R.id.memory_layout, displayMemory, rView);
        if (displayMemory) {
        boolean displayMemTotal = (boolean) settings.readPreference("key_total_memory");
        boolean displayMemFree = (boolean) settings.readPreference("key_free_memory");
        boolean displayMemUsed = (boolean) settings.readPreference("key_used_memory");
        boolean displayMemCache = (boolean) settings.readPreference("key_cached_memory");
        boolean displayMemBuffer = (boolean) settings.readPreference("key_buffers_memory");
        setPairVisibility(R.id.totalMem, R.id.text_label_total, displayMemTotal, rView);
        setPairVisibility(R.id.freeMem, R.id.text_label_free, displayMemFree, rView);
        setPairVisibility(R.id.usedMem, R.id.text_label_used, displayMemUsed, rView);

        int ramBuffersSupportState = Integer.parseInt((String) settings.readPreference("key_ram_buffers_support_state"));
        int ramCachedSupportState = Integer.parseInt((String) settings.readPreference("key_ram_cached_support_state"));
        // These two support states are read only when the memory section is shown. Any value that
        // parses as an int is accepted, and SensorProbe decides what counts as supported.
        setPairVisibility(R.id.buffersMem, R.id.text_label_buffers, SensorProbe.isSupported(ramBuffersSupportState) && displayMemBuffer, rView);
        setPairVisibility(R.id.cachedMem, R.id.text_label_cached, SensorProbe.isSupported(ramCachedSupportState) && displayMemCache, rView);
        }

        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color Network
        int titleNetworkColor = (int) settings.readPreference("key_title_network_color");
        int textNetworkColor = (int) settings.readPreference("key_text_network_color");
        int iconNetworkColor = (int) settings.readPreference("key_icon_network_color");
        int dividerNetworkColor = (int) settings.readPreference("key_divider_network_color");
        setTitleColor(rView, R.id.title_network, titleNetworkColor);
        setTextColor(rView, TYPE_NETWORK, textNetworkColor);
        setIconColor(rView, R.id.icon_network, iconNetworkColor);
        setDividerColor(rView, R.id.divider_network, dividerNetworkColor);
        }

        // The rate rows and the compact totals follow their toggles in both data modes, and only
        // the Wi-Fi and mobile split depends on the mode.
        boolean displayNetwork = (boolean) settings.readPreference("key_network_monitor");
        setViewVisibility(R.id.network_layout, displayNetwork, rView);
        if (displayNetwork) {
        // Network rates
        boolean displayReceiveNetwork = (boolean) settings.readPreference("key_receive_network");
        boolean displayTransmitNetwork = (boolean) settings.readPreference("key_transmit_network");
        setPairVisibility(R.id.rx, R.id.text_label_down, displayReceiveNetwork, rView);
        setPairVisibility(R.id.tx, R.id.text_label_up, displayTransmitNetwork, rView);
        // Network totals
        boolean displayTotalReceive = (boolean) settings.readPreference("key_total_receive");
        boolean displayTotalTransmit = (boolean) settings.readPreference("key_total_transmit");
        boolean displayTotalReceiveWifi = (boolean) settings.readPreference("key_total_receive_wifi");
        boolean displayTotalTransmitWifi = (boolean) settings.readPreference("key_total_transmit_wifi");
        boolean displayTotalReceiveMobile = (boolean) settings.readPreference("key_total_receive_mobile");
        boolean displayTotalTransmitMobile = (boolean) settings.readPreference("key_total_transmit_mobile");
        int dataMode = Integer.parseInt((String) settings.readPreference("key_data_mode"));
        // A data mode of 2 or more lets the Wi-Fi and mobile total rows follow their toggles. A
        // mode of 0 or 1 always hides those four rows, whatever their toggles say.
        if (dataMode > 1) {
            // Total Wifi and Mobile + Compact Total, Total Up, Total Down
        setPairVisibility(R.id.totalRx, R.id.text_label_total_rx, displayTotalReceive, rView);
        setPairVisibility(R.id.totalTx, R.id.text_label_total_tx, displayTotalTransmit, rView);
        setPairVisibility(R.id.totalRxWifi, R.id.text_label_total_rx_wifi, displayTotalReceiveWifi, rView);
        setPairVisibility(R.id.totalTxWifi, R.id.text_label_total_tx_wifi, displayTotalTransmitWifi, rView);
        setPairVisibility(R.id.totalRxMobile, R.id.text_label_total_rx_mobile, displayTotalReceiveMobile, rView);
        setPairVisibility(R.id.totalTxMobile, R.id.text_label_total_tx_mobile, displayTotalTransmitMobile, rView);
        } else {
            // Compact Total, Total Up, Total Down
        setPairVisibility(R.id.totalRx, R.id.text_label_total_rx, displayTotalReceive, rView);
        setPairVisibility(R.id.totalTx, R.id.text_label_total_tx, displayTotalTransmit, rView);
        setPairVisibility(R.id.totalRxWifi, R.id.text_label_total_rx_wifi, false, rView);
        setPairVisibility(R.id.totalTxWifi, R.id.text_label_total_tx_wifi, false, rView);
        setPairVisibility(R.id.totalRxMobile, R.id.text_label_total_rx_mobile, false, rView);
        setPairVisibility(R.id.totalTxMobile, R.id.text_label_total_tx_mobile, false, rView);
        }
        }

        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color Storage
        int titleStorageColor = (int) settings.readPreference("key_title_storage_color");
        int textStorageColor = (int) settings.readPreference("key_text_storage_color");
        int iconStorageColor = (int) settings.readPreference("key_icon_storage_color");
        int dividerStorageColor = (int) settings.readPreference("key_divider_storage_color");
        setTitleColor(rView, R.id.title_storage, titleStorageColor);
        setTextColor(rView, TYPE_STORAGE, textStorageColor);
        setIconColor(rView, R.id.icon_storage, iconStorageColor);
        setDividerColor(rView, R.id.divider_storage, dividerStorageColor);
        }

        // Storage
        boolean displayStorage = (boolean) settings.readPreference("key_storage_monitor");
        // When the section is shown, exactly one of two things appears: the placeholder row, or
        // the per-slot rows.
        setViewVisibility(R.id.storage_layout, displayStorage, rView);
        if (displayStorage) {
        boolean displayStorageTotal = (boolean) settings.readPreference("key_total_storage");
        boolean displayStorageUsed = (boolean) settings.readPreference("key_used_storage");
        boolean displayStorageFree = (boolean) settings.readPreference("key_free_storage");
        // Only the sizes of these two copies are used here, to tell whether any storage is set up
        // at all.
        ArrayList<String> pathsToStorage = new ArrayList<>(MonitorUtils.parseStringList(settings.readPreference("key_storage_paths")));
        ArrayList<String> volumesToStorage = new ArrayList<>(MonitorUtils.parseStringSet(settings.readPreference("key_volumes_storage")));

        // If either list is empty, the placeholder row is shown and the five slot rows, 0 to 4,
        // are hidden.
        if (pathsToStorage.size() == 0 || volumesToStorage.size() == 0) {
        setViewVisibility(R.id.none_storage, true, rView);
        setViewVisibility(R.id.storage0, false, rView);
        setViewVisibility(R.id.storage1, false, rView);
        setViewVisibility(R.id.storage2, false, rView);
        setViewVisibility(R.id.storage3, false, rView);
        setViewVisibility(R.id.storage4, false, rView);
        } else {
        setViewVisibility(R.id.none_storage, false, rView);
        // These calls pass the label first and the value second, the reverse of the other
        // sections. Both get the same visibility, so the order does not change the result. The
        // same total, used and free toggles apply to all five slots.
        setPairVisibility(R.id.label_t0_storage, R.id.t0Storage, displayStorageTotal, rView);
        setPairVisibility(R.id.label_u0_storage, R.id.u0Storage, displayStorageUsed, rView);
        setPairVisibility(R.id.label_f0_storage, R.id.f0Storage, displayStorageFree, rView);
        setPairVisibility(R.id.label_t1_storage, R.id.t1Storage, displayStorageTotal, rView);
        setPairVisibility(R.id.label_u1_storage, R.id.u1Storage, displayStorageUsed, rView);
        setPairVisibility(R.id.label_f1_storage, R.id.f1Storage, displayStorageFree, rView);
        setPairVisibility(R.id.label_t2_storage, R.id.t2Storage, displayStorageTotal, rView);
        setPairVisibility(R.id.label_u2_storage, R.id.u2Storage, displayStorageUsed, rView);
        setPairVisibility(R.id.label_f2_storage, R.id.f2Storage, displayStorageFree, rView);
        setPairVisibility(R.id.label_t3_storage, R.id.t3Storage, displayStorageTotal, rView);
        setPairVisibility(R.id.label_u3_storage, R.id.u3Storage, displayStorageUsed, rView);
        setPairVisibility(R.id.label_f3_storage, R.id.f3Storage, displayStorageFree, rView);
        setPairVisibility(R.id.label_t4_storage, R.id.t4Storage, displayStorageTotal, rView);
        setPairVisibility(R.id.label_u4_storage, R.id.u4Storage, displayStorageUsed, rView);
        setPairVisibility(R.id.label_f4_storage, R.id.f4Storage, displayStorageFree, rView);
        }
        }

        if (applyDesignColors((boolean) settings.readPreference("key_equal_design"), rView)) {
        // Set Color Battery
        int titleBatteryColor = (int) settings.readPreference("key_title_battery_color");
        int textBatteryColor = (int) settings.readPreference("key_text_battery_color");
        int iconBatteryColor = (int) settings.readPreference("key_icon_battery_color");
        int dividerBatteryColor = (int) settings.readPreference("key_divider_battery_color");
        setTitleColor(rView, R.id.title_battery, titleBatteryColor);
        setTextColor(rView, TYPE_BATTERY, textBatteryColor);
        setIconColor(rView, R.id.icon_battery, iconBatteryColor);
        setDividerColor(rView, R.id.divider_battery, dividerBatteryColor);
        }

        // Battery
        boolean displayBatteryInfo = (boolean) settings.readPreference("key_battery_monitor");
        // Every battery row follows only its toggle, except cycles, which also needs a positive
        // support check.
        setViewVisibility(R.id.battery_layout, displayBatteryInfo, rView);
        if (displayBatteryInfo) {
        boolean displayBatteryTotal = (boolean) settings.readPreference("key_total_battery");
        boolean displayBatteryAvailable = (boolean) settings.readPreference("key_available_battery");
        boolean displayBatteryLevel = (boolean) settings.readPreference("key_level_battery");
        boolean displayBatteryTemperature = (boolean) settings.readPreference("key_temperature_battery");
        boolean displayBatteryCurrent = (boolean) settings.readPreference("key_current_battery");
        boolean displayBatteryVoltage = (boolean) settings.readPreference("key_voltage_battery");
        boolean displayBatteryCycles = (boolean) settings.readPreference("key_cycles_battery");
        boolean displayBatteryHealth = (boolean) settings.readPreference("key_health_battery");
        boolean displayBatterySource = (boolean) settings.readPreference("key_source_battery");
        int batteryCyclesSupportState = Integer.parseInt((String) settings.readPreference("key_battery_cycles_support_state"));
        setPairVisibility(R.id.totalBattery, R.id.text_label_total_battery, displayBatteryTotal, rView);
        setPairVisibility(R.id.freeBattery, R.id.text_label_free_battery, displayBatteryAvailable, rView);
        setPairVisibility(R.id.levelBattery, R.id.text_label_level, displayBatteryLevel, rView);
        setPairVisibility(R.id.temperatureBattery, R.id.text_label_temperature, displayBatteryTemperature, rView);
        setPairVisibility(R.id.currentBattery, R.id.text_label_current, displayBatteryCurrent, rView);
        setPairVisibility(R.id.voltageBattery, R.id.text_label_voltage, displayBatteryVoltage, rView);
        setPairVisibility(R.id.healthBattery, R.id.text_label_health, displayBatteryHealth, rView);
        // Cycles is the only battery metric guarded by a support state, so it stays hidden on
        // devices where SensorProbe rejects that state, even when it is switched on.
        setPairVisibility(R.id.cyclesBattery, R.id.text_label_cycles, SensorProbe.isSupported(batteryCyclesSupportState) && displayBatteryCycles, rView);
        setPairVisibility(R.id.sourceBattery, R.id.text_label_source, displayBatterySource, rView);
        }

        // Set root minimum height
        setViewValue(R.id.item_root, getAvailableHeight(), -1, rView);

        // The stored font index must be a numeric string. setFontSize maps the known indexes to
        // dimension pairs and sends every other value to the default pair.
        int fontSizeIndex = Integer.parseInt((String) settings.readPreference("key_font_size_panel"));
        setFontSize(rView, fontSizeIndex);

        // The padding value must be boxed as an Integer, because the TYPE_CENTER branch casts the
        // value to Integer. A value of 0 sets all four padding sides of each container to zero.
        setViewValue(R.id.containerCpu, Integer.valueOf(0), TYPE_CENTER, rView);
        setViewValue(R.id.containerGpu, Integer.valueOf(0), TYPE_CENTER, rView);
        setViewValue(R.id.containerMemory, Integer.valueOf(0), TYPE_CENTER, rView);
        setViewValue(R.id.containerNetwork, Integer.valueOf(0), TYPE_CENTER, rView);
        setViewValue(R.id.containerStorage, Integer.valueOf(0), TYPE_CENTER, rView);
        setViewValue(R.id.containerBattery, Integer.valueOf(0), TYPE_CENTER, rView);
    }

    /**
     * Resolves a primary and a secondary text size for the index and applies them in pixels to
     * every title, label and value view. Only the network rate and total value views get the
     * secondary size, and all other views get the primary size.
     */
    public void setFontSize(RemoteViews rView, int fontSizeIndex) {
        float textSizePrimary;
        float textSizeSecondary;

        // Only the exact values 10, 25, 40, 55, 70 and 85 match a case. For example, 40 picks the
        // text_size_40 pair, while 50 or a negative index falls to the default pair.
        switch (fontSizeIndex) {
        case 10:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_10_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_10_secondary);
        break;
        case 25:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_25_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_25_secondary);
        break;
        case 40:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_40_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_40_secondary);
        break;
        case 55:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_55_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_55_secondary);
        break;
        case 70:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_70_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_70_secondary);
        break;
        case 85:
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_85_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_85_secondary);
        break;
        // Default size
        default:
        // getDimension returns a size already converted to pixels for the current display. That is
        // why setViewValue applies it with COMPLEX_UNIT_PX, which avoids scaling it a second time.
        textSizePrimary = context.getResources().getDimension(R.dimen.text_size_default_primary);
        textSizeSecondary = context.getResources().getDimension(R.dimen.text_size_default_secondary);
        break;
        }

        // These are float values, so they box to Float when passed as Object, which matches the
        // Float cast in the TYPE_FONT_SIZE branch. Passing an int would throw ClassCastException.
        float[] font = new float[]{textSizePrimary, textSizeSecondary};
        // Set Title Font size
        setViewValue(R.id.title_cpu, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.title_gpu, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.title_memory, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.title_network, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.title_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.title_battery, font[0], TYPE_FONT_SIZE, rView);

        // Set CPU Font size
        setViewValue(R.id.list_cores, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.list_temp_cores, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.list_frequencies, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.cpu_load, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_cpu_load, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.cpu_frequency_usage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_cpu_frequency_usage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.cpu_temp, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_cpu_temp, font[0], TYPE_FONT_SIZE, rView);

        // Set GPU Font size
        setViewValue(R.id.gpu_temp, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_gpu_temp, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.gpu_clock, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_gpu_clock, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.gpu_load, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_gpu_load, font[0], TYPE_FONT_SIZE, rView);

        // Set Memory Font size
        setViewValue(R.id.text_label_total, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_used, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_free, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_cached, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_buffers, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalMem, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.usedMem, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.freeMem, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.cachedMem, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.buffersMem, font[0], TYPE_FONT_SIZE, rView);

        // Set Network Font size
        setViewValue(R.id.text_label_down, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_up, font[0], TYPE_FONT_SIZE, rView);
        // Network rate and total values use the secondary size, while their labels above use the
        // primary size.
        setViewValue(R.id.rx, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.tx, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_total_rx, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_total_tx, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalRx, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalTx, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalRxWifi, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalTxWifi, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalRxMobile, font[1], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalTxMobile, font[1], TYPE_FONT_SIZE, rView);

        // Set Storage Font size
        setViewValue(R.id.label_t0_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_u0_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_f0_storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.label_t1_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_u1_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_f1_storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.label_t2_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_u2_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_f2_storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.label_t3_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_u3_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_f3_storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.label_t4_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_u4_storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.label_f4_storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.t0Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.u0Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.f0Storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.t1Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.u1Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.f1Storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.t2Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.u2Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.f2Storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.t3Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.u3Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.f3Storage, font[0], TYPE_FONT_SIZE, rView);

        setViewValue(R.id.t4Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.u4Storage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.f4Storage, font[0], TYPE_FONT_SIZE, rView);

        // Set Battery Font size
        setViewValue(R.id.text_label_total_battery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_free_battery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_level, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_temperature, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_current, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_voltage, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_cycles, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_health, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.text_label_source, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.totalBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.freeBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.levelBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.temperatureBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.currentBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.voltageBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.cyclesBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.healthBattery, font[0], TYPE_FONT_SIZE, rView);
        setViewValue(R.id.sourceBattery, font[0], TYPE_FONT_SIZE, rView);
    }

    /**
     * Returns the opposite of equalDesign. When the shared design is on, it applies the four
     * shared colors to all six sections and returns false, so the per-section color block in
     * bindViews is skipped. When the shared design is off, it changes nothing and returns true.
     * bindViews calls it once per section, so with the shared design on, the same shared colors
     * are applied six times in one bind.
     */
    public final boolean applyDesignColors(boolean equalDesign, RemoteViews rView) {
        if (equalDesign) {
        // All four shared colors are read as ints, so each stored value must be an Integer for the
        // casts to succeed.
        int textColor = (int) settings.readPreference("key_text_color");
        int titleColor = (int) settings.readPreference("key_title_color");
        int iconColor = (int) settings.readPreference("key_icon_color");
        int dividerColor = (int) settings.readPreference("key_divider_color");
        setTitleColors(rView, titleColor);
        setTextColors(rView, textColor);
        setIconColors(rView, iconColor);
        setDividerColors(rView, dividerColor);
        return false;
        }
        return true;
    }

    /**
     * Routes one view change to the matching RemoteViews call, based on the type code. If rView or
     * value is null, nothing happens. Each branch casts value to the exact boxed type its call
     * needs: String for text, Float for font size, Boolean for visibility, and Integer for every
     * other type. A value boxed as a different type throws ClassCastException.
     */
    public final void setViewValue(int viewId, Object value, int type, RemoteViews rView) {
        if (rView != null && value != null) {
            switch (type) {
                case TYPE_TEXT:
                    // Text is set only through this branch, which bindViews and the color and font
                    // methods never pass. Its value must be a String.
                    rView.setTextViewText(viewId, (String) value);
                    break;

                case TYPE_COLOR:
                    try {
                        // An ArrayIndexOutOfBoundsException from this call is caught and dropped,
                        // so that one color change is skipped and the rest of the bind continues.
                        rView.setTextColor(viewId, (Integer) value);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Ignored
                    }
                    break;

                case TYPE_VISIBILITY:
                    // false maps to GONE rather than INVISIBLE, so hidden rows give up their space
                    // in the layout instead of leaving gaps.
                    rView.setViewVisibility(viewId, ((Boolean) value) ? View.VISIBLE : View.GONE);
                    break;

                case TYPE_BACKGROUND:
                    // Calls setBackgroundColor on the view by reflection when the actions are
                    // applied, so the target view must have that method. This is used for the
                    // dividers.
                    rView.setInt(viewId, "setBackgroundColor", (Integer) value);
                    break;

                case TYPE_IMAGE:
                    // Applies the whole int color as a color filter, through the target view's
                    // setColorFilter method. Callers pair this with a separate alpha call.
                    rView.setInt(viewId, "setColorFilter", (Integer) value);
                    break;

                case TYPE_ALPHA:
                    // Uses the int form of setAlpha, which takes 0 to 255. Callers pass
                    // Color.alpha of a color, so a color of 0x80FFFFFF gives 128, about half
                    // opacity.
                    rView.setInt(viewId, "setAlpha", (Integer) value);
                    break;

                case TYPE_FONT_SIZE:
                    // COMPLEX_UNIT_PX tells RemoteViews that the size is already in pixels.
                    rView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, (Float) value);
                    break;

                case TYPE_CENTER:
                    Integer padValue = (Integer) value;
                    // The same value is applied to all four sides.
                    rView.setViewPadding(viewId, padValue, padValue, padValue, padValue);
                    break;

                // Minimum height
                default:
                    // Any type code without its own case lands here. bindViews passes -1 with the
                    // height from getAvailableHeight, so a height of 0 lets the root shrink to fit
                    // its content.
                    rView.setInt(viewId, "setMinimumHeight", (Integer) value);
                    break;
            }
        }
    }

    /**
     * Applies one background color to all six section dividers. This is the shared-design version
     * of setDividerColor.
     */
    public void setDividerColors(RemoteViews rView, int dividerColor) {
        setViewValue(R.id.divider_cpu, dividerColor, TYPE_BACKGROUND, rView);
        setViewValue(R.id.divider_gpu, dividerColor, TYPE_BACKGROUND, rView);
        setViewValue(R.id.divider_memory, dividerColor, TYPE_BACKGROUND, rView);
        setViewValue(R.id.divider_network, dividerColor, TYPE_BACKGROUND, rView);
        setViewValue(R.id.divider_storage, dividerColor, TYPE_BACKGROUND, rView);
        setViewValue(R.id.divider_battery, dividerColor, TYPE_BACKGROUND, rView);
    }

    /**
     * Colors a single divider, used by the per-section path in bindViews.
     */
    public void setDividerColor(RemoteViews rView, int dividerId, int dividerColor) {
        setViewValue(dividerId, dividerColor, TYPE_BACKGROUND, rView);
    }

    /**
     * For each section icon it sets the color filter and then sets alpha from the color's alpha
     * byte, so the icon's opacity follows the chosen color as well as its tint.
     */
    public void setIconColors(RemoteViews rView, int iconColor) {
        setViewValue(R.id.icon_cpu, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_cpu, Color.alpha(iconColor), TYPE_ALPHA, rView);
        setViewValue(R.id.icon_gpu, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_gpu, Color.alpha(iconColor), TYPE_ALPHA, rView);
        setViewValue(R.id.icon_memory, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_memory, Color.alpha(iconColor), TYPE_ALPHA, rView);
        setViewValue(R.id.icon_network, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_network, Color.alpha(iconColor), TYPE_ALPHA, rView);
        setViewValue(R.id.icon_storage, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_storage, Color.alpha(iconColor), TYPE_ALPHA, rView);
        setViewValue(R.id.icon_battery, iconColor, TYPE_IMAGE, rView);
        setViewValue(R.id.icon_battery, Color.alpha(iconColor), TYPE_ALPHA, rView);
    }

    /**
     * Same tint and alpha pair as setIconColors, applied to a single icon.
     */
    public void setIconColor(RemoteViews rView, int iconId, int iconColor) {
        setViewValue(iconId, iconColor, TYPE_IMAGE, rView);
        setViewValue(iconId, Color.alpha(iconColor), TYPE_ALPHA, rView);
    }

    /**
     * Applies one text color to every text view in all six sections. It covers the same views as
     * the six cases of setTextColor put together, in the same order.
     */
    public void setTextColors(RemoteViews rView, int textColor) {
        setViewValue(R.id.list_cores, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.list_temp_cores, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.list_frequencies, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_cpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_frequency_usage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_cpu_frequency_usage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_temp, textColor, TYPE_COLOR, rView);

        setViewValue(R.id.label_cpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.gpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_gpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.gpu_clock, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_gpu_clock, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.gpu_load, textColor, TYPE_COLOR, rView);

        setViewValue(R.id.label_gpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_used, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_free, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_cached, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_buffers, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.usedMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.freeMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cachedMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.buffersMem, textColor, TYPE_COLOR, rView);

        setViewValue(R.id.text_label_down, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_up, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.rx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.tx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_rx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_tx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalRx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTx, textColor, TYPE_COLOR, rView);
        // The Wi-Fi and mobile total labels are colored as images, with a color filter and a
        // separate alpha, not with setTextColor. This treats those four labels the same way as the
        // icons.
        setViewValue(R.id.text_label_total_rx_wifi, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_tx_wifi, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_rx_wifi, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.text_label_total_tx_wifi, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.totalRxWifi, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTxWifi, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_rx_mobile, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_tx_mobile, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_rx_mobile, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.text_label_total_tx_mobile, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.totalRxMobile, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTxMobile, textColor, TYPE_COLOR, rView);

        // The no-storage placeholder is colored as well, so it matches the section whether or not
        // it is showing.
        setViewValue(R.id.none_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t4Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u4Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f4Storage, textColor, TYPE_COLOR, rView);

        setViewValue(R.id.text_label_total_battery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_free_battery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_level, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_temperature, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_current, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_voltage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_cycles, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_health, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_source, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.freeBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.levelBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.temperatureBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.currentBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.voltageBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cyclesBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.healthBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.sourceBattery, textColor, TYPE_COLOR, rView);
    }

    /**
     * Colors the text views of the one section chosen by the code passed in, for example
     * TYPE_NETWORK for the network section. A code outside 0 to 5 matches no case, and nothing is
     * changed.
     */
    public void setTextColor(RemoteViews rView, int type, int textColor) {
        switch (type) {
        case TYPE_CPU:
        setViewValue(R.id.list_cores, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.list_temp_cores, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.list_frequencies, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_cpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_frequency_usage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_cpu_frequency_usage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_cpu_temp, textColor, TYPE_COLOR, rView);
        break;
        case TYPE_GPU:
        setViewValue(R.id.gpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_gpu_temp, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.gpu_clock, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_gpu_clock, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.gpu_load, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_gpu_load, textColor, TYPE_COLOR, rView);
        break;
        case TYPE_MEMORY:
        setViewValue(R.id.text_label_total, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_used, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_free, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_cached, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_buffers, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.usedMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.freeMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cachedMem, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.buffersMem, textColor, TYPE_COLOR, rView);
        break;
        case TYPE_NETWORK:
        setViewValue(R.id.text_label_down, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_up, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.rx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.tx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_rx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_tx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalRx, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTx, textColor, TYPE_COLOR, rView);
        // As in setTextColors, these four network labels get a tint and an alpha rather than a
        // text color.
        setViewValue(R.id.text_label_total_rx_wifi, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_tx_wifi, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_rx_wifi, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.text_label_total_tx_wifi, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.totalRxWifi, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTxWifi, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_total_rx_mobile, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_tx_mobile, textColor, TYPE_IMAGE, rView);
        setViewValue(R.id.text_label_total_rx_mobile, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.text_label_total_tx_mobile, Color.alpha(textColor), TYPE_ALPHA, rView);
        setViewValue(R.id.totalRxMobile, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalTxMobile, textColor, TYPE_COLOR, rView);
        break;
        case TYPE_STORAGE:
        setViewValue(R.id.none_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f0_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f1_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f2_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f3_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_t4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_u4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.label_f4_storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f0Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f1Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f2Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f3Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.t4Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.u4Storage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.f4Storage, textColor, TYPE_COLOR, rView);
        break;
        case TYPE_BATTERY:
        setViewValue(R.id.text_label_total_battery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_free_battery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_level, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_temperature, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_current, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_voltage, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_cycles, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_health, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.text_label_source, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.totalBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.freeBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.levelBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.temperatureBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.currentBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.voltageBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.cyclesBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.healthBattery, textColor, TYPE_COLOR, rView);
        setViewValue(R.id.sourceBattery, textColor, TYPE_COLOR, rView);
        break;
        }
    }

    /**
     * Applies one color to all six section titles, through the TYPE_COLOR branch of setViewValue.
     */
    public void setTitleColors(RemoteViews rView, int titleColor) {
        setViewValue(R.id.title_cpu, titleColor, TYPE_COLOR, rView);
        setViewValue(R.id.title_gpu, titleColor, TYPE_COLOR, rView);
        setViewValue(R.id.title_memory, titleColor, TYPE_COLOR, rView);
        setViewValue(R.id.title_network, titleColor, TYPE_COLOR, rView);
        setViewValue(R.id.title_storage, titleColor, TYPE_COLOR, rView);
        setViewValue(R.id.title_battery, titleColor, TYPE_COLOR, rView);
    }

    /**
     * Colors one title. This is the per-section counterpart of setTitleColors.
     */
    public void setTitleColor(RemoteViews rView, int titleId, int titleColor) {
        setViewValue(titleId, titleColor, TYPE_COLOR, rView);
    }

    /**
     * Gives two views the same visibility. The bind code uses it for a value view and its label,
     * so the two always show or hide together.
     */
    public void setPairVisibility(int viewId1, int viewId2, boolean value, RemoteViews rView) {
        setViewValue(viewId1, value, TYPE_VISIBILITY, rView);
        setViewValue(viewId2, value, TYPE_VISIBILITY, rView);
    }

    /**
     * Sets one view to VISIBLE when value is true and to GONE when it is false.
     */
    public void setViewVisibility(int viewId, boolean value, RemoteViews rView) {
        setViewValue(viewId, value, TYPE_VISIBILITY, rView);
    }

}
