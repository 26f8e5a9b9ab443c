/*
 * Five label and value pairs of public TextView fields, one pair per memory figure, all null until
 * assigned; each pair suits BasePrefs.setRowVisible.
 */
package app.monitor.settings.view;

import android.widget.TextView;

/**
 * Holder for the label and value views of the memory window. It has no behaviour.
 */
public class MemoryViews {
    public TextView buffersLabel;
    public TextView buffersValue;
    public TextView cachedLabel;
    public TextView cachedValue;
    public TextView freeLabel;
    public TextView freeValue;
    public TextView totalLabel;
    public TextView totalValue;
    public TextView usedLabel;
    public TextView usedValue;
}
