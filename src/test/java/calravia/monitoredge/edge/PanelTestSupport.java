/*
 * Static helpers that put the Robolectric application into a known state before each panel test
 * and read values back from the inflated monitor row. prepare must run first in a test, because it
 * clears the static row cache and speed poller task that earlier tests may have left set. row and
 * the read-back helpers can then be called as often as needed.
 */
package calravia.monitoredge.edge;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.monitor.settings.SettingsStoreTest;
import app.floating.NetworkSpeedMonitor;
import app.monitor.core.SensorProbe;
import app.monitor.panel2.MonitorUtils;


import org.robolectric.RuntimeEnvironment;

/** Shared set-up and read-back for the edge panel tests. */
public final class PanelTestSupport {

    private PanelTestSupport() {
    }

    /**
     * The app as a device would give it: its external dir mounted (Robolectric knows no state for
     * it), no leftovers of an earlier test in the static row and speed poller, and the
     * background sensor probe kept out (it reads this machine's /sys and is not what is tested).
     */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsStoreTest.mountExternalDirs(app);
        SensorProbe.refreshRunning = true;
        MonitorUtils.cachedViews = null;
        NetworkSpeedMonitor.pollTask = null;
        return app;
    }

    /** The shared monitor row as the host inflates it. */
    public static View row(Context context) {
        // Each call builds the RemoteViews again and inflates them with no parent, so a test sees
        // the row as it is after the latest service tick.
        return MonitorUtils.getRemoteViews(context).apply(context, null);
    }

    public static String text(View root, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if the id is not in the row.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }
}
