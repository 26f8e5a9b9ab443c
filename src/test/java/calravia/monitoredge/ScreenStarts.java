/*
 * Starts each entry point of the app under Robolectric, with native graphics and a fixed 360x740dp
 * xhdpi screen. Each resulting view is rendered to a PNG file. launcher resolves and starts the
 * launch intent. floatMenuAndCpuWindow walks the FloatActivity dialogs, with an OverlayRig
 * delivering the service start. edgePanel sends the host's update broadcast, runs PanelService for
 * one tick and fills the panel's list from MonitorListService. reportMemory runs before each
 * method so memory figures are not empty. Every drawing goes through save, which lays out views
 * that no window has sized.
 */
package calravia.monitoredge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.android.internal.widget.IRemoteViewsFactory;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.overlay.OverlayRig;
import calravia.monitoredge.edge.CocktailMonitor;
import calravia.monitoredge.edge.MonitorListService;
import calravia.monitoredge.edge.PanelTestSupport;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.panel.PanelService;
import calravia.monitoredge.view.FloatActivity;

/**
 * Not a test (surefire leaves it out by its name): the README's start command. It starts each entry
 * point as its host does, doing only the host's part, and draws what the user sees to
 * target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenStarts {

    /**
     * The widget id bound to CocktailMonitor; the broadcast and getViewFor have to use the same
     * id.
     */
    private static final int PANEL = 1;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's ActivityManager reports no memory; as a device would, it gives this machine's. */
    @Before
    public void reportMemory() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Reads /proc/meminfo of the machine running the test; where that file does not exist,
        // readAllLines throws and the method errors.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // A line such as "MemTotal:  16318480 kB" splits on whitespace into label, number and
            // unit.
            String[] field = line.split("\\s+");
            // The values are in kB, and a shift left by 10 multiplies by 1024 to give bytes:
            // 16318480 kB becomes 16710123520 bytes. A label that never appears leaves its field
            // at 0.
            if (field[0].equals("MemTotal:")) memory.totalMem = Long.parseLong(field[1]) << 10;
            if (field[0].equals("MemAvailable:")) memory.availMem = Long.parseLong(field[1]) << 10;
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /** The home screen resolves the app's MAIN/LAUNCHER entry and starts it. */
    @Test
    public void launcher() throws Exception {
        PanelTestSupport.prepare(); // storage mounted, the machine's sensors kept out
        // The package manager builds the launch intent from the manifest's MAIN/LAUNCHER entry;
        // the class is then loaded by name, so no activity is hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        View screen = Robolectric.buildActivity(activity.asSubclass(Activity.class), launch)
                .setup().get().getWindow().getDecorView();
        // Runs what the activity posted during setup before the screen is drawn.
        ShadowLooper.idleMainLooper();
        save(screen, "launcher");
    }

    /**
     * FloatActivity with the overlay permission granted: the user reads the overlay notice, then
     * the options list is up; tapping CPU starts the window's service, which adds its overlay.
     */
    @Test
    public void floatMenuAndCpuWindow() throws Exception {
        OverlayRig rig = new OverlayRig();
        try {
            Robolectric.buildActivity(FloatActivity.class).setup();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click's handling so that the dialog it opens is the latest one when fetched
            // next.
            ShadowLooper.idleMainLooper();
            AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
            save(options.getWindow().getDecorView(), "float-menu");

            ListView items = options.getListView();
            int cpu = 0;
            // Finds the position of the CPU item by comparing each item's text with the title
            // string.
            while (!app.getString(R.string.title_cpu).equals(String.valueOf(items.getItemAtPosition(cpu)))) {
                cpu++;
            }
            shadowOf(options).clickOnItem(cpu);
            rig.deliver(); // the system hands the started service intent to the window's service
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // its fade-in and first values
            // The overlay is read from the service's own window manager, and the last view added
            // to it is taken as the CPU window.
            WindowManager windows = rig.service(CpuFloatWindow.class).windowManager;
            List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
            save(overlays.get(overlays.size() - 1), "cpu-window");
        } finally {
            rig.tearDown();
        }
    }

    /**
     * The edge host with one panel of this app: its update broadcast to CocktailMonitor, the
     * started PanelService ticking once, and the pushed panel applied with its list read from
     * MonitorListService, as the host binds it.
     */
    @Test
    public void edgePanel() throws Exception {
        PanelTestSupport.prepare();
        AppWidgetManager host = AppWidgetManager.getInstance(app);
        // Binding the id to CocktailMonitor makes the host's view for PANEL come from that
        // provider's updates.
        shadowOf(host).bindAppWidgetId(PANEL, new ComponentName(app, CocktailMonitor.class));
        app.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[] {PANEL}));
        ShadowLooper.idleMainLooper();

        // The receiver started the service itself; its intent is taken from the shadow's queue and
        // has to carry START_MONITOR.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CocktailMonitor.START_MONITOR, start.getAction());
        ServiceController<PanelService> service =
                Robolectric.buildService(PanelService.class, start).create().startCommand(0, 1);
        try {
            // PanelService ticks on its own HandlerThread; idling that looper runs the pending
            // first tick right away on the test thread.
            shadowOf(service.get().handlerThread.getLooper()).idle(); // the first tick
            View panel = shadowOf(host).getViewFor(PANEL);
            // The list in the applied panel has no rows until fillList binds MonitorListService
            // and sets them.
            fillList(panel.findViewById(R.id.panel_list), new Intent(app, MonitorListService.class));
            save(panel, "edge-panel");
        } finally {
            // Stops the panel thread even when drawing failed, so it does not go on ticking into
            // the next method.
            service.get().stopMonitoring(false);
        }
    }

    /** The host's part for a RemoteViews list: bind the list's service and apply each row it serves. */
    private void fillList(ListView list, Intent serviceIntent) throws Exception {
        // onBind returns the factory's binder; Stub.asInterface wraps it, and since the service is
        // in-process the calls go straight to the factory.
        IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(MonitorListService.class, serviceIntent).create().get().onBind(serviceIntent));
        // Called first, as a host does, so that the count and rows reflect the current data.
        rows.onDataSetChanged();
        int count = rows.getCount();
        RemoteViews[] views = new RemoteViews[count];
        for (int i = 0; i < count; i++) {
            // All rows are fetched up front; the adapter below only inflates them.
            views[i] = rows.getViewAt(i);
        }
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return count;
            }

            public Object getItem(int position) {
                return views[position];
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // apply inflates a new view for every call; convertView is never reused.
                return views[position].apply(parent.getContext(), parent);
            }
        });
    }

    /** Draws a view at its laid-out size, or at the screen's size for one no window has placed. */
    private void save(View view, String name) throws Exception {
        // A width of 0 marks a view that was never laid out, such as the panel from getViewFor; it
        // is measured exactly to the screen size.
        if (view.getWidth() == 0) {
            DisplayMetrics screen = app.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // The bitmap takes the view's laid-out size, which is why the layout step above has to run
        // for views no window placed.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory; mkdirs leaves an existing one alone,
        // and each run overwrites name.png.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
