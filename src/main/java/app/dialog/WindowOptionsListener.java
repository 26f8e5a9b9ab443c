/*
 * Handles a tap on a row of FloatActivity's window options list. The tapped label is matched
 * against localized string resources and mapped to an action: show one float window, show the
 * stored selection, show every window, reset window positions, or close them all. A window is
 * shown only when its enabled flag on FloatActivity is set. The activity is finished after every
 * click, whichever branch ran.
 */
package app.dialog;

import calravia.monitoredge.R;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.GpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.floating.NetworkFloatWindow;
import calravia.monitoredge.floating.StorageFloatWindow;
import calravia.monitoredge.view.FloatActivity;
import calravia.monitoredge.view.fragments.FloatOptionsFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeSet;

import app.overlay.StandOutWindow;
import app.monitor.panel2.MonitorUtils;

/**
 * Listener for clicking on an element of windows' options dialog in FloatActivity.
 * @see calravia.monitoredge.view.FloatActivity
 */
public final class WindowOptionsListener implements DialogInterface.OnClickListener {

    public final FloatActivity floatActivity;
    /**
     * Labels in the same order as the dialog rows; onClick indexes this list with the clicked
     * position, so its order must match the items the dialog was built from.
     */
    public final ArrayList<String> selectedItems;

    public WindowOptionsListener(FloatActivity floatActivity, ArrayList<String> selectedItems) {
        this.floatActivity = floatActivity;
        this.selectedItems =selectedItems;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the clicked row index, e.g. 0 picks the first label; an index outside the list
        // makes get throw IndexOutOfBoundsException.
        String selected = selectedItems.get(which);
        // Labels are compared as text against getString results, so a label matching none of the
        // branches does nothing but reach finish().
        if (selected.equals(floatActivity.getString(R.string.title_cpu))) {
            if (floatActivity.cpuEnabled) {
                // Each window class is paired with a fixed id from 981 to 986; the same pairs are
                // used for show and position-update messages, so each message targets the same
                // window.
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), CpuFloatWindow.class, 981);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_gpu))) {
            if (floatActivity.gpuEnabled) {
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), GpuFloatWindow.class, 982);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_memory))) {
            if (floatActivity.memoryEnabled) {
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), MemoryFloatWindow.class, 983);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_network))) {
            if (floatActivity.networkEnabled) {
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), NetworkFloatWindow.class, 984);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_storage))) {
            if (floatActivity.storageEnabled) {
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), StorageFloatWindow.class, 985);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_battery))) {
            if (floatActivity.batteryEnabled) {
                StandOutWindow.sendShow(floatActivity.getApplicationContext(), BatteryFloatWindow.class, 986);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_selected_windows))) {
            Context applicationContext = floatActivity.getApplicationContext();
            // The stored selection is parsed into a set of window names; each window below opens
            // only if its name is in the set and its type is enabled, e.g. {cpu_window,
            // battery_window} with battery disabled opens just the CPU window.
            TreeSet<String> selectedWindows = new TreeSet<>(MonitorUtils.parseStringSet(floatActivity.prefs.readPreference("key_selected_windows")));
            if (floatActivity.cpuEnabled && selectedWindows.contains("cpu_window")) {
                StandOutWindow.sendShow(applicationContext, CpuFloatWindow.class, 981);
            }
            // The GPU window also needs monitorHelper to report GPU support, on top of the enabled
            // flag and the stored selection.
            if (floatActivity.monitorHelper.isGpuSupported() && floatActivity.gpuEnabled && selectedWindows.contains("gpu_window")) {
                StandOutWindow.sendShow(applicationContext, GpuFloatWindow.class, 982);
            }
            if (floatActivity.memoryEnabled && selectedWindows.contains("memory_window")) {
                StandOutWindow.sendShow(applicationContext, MemoryFloatWindow.class, 983);
            }
            if (floatActivity.networkEnabled && selectedWindows.contains("network_window")) {
                StandOutWindow.sendShow(applicationContext, NetworkFloatWindow.class, 984);
            }
            if (floatActivity.storageEnabled && selectedWindows.contains("storage_window")) {
                StandOutWindow.sendShow(applicationContext, StorageFloatWindow.class, 985);
            }
            if (floatActivity.batteryEnabled && selectedWindows.contains("battery_window")) {
                StandOutWindow.sendShow(applicationContext, BatteryFloatWindow.class, 986);
            }
        } else if (selected.equals(floatActivity.getString(R.string.title_reset_window_pos))) {
            Context applicationContext = floatActivity.getApplicationContext();
            // Stored positions are reset before the six update messages, so those messages go out
            // after the positions have changed.
            FloatOptionsFragment.resetWindowPositions(applicationContext);
            StandOutWindow.sendUpdatePosition(applicationContext, CpuFloatWindow.class, 981);
            StandOutWindow.sendUpdatePosition(applicationContext, GpuFloatWindow.class, 982);
            StandOutWindow.sendUpdatePosition(applicationContext, MemoryFloatWindow.class, 983);
            StandOutWindow.sendUpdatePosition(applicationContext, NetworkFloatWindow.class, 984);
            StandOutWindow.sendUpdatePosition(applicationContext, StorageFloatWindow.class, 985);
            StandOutWindow.sendUpdatePosition(applicationContext, BatteryFloatWindow.class, 986);
            // The update messages above go to all six windows with no enabled check; the short
            // toast confirms the reset.
            Toast.makeText(floatActivity.getApplicationContext(), R.string.text_redefined, Toast.LENGTH_SHORT).show();
        } else if (selected.equals(floatActivity.getString(R.string.text_open_all))) {
            // Same checks as the selected-windows branch minus the stored selection, so every
            // enabled window type opens, with GPU still needing reported support.
            Context applicationContext = floatActivity.getApplicationContext();
            if (floatActivity.cpuEnabled) {
                StandOutWindow.sendShow(applicationContext, CpuFloatWindow.class, 981);
            }
            if (floatActivity.monitorHelper.isGpuSupported() && floatActivity.gpuEnabled) {
                StandOutWindow.sendShow(applicationContext, GpuFloatWindow.class, 982);
            }
            if (floatActivity.memoryEnabled) {
                StandOutWindow.sendShow(applicationContext, MemoryFloatWindow.class, 983);
            }
            if (floatActivity.networkEnabled) {
                StandOutWindow.sendShow(applicationContext, NetworkFloatWindow.class, 984);
            }
            if (floatActivity.storageEnabled) {
                StandOutWindow.sendShow(applicationContext, StorageFloatWindow.class, 985);
            }
            if (floatActivity.batteryEnabled) {
                StandOutWindow.sendShow(applicationContext, BatteryFloatWindow.class, 986);
            }
        } else if (selected.equals(floatActivity.getString(R.string.text_close_all))) {
            // Closing is delegated to FloatActivity's static helper, with no enabled checks in
            // this branch.
            FloatActivity.closeAllFloatWindows(floatActivity.getApplicationContext());
        }
        // Runs after every branch, including one where no label matched, so the activity closes
        // once the choice is handled.
        floatActivity.finish();
    }

}
