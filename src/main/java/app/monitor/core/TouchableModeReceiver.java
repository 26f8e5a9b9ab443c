/*
 * Receives notification actions for the float windows: it can close all windows, hand off to
 * settings, unregister itself, or, for any other action, toggle whether the six windows accept
 * touches. Until key_read_message_touchable_mode is true, that last case instead shows an overlay
 * dialog about touchable mode, provided overlays may be drawn and no dialog is already held in
 * MonitorUtils.dialog. The receiver unregisters from the application context and clears
 * MonitorUtils.receiver on the settings, close-all and unregister actions; the default path keeps
 * it registered.
 */
package app.monitor.core;

import calravia.monitoredge.R;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.GpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;
import calravia.monitoredge.floating.NetworkFloatWindow;
import calravia.monitoredge.floating.StorageFloatWindow;
import calravia.monitoredge.view.FloatActivity;
import calravia.monitoredge.view.SettingsActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.overlay.StandOutWindow;

public class TouchableModeReceiver extends BroadcastReceiver {

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Flips the stored key_touchable_mode flag, sends the new value to all six windows under their
     * fixed ids, then reposts the float notification under id 98. E.g. stored false becomes true,
     * and every window receives true.
     */
    public final void toggleTouchableMode(Context context, SettingsStore settingsStore) {
        boolean isAllWinTouchable = !((boolean) settingsStore.readPreference("key_touchable_mode"));
        settingsStore.writePreference("key_touchable_mode", isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, CpuFloatWindow.class, 981, isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, GpuFloatWindow.class, 982, isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, MemoryFloatWindow.class, 983, isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, NetworkFloatWindow.class, 984, isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, StorageFloatWindow.class, 985, isAllWinTouchable);
        StandOutWindow.sendUpdateFlag(context, BatteryFloatWindow.class, 986, isAllWinTouchable);
        MonitorUtils.showNotification(context, MonitorUtils.createFloatNotification(context, false), 98);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without an action are ignored, and the receiver stays registered.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case "action_settings":
                FloatActivity.closeAllFloatWindows(context);
                // ACTION_CLOSE_SYSTEM_DIALOGS asks the system to dismiss open system dialogs such
                // as the notification shade.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                // This branch unregisters itself and then returns, so the shared unregister at the
                // end is skipped; unregistering twice would throw IllegalArgumentException.
                context.getApplicationContext().unregisterReceiver(this);
                MonitorUtils.receiver = null;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context; CLEAR_TASK clears any existing task before SettingsActivity opens.
                context.getApplicationContext().startActivity(new Intent(context, SettingsActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                return;
            case "action_close_all":
                FloatActivity.closeAllFloatWindows(context);
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                break;
            // Does nothing but fall through to the shared unregister below.
            case "action_unregister_receiver":
                break;
            default:
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                SettingsStore settingsStore = new SettingsStore(context);

                // Once the explanation has been read, the toggle applies at once; returning here
                // keeps the receiver registered.
                if ((boolean) settingsStore.readPreference("key_read_message_touchable_mode")) {
                    toggleTouchableMode(context, settingsStore);
                    return;
                }

                // A non-null MonitorUtils.dialog stops a second dialog from being built; without
                // overlay permission nothing is shown at all.
                if (Settings.canDrawOverlays(context) && MonitorUtils.dialog == null) {

                    MonitorUtils.dialog = (MonitorUtils.isDarkTheme(context)
                            ? new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar)
                            : new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)).create();

                    if (MonitorUtils.dialog.getWindow() != null) {
                        // An overlay window type lets the dialog appear from a receiver context
                        // with no activity; Android O and later require TYPE_APPLICATION_OVERLAY,
                        // older versions use TYPE_PHONE.
                        MonitorUtils.dialog.getWindow()
                                .setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                        : WindowManager.LayoutParams.TYPE_PHONE);
                        MonitorUtils.dialog.setIcon(R.drawable.ic_info_outline);
                        MonitorUtils.dialog.setTitle(context.getString(R.string.title_touchable_mode));
                        MonitorUtils.dialog.setMessage(context.getString(R.string.message_touchable_mode));
                        // The positive button's listener gets this receiver, the settings store
                        // and the context, so it can act on the user's confirmation.
                        MonitorUtils.dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new ModeConfirmListener(this, settingsStore, context));
                        MonitorUtils.dialog.setOnCancelListener(CancelListener.INSTANCE);
                        MonitorUtils.dialog.show();
                    }

                }
                // The default path never unregisters, so the receiver stays in place for later
                // notification taps.
                return;
        }
        // Reached only by action_close_all and action_unregister_receiver, since every other path
        // returns first.
        context.getApplicationContext().unregisterReceiver(this);
        MonitorUtils.receiver = null;
    }

}
