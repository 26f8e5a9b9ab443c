package app.monitor.settings.view;

import android.widget.TextView;

/**
 * Holder for the six text views of the GPU window. It has no behaviour.
 */
public class WindowViews {
    public TextView clockValue;
    public TextView temperatureValue;
    public TextView temperatureLabel;
    public TextView loadValue;
    public TextView clockLabel;
    public TextView loadLabel;
}
