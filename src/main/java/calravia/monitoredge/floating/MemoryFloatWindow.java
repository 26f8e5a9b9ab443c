/*
 * Shows device memory figures in a floating overlay window: the total is set once, and used, free
 * and optionally buffers and cached are refreshed on a timer. onWindowCreating builds the settings
 * store, presenter, view holder and MemoryInfo, which the other methods dereference, so it has to
 * run first. createLayoutParams stores WindowSettings on the presenter, and the refresh task reads
 * its updateTime. populateWindow inflates the layout, fills the view holder, posts a one-off
 * MemoryRefresher and starts MemoryRefreshTask. The task reposts itself on mainHandler until
 * onWindowClosing removes it.
 */
package calravia.monitoredge.floating;

import app.info.MemoryInfo;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.MemoryViews;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.refresh.MemoryRefresher;
import app.monitor.core.DeviceInfo;
import app.overlay.StandOutWindow;
import app.overlay.OverlayPanel;
import app.overlay.window.WindowView;

import calravia.monitoredge.R;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Overlay window for memory figures whose state lives in public fields shared with the inner
 * refresh task.
 */
public class MemoryFloatWindow extends StandOutWindow {

    /**
     * Bound to the main looper so the posted tasks may touch views. onWindowClosing removes refreshTask
     * from this same handler, so reposts must go through it as well.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the formatting choice and the buffers and cached support flags that the refresh task
     * checks on each run.
     */
    public MemoryInfo memoryMonitor;
    public OverlayPanel floatPresenter;
    /**
     * Set in populateWindow, so it stays null until the window is populated; onWindowClosing
     * checks for that.
     */
    public Runnable refreshTask;
    public MemoryViews labelViews;
    public SettingsStore prefs;

    @Override
    public void populateWindow(int id, WindowView content, FrameLayout body) {
        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getSystemService(service);
        int layout = R.layout.memory_layout;
        // Attaching to body is what lets the following body.findViewById calls find the inflated
        // views.
        inflater.inflate(layout, body, true);
        floatPresenter.bindViews(content);
        int text_label_total = R.id.text_label_total;
        labelViews.totalLabel = body.findViewById(text_label_total);
        int text_label_used = R.id.text_label_used;
        labelViews.usedLabel = body.findViewById(text_label_used);
        int text_label_free = R.id.text_label_free;
        labelViews.freeLabel = body.findViewById(text_label_free);
        int text_label_buffers = R.id.text_label_buffers;
        labelViews.buffersLabel = body.findViewById(text_label_buffers);
        int text_label_cached = R.id.text_label_cached;
        labelViews.cachedLabel = body.findViewById(text_label_cached);
        int totalMem = R.id.totalMem;
        labelViews.totalValue = body.findViewById(totalMem);
        int usedMem = R.id.usedMem;
        labelViews.usedValue = body.findViewById(usedMem);
        int freeMem = R.id.freeMem;
        labelViews.freeValue = body.findViewById(freeMem);
        int buffersMem = R.id.buffersMem;
        labelViews.buffersValue = body.findViewById(buffersMem);
        int cachedMem = R.id.cachedMem;
        labelViews.cachedValue = body.findViewById(cachedMem);
        // The presenter gets the view holder only after every view has been looked up, so it never
        // sees a half-filled holder.
        floatPresenter.binding = labelViews;
        new OverlayPanel.MetricBinder(memoryMonitor, labelViews, prefs).bind(id);
        Runnable primer = new MemoryRefresher(this);
        Handler handler = mainHandler;
        handler.post(primer);
        // Total memory is written only here; the repeating task updates used, free, buffers and
        // cached but never the total.
        labelViews.totalValue.setText(memoryMonitor.getTotalMemoryText(getApplicationContext()));
        refreshTask = new MemoryRefreshTask();
        // The first run is posted without delay; each later run is scheduled by the task itself.
        handler.post(refreshTask);
    }

    @Override
    public StandOutLayoutParams createLayoutParams(int id) {
        Context context = getApplicationContext();
        // Uses a new SettingsStore rather than the prefs field. Storing the result on the
        // presenter matters because MemoryRefreshTask reads settings.updateTime from it.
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
            // The current orientation picks one of the two saved positions: in landscape,
            // landscapeX and landscapeY are used, otherwise portraitX and portraitY.
            int x = isLandscape ? landscapeX : portraitX;
            int y = isLandscape ? landscapeY : portraitY;
            boolean touchMode = floatPresenter.settings.touchableMode;
            return new StandOutLayoutParams(id, width, wrap, x, y, touchMode);
        }
        // With position saving off, the coordinates are fixed at x = Integer.MAX_VALUE and y = 0,
        // and are passed through unchanged.
        int x = Integer.MAX_VALUE;
        int y = 0;
        boolean touchMode = floatPresenter.settings.touchableMode;
        return new StandOutLayoutParams(id, width, wrap, x, y, touchMode);
    }

    @Override
    public int getIconId() {
        // Returns 0 instead of a drawable id when the binder says the icon is hidden.
        int id = 0;
        if (floatPresenter.binder.showIcon) {
            int icon = R.drawable.ic_icon_memory_ram;
            id = icon;
        }
        return id;
    }

    @Override
    public int getAppId() {
        return 983;
    }

    @Override
    public String getAppName() {
        int resId = R.string.title_memory;
        return getString(resId);
    }

    @Override
    public void onWindowClosing() {
        Runnable r = refreshTask;
        if (r != null) {
            // Removing the pending refresh ends the self-repost loop. The null check covers a
            // close that happens before populateWindow has run.
            mainHandler.removeCallbacks(r);
        }
    }

    @Override
    public void onWindowCreating(int id) {
        prefs = new SettingsStore(getApplicationContext());
        floatPresenter = new OverlayPanel(getApplicationContext(), prefs, id);
        labelViews = new MemoryViews();
        memoryMonitor = new MemoryInfo(prefs);
    }

    /**
     * Reads used and free RAM from ActivityManager and buffers and cached from
     * DeviceInfo.readMemInfo, writes them to the value views, then schedules itself again.
     */
    public class MemoryRefreshTask implements Runnable {
        @Override
        public void run() {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            Context context = getApplicationContext();
            String service = ACTIVITY_SERVICE;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(service);
            // When the service lookup returns null, no view is updated and no repost happens, so
            // refreshing stops for the life of this window.
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                // Used memory is derived as total minus available: for example, 8,000,000,000
                // total and 3,000,000,000 available give 5,000,000,000 used.
                long usedMem = memoryInfo.totalMem - memoryInfo.availMem;
                labelViews.usedValue.setText(MonitorUtils.formatBytes(getApplicationContext(), usedMem, memoryMonitor.formatBytes));
                labelViews.freeValue.setText(MonitorUtils.formatBytes(getApplicationContext(), memoryInfo.availMem, memoryMonitor.formatBytes));

                // The memory-info read is skipped entirely when neither buffers nor cached is
                // flagged as supported.
                if (memoryMonitor.buffersSupported || memoryMonitor.cachedSupported) {
                    long[] bc = DeviceInfo.readMemInfo(memoryMonitor.formatBytes);
                    long buffers = bc[0];
                    long cached = bc[1];
                    // readMemInfo reports buffers in slot 0 and cached in slot 1, and -1 marks a
                    // value it could not obtain; such a value leaves the view unchanged.
                    if (buffers != -1) {
                        labelViews.buffersValue.setText(MonitorUtils.formatBytes(getApplicationContext(), buffers, memoryMonitor.formatBytes));
                    } else {
                        // A missing value calls recheckSensors only when that specific figure is
                        // flagged as supported.
                        if (memoryMonitor.buffersSupported) {
                            memoryMonitor.recheckSensors(getApplicationContext());
                        }
                    }
                    if (cached != -1) {
                        labelViews.cachedValue.setText(MonitorUtils.formatBytes(getApplicationContext(), cached, memoryMonitor.formatBytes));
                    } else {
                        if (memoryMonitor.cachedSupported) {
                            memoryMonitor.recheckSensors(getApplicationContext());
                        }
                    }
                }

                // The delay is the window's updateTime passed to postDelayed, in milliseconds; a
                // value of 1000 means one refresh per second.
                mainHandler.postDelayed(refreshTask, floatPresenter.settings.updateTime);
            }
        }
    }
}
