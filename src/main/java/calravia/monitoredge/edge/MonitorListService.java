/*
 * RemoteViewsService for the panel list: each adapter bind gets a new factory that reports one row
 * and builds it on demand from MonitorUtils.getRemoteViews, so the factory holds no data of its
 * own.
 */
package calravia.monitoredge.edge;

import app.monitor.panel2.MonitorUtils;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Serves the edge panel's list: one row, the shared monitor views from MonitorUtils.getRemoteViews.
 * PanelService fills that row; CocktailMonitor.notifyListChanged makes the host read it again.
 */
public class MonitorListService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context, so the factory does not hold on to this service.
        return new MonitorRowFactory(getApplicationContext());
    }

    public static class MonitorRowFactory implements RemoteViewsFactory {
        public final Context context;

        public MonitorRowFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // Always one row, and getViewAt never checks the position.
            return 1;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            return MonitorUtils.getRemoteViews(context);
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The single row always has id 0, which keeps the stable-id promise below true.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
