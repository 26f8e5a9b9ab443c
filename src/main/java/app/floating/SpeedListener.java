/*
 * Callback that receives the transmit and receive rates computed by NetworkSpeedMonitor.
 */
package app.floating;

public interface SpeedListener {
	void onSpeedUpdate(long txSpeed, long rxSpeed);
}
