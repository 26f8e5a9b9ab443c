/*
 * Edge panel provider that ties the panel's lifecycle to PanelService and builds the panel's
 * RemoteViews. Lifecycle callbacks become actions sent through startPanelService, and a stop
 * request is sent only when isServiceRunning finds the service running. The update methods rebuild
 * views from SettingsStore and push them to every cocktail id the manager reports for this
 * provider. The public methods restart the service, rebuild the panel or refresh its one-row list.
 */
package calravia.monitoredge.edge;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.FloatActivity;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

/**
 * The edge panel's provider. The edge host calls it as the system calls an AppWidgetProvider: an
 * added or shown panel starts PanelService, a removed or hidden one stops it. Each panel holds the
 * monitor row (MonitorUtils.getRemoteViews, served as a one-row list by MonitorListService) and a
 * side area with the float mode, Device Care and rate buttons.
 */
public class CocktailMonitor extends SlookCocktailProvider {

    /**
     * Intent actions PanelService receives; SensorProbeTest expects the RESTART_MONITOR text on
     * the probe's restart request.
     */
    public static final String START_MONITOR = "calravia.monitoredge.action.START_MONITOR";
    public static final String STOP_MONITOR = "calravia.monitoredge.action.STOP_MONITOR";
    public static final String RESTART_MONITOR = "calravia.monitoredge.action.RESTART_MONITOR";

    /**
     * Views are pushed before the service start, so the panel gets its layout even if that start
     * throws.
     */
    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
        updateWidget(context);
        startPanelService(context, START_MONITOR, false);
    }

    @Override
    public void onEnabled(Context context) {
        startPanelService(context, START_MONITOR, false);
    }

    @Override
    public void onDisabled(Context context) {
        stopPanelService(context);
    }

    @Override
    public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
        // Any visibility other than shown, unknown values included, stops the service.
        if (visibility == COCKTAIL_VISIBILITY_SHOW) {
            startPanelService(context, START_MONITOR, false);
        } else {
            stopPanelService(context);
        }
    }

    /**
     * Rebinds the shared monitor row from the current settings.
     */
    public void refreshListViews(Context context) {
        MonitorUtils.refreshRemoteViews(context);
    }

    /**
     * Pushes the panel views to every panel the host shows.
     */
    public void updateWidget(Context context) {
        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        // One RemoteViews is built and sent to every id, so all panels share one settings
        // snapshot.
        RemoteViews panelViews = buildPanelViews(context);
        // With no panel on the host the id array is empty and nothing is sent.
        for (int cocktailId : getCocktailIds(context, cocktailManager)) {
            cocktailManager.updateCocktail(cocktailId, panelViews);
        }
    }

    /**
     * Tells the host the monitor row changed, so each panel reads it again.
     */
    public void notifyListChanged(Context context) {
        SlookCocktailManager cocktailManager = SlookCocktailManager.getInstance(context);
        for (int cocktailId : getCocktailIds(context, cocktailManager)) {
            // Only the list's data is refreshed; the rest of each panel keeps its last views.
            cocktailManager.notifyCocktailViewDataChanged(cocktailId, R.id.panel_list);
        }
    }

    public boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Compares full class names, so callers must pass a fully qualified name as getName
            // returns it.
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceInfo.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends one of PanelService's actions. With restart true, a running task is torn down first so
     * that changed settings apply. The host calls the app in the background, where from API 26 on
     * startService may throw; as StandOutWindow.sendShow does, the retry then uses
     * startForegroundService, which PanelService answers with startForeground.
     */
    public void startPanelService(Context context, String action, boolean restart) {
        Intent intent = new Intent(context, PanelService.class);
        intent.setAction(action);
        // The extra is always set, and it is false for plain start and stop requests.
        intent.putExtra("restart", restart);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Only API 26 and later refuse a background start; anything else is not retried.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                throw e;
            }
            // The same intent, with its action and extra, is sent again.
            context.startForegroundService(intent);
        }
    }

    /**
     * The monitors changed: a panel on the host gets its service restarted, and PanelService stops
     * itself when no monitor is on.
     */
    public void updateServiceState(Context context) {
        // With no panel on the host nothing is sent, so a settings change never starts the service
        // on its own.
        if (getCocktailIds(context, SlookCocktailManager.getInstance(context)).length > 0) {
            startPanelService(context, RESTART_MONITOR, true);
        }
    }

    /**
     * Rebinds the monitor row and pushes the panels again, for a changed set of sections.
     */
    public void updateLayout(Context context) {
        refreshListViews(context);
        updateWidget(context);
    }

    /**
     * Only a running service is stopped, so a hidden panel does not start one just to end it.
     */
    private void stopPanelService(Context context) {
        if (isServiceRunning(context, PanelService.class.getName())) {
            startPanelService(context, STOP_MONITOR, false);
        }
    }

    private int[] getCocktailIds(Context context, SlookCocktailManager cocktailManager) {
        int[] cocktailIds = cocktailManager.getCocktailIds(new ComponentName(context, CocktailMonitor.class));
        // A null from the manager becomes an empty array, so callers can loop or check length
        // without a null test.
        return cocktailIds != null ? cocktailIds : new int[0];
    }

    /**
     * The panel: the monitor row as a list, the panel colour, and the side area's buttons and
     * divider as set in the sub area settings.
     */
    private RemoteViews buildPanelViews(Context context) {
        SettingsStore settings = new SettingsStore(context);
        // Built fresh on each call from the current settings; nothing is cached here.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.edge_panel_layout);

        // The list's rows come from MonitorListService, which serves a single monitor row.
        views.setRemoteAdapter(R.id.panel_list, new Intent(context, MonitorListService.class));
        // The stored colour must be an Integer; any other type fails the cast.
        views.setInt(R.id.panel_root, "setBackgroundColor", (int) settings.readPreference("key_panel_color"));

        Intent floatIntent = new Intent(context, FloatActivity.class);
        // NEW_TASK is needed to start an activity from outside one, and CLEAR_TASK drops any task
        // FloatActivity already has, so it starts anew.
        floatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 1, 2 and 3 keep the three button PendingIntents apart; UPDATE_CURRENT
        // refreshes an existing one with this intent's extras.
        views.setOnClickPendingIntent(R.id.button_float_mode, PendingIntent.getActivity(context, 1, floatIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        setVisible(views, R.id.button_float_mode, (boolean) settings.readPreference("key_show_float_mode_button"));

        // The button opens the Device Care (or Smart Manager) app found by SensorProbe, with its icon
        // chosen as in SubAreaFragment. No package or no launcher entry hides it.
        String deviceCarePackage = (String) settings.readPreference("key_device_care_package");
        // A null package skips the package manager, and a package with no launcher entry also
        // gives null.
        Intent deviceCareIntent = deviceCarePackage != null ? context.getPackageManager().getLaunchIntentForPackage(deviceCarePackage) : null;
        if (deviceCareIntent != null) {
            // Only that exact package name gets the first icon; any other package that was found
            // gets the second.
            views.setImageViewResource(R.id.button_device_care, deviceCarePackage.equals("com.samsung.android.lool") ? R.drawable.ic_device_care : R.drawable.ic_smart_manager);
            views.setOnClickPendingIntent(R.id.button_device_care, PendingIntent.getActivity(context, 2, deviceCareIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Hidden unless both the launch intent exists and the setting is on; without an intent the
        // button also gets no click action.
        setVisible(views, R.id.button_device_care, deviceCareIntent != null && (boolean) settings.readPreference("key_show_device_care_button"));

        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens the market details view for this app's own package name in a new task.
        views.setOnClickPendingIntent(R.id.button_rate_us, PendingIntent.getActivity(context, 3, rateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        setVisible(views, R.id.button_rate_us, (boolean) settings.readPreference("key_show_rate_us_button"));

        setVisible(views, R.id.sub_area_divider, (boolean) settings.readPreference("key_show_sub_area_divider"));
        // The colour is set whether or not the divider is shown.
        views.setInt(R.id.sub_area_divider, "setBackgroundColor", (int) settings.readPreference("key_sub_area_divider_color"));
        return views;
    }

    private void setVisible(RemoteViews views, int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button frees its space in the side area.
        views.setViewVisibility(viewId, visible ? View.VISIBLE : View.GONE);
    }
}
