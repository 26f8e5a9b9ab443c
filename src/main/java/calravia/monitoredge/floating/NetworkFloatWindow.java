/*
 * Shows network traffic in a floating overlay window: live receive and transmit speeds, plus
 * receive and transmit totals split into Wi-Fi and mobile for a chosen period. onWindowCreating
 * builds the shared state, starts NetworkSpeedMonitor and seeds the counters from TrafficStats.
 * SpeedCallback forwards each speed sample to a NetworkSpeedUpdater posted on the main looper.
 * populateWindow binds the views, posts a one-off NetworkRefresher and starts NetworkRefreshTask.
 * That task picks a time range from trafficTracker.dataMode, writes the totals through the static
 * setters and reposts itself until onWindowClosing removes it and detaches and stops the speed
 * monitor.
 */
package calravia.monitoredge.floating;

import app.floating.NetworkSpeedMonitor;
import app.floating.SpeedListener;
import app.info.NetworkState;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.NetworkViews;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.refresh.NetworkRefresher;
import app.refresh.NetworkSpeedUpdater;
import app.monitor.core.NetworkUsageReader;
import app.overlay.StandOutWindow;
import app.overlay.OverlayPanel;
import app.overlay.window.WindowView;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NetworkFloatWindow extends StandOutWindow {

    /**
     * Both the refresh task and the speed samples are posted here, so view updates run on the main
     * looper, and onWindowClosing removes refreshTask from this same handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Answers usage queries for a time range per network type; it is used only by the period modes
     * of the refresh task.
     */
    public NetworkUsageReader trafficStats;
    /**
     * Holds the boot-time rxTotal and txTotal counters, the dataMode that selects the period, and
     * the byte-format choice used by every setter.
     */
    public NetworkState trafficTracker;
    public NetworkSpeedMonitor speedMonitor;
    public NetworkViews networkViews;
    public OverlayPanel floatPresenter;
    public Runnable refreshTask;
    public SettingsStore prefs;

    /**
     * Writes combined receive and transmit totals, formatted with the tracker's byte-format
     * choice. The window is passed in because these helpers are static.
     */
    public static void setTotals(NetworkFloatWindow context, long totalRx, long totalTx) {
        context.networkViews.totalReceiveValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), totalRx, context.trafficTracker.formatBytes));
        context.networkViews.totalTransmitValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), totalTx, context.trafficTracker.formatBytes));
    }

    /**
     * Same formatting as setTotals, but for the mobile-only value views.
     */
    public static void setMobileTotals(NetworkFloatWindow context, long rx, long tx) {
        context.networkViews.totalReceiveMobileValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), rx, context.trafficTracker.formatBytes));
        context.networkViews.totalTransmitMobileValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), tx, context.trafficTracker.formatBytes));
    }

    /**
     * Same formatting as setTotals, but for the Wi-Fi-only value views.
     */
    public static void setWifiTotals(NetworkFloatWindow context, long rx, long tx) {
        context.networkViews.totalReceiveWifiValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), rx, context.trafficTracker.formatBytes));
        context.networkViews.totalTransmitWifiValue.setText(MonitorUtils.formatBytes(context.getApplicationContext(), tx, context.trafficTracker.formatBytes));
    }

    /**
     * Replaces all six total fields with the permission text; the live speed values are not
     * touched.
     */
    public static void showPermissionNeeded(NetworkFloatWindow context) {
        context.networkViews.totalReceiveValue.setText(context.getString(R.string.permission_needed));
        context.networkViews.totalTransmitValue.setText(context.getString(R.string.permission_needed));
        context.networkViews.totalReceiveMobileValue.setText(context.getString(R.string.permission_needed));
        context.networkViews.totalTransmitMobileValue.setText(context.getString(R.string.permission_needed));
        context.networkViews.totalReceiveWifiValue.setText(context.getString(R.string.permission_needed));
        context.networkViews.totalTransmitWifiValue.setText(context.getString(R.string.permission_needed));
    }

    @Override
    public void populateWindow(int id, WindowView content, FrameLayout body) {
        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service);
        int layout = R.layout.network_layout;
        inflater.inflate(layout, body, true);
        floatPresenter.bindViews(content);
        int text_label_down = R.id.text_label_down;
        networkViews.receiveLabel = body.findViewById(text_label_down);
        int text_label_up = R.id.text_label_up;
        networkViews.transmitLabel = body.findViewById(text_label_up);
        int text_label_total_rx = R.id.text_label_total_rx;
        networkViews.totalReceiveLabel = body.findViewById(text_label_total_rx);
        int text_label_total_tx = R.id.text_label_total_tx;
        networkViews.totalTransmitLabel = body.findViewById(text_label_total_tx);
        int text_label_total_rx_wifi = R.id.text_label_total_rx_wifi;
        // The Wi-Fi and mobile labels are icons.
        networkViews.totalReceiveWifiLabel = body.findViewById(text_label_total_rx_wifi);
        int text_label_total_tx_wifi = R.id.text_label_total_tx_wifi;
        networkViews.totalTransmitWifiLabel = body.findViewById(text_label_total_tx_wifi);
        int text_label_total_rx_mobile = R.id.text_label_total_rx_mobile;
        networkViews.totalReceiveMobileLabel = body.findViewById(text_label_total_rx_mobile);
        int text_label_total_tx_mobile = R.id.text_label_total_tx_mobile;
        networkViews.totalTransmitMobileLabel = body.findViewById(text_label_total_tx_mobile);
        int rx = R.id.rx;
        networkViews.receiveValue = body.findViewById(rx);
        int tx = R.id.tx;
        networkViews.transmitValue = body.findViewById(tx);
        int totalRx = R.id.totalRx;
        networkViews.totalReceiveValue = body.findViewById(totalRx);
        int totalTx = R.id.totalTx;
        networkViews.totalTransmitValue = body.findViewById(totalTx);
        int totalRxWifi = R.id.totalRxWifi;
        networkViews.totalReceiveWifiValue = body.findViewById(totalRxWifi);
        int totalTxWifi = R.id.totalTxWifi;
        networkViews.totalTransmitWifiValue = body.findViewById(totalTxWifi);
        int totalRxMobile = R.id.totalRxMobile;
        networkViews.totalReceiveMobileValue = body.findViewById(totalRxMobile);
        int totalTxMobile = R.id.totalTxMobile;
        networkViews.totalTransmitMobileValue = body.findViewById(totalTxMobile);
        floatPresenter.binding = networkViews;
        new OverlayPanel.MetricBinder(trafficTracker, networkViews, prefs).bind(id);
        // The one-off refresher goes into the queue ahead of the repeating task, so it runs before
        // the first NetworkRefreshTask pass.
        Runnable primer = new NetworkRefresher(this);
        mainHandler.post(primer);
        // Building the task parses the monthly cycle preference. If that throws, refreshTask is
        // never posted.
        refreshTask = new NetworkRefreshTask();
        mainHandler.post(refreshTask);
    }

    @Override
    public StandOutLayoutParams createLayoutParams(int id) {
        Context context = getApplicationContext();
        // The settings object stored here supplies updateTime to each repost of NetworkRefreshTask
        // and touchableMode to these parameters.
        floatPresenter.settings = new WindowSettings(new SettingsStore(context), id);
        boolean savePosition = floatPresenter.settings.savePosition;
        WindowSettings settings = floatPresenter.settings;
        int width = floatPresenter.getWindowWidth();
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (savePosition) {
            int landscapeX = settings.landscapeX;
            int landscapeY = settings.landscapeY;
            int portraitX = settings.portraitX;
            int portraitY = settings.portraitY;
            boolean isLandscape = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            int x = isLandscape ? landscapeX : portraitX;
            int y = isLandscape ? landscapeY : portraitY;
            boolean touchMode = floatPresenter.settings.touchableMode;
            return new StandOutLayoutParams(id, width, wrap, x, y, touchMode);
        } else {
            // With position saving off, the coordinates are fixed at x = 0 and y =
            // Integer.MIN_VALUE and are passed through unchanged.
            int x = 0;
            int y = Integer.MIN_VALUE;
            boolean touchMode = floatPresenter.settings.touchableMode;
            return new StandOutLayoutParams(id, width, wrap, x, y, touchMode);
        }
    }

    @Override
    public int getIconId() {
        // Returns 0 instead of the network drawable when the binder says the icon is hidden.
        int id = 0;
        if (floatPresenter.binder.showIcon) {
            int icon = R.drawable.ic_network_icon;
            id = icon;
        }
        return id;
    }

    @Override
    public int getAppId() {
        return 984;
    }

    @Override
    public String getAppName() {
        int resId = R.string.title_network;
        return getString(resId);
    }

    @Override
    public void onWindowClosing() {
        // refreshTask is null-checked here, but speedMonitor is not, so onWindowCreating must
        // have run before a close. The listener is cleared before the monitor is stopped.
        Runnable r = refreshTask;
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
        NetworkSpeedMonitor m = speedMonitor;
        m.listener = null;
        m.stop();
    }

    @Override
    public void onWindowCreating(int id) {
        prefs = new SettingsStore(getApplicationContext());
        floatPresenter = new OverlayPanel(getApplicationContext(), prefs, id);
        networkViews = new NetworkViews();
        trafficTracker = new NetworkState(prefs);
        trafficStats = new NetworkUsageReader(getApplicationContext());
        // The monitor takes the tracker's format choice and the presenter's update interval when
        // it is built.
        speedMonitor = new NetworkSpeedMonitor(trafficTracker.formatBytes, floatPresenter.settings.updateTime);
        speedMonitor.start();
        // The listener is attached only after start(), and onWindowClosing clears it again before
        // stopping.
        speedMonitor.listener = speedListener;
        // Seeds the boot-time counters so the tracker holds real values before the first refresh
        // run.
        trafficTracker.rxTotal = TrafficStats.getTotalRxBytes();
        trafficTracker.txTotal = TrafficStats.getTotalTxBytes();
    }

    /**
     * Field initialisers run before any method of the window, so this listener exists when
     * onWindowCreating attaches it.
     */
    public final SpeedListener speedListener = new SpeedCallback();

    /**
     * Hands each speed sample of speedMonitor to a NetworkSpeedUpdater.
     */
    public class SpeedCallback implements SpeedListener {
        public final NetworkFloatWindow window = NetworkFloatWindow.this;

        @Override
        public void onSpeedUpdate(long tx, long rx) {
            // Here "this" is the callback, not the window. The monitor reports tx first, the
            // updater takes rx first. Views are only touched via the main-looper
            // post.
            mainHandler.post(new NetworkSpeedUpdater(this, rx, tx));
        }
    };

    /**
     * Repeating task that chooses a period from dataMode and shows combined, mobile and Wi-Fi
     * totals for it, reposting after updateTime milliseconds.
     */
    public class NetworkRefreshTask implements Runnable {

        /**
         * Billing cycle day read once, when the task is built. A later change to the preference
         * takes effect only when a new task is created.
         */
        public final int monthlyCycleDay;

        public NetworkRefreshTask() {
            // The preference must hold a numeric string; a missing or non-numeric value makes
            // parseInt or the cast throw here.
            monthlyCycleDay = Integer.parseInt((String) prefs.readPreference("key_monthly_cycle"));
        }

        @Override
        public void run() {
            // Both counters are refreshed on every run, whatever the mode, and the boot path at
            // the end reads them.
            trafficTracker.rxTotal = TrafficStats.getTotalRxBytes();
            trafficTracker.txTotal = TrafficStats.getTotalTxBytes();
            // Values 2 to 7 query a time range; any other value skips the switch and takes the
            // boot path after it.
            switch (trafficTracker.dataMode) {
                case 2:// Day
                    // Every period mode needs both permissions. Without them, the task shows the
                    // permission text and still reposts, so the totals appear on a later run once
                    // both are granted.
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // The day range runs from getDayBoundary(0) to getDayBoundary(1).
                    long dayStart = MonitorUtils.getDayBoundary(0);
                    long dayEnd = MonitorUtils.getDayBoundary(1);
                    long dayMobileRx = trafficStats.getMobileRxBetween(dayStart, dayEnd);
                    long dayMobileTx = trafficStats.getMobileTxBetween(dayStart, dayEnd);
                    long dayWifiRx = trafficStats.getWifiRxBetween(dayStart, dayEnd);
                    long dayWifiTx = trafficStats.getWifiTxBetween(dayStart, dayEnd);
                    // Combined totals are the sums of the two network types: for example, 200 MB
                    // mobile plus 300 MB Wi-Fi received shows 500 MB.
                    setTotals(NetworkFloatWindow.this, dayMobileRx + dayWifiRx, dayMobileTx + dayWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, dayMobileRx, dayMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, dayWifiRx, dayWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
                case 3:// Week
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // Same queries and sums as the day case, over the range given by
                    // getStartOfWeek and getEndOfWeek.
                    long weekStart = MonitorUtils.getStartOfWeek();
                    long weekEnd = MonitorUtils.getEndOfWeek();
                    long weekMobileRx = trafficStats.getMobileRxBetween(weekStart, weekEnd);
                    long weekMobileTx = trafficStats.getMobileTxBetween(weekStart, weekEnd);
                    long weekWifiRx = trafficStats.getWifiRxBetween(weekStart, weekEnd);
                    long weekWifiTx = trafficStats.getWifiTxBetween(weekStart, weekEnd);
                    setTotals(NetworkFloatWindow.this, weekMobileRx + weekWifiRx, weekMobileTx + weekWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, weekMobileRx, weekMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, weekWifiRx, weekWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
                case 4:// Month
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // The month range runs from the boundary of day 1 to the boundary of the last
                    // day, where getDaysInCurrentMonth supplies the last day, for example 30 or
                    // 31.
                    long monthStart = MonitorUtils.getDayOfMonthBoundary(1, 0);
                    long monthEnd = MonitorUtils.getDayOfMonthBoundary(MonitorUtils.getDaysInCurrentMonth(), 1);
                    long monthMobileRx = trafficStats.getMobileRxBetween(monthStart, monthEnd);
                    long monthMobileTx = trafficStats.getMobileTxBetween(monthStart, monthEnd);
                    long monthWifiRx = trafficStats.getWifiRxBetween(monthStart, monthEnd);
                    long monthWifiTx = trafficStats.getWifiTxBetween(monthStart, monthEnd);
                    setTotals(NetworkFloatWindow.this, monthMobileRx + monthWifiRx, monthMobileTx + monthWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, monthMobileRx, monthMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, monthWifiRx, monthWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
                case 5:// Year
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // The year range runs from getDateBoundary(0, 1, 0) to getDateBoundary(11,
                    // last day, 1), where getDaysInMonth(11) supplies the last day.
                    long yearStart = MonitorUtils.getDateBoundary(0, 1, 0);
                    long yearEnd = MonitorUtils.getDateBoundary(11, MonitorUtils.getDaysInMonth(11), 1);
                    long yearMobileRx = trafficStats.getMobileRxBetween(yearStart, yearEnd);
                    long yearMobileTx = trafficStats.getMobileTxBetween(yearStart, yearEnd);
                    long yearWifiRx = trafficStats.getWifiRxBetween(yearStart, yearEnd);
                    long yearWifiTx = trafficStats.getWifiTxBetween(yearStart, yearEnd);
                    setTotals(NetworkFloatWindow.this, yearMobileRx + yearWifiRx, yearMobileTx + yearWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, yearMobileRx, yearMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, yearWifiRx, yearWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
                case 6:// All Time
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // All-time totals use the Since queries with a start of 0 instead of a bounded
                    // range.
                    long zero = 0;
                    long allMobileRx = trafficStats.getMobileRxSince(zero);
                    long allMobileTx = trafficStats.getMobileTxSince(zero);
                    long allWifiRx = trafficStats.getWifiRxSince(zero);
                    long allWifiTx = trafficStats.getWifiTxSince(zero);
                    setTotals(NetworkFloatWindow.this, allMobileRx + allWifiRx, allMobileTx + allWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, allMobileRx, allMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, allWifiRx, allWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
                case 7:// Billing
                    if (!MonitorUtils.hasUsageStatsPermission(getApplicationContext())
                            || !MonitorUtils.hasPhoneStatePermission(getApplicationContext())) {
                        showPermissionNeeded(NetworkFloatWindow.this);
                        mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                        return;
                    }
                    // The billing period comes from the cycle day read at construction; for a
                    // cycle day of 15, both bounds are derived from 15.
                    long billingStart = MonitorUtils.getStartOfPeriod(monthlyCycleDay);
                    long billingEnd = MonitorUtils.getEndOfPeriod(monthlyCycleDay);
                    long billingMobileRx = trafficStats.getMobileRxBetween(billingStart, billingEnd);
                    long billingMobileTx = trafficStats.getMobileTxBetween(billingStart, billingEnd);
                    long billingWifiRx = trafficStats.getWifiRxBetween(billingStart, billingEnd);
                    long billingWifiTx = trafficStats.getWifiTxBetween(billingStart, billingEnd);
                    setTotals(NetworkFloatWindow.this, billingMobileRx + billingWifiRx, billingMobileTx + billingWifiTx);
                    setMobileTotals(NetworkFloatWindow.this, billingMobileRx, billingMobileTx);
                    setWifiTotals(NetworkFloatWindow.this, billingWifiRx, billingWifiTx);
                    mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
                    return;
            }
            // Boot
            setTotals(NetworkFloatWindow.this, trafficTracker.rxTotal, trafficTracker.txTotal);
            // Totals are written before the check. When hasTraffic() is false, the else branch
            // overwrites them with the not-supported text. Every path reposts, so only onWindowClosing
            // ends the loop.
            if (trafficTracker.hasTraffic()) {
                setTotals(NetworkFloatWindow.this, trafficTracker.rxTotal, trafficTracker.txTotal);
                mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
            } else {
                // The not-supported text is built from two string resources joined by appendLine.
                networkViews.totalReceiveValue.
                        setText(MonitorUtils.appendLine(getString(R.string.text_not), getString(R.string.text_support)));
                networkViews.totalTransmitValue.
                        setText(MonitorUtils.appendLine(getString(R.string.text_not), getString(R.string.text_support)));
                mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
            }
        }
    }
}
