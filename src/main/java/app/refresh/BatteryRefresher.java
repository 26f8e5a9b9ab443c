/*
 * Runnable that, when run, reapplies the style of a battery floating window through its
 * controller. The window is fixed at construction.
 */
package app.refresh;

import calravia.monitoredge.floating.BatteryFloatWindow;

public final class BatteryRefresher implements Runnable {
    public final BatteryFloatWindow window;

    public BatteryRefresher(BatteryFloatWindow batteryFloatWindow) {
        this.window = batteryFloatWindow;
    }

    @Override
    public final void run() {
        this.window.controller.applyStyle();
    }
}
