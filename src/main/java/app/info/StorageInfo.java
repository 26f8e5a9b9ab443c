/*
 * Extends the stored storage settings with size lookups and state text. getFreeSpace and
 * getTotalSpace return byte counts for a path, using File on API 28 and later and StatFs before
 * that. Both use -1 to mean no path or a failed read. getStateText either names a non-mounted
 * volume state or formats a byte count.
 */
package app.info;

import calravia.monitoredge.R;
import app.monitor.settings.SettingsStore;
import app.storage.StorageSettings;
import app.monitor.panel2.MonitorUtils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageInfo extends StorageSettings {
    public final List<Integer> stateIndexes = new ArrayList();

    public StorageInfo(SettingsStore settingsStore) {
        super(settingsStore);
    }

    public long getFreeSpace(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (str != null) {
                return new File(str).getFreeSpace();
            }
            return -1L;
        } else if (str != null) {
            try {
                StatFs statFs = new StatFs(str);
                // Casting to long before multiplying avoids int overflow. For example, 2,000,000
                // blocks × 4096 bytes = 8,192,000,000, which is past the int range.
                return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            } catch (Exception unused) {
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    public long getTotalSpace(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (str != null) {
                return new File(str).getTotalSpace();
            }
            return -1L;
        } else if (str != null) {
            try {
                StatFs statFs = new StatFs(str);
                // The total is block count times block size, widened to long the same way as in
                // getFreeSpace.
                return (long) statFs.getBlockCount() * statFs.getBlockSize();
            } catch (Exception unused) {
                return -1L;
            }
        } else {
            return -1L;
        }
    }

    public String getStateText(Context context, long bytes, String str) {
        int textId;
        // The strings match the Environment media-state constants. A null state would throw here.
        switch (str) {
            case "ejecting":
                textId = R.string.text_ejecting;
                break;
            case "unmounted":
                textId = R.string.text_unmounted;
                break;
            case "shared":
            case "removed":
            case "bad_removal":
                textId = R.string.text_removed;
                break;
            case "unknown":
                textId = R.string.text_unknown;
                break;
            case "nofs":
                return "NOFS";
            case "unmountable":
                textId = R.string.text_unmountable;
                break;
            case "mounted_ro":
                textId = R.string.text_shared;
                break;
            case "checking":
                textId = R.string.text_checking;
                break;
            default:
                // Any state not listed, such as "mounted", shows the byte count formatted with the
                // parent's formatBytes flag.
                return MonitorUtils.formatBytes(context, bytes, this.formatBytes);
        }
        return context.getString(textId);
    }
}
