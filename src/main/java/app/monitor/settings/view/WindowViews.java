package app.monitor.settings.view;

import android.widget.TextView;

/**
 * Holder for the six text views of one window. It has no behaviour.
 */
public class WindowViews {
    public TextView detail;
    public TextView footer;
    public TextView subtitle;
    public TextView summary;
    public TextView title;
    public TextView value;
}
