/*
 * Runnable that, when run, reapplies the style of a GPU floating window through its window helper.
 * The window is fixed at construction.
 */
package app.refresh;

import calravia.monitoredge.floating.GpuFloatWindow;

public final class GpuRefresher implements Runnable {
    public final GpuFloatWindow window;

    public GpuRefresher(GpuFloatWindow gpuFloatWindow) {
        this.window = gpuFloatWindow;
    }

    @Override
    public final void run() {
        this.window.windowHelper.applyStyle();
    }
}
