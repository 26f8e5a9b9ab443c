/*
 * Supplies default setting values derived from the device: the mounted external storage
 * directories, as a JSON list of paths or as a set of their positions, the CPU core indexes, a
 * fixed set of window keys and an empty serialized state. Subclasses receive the Context through
 * the constructor. Both storage methods query DeviceInfo.getExternalDirs and keep only entries
 * whose state equals MEDIA_MOUNTED.
 */
package app.monitor.settings;

import app.monitor.core.DeviceInfo;
import app.monitor.panel2.MonitorUtils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public abstract class SettingsDefaults {
    public final Context context;

    public SettingsDefaults(Context context) {
        this.context = context;
    }

    /**
     * Null entries and unmounted volumes are dropped, so positions in the returned list need not
     * match positions in the directory array.
     */
    public String getMountedPaths() {
        ArrayList<String> mountedPaths = new ArrayList<>();
        File[] containers = DeviceInfo.getExternalDirs(context);
        if (containers != null) {
            for (File storageDir : containers) {
                if (storageDir != null) {
                    String storagePath = storageDir.getAbsolutePath();
                    String storageState = Environment.getExternalStorageState(new File(storagePath));
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        mountedPaths.add(storageDir.getAbsolutePath());
                    }
                }
            }
        }
        return MonitorUtils.toJsonString(mountedPaths);
    }

    /**
     * Keeps the array position rather than the path, as decimal strings; this is the same form
     * StorageWidget looks up in volumeStorages. The TreeSet orders them as text, so "10" would
     * sort before "2".
     */
    public Set<String> getMountedIndexes() {
        Set<String> mountedIndexes = new TreeSet<>();
        File[] containers = DeviceInfo.getExternalDirs(context);
        if (containers != null) {
            for (int x = 0; x < containers.length; x++) {
                File storageDir = containers[x];
                if (storageDir != null) {
                    String storagePath = storageDir.getAbsolutePath();
                    String storageState = Environment.getExternalStorageState(new File(storagePath));
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        mountedIndexes.add(String.valueOf(x));
                    }
                }
            }
        }
        return mountedIndexes;
    }

    /**
     * Yields "0" up to one less than the available processor count, for example "0" to "7" on an
     * eight-core device.
     */
    public Set<String> getCoreIndexes() {
        Set<String> cores = new TreeSet<>();
        for (int x = 0; x < Runtime.getRuntime().availableProcessors(); x++) {
            cores.add(String.valueOf(x));
        }
        return cores;
    }

    public Set<String> getWindowKeys() {
        Set<String> windowKeys = new TreeSet<>();
        windowKeys.add("cpu_window");
        windowKeys.add("gpu_window");
        windowKeys.add("memory_window");
        return windowKeys;
    }
    /**
     * Serializing an empty ArrayList with Gson yields the JSON text [].
     */
    public String getSerializedState() {
        ArrayList<String> states = new ArrayList<>();
        return new Gson().toJson(states);
    }

}
