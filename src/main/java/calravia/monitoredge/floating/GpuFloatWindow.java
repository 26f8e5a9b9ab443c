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

import app.overlay.a_2;
import app.overlay.c_2;
import d.a.a.e.f;

import java.util.Objects;

/**
 * Floating window showing GPU clock, load and temperature, refreshed every
 * windowHelper.e.updateTime.
 */
public class GpuFloatWindow extends c_2 {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public GpuInfo gpuState;
    public WindowViews gpuViews;
    public a_2 windowHelper;

    public Runnable updateTask;
    public SettingsStore prefs;

    @Override
    public void d(int window, f view, FrameLayout frameLayout) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gpu_layout, frameLayout, true);

        this.windowHelper.f(view);

        this.gpuViews.title = frameLayout.findViewById(R.id.label_gpu_clock);
        this.gpuViews.value = frameLayout.findViewById(R.id.label_gpu_load);
        this.gpuViews.subtitle = frameLayout.findViewById(R.id.label_gpu_temp);
        this.gpuViews.detail = frameLayout.findViewById(R.id.gpu_clock);
        this.gpuViews.summary = frameLayout.findViewById(R.id.gpu_load);
        this.gpuViews.footer = frameLayout.findViewById(R.id.gpu_temp);

        this.windowHelper.c = this.gpuViews;

        new a_2.a_3(this.gpuState, this.gpuViews, this.prefs).a(window);

        // Launch the refresher task
        this.handler.post(new GpuRefresher(this));

        this.handler.post(this.updateTask = new GpuUpdater());
    }

    @Override
    public c_2.b_2 h(int window) {
        Objects.requireNonNull(this.windowHelper);
        this.windowHelper.e = new WindowSettings(new SettingsStore(getApplicationContext()), window);

        if (this.windowHelper.e.savePosition) {
            int landscapeX = this.windowHelper.e.landscapeX;
            int landscapeY = this.windowHelper.e.landscapeY;
            int portraitX = this.windowHelper.e.portraitX;
            int portraitY = this.windowHelper.e.portraitY;

            boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            return new c_2.b_2(window, this.windowHelper.c(),
                    ViewGroup.LayoutParams.WRAP_CONTENT, (isLandscape) ? landscapeX : portraitX,
                    (isLandscape) ? landscapeY : portraitY,
                    this.windowHelper.e.touchableMode);
        }

        return new c_2.b_2(window, this.windowHelper.c(),
                ViewGroup.LayoutParams.WRAP_CONTENT, Integer.MIN_VALUE, 0,
                this.windowHelper.e.touchableMode);
    }

    @Override
    public int l() {
        return (this.windowHelper.f.a) ? R.drawable.ic_gpu_icon : 0;
    }

    @Override
    public int g() {
        // Fixed value, distinct from CpuFloatWindow's 981.
        return 982;
    }

    @Override
    public String m() {
        return getString(R.string.title_gpu);
    }

    @Override
    public void n() {
        // Only the update loop is cancelled. The refresher posted in d() is not removed here.
        if (this.updateTask != null) {
            this.handler.removeCallbacks(this.updateTask);
        }
    }

    @Override
    public void o(int window) {
        this.prefs = new SettingsStore(getApplicationContext());
        this.windowHelper = new a_2(getApplicationContext(), this.prefs, window);
        this.gpuViews = new WindowViews();
        this.gpuState = new GpuInfo(this.prefs);
    }

    /**
     * A reading that cannot be read or formatted becomes "UNK". It leaves its view unchanged and
     * sets gpuState.enabled.
     */
    public class GpuUpdater implements Runnable {

        @Override
        public void run() {

            if (gpuState.tempSupported) {
                // Read the live temperature
                String temperatureText = DeviceInfo.readPaddedLine(gpuState.tempPath);
                if (temperatureText == null) {
                    // Safe string
                    temperatureText = "UNK";
                }

                if (!temperatureText.equals("UNK")) {
                    temperatureText = MonitorUtils.formatTemperature(temperatureText, gpuState.tempFahrenheit);

                    gpuViews.footer.setText(temperatureText);
                } else {
                    // The flag is only set here, so one sensor refresh runs after all three
                    // readings, even if several fail.
                    gpuState.enabled = true;
                }
            }

            if (gpuState.loadSupported) {
                String gpuLoad = DeviceInfo.readFirstLine(gpuState.loadPath);
                if (gpuLoad == null) {
                    // Safe string
                    gpuLoad = "UNK";
                }

                if (!gpuLoad.equals("UNK")) {
                    gpuLoad = MonitorUtils.formatGpuUsage(gpuState.loadPath, gpuLoad);

                    gpuViews.summary.setText(gpuLoad);
                } else {
                    gpuState.enabled = true;
                }
            }

            if (gpuState.clockSupported) {
                String clockSpeed = DeviceInfo.readFirstLine(gpuState.clockPath);
                if (clockSpeed == null) {
                    // Safe string
                    clockSpeed = "UNK";
                }

                if (!clockSpeed.equals("UNK")) {
                    clockSpeed = MonitorUtils.formatSizeString(getApplicationContext(), clockSpeed);

                    gpuViews.detail.setText(clockSpeed);
                } else {
                    gpuState.enabled = true;
                }
            }

            // At most one SensorProbe refresh per pass.
            if (gpuState.enabled) {
                // A value could not be read, refresh the sensors
                Context myContext = getApplicationContext();

                // Reset the flag
                gpuState.enabled = false;

                new SensorProbe(myContext, new SettingsStore(myContext)).startRefresh(true);
            }

            // Post the update task into the update loop
            handler.postDelayed(updateTask, windowHelper.e.updateTime);
        }
    }
}
