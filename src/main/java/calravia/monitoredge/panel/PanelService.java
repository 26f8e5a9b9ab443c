/*
 * Runs the edge panel's periodic refresh as a started service on its own HandlerThread.
 * onStartCommand turns start, stop and restart actions into calls to startMonitoring and
 * stopMonitoring, which build or tear down the thread, its handler and one MonitorTask. Each tick
 * of that task creates, on first use, the panel object of each monitor that was enabled when the
 * task was built. It then updates the panel's readings, tells its CocktailMonitor that the list
 * changed, and posts itself again after the update interval. The task's ticks and the start and
 * stop methods all take the service's own lock while they touch the shared panel fields and
 * mRunnable.
 */
package calravia.monitoredge.panel;

import app.monitor.core.SensorProbe;
import app.monitor.panel.BatteryPanel;
import app.monitor.panel.CpuPanel;
import app.monitor.panel.GpuPanel;
import app.monitor.panel.MemoryPanel;
import app.monitor.panel.StorageWidget;
import app.monitor.panel.TrafficPanel;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import calravia.monitoredge.R;
import calravia.monitoredge.edge.CocktailMonitor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

public class PanelService extends Service {

    /**
     * Created by startMonitoring and left in place after stopMonitoring quits the looper; the next
     * start replaces them.
     */
    public HandlerThread handlerThread;
    public Handler mHandler;
    /**
     * The task that is currently scheduled, or null when stopped. Ticks compare themselves with it
     * to detect that they were replaced, and startMonitoring builds a new thread only while it is
     * null.
     */
    public Runnable mRunnable;

    /**
     * Replaced with a fresh store on each startMonitoring call; panels created by later ticks
     * receive whichever instance is current.
     */
    public app.monitor.settings.SettingsStore prefs;

    /**
     * Each panel stays null until the first tick of a task that has its monitor enabled, and
     * stopMonitoring drops it again.
     */
    public CpuPanel cpuMonitor;
    public GpuPanel gpuMonitor;
    public MemoryPanel memoryMonitor;
    public TrafficPanel networkMonitor;
    public BatteryPanel batteryMonitor;
    public StorageWidget storageMonitor;

    /**
     * Elapsed-realtime milliseconds of the last list-view refresh. Start and restart set it to
     * now, so the first refresh comes one full refresh period after starting rather than on the
     * first tick.
     */
    public long lastUpdateTime = 0;

    /**
     * Refreshes every enabled panel and reschedules itself on the panel thread
     */
    public class MonitorTask implements Runnable{
        /**
         * Flags are copied from preferences when the task is built, so a settings change has no
         * effect on a running task until a restart builds a new one.
         */
        public final boolean mCpuEnabled;
        public final boolean mGpuEnabled;
        public final boolean mMemoryEnabled;
        public final boolean mNetworkEnabled;

        public final boolean mBatteryEnabled;
        public final boolean mStorageEnabled;

        /**
         * Delay between the end of one tick and the start of the next, never below 500 ms.
         */
        public final int mUpdateTime;
        /**
         * Minimum spacing of list-view refreshes.
         */
        public final int mRefreshTime;

        /**
         * Each task has its own CocktailMonitor, used for the list refreshes and change
         * notifications of its ticks.
         */
        public final CocktailMonitor cocktailMonitor = new CocktailMonitor();

        /**
         * Runs on the caller's thread and reads the enclosing service's application context, so
         * the service must already be created.
         */
        MonitorTask(boolean cpuMonitor, boolean gpuMonitor, boolean memoryMonitor, boolean networkMonitor, boolean batteryMonitor, boolean storageMonitor, int updateTime){
            mCpuEnabled = cpuMonitor;
            mGpuEnabled = gpuMonitor;
            mMemoryEnabled = memoryMonitor;
            mNetworkEnabled = networkMonitor;

            mBatteryEnabled = batteryMonitor;
            mStorageEnabled = storageMonitor;

            // Enforce the minimum update interval and persist it
            if (updateTime < 500){
                SettingsStore settingsStore = new SettingsStore(getApplicationContext());
                settingsStore.writePreference("key_panel_update_time", 500);
                updateTime = 500;
            }
            mUpdateTime = updateTime;

            // Worked: an interval of 500 or 600 gives 3500 ms; 750 or more gives 5000 ms. A stored
            // 300 is first raised to 500, so it also gives 3500.
            mRefreshTime = updateTime < 750 ? 3500 : 5000;
        }

        @Override
        public void run() {
            // Start, stop and restart take the same lock, so a tick never overlaps them. A tick of
            // a task that a stop or restart has replaced does nothing.
            synchronized (PanelService.this){
                // stopMonitoring sets mRunnable to null and a restart installs a new task, so a
                // tick still queued for the old task returns here instead of touching released
                // panels.
                if (mRunnable != this) return;
                // Refresh the list views at most once per refresh period
                long now = SystemClock.elapsedRealtime();
                // The test is strictly greater: with a 5000 ms period, the refresh fires on the
                // first tick that comes more than five seconds after the last one.
                if ((now - lastUpdateTime) > mRefreshTime){
                    lastUpdateTime = SystemClock.elapsedRealtime();

                    cocktailMonitor.refreshListViews(getApplicationContext());

                    if (mStorageEnabled){
                        // storageMonitor is created further down in the tick, so this null check
                        // skips the padding update until the storage panel exists.
                        if (storageMonitor != null) {
                            storageMonitor.updatePadding();
                            storageMonitor.updateCheckState();
                        }
                    }
                }

                // Every enabled section follows the same pattern: the first tick creates the panel
                // and does its one-time setup, and later ticks only update readings.
                if (mCpuEnabled) {
                    if (cpuMonitor == null) {
                        cpuMonitor = new CpuPanel(getApplicationContext(), prefs);
                        cpuMonitor.refresh();
                    }
                    // updateFrequencies also runs on the tick that creates the panel, right after
                    // its initial refresh.
                    if (cpuMonitor != null) cpuMonitor.updateFrequencies();
                }

                if (mGpuEnabled) {
                    if (gpuMonitor == null) {
                        gpuMonitor = new GpuPanel(getApplicationContext(), prefs);
                    }
                    // Unlike the other panels, the GPU panel gets a full refresh on every tick.
                    gpuMonitor.refresh();
                }

                if (mMemoryEnabled) {
                    if (memoryMonitor == null) {
                        memoryMonitor = new MemoryPanel(getApplicationContext(), prefs);
                        // The total-memory label is set only when the panel is created; later
                        // ticks call refresh alone.
                        memoryMonitor.setText(R.id.totalMem, memoryMonitor.model.getTotalMemoryText(memoryMonitor.context));
                    }
                    if (memoryMonitor != null) memoryMonitor.refresh();
                }

                if (mNetworkEnabled) {
                    if (networkMonitor == null) {
                        networkMonitor = new TrafficPanel(getApplicationContext(), prefs);
                        // The model's running totals start at the device-wide byte counts from
                        // TrafficStats, read before the rate calculator is started.
                        networkMonitor.model.rxTotal = TrafficStats.getTotalRxBytes();
                        networkMonitor.model.txTotal = TrafficStats.getTotalTxBytes();
                        networkMonitor.rateCalculator.start();
                        // The listener is attached after start; stopMonitoring detaches it before
                        // stopping, in the reverse order.
                        networkMonitor.rateCalculator.listener = networkMonitor.trafficListener;
                    }
                    if (networkMonitor != null) networkMonitor.refresh();
                }

                if (mStorageEnabled) {
                    if (storageMonitor == null) {
                        storageMonitor = new StorageWidget(getApplicationContext(), prefs);
                        // Mounted storages are loaded only when the panel is created;
                        // updateStorageSizes runs on every tick.
                        storageMonitor.loadMountedStorages();
                    }
                    if (storageMonitor != null) storageMonitor.updateStorageSizes();
                }

                if (mBatteryEnabled) {
                    if (batteryMonitor == null) {
                        batteryMonitor = new BatteryPanel(getApplicationContext(), prefs);
                        batteryMonitor.refresh();
                    }
                    // The creating tick does a full refresh; every tick, that one included,
                    // updates the current reading.
                    if (batteryMonitor != null) batteryMonitor.updateCurrent();
                }

                // Sent on every tick, even when the refresh-period block above was skipped.
                cocktailMonitor.notifyListChanged(getApplicationContext());

                // Reschedule only while the panel thread is still alive
                if (mHandler != null && mHandler.getLooper().getThread().isAlive() && handlerThread != null &&
                        handlerThread.getLooper() != null && handlerThread.getLooper().getThread().isAlive() &&
                        mRunnable != null){
                    // The delay counts from the end of this tick, so the real period is the tick's
                    // work time plus mUpdateTime. A failure to post is swallowed, and the loop
                    // ends there.
                    try {
                        if (mHandler != null) {
                            mHandler.postDelayed(this, mUpdateTime);
                        }
                    } catch (Exception ignored){}
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.prefs = new SettingsStore(getApplicationContext());
        this.prefs.loadDefaults();

        app.monitor.core.SensorProbe monitorHelper = new app.monitor.core.SensorProbe(getApplicationContext(), prefs);
        monitorHelper.startRefresh(false);

        // If the panel notification with id 989898 is not showing, the service is promoted to the
        // foreground with a new one. If no notification can be built, the service stays in the
        // background.
        if (MonitorUtils.isNotificationMissing(getApplicationContext(), 989898))  {
            Notification panelNotification = MonitorUtils.createPanelNotification(getApplicationContext());
            if (panelNotification == null) return;
            startForeground(989898, panelNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // An intent that is null or has no action is ignored.
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (action == null) return START_NOT_STICKY;
                
                switch (action) {
                    case CocktailMonitor.START_MONITOR:
                        lastUpdateTime = SystemClock.elapsedRealtime();
                        // While a task is already running, this call only reloads prefs; the
                        // running task keeps its old settings.
                        startMonitoring(false);

                        if (MonitorUtils.isNotificationMissing(getApplicationContext(), 989898)) {
                            Notification panelNotification = MonitorUtils.createPanelNotification(getApplicationContext());
                            if (panelNotification == null) return START_NOT_STICKY;
                            startForeground(989898, panelNotification);
                        }
                        break;
                    case CocktailMonitor.STOP_MONITOR:
                        // The stop notification is posted under the same id as the panel
                        // notification, replacing it before the service stops.
                        MonitorUtils.showNotification(getApplicationContext(), MonitorUtils.createStopNotification(getApplicationContext()), 989898);
                        stopMonitoring(true);
                        break;
                    case CocktailMonitor.RESTART_MONITOR:
                        lastUpdateTime = SystemClock.elapsedRealtime();
                        // With the extra set to true, the running task is torn down and a new one
                        // is built from current settings; without it, this behaves like a start.
                        boolean restartWidget = intent.getBooleanExtra("restart", false);
                        startMonitoring(restartWidget);

                        if (MonitorUtils.isNotificationMissing(getApplicationContext(), 989898)){
                            Notification panelNotification = MonitorUtils.createPanelNotification(getApplicationContext());
                            if (panelNotification == null) return START_NOT_STICKY;
                            startForeground(989898, panelNotification);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception from these actions ends here and opens the crash screen with this
                // error code, for example a preference value that fails its cast.
                System.gc();
                MonitorUtils.startCrashActivity(getApplicationContext(), e, "CODE_SMS");
            }
        }
        // Every path returns START_NOT_STICKY, so after the process is killed the system does not
        // restart the service without a new start intent.
        return START_NOT_STICKY;
    }

    /**
     * Starts the panel thread for the enabled monitors, or stops the service when none is enabled
     */
    public final synchronized void startMonitoring(boolean restartWidget){
        // A new store on each call, so the flags read below reflect current settings.
        this.prefs = new SettingsStore(getApplicationContext());
        if (restartWidget){
            // Tears down the thread and panels without stopping the service. This leaves mRunnable
            // null, so a fresh task is built below.
            stopMonitoring(false);

            CocktailMonitor cocktailMonitor = new CocktailMonitor();
            cocktailMonitor.refreshListViews(getApplicationContext());
            cocktailMonitor.updateWidget(getApplicationContext());
            cocktailMonitor.notifyListChanged(getApplicationContext());
        }

        // Each key must hold a Boolean, or the cast throws.
        boolean cpuMonitor = (boolean) this.prefs.readPreference("key_cpu_monitor");
        boolean gpuMonitor = (boolean) this.prefs.readPreference("key_gpu_monitor");
        boolean memoryMonitor = (boolean) this.prefs.readPreference("key_memory_monitor");
        boolean networkMonitor = (boolean) this.prefs.readPreference("key_network_monitor");
        boolean batteryMonitor = (boolean) this.prefs.readPreference("key_battery_monitor");
        boolean storageMonitor = (boolean) this.prefs.readPreference("key_storage_monitor");

        if (cpuMonitor || gpuMonitor || memoryMonitor|| networkMonitor || batteryMonitor || storageMonitor) {
            // Only one task runs at a time: while mRunnable is set, a call without restart leaves
            // the running thread and its settings untouched.
            if (mRunnable == null){
                // Values under 500 are raised, and saved back, by the MonitorTask constructor.
                int updateTime = (int) this.prefs.readPreference("key_panel_update_time");
                handlerThread = new HandlerThread("PanelThread");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
                mRunnable = new MonitorTask(cpuMonitor, gpuMonitor, memoryMonitor, networkMonitor, batteryMonitor, storageMonitor, updateTime);
                mHandler.post(mRunnable);
            }
        }
        else {
            // With every monitor disabled, the service shows the stop notification and ends
            // itself.
            MonitorUtils.showNotification(getApplicationContext(), MonitorUtils.createStopNotification(getApplicationContext()), 989898);
            stopMonitoring(true);
        }
    }

    /**
     * Stops the panel thread and releases every panel
     */
    public final synchronized void stopMonitoring(boolean stopService){
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Quitting the looper drops its pending messages and ends the panel thread. The
            // handler and thread fields are kept until a later start replaces them.
            mHandler.getLooper().quit();
        }
        if (handlerThread != null) {
            Looper looper = handlerThread.getLooper();
            if (looper != null) {
                try {
                    // Quits again through the thread, which is the same looper when both fields
                    // exist; any exception is ignored.
                    looper.quit();
                } catch (Exception ignored) {}
            }
        }

        // A tick that entered run before its callback was removed waits on this lock, then sees
        // this null and returns without working.
        mRunnable = null;
        if (cpuMonitor != null) {
            cpuMonitor = null;
        }
        if (gpuMonitor != null) {
            gpuMonitor = null;
        }
        if (memoryMonitor != null) {
            memoryMonitor = null;
        }
        if (networkMonitor != null) {
            networkMonitor.rateCalculator.listener = null;
            networkMonitor.rateCalculator.stop();
            networkMonitor = null;
        }
        if (storageMonitor != null) storageMonitor = null;
        if (batteryMonitor != null) {
            if (batteryMonitor.receiver != null) {
                // The receiver is unregistered through the application context, then cleared.
                batteryMonitor.context.getApplicationContext().unregisterReceiver(batteryMonitor.receiver);
            }
            batteryMonitor.receiver = null;
            batteryMonitor = null;
        }

        if (stopService){
            try {
                stopSelf();
            } catch (Exception ignored){
                // If stopSelf throws, the service still leaves the foreground and removes its
                // notification.
                stopForeground(true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }
}
