/*
 * Entry screen for the floating monitor windows. It checks that at least one monitor is enabled
 * and that the app may draw overlays, then offers a dialog of window actions. onCreate caches the
 * six monitor flags from preferences. Without overlay permission it asks for it, and a result for
 * request code 1 re-checks the permission before going on. Once drawing is allowed, the
 * window-mode dialog appears directly if the overlay notice was already read; otherwise the notice
 * is shown first. The static helpers open or close the six StandOutWindow classes, each paired
 * with its own code from 981 to 986.
 */
package calravia.monitoredge.view;

import app.monitor.core.SensorProbe;
import app.dialog.WindowOptionsCancelListener;
import app.dialog.OverlayPermissionCancelListener;
import app.dialog.OverlayMessageCancelListener;
import app.dialog.OverlayMessageAckListener;
import app.dialog.OverlayPermissionListener;
import app.dialog.WindowOptionsListener;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;
import app.overlay.StandOutWindow;

import calravia.monitoredge.R;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.GpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.floating.NetworkFloatWindow;
import calravia.monitoredge.floating.StorageFloatWindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeSet;

public class FloatActivity extends Activity {

    /**
     * Its isGpuSupported result hides both the GPU entry and the saved GPU window from the mode
     * dialog.
     */
    public SensorProbe monitorHelper;

    public app.monitor.settings.SettingsStore prefs;

    /**
     * Cached once in onCreate; the dialogs use these copies, not live preferences.
     */
    public boolean cpuEnabled;
    public boolean gpuEnabled;
    public boolean memoryEnabled;
    public boolean networkEnabled;
    public boolean batteryEnabled;

    public boolean storageEnabled;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // If permission is still missing after the settings round trip, the activity just
            // finishes.
            if (Settings.canDrawOverlays(getApplicationContext())) {
                // The key must hold a Boolean, or the cast throws.
                boolean readMessage = (boolean) this.prefs.readPreference("key_read_message_overlay");
                if (readMessage) {
                    showWindowModeDialog();
                } else {
                    showOverlayMessageDialog();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize preferences and helpers
        this.prefs = new SettingsStore(getApplicationContext());
        this.prefs.loadDefaults();

        this.monitorHelper = new SensorProbe(getApplicationContext(), prefs);
        this.monitorHelper.startRefresh(false);

        // Cache monitor settings
        this.cpuEnabled = (boolean) this.prefs.readPreference("key_cpu_monitor");
        this.gpuEnabled = (boolean) this.prefs.readPreference("key_gpu_monitor");
        this.memoryEnabled = (boolean) this.prefs.readPreference("key_memory_monitor");
        this.networkEnabled = (boolean) this.prefs.readPreference("key_network_monitor");
        this.storageEnabled = (boolean) this.prefs.readPreference("key_storage_monitor");
        this.batteryEnabled = (boolean) this.prefs.readPreference("key_battery_monitor");

        // Nothing to show if every monitor is disabled
        if (!cpuEnabled && !gpuEnabled && !memoryEnabled && !networkEnabled && !batteryEnabled && !storageEnabled) {
            Toast.makeText(this, R.string.message_all_monitor_disabled, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!Settings.canDrawOverlays(getApplicationContext())) {
            boolean dark = MonitorUtils.isDarkTheme(getApplicationContext());
            // The dialog theme follows MonitorUtils.isDarkTheme; both dialog methods below make
            // the same choice.
            AlertDialog.Builder builder = dark ? new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) : new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

            AlertDialog dialog = builder.create();
            dialog.setIcon(R.drawable.ic_security);
            dialog.setTitle(getString(R.string.permission_needed));
            dialog.setMessage(getString(R.string.give_permission_text));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new OverlayPermissionListener(this));
            // Cancelling has its own listener, separate from the OK button.
            dialog.setOnCancelListener(new OverlayPermissionCancelListener(this));
            // Skipped when the activity is already finishing, so no dialog is attached to a
            // closing window.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            boolean readMessage = (boolean) this.prefs.readPreference("key_read_message_overlay");
            if (readMessage) {
                showWindowModeDialog();
            } else {
                showOverlayMessageDialog();
            }
        }
    }

    /**
     * Maps a position code to its window class and sends the same code along. For example, 984
     * opens NetworkFloatWindow with 984; any code outside 981 to 986 does nothing.
     */
    public static void launchFloatWindow(Context context, int position) {
        Class<? extends StandOutWindow> windowClass;
        int flag;
        switch (position) {
            case 981 -> {
                windowClass = CpuFloatWindow.class;
                flag = 981;
            }
            case 982 -> {
                windowClass = GpuFloatWindow.class;
                flag = 982;
            }
            case 983 -> {
                windowClass = MemoryFloatWindow.class;
                flag = 983;
            }
            case 984 -> {
                windowClass = NetworkFloatWindow.class;
                flag = 984;
            }
            case 985 -> {
                windowClass = StorageFloatWindow.class;
                flag = 985;
            }
            case 986 -> {
                windowClass = BatteryFloatWindow.class;
                flag = 986;
            }
            default -> {
                return; // Early return for invalid positions
            }
        }
        StandOutWindow.sendShow(context, windowClass, flag);
    }

    /**
     * Opens all six classes, whether or not their monitors are enabled.
     */
    public static void startAllFloatWindows(Context context) {
        StandOutWindow.sendShow(context, CpuFloatWindow.class, 981);
        StandOutWindow.sendShow(context, GpuFloatWindow.class, 982);
        StandOutWindow.sendShow(context, MemoryFloatWindow.class, 983);
        StandOutWindow.sendShow(context, NetworkFloatWindow.class, 984);
        StandOutWindow.sendShow(context, StorageFloatWindow.class, 985);
        StandOutWindow.sendShow(context, BatteryFloatWindow.class, 986);
    }

    /**
     * Closes all six windows. A class whose window is not open gets no intent.
     */
    public static void closeAllFloatWindows(Context context) {
        StandOutWindow.sendCloseAll(context, CpuFloatWindow.class, 981);
        StandOutWindow.sendCloseAll(context, GpuFloatWindow.class, 982);
        StandOutWindow.sendCloseAll(context, MemoryFloatWindow.class, 983);
        StandOutWindow.sendCloseAll(context, NetworkFloatWindow.class, 984);
        StandOutWindow.sendCloseAll(context, StorageFloatWindow.class, 985);
        StandOutWindow.sendCloseAll(context, BatteryFloatWindow.class, 986);
    }

    /**
     * Builds the items in a fixed order: enabled monitors, then the saved-windows entry, the reset
     * entry, and the open-all and close-all entries last.
     */
    public final void showWindowModeDialog() {
        AlertDialog.Builder builder;
        boolean dark = MonitorUtils.isDarkTheme(getApplicationContext());
        if (dark) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        }
        else {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }

        ArrayList<String> charSequenceList = new ArrayList<>();
        
        // Add enabled monitors to list
        if (cpuEnabled) charSequenceList.add(getString(R.string.title_cpu));
        // GPU is listed only when it is both enabled and supported by the probe.
        if (monitorHelper.isGpuSupported() && gpuEnabled) charSequenceList.add(getString(R.string.title_gpu));
        if (memoryEnabled) charSequenceList.add(getString(R.string.title_memory));
        if (networkEnabled) charSequenceList.add(getString(R.string.title_network));
        if (storageEnabled) charSequenceList.add(getString(R.string.title_storage));
        if (batteryEnabled) charSequenceList.add(getString(R.string.title_battery));

        // Options for windows whose positions were saved
        TreeSet<String> positions = new TreeSet<>(MonitorUtils.parseStringSet(this.prefs.readPreference("key_selected_windows")));
        // Saved window keys come back as a string set; both extra entries depend on it being
        // non-empty.
        if (!positions.isEmpty()) {
            // Example: with CPU enabled, GPU disabled and only gpu_window saved, this is false, so
            // the reset entry is added but the selected-windows entry is not.
            boolean hasSelectedPositions = (cpuEnabled && positions.contains("cpu_window")) ||
                    (monitorHelper.isGpuSupported() && gpuEnabled && positions.contains("gpu_window")) ||
                    (memoryEnabled && positions.contains("memory_window")) ||
                    (networkEnabled && positions.contains("network_window")) ||
                    (storageEnabled && positions.contains("storage_window")) ||
                    (batteryEnabled && positions.contains("battery_window"));
            
            if (hasSelectedPositions) {
                charSequenceList.add(getString(R.string.title_selected_windows));
            }
            charSequenceList.add(getString(R.string.title_reset_window_pos));
        }

        charSequenceList.add(getString(R.string.text_open_all));
        charSequenceList.add(getString(R.string.text_close_all));

        // Built from the same list that is handed to the listener, so a clicked index maps to the
        // same label in both.
        final CharSequence[] items = charSequenceList.toArray(new CharSequence[0]);

        builder.setTitle(R.string.title_float_mode);
        builder.setItems(items, new WindowOptionsListener(this, charSequenceList));
        builder.setCancelable(true);
        builder.setOnCancelListener(new WindowOptionsCancelListener(this));
        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shown while the overlay notice is unread; OK and cancel each have their own listener.
     */
    public final void showOverlayMessageDialog() {
        AlertDialog.Builder builder;
        boolean dark = MonitorUtils.isDarkTheme(getApplicationContext());
        if (dark) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        }
        else {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }

        AlertDialog dialog = builder.create();
        dialog.setIcon(R.drawable.ic_warning);
        dialog.setTitle(getString(R.string.title_attention));
        dialog.setMessage(getString(R.string.message_overlay));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new OverlayMessageAckListener(this));
        dialog.setOnCancelListener(new OverlayMessageCancelListener(this));
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
