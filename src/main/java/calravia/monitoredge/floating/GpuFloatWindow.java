/*
 * Runs a floating GPU overlay that rereads temperature, load and clock on the main thread.
 * onWindowCreating creates prefs, the panel helper, the view holder and the GPU state.
 * createLayoutParams needs that helper, installs the per-window settings and places the window.
 * populateWindow then inflates the layout, binds the views and posts a refresher and a GpuUpdater
 * on the shared handler. Each GpuUpdater pass reschedules itself after settings.updateTime, and
 * the loop ends only when onWindowClosing removes it.
 */
package calravia.monitoredge.floating;

import app.monitor.core.DeviceInfo;
import app.monitor.core.SensorProbe;
import app.info.GpuInfo;
import app.refresh.GpuRefresher;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.WindowViews;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.overlay.OverlayPanel;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;

import java.util.Objects;

/**
 * Floating window showing GPU clock, load and temperature, refreshed every
 * windowHelper.settings.updateTime.
 */
public class GpuFloatWindow extends StandOutWindow {

    /**
     * Bound to the main looper, so both posted runnables run on the UI thread, where they can call
     * setText on the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public GpuInfo gpuState;
    public WindowViews gpuViews;
    public OverlayPanel windowHelper;

    /**
     * Kept so that run can repost the same instance and onWindowClosing can remove it from the
     * handler.
     */
    public Runnable updateTask;
    public SettingsStore prefs;

    @Override
    public void populateWindow(int window, WindowView view, FrameLayout frameLayout) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gpu_layout, frameLayout, true);

        this.windowHelper.bindViews(view);

        this.gpuViews.clockLabel = frameLayout.findViewById(R.id.label_gpu_clock);
        this.gpuViews.loadLabel = frameLayout.findViewById(R.id.label_gpu_load);
        this.gpuViews.temperatureLabel = frameLayout.findViewById(R.id.label_gpu_temp);
        this.gpuViews.clockValue = frameLayout.findViewById(R.id.gpu_clock);
        this.gpuViews.loadValue = frameLayout.findViewById(R.id.gpu_load);
        this.gpuViews.temperatureValue = frameLayout.findViewById(R.id.gpu_temp);

        this.windowHelper.binding = this.gpuViews;

        new OverlayPanel.MetricBinder(this.gpuState, this.gpuViews, this.prefs).bind(window);

        // Launch the refresher task
        this.handler.post(new GpuRefresher(this));

        // The assignment happens before post, so updateTask already holds this runnable when its
        // first run calls postDelayed(updateTask, ...).
        this.handler.post(this.updateTask = new GpuUpdater());
    }

    @Override
    public StandOutLayoutParams createLayoutParams(int window) {
        // Throws NullPointerException if onWindowCreating has not yet created the helper, before
        // getWindowWidth or settings are used.
        Objects.requireNonNull(this.windowHelper);
        // These settings also supply the updateTime that GpuUpdater reads as its repost delay.
        this.windowHelper.settings = new WindowSettings(new SettingsStore(getApplicationContext()), window);

        if (this.windowHelper.settings.savePosition) {
            int landscapeX = this.windowHelper.settings.landscapeX;
            int landscapeY = this.windowHelper.settings.landscapeY;
            int portraitX = this.windowHelper.settings.portraitX;
            int portraitY = this.windowHelper.settings.portraitY;

            // Picks the saved landscape pair or the saved portrait pair; any other orientation
            // value falls back to the portrait pair.
            boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            return new StandOutLayoutParams(window, this.windowHelper.getWindowWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, (isLandscape) ? landscapeX : portraitX,
                    (isLandscape) ? landscapeY : portraitY,
                    this.windowHelper.settings.touchableMode);
        }

        return new StandOutLayoutParams(window, this.windowHelper.getWindowWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, Integer.MIN_VALUE, 0,
                this.windowHelper.settings.touchableMode);
    }

    @Override
    public int getIconId() {
        // Returns 0 instead of a drawable id when showIcon is off.
        return (this.windowHelper.binder.showIcon) ? R.drawable.ic_gpu_icon : 0;
    }

    @Override
    public int getAppId() {
        return 982;
    }

    @Override
    public String getAppName() {
        return getString(R.string.title_gpu);
    }

    @Override
    public void onWindowClosing() {
        // Only the update loop is cancelled. The refresher posted in populateWindow is not removed here.
        if (this.updateTask != null) {
            this.handler.removeCallbacks(this.updateTask);
        }
    }

    @Override
    public void onWindowCreating(int window) {
        this.prefs = new SettingsStore(getApplicationContext());
        this.windowHelper = new OverlayPanel(getApplicationContext(), this.prefs, window);
        this.gpuViews = new WindowViews();
        this.gpuState = new GpuInfo(this.prefs);
    }

    /**
     * A reading that cannot be read or formatted becomes "UNK". It leaves its view unchanged and
     * sets gpuState.needsRecheck.
     */
    public class GpuUpdater implements Runnable {

        /**
         * Handles each of the three readings in the same way: read, replace null with "UNK", then
         * format and show it, or flag a recheck. A flag raised in this pass is acted on at the end
         * of the same pass.
         */
        @Override
        public void run() {

            if (gpuState.tempSupported) {
                // Read the live temperature
                String temperatureText = DeviceInfo.readPaddedLine(gpuState.tempPath);
                // Turning null into "UNK" lets one equals check cover both an unreadable file and
                // a file whose text is exactly "UNK".
                if (temperatureText == null) {
                    // Safe string
                    temperatureText = "UNK";
                }

                if (!temperatureText.equals("UNK")) {
                    temperatureText = MonitorUtils.formatTemperature(temperatureText, gpuState.tempFahrenheit);

                    gpuViews.temperatureValue.setText(temperatureText);
                } else {
                    // The temperature view keeps its last shown text. The flag is only set here,
                    // so any later failing reading in this pass leaves it true.
                    gpuState.needsRecheck = true;
                }
            }

            if (gpuState.loadSupported) {
                String gpuLoad = DeviceInfo.readFirstLine(gpuState.loadPath);
                if (gpuLoad == null) {
                    // Safe string
                    gpuLoad = "UNK";
                }

                // For example, a null read of loadPath becomes "UNK", skips formatGpuUsage, leaves
                // loadValue as it was and raises needsRecheck.
                if (!gpuLoad.equals("UNK")) {
                    gpuLoad = MonitorUtils.formatGpuUsage(gpuState.loadPath, gpuLoad);

                    gpuViews.loadValue.setText(gpuLoad);
                } else {
                    gpuState.needsRecheck = true;
                }
            }

            if (gpuState.clockSupported) {
                String clockSpeed = DeviceInfo.readFirstLine(gpuState.clockPath);
                if (clockSpeed == null) {
                    // Safe string
                    clockSpeed = "UNK";
                }

                if (!clockSpeed.equals("UNK")) {
                    clockSpeed = MonitorUtils.formatClockString(getApplicationContext(), clockSpeed);

                    gpuViews.clockValue.setText(clockSpeed);
                } else {
                    gpuState.needsRecheck = true;
                }
            }

            // At most one SensorProbe is started per pass, however many readings failed. Because
            // the flag is cleared first, the next pass starts another probe only if a reading
            // fails again.
            if (gpuState.needsRecheck) {
                // A value could not be read, refresh the sensors
                Context myContext = getApplicationContext();

                // Reset the flag
                gpuState.needsRecheck = false;

                // A new SettingsStore is built from the application context instead of reusing
                // this.prefs.
                new SensorProbe(myContext, new SettingsStore(myContext)).startRefresh(true);
            }

            // Post the update task into the update loop
            handler.postDelayed(updateTask, windowHelper.settings.updateTime);
        }
    }
}
