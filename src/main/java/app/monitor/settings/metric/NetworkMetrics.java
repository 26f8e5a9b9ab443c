/*
 * Snapshot of eight network display toggles, read once from SettingsStore at construction: receive
 * and transmit, their totals, and the totals split by Wi-Fi and mobile.
 */
package app.monitor.settings.metric;

import app.info.BasePrefs;
import app.monitor.settings.SettingsStore;

public class NetworkMetrics extends BasePrefs {
    public boolean receiveNetwork;
    public boolean transmitNetwork;
    public boolean totalReceive;
    public boolean totalTransmit;
    public boolean totalReceiveWifi;
    public boolean totalTransmitWifi;
    public boolean totalReceiveMobile;
    public boolean totalTransmitMobile;

    /**
     * A key holding anything but a non-null Boolean makes the cast or unboxing throw, so no
     * instance is built.
     */
    public NetworkMetrics(SettingsStore store) {
        this.receiveNetwork = ((Boolean) store.readPreference("key_receive_network")).booleanValue();
        this.transmitNetwork = ((Boolean) store.readPreference("key_transmit_network")).booleanValue();
        this.totalReceive = ((Boolean) store.readPreference("key_total_receive")).booleanValue();
        this.totalTransmit = ((Boolean) store.readPreference("key_total_transmit")).booleanValue();
        this.totalReceiveWifi = ((Boolean) store.readPreference("key_total_receive_wifi")).booleanValue();
        this.totalTransmitWifi = ((Boolean) store.readPreference("key_total_transmit_wifi")).booleanValue();
        this.totalReceiveMobile = ((Boolean) store.readPreference("key_total_receive_mobile")).booleanValue();
        this.totalTransmitMobile = ((Boolean) store.readPreference("key_total_transmit_mobile")).booleanValue();
    }
}
