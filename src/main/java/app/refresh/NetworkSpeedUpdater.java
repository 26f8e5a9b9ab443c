/*
 * Writes one pair of receive and transmit rates into a network floating window's text views. The
 * callback and both byte counts are captured at construction. When run, it asks the window's
 * NetworkState whether traffic totals exist. If they do, each rate is formatted with that state's
 * byte and bit flags. If not, two fixed strings are written instead. Because it sets TextView
 * text, it must run on the thread that owns those views.
 */
package app.refresh;

import calravia.monitoredge.R;
import calravia.monitoredge.floating.NetworkFloatWindow;

import app.info.NetworkState;
import app.monitor.panel2.MonitorUtils;

import android.content.Context;
import android.widget.TextView;

public final class NetworkSpeedUpdater implements Runnable {
    public final NetworkFloatWindow.SpeedCallback owner;
    public final long rxBytes;
    public final long txBytes;

    public NetworkSpeedUpdater(NetworkFloatWindow.SpeedCallback callback, long rx, long tx) {
        this.owner = callback;
        this.rxBytes = rx;
        this.txBytes = tx;
    }

    @Override
    public final void run() {
        TextView textView;
        String formatDataRate;
        NetworkFloatWindow.SpeedCallback callback = this.owner;
        long rx = this.rxBytes;
        long tx = this.txBytes;
        // hasTraffic is false only when both stored totals are -1. The rx and tx values passed in
        // are then ignored.
        if (callback.window.trafficTracker.hasTraffic()) {
            TextView rxView = callback.window.networkViews.receiveValue;
            Context applicationContext = callback.window.getApplicationContext();
            NetworkFloatWindow networkFloatWindow = callback.window;
            NetworkState networkState = networkFloatWindow.trafficTracker;
            rxView.setText(MonitorUtils.formatDataRate(applicationContext, rx, networkState.formatBytes, networkState.usesBits));
            textView = callback.window.networkViews.transmitValue;
            formatDataRate = MonitorUtils.formatDataRate(networkFloatWindow.getApplicationContext(), tx, networkState.formatBytes, networkState.usesBits);
        } else {
            NetworkFloatWindow window = callback.window;
            // The "not" and "support" strings go into the receive and transmit views respectively.
            window.networkViews.receiveValue.setText(window.getString(R.string.text_not));
            textView = callback.window.networkViews.transmitValue;
            formatDataRate = callback.window.getString(R.string.text_support);
        }
        // Both branches choose the transmit view and its text, so this single call finishes either
        // path.
        textView.setText(formatDataRate);
    }
}
