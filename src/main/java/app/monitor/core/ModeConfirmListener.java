/*
 * Positive-button handler that records that the touchable-mode message has been read. It then asks
 * the TouchableModeReceiver to toggle the mode with the same store and finally drops the static
 * dialog reference.
 */
package app.monitor.core;

import android.content.Context;
import android.content.DialogInterface;

import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

public final class ModeConfirmListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SettingsStore prefs;
    public final TouchableModeReceiver handler;

    public ModeConfirmListener(TouchableModeReceiver handler, SettingsStore prefs, Context context) {
        this.handler = handler;
        this.prefs = prefs;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TouchableModeReceiver touchableModeReceiver = this.handler;
        SettingsStore settingsStore = this.prefs;
        Context context = this.context;
        // Stored first, so the flag is set even if the toggle that follows throws.
        settingsStore.writePreference("key_read_message_touchable_mode", Boolean.TRUE);
        touchableModeReceiver.toggleTouchableMode(context, settingsStore);
        MonitorUtils.dialog = null;
    }

}
