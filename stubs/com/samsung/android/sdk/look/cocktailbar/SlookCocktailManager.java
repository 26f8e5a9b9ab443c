/*
 * Stand-in for the panel manager of the Samsung Look SDK's edge panel ("cocktail"), which is not
 * served to this build. It is written from what calravia.monitoredge.edge.CocktailMonitor calls, not
 * from Samsung's code, and holds only that. With no edge host on these machines, it hands each call
 * on to Android's AppWidgetManager, so the panel ids are app widget ids and the pushed views can be
 * read back from there.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public final class SlookCocktailManager {

    private final AppWidgetManager host;

    private SlookCocktailManager(AppWidgetManager host) {
        this.host = host;
    }

    public static SlookCocktailManager getInstance(Context context) {
        return new SlookCocktailManager(AppWidgetManager.getInstance(context));
    }

    /** The ids of the panels the host shows for the given provider. */
    public int[] getCocktailIds(ComponentName provider) {
        return host.getAppWidgetIds(provider);
    }

    /** Replaces the views of one panel. */
    public void updateCocktail(int cocktailId, RemoteViews contentView) {
        host.updateAppWidget(cocktailId, contentView);
    }

    /** Tells the host that the list in viewId of one panel has new data. */
    public void notifyCocktailViewDataChanged(int cocktailId, int viewId) {
        host.notifyAppWidgetViewDataChanged(cocktailId, viewId);
    }
}
