/*
 * Plain field bag with no logic: each battery metric has a label view and a value view, paired by
 * name, in the shape BasePrefs.setRowVisible takes; every field is null until assigned.
 */
package app.monitor.settings.view;

import android.widget.TextView;

/**
 * Holder for the label and value views of the battery window. It has no behaviour.
 */
public class BatteryViews {
    /**
     * Each Label field pairs with the Value field of the same metric right below it.
     */
    public TextView totalLabel;
    public TextView totalValue;
    public TextView availableLabel;
    public TextView availableValue;
    public TextView levelLabel;
    public TextView levelValue;
    public TextView temperatureLabel;
    public TextView temperatureValue;
    public TextView healthLabel;
    public TextView healthValue;
    public TextView sourceLabel;
    public TextView sourceValue;
    public TextView cyclesLabel;
    public TextView cyclesValue;
    public TextView currentLabel;
    public TextView currentValue;
    public TextView voltageLabel;
    public TextView voltageValue;
}
