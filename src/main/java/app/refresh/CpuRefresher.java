/*
 * Runnable that, when run, reapplies the style of a CPU floating window through its window helper.
 * The window is fixed at construction.
 */
package app.refresh;

import calravia.monitoredge.floating.CpuFloatWindow;

public final class CpuRefresher implements Runnable {
    public final CpuFloatWindow window;

    public CpuRefresher(CpuFloatWindow cpuFloatWindow) {
        this.window = cpuFloatWindow;
    }

    @Override
    public final void run() {
        this.window.windowHelper.applyStyle();
    }
}
