/*
 * Stand-in for the provider base class of the Samsung Look SDK's edge panel ("cocktail"), which is
 * not served to this build. It is written from what calravia.monitoredge.edge.CocktailMonitor uses,
 * not from Samsung's code, and holds only that. The edge host (absent on these machines) calls the
 * app's provider with the broadcasts below, as the system calls an AppWidgetProvider; onReceive
 * hands each one to its callback. The host finds the panel's description through the provider's
 * manifest meta-data "com.samsung.android.cocktail.provider".
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SlookCocktailProvider extends BroadcastReceiver {

    /** The host's update broadcast, declared in the provider's manifest entry. */
    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_ENABLED = "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
    public static final String ACTION_COCKTAIL_DISABLED = "com.samsung.android.cocktail.action.COCKTAIL_DISABLED";
    public static final String ACTION_COCKTAIL_VISIBILITY_CHANGED = "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";

    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";
    public static final String EXTRA_COCKTAIL_ID = "cocktailId";
    public static final String EXTRA_COCKTAIL_VISIBILITY = "cocktailVisibility";

    public static final int COCKTAIL_VISIBILITY_SHOW = 1;
    public static final int COCKTAIL_VISIBILITY_HIDE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_COCKTAIL_UPDATE:
                int[] cocktailIds = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
                if (cocktailIds != null) {
                    onUpdate(context, SlookCocktailManager.getInstance(context), cocktailIds);
                }
                break;
            case ACTION_COCKTAIL_ENABLED:
                onEnabled(context);
                break;
            case ACTION_COCKTAIL_DISABLED:
                onDisabled(context);
                break;
            case ACTION_COCKTAIL_VISIBILITY_CHANGED:
                onVisibilityChanged(context, intent.getIntExtra(EXTRA_COCKTAIL_ID, 0),
                        intent.getIntExtra(EXTRA_COCKTAIL_VISIBILITY, COCKTAIL_VISIBILITY_HIDE));
                break;
            default:
                break;
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }

    public void onEnabled(Context context) {
    }

    public void onDisabled(Context context) {
    }

    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
    }
}
