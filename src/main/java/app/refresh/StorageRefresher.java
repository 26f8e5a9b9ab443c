package app.refresh;

import calravia.monitoredge.floating.StorageFloatWindow;

/**
 * Posted task that asks the storage window's controller to refresh.
 */
public final class StorageRefresher implements Runnable {
    public final StorageFloatWindow window;

    public StorageRefresher(StorageFloatWindow storageFloatWindow) {
        this.window = storageFloatWindow;
    }

    @Override
    public final void run() {
        this.window.controller.applyStyle();
    }
}
