/*
 * Public view fields in label and value pairs; the rate rows and overall totals use TextView
 * labels, while the Wi-Fi and mobile totals use ImageView labels, which BasePrefs.setRowVisible
 * still accepts because it takes any View.
 */
package app.monitor.settings.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for the views of the network window. The Wi-Fi and mobile totals are labelled by icons.
 * It has no behaviour.
 */
public class NetworkViews {
    public TextView receiveLabel;
    public TextView receiveValue;
    public TextView transmitLabel;
    public TextView transmitValue;
    public TextView totalReceiveLabel;
    public TextView totalReceiveValue;
    public TextView totalTransmitLabel;
    public TextView totalTransmitValue;
    /**
     * From here each ImageView label pairs with the TextView value declared right after it.
     */
    public ImageView totalReceiveWifiLabel;
    public TextView totalReceiveWifiValue;
    public ImageView totalTransmitWifiLabel;
    public TextView totalTransmitWifiValue;
    public ImageView totalReceiveMobileLabel;
    public TextView totalReceiveMobileValue;
    public ImageView totalTransmitMobileLabel;
    public TextView totalTransmitMobileValue;
}
