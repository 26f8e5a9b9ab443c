/*
 * Wraps NetworkStatsManager.querySummaryForDevice to return device-wide received or sent byte
 * counts for mobile (network type 0) or Wi-Fi (type 1). A query covers either a start time up to
 * now or a given interval. Times are the epoch milliseconds that API takes, and a RemoteException
 * from the system service becomes -1. Mobile queries pass the subscriber id when it can be read,
 * and Wi-Fi queries pass a new random UUID each time.
 */
package app.monitor.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.UUID;

public class NetworkUsageReader {
    public final NetworkStatsManager manager;
    public final Context context;

    public NetworkUsageReader(Context context) {
        // Fetched through the application context under "netstats", the value of
        // Context.NETWORK_STATS_SERVICE.
        this.manager = (NetworkStatsManager) context.getApplicationContext().getSystemService("netstats");
        this.context = context;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public final String getSubscriberId() {
        // The id is sought only up to Android 9 and only with READ_PHONE_STATE granted; otherwise
        // null goes into the query.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getSubscriberId();
            }
        }
        return null;
    }

    public final String getRandomUuid() {
        return UUID.randomUUID().toString();
    }

    public long getMobileRxSince(long j) {
        try {
            // The end of the interval is the current wall-clock time, so the result covers j up to
            // the moment of the call.
            return this.manager.querySummaryForDevice(0, getSubscriberId(), j, System.currentTimeMillis()).getRxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getMobileTxSince(long j) {
        try {
            return this.manager.querySummaryForDevice(0, getSubscriberId(), j, System.currentTimeMillis()).getTxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    /**
     * j is the start and j2 the end of the queried interval, both in epoch milliseconds.
     */
    public long getMobileRxBetween(long j, long j2) {
        try {
            return this.manager.querySummaryForDevice(0, getSubscriberId(), j, j2).getRxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getMobileTxBetween(long j, long j2) {
        try {
            return this.manager.querySummaryForDevice(0, getSubscriberId(), j, j2).getTxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getWifiRxSince(long j) {
        try {
            // Type 1 selects Wi-Fi, and the subscriber id argument is a freshly generated UUID.
            return this.manager.querySummaryForDevice(1, getRandomUuid(), j, System.currentTimeMillis()).getRxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getWifiTxSince(long j) {
        try {
            return this.manager.querySummaryForDevice(1, getRandomUuid(), j, System.currentTimeMillis()).getTxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getWifiRxBetween(long j, long j2) {
        try {
            return this.manager.querySummaryForDevice(1, getRandomUuid(), j, j2).getRxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }

    public long getWifiTxBetween(long j, long j2) {
        try {
            return this.manager.querySummaryForDevice(1, getRandomUuid(), j, j2).getTxBytes();
        } catch (RemoteException exception) {
            return -1;
        }
    }
}
