/*
 * Shows network traffic totals and live rates in a widget. refresh picks a time window from
 * model.dataMode (day, week, month, year, a monthly cycle set by key_monthly_cycle, or a count
 * from time 0), queries mobile and Wi-Fi usage for it through NetworkUsageReader, and writes the
 * combined, mobile and Wi-Fi receive and send totals; any other mode shows the device-wide
 * counters from TrafficStats. trafficListener separately writes the live receive and send rates
 * when called with new speeds.
 */
package app.monitor.panel;

import app.floating.NetworkSpeedMonitor;
import app.floating.SpeedListener;
import app.info.NetworkState;
import app.info.RemoteWidget;
import app.monitor.core.NetworkUsageReader;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;

import android.content.Context;
import android.net.TrafficStats;

public class TrafficPanel extends RemoteWidget {

    public final NetworkState model;

    public final NetworkUsageReader counter;

    public final NetworkSpeedMonitor rateCalculator;

    /**
     * Read once in the constructor from key_monthly_cycle; a later change to that preference is
     * not picked up by this panel instance.
     */
    public final int monthlyCycle;

    public final void showTotals(long rx, long tx) {
        setText(R.id.totalRx, MonitorUtils.formatBytes(context, rx, model.formatBytes));
        setText(R.id.totalTx, MonitorUtils.formatBytes(context, tx, model.formatBytes));
    }

    public final void showMobileTotals(long rx, long tx) {
        setText(R.id.totalRxMobile, MonitorUtils.formatBytes(context, rx, model.formatBytes));
        setText(R.id.totalTxMobile, MonitorUtils.formatBytes(context, tx, model.formatBytes));
    }

    public final void showWifiTotals(long rx, long tx) {
        setText(R.id.totalRxWifi, MonitorUtils.formatBytes(context, rx, model.formatBytes));
        setText(R.id.totalTxWifi, MonitorUtils.formatBytes(context, tx, model.formatBytes));
    }

    /**
     * Used when either required permission is missing; it overwrites all six total labels, so none
     * keeps a stale figure from an earlier refresh.
     */
    public final void showPermissionNeeded() {
        setText(R.id.totalRx, context.getString(R.string.permission_needed));
        setText(R.id.totalTx, context.getString(R.string.permission_needed));
        setText(R.id.totalRxMobile, context.getString(R.string.permission_needed));
        setText(R.id.totalTxMobile, context.getString(R.string.permission_needed));
        setText(R.id.totalRxWifi, context.getString(R.string.permission_needed));
        setText(R.id.totalTxWifi, context.getString(R.string.permission_needed));
    }

    public void refresh() {
        // The device-wide counters are read on every refresh but shown only by the default branch.
        model.rxTotal = TrafficStats.getTotalRxBytes();
        model.txTotal = TrafficStats.getTotalTxBytes();

        long startTime, endTime;

        switch (model.dataMode) {
            case 2: // day
                // Every windowed mode needs both the usage-stats and phone-state permissions;
                // missing either one shows the permission text and ends the refresh.
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                startTime = MonitorUtils.getDayBoundary(0);
                endTime = MonitorUtils.getDayBoundary(1);

                long mobileRx = counter.getMobileRxBetween(startTime, endTime);
                long mobileTx = counter.getMobileTxBetween(startTime, endTime);
                long wifiRx = counter.getWifiRxBetween(startTime, endTime);
                long wifiTx = counter.getWifiTxBetween(startTime, endTime);

                // The combined totals are the mobile and Wi-Fi figures added together, e.g. 300 MB
                // mobile and 700 MB Wi-Fi received shows 1000 MB.
                showTotals(mobileRx + wifiRx, mobileTx + wifiTx);
                showMobileTotals(mobileRx, mobileTx);
                showWifiTotals(wifiRx, wifiTx);
                break;
            case 3: // week
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                startTime = MonitorUtils.getStartOfWeek();
                endTime = MonitorUtils.getEndOfWeek();

                long mobileRxWeek = counter.getMobileRxBetween(startTime, endTime);
                long mobileTxWeek = counter.getMobileTxBetween(startTime, endTime);
                long wifiRxWeek = counter.getWifiRxBetween(startTime, endTime);
                long wifiTxWeek = counter.getWifiTxBetween(startTime, endTime);

                showTotals(mobileRxWeek + wifiRxWeek, mobileTxWeek + wifiTxWeek);
                showMobileTotals(mobileRxWeek, mobileTxWeek);
                showWifiTotals(wifiRxWeek, wifiTxWeek);
                break;
            case 4: // month
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                // The window runs from day 1 with offset 0 to the last day of the current month
                // with offset 1, e.g. getDayOfMonthBoundary(30, 1) in a 30-day month.
                startTime = MonitorUtils.getDayOfMonthBoundary(1, 0);
                endTime = MonitorUtils.getDayOfMonthBoundary(MonitorUtils.getDaysInCurrentMonth(), 1);

                long mobileRxMonth = counter.getMobileRxBetween(startTime, endTime);
                long mobileTxMonth = counter.getMobileTxBetween(startTime, endTime);
                long wifiRxMonth = counter.getWifiRxBetween(startTime, endTime);
                long wifiTxMonth = counter.getWifiTxBetween(startTime, endTime);

                showTotals(mobileRxMonth + wifiRxMonth, mobileTxMonth + wifiTxMonth);
                showMobileTotals(mobileRxMonth, mobileTxMonth);
                showWifiTotals(wifiRxMonth, wifiTxMonth);
                break;
            case 5: // year
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                // The month arguments run from 0 to 11, so the window spans the first day of month
                // 0 to the last day of month 11.
                startTime = MonitorUtils.getDateBoundary(0, 1, 0);
                endTime = MonitorUtils.getDateBoundary(11, MonitorUtils.getDaysInMonth(11), 1);

                long mobileRxYear = counter.getMobileRxBetween(startTime, endTime);
                long mobileTxYear = counter.getMobileTxBetween(startTime, endTime);
                long wifiRxYear = counter.getWifiRxBetween(startTime, endTime);
                long wifiTxYear = counter.getWifiTxBetween(startTime, endTime);

                showTotals(mobileRxYear + wifiRxYear, mobileTxYear + wifiTxYear);
                showMobileTotals(mobileRxYear, mobileTxYear);
                showWifiTotals(wifiRxYear, wifiTxYear);
                break;
            case 7: // monthly cycle
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                // Both ends are derived from monthlyCycle by MonitorUtils, so the window depends
                // on the configured value.
                startTime = MonitorUtils.getStartOfPeriod(monthlyCycle);
                endTime = MonitorUtils.getEndOfPeriod(monthlyCycle);

                long mobileRxCycle = counter.getMobileRxBetween(startTime, endTime);
                long mobileTxCycle = counter.getMobileTxBetween(startTime, endTime);
                long wifiRxCycle = counter.getWifiRxBetween(startTime, endTime);
                long wifiTxCycle = counter.getWifiTxBetween(startTime, endTime);

                showTotals(mobileRxCycle + wifiRxCycle, mobileTxCycle + wifiTxCycle);
                showMobileTotals(mobileRxCycle, mobileTxCycle);
                showWifiTotals(wifiRxCycle, wifiTxCycle);
                break;
            case 6:
                if (!MonitorUtils.hasUsageStatsPermission(context) || !MonitorUtils.hasPhoneStatePermission(context)) {
                    showPermissionNeeded();
                    return;
                }

                // Passes 0 as the start time instead of a computed window.
                long bmobileRx = counter.getMobileRxSince(0L);
                long bmobileTx = counter.getMobileTxSince(0L);
                long bwifiRx = counter.getWifiRxSince(0L);
                long bwifiTx = counter.getWifiTxSince(0L);

                showTotals(bmobileRx + bwifiRx, bmobileTx + bwifiTx);
                showMobileTotals(bmobileRx, bmobileTx);
                showWifiTotals(bwifiRx, bwifiTx);
                break;
            // Modes without a case, such as 0 and 1, fall back to the TrafficStats totals, or to
            // the two-line not-supported text when model.hasTraffic() is false.
            default:
                String fallbackMsg = context.getString(R.string.text_not);
                String supportMsg = context.getString(R.string.text_support);

                if (model.hasTraffic()) {
                    showTotals(model.rxTotal, model.txTotal);
                } else {
                    setText(R.id.totalRx, MonitorUtils.appendLine(fallbackMsg, supportMsg));
                    setText(R.id.totalTx, MonitorUtils.appendLine(fallbackMsg, supportMsg));
                }
                break;
        }
    }

    /**
     * The callback's parameters arrive as tx first, then rx; each is matched to its own label.
     * Without traffic support, the not and support strings are split across the rx and tx labels
     * to form one message.
     */
    public final SpeedListener trafficListener = new SpeedListener() {
        @Override
        public void onSpeedUpdate(long txSpeed, long rxSpeed) {
            if (model.hasTraffic()) {
                setText(R.id.rx, MonitorUtils.formatDataRate(context, rxSpeed, model.formatBytes, model.usesBits));
                setText(R.id.tx, MonitorUtils.formatDataRate(context, txSpeed, model.formatBytes, model.usesBits));
            } else {
                setText(R.id.rx, context.getString(R.string.text_not));
                setText(R.id.tx, context.getString(R.string.text_support));
            }
        }
    };

    public TrafficPanel(Context context, SettingsStore settings) {
        super(context);
        counter = new NetworkUsageReader(context);
        model = new NetworkState(settings);
        // The cycle preference is stored as a string and parsed here, so a non-numeric value
        // throws NumberFormatException and the panel cannot be built. The update-time preference
        // is read as an int and passed with the byte format to NetworkSpeedMonitor.
        monthlyCycle = Integer.parseInt((String) settings.readPreference("key_monthly_cycle"));
        rateCalculator = new NetworkSpeedMonitor(
                model.formatBytes,
                (int) settings.readPreference("key_panel_update_time")
        );
    }
}
