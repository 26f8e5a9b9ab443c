/*
 * Base for writing values into a remote widget layout. Each setter fetches the RemoteViews anew
 * through MonitorUtils and passes it to the shared PanelViews, together with the view id and a
 * fixed code that differs between text and boolean values.
 */
package app.info;

import app.monitor.panel2.MonitorUtils;
import app.monitor.panel2.PanelViews;

import android.content.Context;
import android.widget.RemoteViews;

public abstract class RemoteWidget {
    public final Context context;
    public final PanelViews updater;

    public void setText(int textViewId, String text) {
        // The third argument is 0 here and 2 in setFlag. PanelViews uses it to tell the two kinds
        // of value apart.
        updater.setViewValue(textViewId, text, 0, MonitorUtils.getRemoteViews(context));
    }

    public void setFlag(int textViewId, boolean flag) {
        PanelViews updater2 = updater;
        RemoteViews remoteViews = MonitorUtils.getRemoteViews(context);
        updater2.setViewValue(textViewId, flag, 2, remoteViews);
    }

    public RemoteWidget(Context context) {
        this.context = context;
        updater = new PanelViews(this.context);
    }
}
