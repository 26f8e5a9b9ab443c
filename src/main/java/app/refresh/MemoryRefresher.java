/*
 * Runnable that, when run, reapplies the style of a memory floating window through its presenter.
 * The window is fixed at construction.
 */
package app.refresh;

import calravia.monitoredge.floating.MemoryFloatWindow;

public final class MemoryRefresher implements Runnable {
    public final MemoryFloatWindow window;

    public MemoryRefresher(MemoryFloatWindow memoryFloatWindow) {
        this.window = memoryFloatWindow;
    }

    @Override
    public final void run() {
        this.window.floatPresenter.applyStyle();
    }
}
