/*
 * Runnable that, when run, reapplies the style of a network floating window through its presenter.
 * The window is fixed at construction.
 */
package app.refresh;

import calravia.monitoredge.floating.NetworkFloatWindow;

public final class NetworkRefresher implements Runnable {
    public final NetworkFloatWindow window;

    public NetworkRefresher(NetworkFloatWindow networkFloatWindow) {
        this.window = networkFloatWindow;
    }

    @Override
    public final void run() {
        this.window.floatPresenter.applyStyle();
    }
}
