/*
 * Public fields only, all null until assigned; apart from temperatureText, each label has a value
 * of the same name, the pairs BasePrefs.setRowVisible takes.
 */
package app.monitor.settings.view;

import android.widget.TextView;

/**
 * Holder for the views of the CPU window. The fixed pair is the core list and its frequencies;
 * temperatureText is the per-core temperature list shown instead of the temperature row. It has
 * no behaviour.
 */
public class CpuViews {
    public TextView fixedLabel;
    public TextView fixedValue;
    public TextView frequencyLabel;
    public TextView frequencyValue;
    public TextView loadLabel;
    public TextView loadValue;
    public TextView temperatureLabel;
    /**
     * Belongs to no label and value pair.
     */
    public TextView temperatureText;
    public TextView temperatureValue;
}
