/*
 * Samples the device-wide transmitted and received byte counters on a background HandlerThread,
 * turns the change since the last sample into a rate, and passes both rates to a SpeedListener.
 * start builds the static thread, handler and PollTask. The PollTask calls updateSpeed and then
 * reposts itself every intervalMs. stop quits the looper and clears pollTask, then takes one last
 * sample and resets the byte baselines. The thread and task are shared by all instances, but the
 * baselines and timestamp belong to each instance.
 */
package app.floating;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

public class NetworkSpeedMonitor {
	/**
	 * The value -1 means there is no baseline yet, so the next updateSpeed reports 0 rather than a
	 * rate computed from the whole counter total.
	 */
	public long lastTxBytes = -1;
	public long lastRxBytes = -1;
	public long lastTimeMs;

	public final boolean decimalUnits;
	public final int intervalMs;

	public SpeedListener listener;

	/**
	 * These are static, so every instance shares one thread and one task. start creates them only
	 * while pollTask is null.
	 */
	public static Handler handler;
	public static HandlerThread handlerThread;
	public static Runnable pollTask;

	public void stop() {
		Runnable task = pollTask;
		Handler h = handler;
		if (task != null) {
			if (h != null) {
				h.removeCallbacks(task);
			}
		}
		if (h != null) {
			h.removeCallbacksAndMessages(null);
		}
		if (h != null) {
			h.getLooper().quit();
		}
		if (handlerThread != null) {
			Looper ht = handlerThread.getLooper();
			if (ht != null) {
				try {
					ht.quit();
				} catch (Exception ex) {
				}
			}
		}
		// Clearing pollTask stops PollTask from reposting and lets start build a fresh thread. The
		// final updateSpeed reports the last partial interval, and the -1 baselines make the next
		// reading start from zero.
		pollTask = null;
		updateSpeed();
		lastTxBytes = -1;
		lastRxBytes = -1;
	}

	public NetworkSpeedMonitor(boolean decimalUnits, int intervalMs) {
		this.decimalUnits = decimalUnits;
		this.intervalMs = intervalMs;
	}

	public final void updateSpeed() {
		// Scaling before dividing by the elapsed milliseconds gives a per-second figure. For
		// example, 50,000 bytes over 500 ms in decimal mode gives 50,000,000 / 500 = 100,000.
		long txBytes = TrafficStats.getTotalTxBytes() * (decimalUnits ? 1000 : 1024);
		long rxBytes = TrafficStats.getTotalRxBytes() * (decimalUnits ? 1000 : 1024);
		long txDiff = txBytes - lastTxBytes;
		long rxDiff = rxBytes - lastRxBytes;
		synchronized (this) {
			long timeMs = SystemClock.elapsedRealtime();
			long txSpeed = 0, rxSpeed = 0;
			// When no time has elapsed the speed stays 0, which avoids dividing by zero.
			if (lastTxBytes >= 0)
				if (timeMs - lastTimeMs != 0)
					txSpeed = txDiff / (timeMs - lastTimeMs);
			if (lastRxBytes >= 0)
				if (timeMs - lastTimeMs != 0)
					rxSpeed = rxDiff / (timeMs - lastTimeMs);
			if (listener != null) listener.onSpeedUpdate(txSpeed, rxSpeed);
			lastTimeMs = timeMs;
		}
		lastTxBytes = txBytes;
		lastRxBytes = rxBytes;
	}

	public class PollTask implements Runnable {
		@Override
		public void run() {
			updateSpeed();
			Handler h = handler;
			if (h != null) {
				// The task reposts only while the looper thread is alive and pollTask is still
				// set, so stop ends the loop.
				if (h.getLooper().getThread().isAlive()) {
					if (handlerThread != null) {
						Looper looper2 = handlerThread.getLooper();
						if (looper2 != null)
							if (handlerThread.getLooper().getThread().isAlive())
								if (pollTask != null) {
									try {
										Handler h2 = handler;
										if (h2 != null)
											h2.postDelayed(this, intervalMs);
									} catch (Exception ex) {
									}
								}
					}
				}
			}
		}
	}

	public void start() {
		// Calling start again while polling only resets lastTimeMs, so the next interval is
		// measured from this call.
		if (pollTask == null) {
			handlerThread = new HandlerThread("ParseThread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
			handler.post(pollTask = new PollTask());
		}
		lastTimeMs = SystemClock.elapsedRealtime();
	}
}
