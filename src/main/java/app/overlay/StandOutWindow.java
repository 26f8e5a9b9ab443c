/*
 * Runs floating overlay windows from a foreground Android service and keeps them in a static
 * registry, keyed by subclass and integer id. Callers use the static send methods, which build
 * action intents and deliver them with startService, retrying with startForegroundService on
 * Android O and later when that start is refused. onStartCommand then shows, closes, re-flags or
 * repositions the window while holding the service's own monitor. Window state 1 marks a shown
 * window, 2 one being closed, and 0 is written when adding fails or a fade-out finishes. Closing
 * the last window of a subclass ends the service, and handleTouch drags windows and saves their
 * position per orientation.
 */
package app.overlay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;
import app.overlay.window.TouchState;
import app.overlay.window.WindowView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public abstract class StandOutWindow
extends Service {
    private static final String CLASS = "StandOutWindow";
    /**
     * These action strings are what onStartCommand dispatches on; SHOW and RESTORE share one case,
     * and each other action has its own.
     */
    private static final String ACTION_SHOW = "SHOW";
    private static final String ACTION_RESTORE = "RESTORE";
    private static final String ACTION_CLOSE = "CLOSE";
    private static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    private static final String ACTION_UPDATE_FLAG = "UPDATE_FLAG";
    private static final String ACTION_UPDATE_POSITION = "UPDATE_POSITION";
    /**
     * One static instance serves every subclass in the process, keyed by subclass and then by id;
     * onStartCommand registers a window after its addView succeeds, and closeWindow drops it on
     * removal.
     */
    public static final WindowRegistry registry = new WindowRegistry();
    public WindowManager windowManager;
    public NotificationManager notificationManager;
    /**
     * Records that startForeground has run, so the show path does not call it again; closeWindow
     * clears it once this subclass has no windows left.
     */
    public boolean foreground;

    /**
     * When the window is already registered this builds RESTORE with a data URI made from the
     * class and id, otherwise SHOW with no data; onStartCommand handles both the same way.
     */
    public static Intent createShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        Intent intent;
        boolean exists = registry.getWindow(id, cls) != null;
        String action = exists ? ACTION_RESTORE : ACTION_SHOW;
        Uri uri = exists ? Uri.parse("standout://" + cls + '/' + id) : null;
        intent = new Intent(context, cls).putExtra("id", id).setAction(action).setData(uri);

        return intent;
    }

    /**
     * Returns null when the window is not registered, so sendUpdateFlag sends nothing for an
     * unknown id.
     */
    public static Intent createUpdateFlagIntent(Context context, Class<? extends StandOutWindow> cls, int id, boolean touchable) {
        Intent intent;

        if (registry.getWindow(id, cls) != null) {
            Uri uri = Uri.parse("standout://" + cls + '/' + id);
            intent = new Intent(context, cls).putExtra("id", id).putExtra("touchable", touchable).setAction(ACTION_UPDATE_FLAG).setData(uri);
            return intent;
        }

        return null;
    }

    /**
     * Uses the same registered-window check as createUpdateFlagIntent and returns null for an
     * unknown id; sendCloseAll also uses it as its existence check.
     */
    public static Intent createUpdatePositionIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        Intent intent;

        if (registry.getWindow(id, cls) != null) {
            Uri uri = Uri.parse("standout://" + cls + '/' + id);
            intent = new Intent(context, cls).putExtra("id", id).setAction(ACTION_UPDATE_POSITION).setData(uri);
            return intent;
        }

        return null;
    }

    /**
     * Carries no id or data, because CLOSE_ALL acts on every window of the class.
     */
    public static Intent createCloseAllIntent(Context context, Class<? extends StandOutWindow> cls) {
        Intent intent = new Intent(context, cls).setAction(ACTION_CLOSE_ALL);
        return intent;
    }

    public abstract String getAppName();

    /**
     * handleTouch uses this to pick preference keys: 981 to 985 select the cpu, gpu, memory,
     * network and storage keys, and any other value selects the battery keys.
     */
    public abstract int getAppId();

    public abstract int getIconId();

    public abstract StandOutLayoutParams createLayoutParams(int n);

    public abstract void populateWindow(int n, WindowView windowView, FrameLayout frameLayout);

    /**
     * closeWindow calls this after setting state 2 and before the fade-out or removal; a second
     * close of a window already in state 2 returns before reaching it.
     */
    public abstract void onWindowClosing();

    public abstract void onWindowCreating(int i);

    /**
     * Returning null means the service can be started but not bound, so every request arrives
     * through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        this.foreground = false;
        // Entering the foreground at creation, with notification id 98, meets the Android O rule
        // that a service started through startForegroundService must call startForeground
        // promptly, whatever action its intent carries.
        Notification notification = MonitorUtils.createFloatNotification(this.getApplicationContext(), false);
        if (!this.foreground) {
            this.startForeground(98, notification);
            this.foreground = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every registered window of this subclass goes through closeWindow, with the same
        // notification and shutdown steps as a single close.
        this.closeAll();
    }

    /**
     * Every path returns START_NOT_STICKY, including a null intent, a null action and an unknown action. A
     * missing id extra reads as 0, and -1 is rejected with an exception.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent == null) {
            Log.w(CLASS, "Tried to onStartCommand() with a null intent.");
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra("id", 0);
        if (id == -1) {
            throw new RuntimeException("ID cannot equals StandOutWindow.ONGOING_NOTIFICATION_ID");
        }
        // The SHOW/RESTORE, UPDATE_FLAG and UPDATE_POSITION cases lock this instance, the same
        // monitor that the synchronized closeWindow and closeAll use, so they cannot interleave
        // with those methods on one service.
        switch (action) {
            case ACTION_SHOW: 
            case ACTION_RESTORE: {
                StandOutWindow standOutWindow = this;
                synchronized (standOutWindow) {
                    // A registered view for the id is reused; an id with no entry gets a new
                    // WindowView.
                    WindowView wrapper = registry.getWindow(id, this.getClass());
                    if (wrapper == null) {
                        wrapper = new WindowView(this, id);
                    }
                    // State 1 means the window is already on screen, so a repeated show only logs.
                    if (wrapper.state == 1) {
                        Log.d(CLASS, "Window " + id + " is already shown.");
                        break;
                    }
                    // State is set to 1 before addView and reset to 0 in the catch, so a failed
                    // add does not leave a window marked as shown.
                    wrapper.state = 1;
                    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    StandOutLayoutParams params = wrapper.getLayoutParams();
                    // A refused addView leaves the window unshown and unregistered, so a later
                    // show tries again.
                    try {
                        this.windowManager.addView(wrapper, params);
                        // The fade-in runs on the view's first child, not on the root that the
                        // window manager holds.
                        if (anim != null) {
                            wrapper.getChildAt(0).startAnimation(anim);
                        }
                    }
                    catch (Exception e) {
                        System.gc();
                        Log.d(CLASS, "Window " + id + " could not be added to the window manager.");
                        wrapper.state = 0;
                        break;
                    }
                    // The per-class array is created on first use; with ids 3 and 7 shown for one
                    // class, the map holds one entry whose array has the keys 3 and 7.
                    SparseArray<WindowView> windows = registry.mWindowsByClass.get(this.getClass());
                    if (windows == null) {
                        windows = new SparseArray<>();
                        registry.mWindowsByClass.put(this.getClass(), windows);
                    }
                    windows.put(id, wrapper);
                    // Re-enters the foreground when the flag is false, as it is after closeWindow
                    // removed the last window; any exception is swallowed, and the window stays
                    // shown and registered.
                    try {
                        Notification notification = MonitorUtils.createFloatNotification(this.getApplicationContext(), false);
                        if (!this.foreground) {
                            this.startForeground(98, notification);
                            this.foreground = true;
                        }
                    }
                    catch (Exception e) {
                    }
                    break;
                }
            }
            case ACTION_CLOSE: {
                this.closeWindow(id);
                break;
            }
            case ACTION_CLOSE_ALL: {
                this.closeAll();
                break;
            }
            case ACTION_UPDATE_FLAG: {
                // touchable defaults to true when the extra is absent.
                boolean touchable = intent.getBooleanExtra("touchable", true);
                StandOutWindow standOutWindow = this;
                synchronized (standOutWindow) {
                    WindowView wrapper = registry.getWindow(id, this.getClass());
                    // Only a registered window in state 1 is updated; any other case ends the
                    // command unchanged.
                    if (wrapper == null || wrapper.state != 1) break;
                    if (touchable) {
                        WindowManager.LayoutParams params = wrapper.getLayoutParams();
                        // Clearing FLAG_NOT_TOUCHABLE lets the window take touches again, and the else branch
                        // sets the bit. StandOutLayoutParams ties the same bit to its touchable
                        // argument.
                        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        // The window is looked up again through its owner's class. With no entry
                        // the owning service is stopped, and states 0 and 2 skip the update, so
                        // only a shown window receives the new flags.
                        StandOutWindow owner = wrapper.owner;
                        int wrapperId = wrapper.id;
                        WindowRegistry reg = registry;
                        WindowView window = reg.getWindow(wrapperId, owner.getClass());
                        if (window == null) {
                            owner.stopSelf();
                            System.gc();
                            Log.d(CLASS, "Tried to updateViewLayout(" + wrapperId + ") a null window.");
                        } else if (window.state != 0 && window.state != 2) {
                            try {
                                // setLayoutParams keeps the view's own params in step with those
                                // given to the window manager; a failing update is reported
                                // through MonitorUtils.startCrashActivity, tagged CODE_WUVL.
                                window.setLayoutParams(params);
                                owner.windowManager.updateViewLayout(window, params);
                            }
                            catch (Exception e) {
                                System.gc();
                                MonitorUtils.startCrashActivity(owner.getApplicationContext(), e, "CODE_WUVL");
                            }
                        }
                    } else {
                        // Follows the same sequence as the touchable branch, but sets
                        // FLAG_NOT_TOUCHABLE so touches pass through to whatever lies beneath.
                        WindowManager.LayoutParams params = wrapper.getLayoutParams();
                        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                        StandOutWindow owner = wrapper.owner;
                        int wrapperId = wrapper.id;
                        WindowRegistry reg = registry;
                        WindowView window = reg.getWindow(wrapperId, owner.getClass());
                        if (window == null) {
                            owner.stopSelf();
                            System.gc();
                            Log.d(CLASS, "Tried to updateViewLayout(" + wrapperId + ") a null window.");
                        } else if (window.state != 0 && window.state != 2) {
                            try {
                                window.setLayoutParams(params);
                                owner.windowManager.updateViewLayout(window, params);
                            }
                            catch (Exception e) {
                                System.gc();
                                MonitorUtils.startCrashActivity(owner.getApplicationContext(), e, "CODE_WUVL");
                            }
                        }
                    }
                    // The close button follows the touch flag: it is visible when the window takes
                    // touches and GONE when it does not.
                    View closeButton = new OverlayPanel(wrapper, id).views.closeButton;
                    closeButton.setVisibility(touchable ? View.VISIBLE : View.GONE);
                    break;
                }
            }
            case ACTION_UPDATE_POSITION: {
                StandOutWindow standOutWindow = this;
                synchronized (standOutWindow) {
                    WindowView wrapper = registry.getWindow(id, this.getClass());
                    if (wrapper != null && wrapper.state == 1) {
                        // Delivers the current resource configuration to a shown window's view
                        // through the same callback that a configuration change uses.
                        wrapper.onConfigurationChanged(this.getResources().getConfiguration());
                        break;
                    }
                    break;
                }
            }
            // An unknown action ends the command with no effect.
            default: {
                return START_NOT_STICKY;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * dx and dy are read before this event updates dragState, so they hold the offset from the
     * down point to the previous event. The tap test and the drag threshold both use that offset.
     */
    public void handleTouch(WindowView wrapper, MotionEvent event, boolean panelVisible, boolean savePosition, View panelView) {
        TouchState dragState = wrapper.dragState;
        // Example: a down at (100,100) and a last move at (105,103) give dx 5 and dy 3 on the up
        // event, both under touchSlop 10, so the up counts as a tap.
        int dx = dragState.lastX - dragState.downX;
        int dy = dragState.lastY - dragState.downY;
        StandOutLayoutParams params = wrapper.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragState.lastX = (int)event.getRawX();
                dragState.lastY = (int)event.getRawY();
                dragState.downX = dragState.lastX;
                dragState.downY = dragState.lastY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragState.isDragging = false;
                if (savePosition) {
                    // The position is saved on every up, taps included, under keys ending in
                    // _landscape or _portrait, so each orientation keeps its own spot. With appId
                    // 982 in portrait at x 40 and y 300, key_gpu_window_pos_x_portrait becomes 40.
                    int x = params.x;
                    int y = params.y;
                    String orientation = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "_landscape" : "_portrait";
                    SettingsStore appSettings = new SettingsStore(this.getApplicationContext());
                    switch (this.getAppId()) {
                        case 981: {
                            appSettings.writePreference("key_cpu_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_cpu_window_pos_y" + orientation, y);
                            break;
                        }
                        case 982: {
                            appSettings.writePreference("key_gpu_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_gpu_window_pos_y" + orientation, y);
                            break;
                        }
                        case 983: {
                            appSettings.writePreference("key_memory_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_memory_window_pos_y" + orientation, y);
                            break;
                        }
                        case 984: {
                            appSettings.writePreference("key_network_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_network_window_pos_y" + orientation, y);
                            break;
                        }
                        case 985: {
                            appSettings.writePreference("key_storage_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_storage_window_pos_y" + orientation, y);
                            break;
                        }
                        default: {
                            appSettings.writePreference("key_battery_window_pos_x" + orientation, x);
                            appSettings.writePreference("key_battery_window_pos_y" + orientation, y);
                        }
                    }
                }
                // The panel is toggled only for a single pointer, with panelVisible true, a
                // non-null panel view and movement under touchSlop on both axes.
                if (event.getPointerCount() != 1) break;
                boolean is_tap = Math.abs(dx) < params.touchSlop && Math.abs(dy) < params.touchSlop;
                if (!panelVisible || panelView == null || !is_tap) break;
                if (panelView.getVisibility() == View.GONE) {
                    panelView.setVisibility(View.VISIBLE);
                    break;
                }
                panelView.setVisibility(View.GONE);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // lastDx and lastDy are the step since the previous event and are added to the
                // params once dragging; dx and dy only decide whether dragging starts.
                int lastDx = (int)event.getRawX() - dragState.lastX;
                int lastDy = (int)event.getRawY() - dragState.lastY;
                dragState.lastX = (int)event.getRawX();
                dragState.lastY = (int)event.getRawY();
                // Example: down at x 100, then moves to 108, 112 and 115. On the 112 event dx is
                // 8, so nothing moves; on the 115 event dx is 12, dragging starts and x grows by
                // 3. isDragging then holds until ACTION_UP, so small later steps keep moving the
                // window.
                if (dragState.isDragging || Math.abs(dx) >= params.touchSlop || Math.abs(dy) >= params.touchSlop) {
                    dragState.isDragging = true;
                    // With more than one pointer the params stay unchanged, but the mover still
                    // reapplies the current position.
                    if (event.getPointerCount() == 1) {
                        params.x += lastDx;
                        params.y += lastDy;
                    }
                    // A WindowMover is built on this WindowView; moveTo followed by apply hands it
                    // the updated x and y.
                    WindowView.WindowMover windowMover = wrapper.new WindowMover();
                    windowMover.moveTo(params.x, params.y);
                    windowMover.apply();
                }
            }
        }
    }

    /**
     * Tries a plain startService first. An IllegalStateException, which Android O and later throw
     * for a start from the background, leads to a retry with startForegroundService, whose
     * startForeground requirement onCreate already meets.
     */
    public static void sendShow(Context context, Class<? extends StandOutWindow> cls, int id) {
        try {
            context.startService(createShowIntent(context, cls, id));
        }
        catch (IllegalStateException e) {
            int sdkInt = Build.VERSION.SDK_INT;
            Intent intent = createShowIntent(context, cls, id);
            if (sdkInt >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * Sends nothing when cls has no registered window with this id; otherwise the intent is
     * delivered the same way as in sendShow.
     */
    public static void sendUpdateFlag(Context context, Class<? extends StandOutWindow> cls, int id, boolean touchable) {
        if (createUpdateFlagIntent(context, cls, id, touchable) != null) {
            try {
                context.startService(createUpdateFlagIntent(context, cls, id, touchable));
            }
            catch (IllegalStateException e) {
                int sdkInt = Build.VERSION.SDK_INT;
                Intent intent = createUpdateFlagIntent(context, cls, id, touchable);
                if (sdkInt >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Uses the same guard and delivery as sendUpdateFlag, for the position refresh.
     */
    public static void sendUpdatePosition(Context context, Class<? extends StandOutWindow> cls, int id) {
        if (createUpdatePositionIntent(context, cls, id) != null) {
            try {
                context.startService(createUpdatePositionIntent(context, cls, id));
            }
            catch (IllegalStateException e) {
                int sdkInt = Build.VERSION.SDK_INT;
                Intent intent = createUpdatePositionIntent(context, cls, id);
                if (sdkInt >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * The id only gates the send: CLOSE_ALL goes out when that window is registered and then
     * closes every window of cls, not just that id.
     */
    public static void sendCloseAll(Context context, Class<? extends StandOutWindow> cls, int id) {
        if (createUpdatePositionIntent(context, cls, id) != null) {
            try {
                context.startService(createCloseAllIntent(context, cls));
            }
            catch (IllegalStateException e) {
                int sdkInt = Build.VERSION.SDK_INT;
                Intent intent = createCloseAllIntent(context, cls);
                if (sdkInt >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        }
    }

    /**
     * A missing id stops the service and returns. A window already in state 2 is left to the close
     * in progress, so a second close returns at once.
     */
    public final synchronized void closeWindow(int id) {
        WindowRegistry reg = registry;
        Class<? extends StandOutWindow> cls = this.getClass();
        WindowView windowView = reg.getWindow(id, cls);
        if (windowView == null) {
            this.stopSelf();
            Log.d(CLASS, "Tried to close(" + id + ") a null window.");
            System.gc();
            return;
        }
        if (windowView.state == 2) {
            return;
        }
        windowView.state = 2;
        this.onWindowClosing();
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // A window with a measured size fades out and is removed when the animation ends; a view
        // with no measured width or height is removed at once in the else branch below.
        if (windowView.getMeasuredWidth() > 0 && windowView.getMeasuredHeight() > 0) {
            try {
                // Without an animation the view is removed and unregistered before this method
                // returns.
                if (fadeOutAnimation == null) {
                    this.windowManager.removeView(windowView);
                    reg = registry;
                    cls = this.getClass();
                    reg.removeWindow(id, cls);
                    // Once this subclass has no windows left, the service leaves the foreground.
                    // getWindowClassCount counts only subclasses that still have windows, because
                    // removeWindow drops a class's entry when its last id goes.
                    if (this.getWindowIds().isEmpty()) {
                        this.foreground = false;
                        boolean failed = false;
                        int sdkInt = Build.VERSION.SDK_INT;
                        // On Android N and below, stopForeground(true) drops notification 98. It
                        // is posted again while another subclass still has windows; otherwise
                        // action_unregister_receiver is broadcast. For example, with cpu and gpu
                        // windows open, closing the last cpu window leaves a count of 1, so the
                        // notification is reposted.
                        if (sdkInt <= Build.VERSION_CODES.N) {
                            try {
                                this.stopForeground(true);
                                this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (this.notificationManager != null) {
                                    Notification notification = MonitorUtils.createFloatNotification(this.getApplicationContext(), true);
                                    if (notification != null) {
                                        if (reg.getWindowClassCount() >= 1) {
                                            this.notificationManager.notify(98, notification);
                                        } else {
                                            Intent intent = new Intent("action_unregister_receiver");
                                            this.getApplicationContext().sendBroadcast(intent);
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                failed = true;
                            }
                        } else if (reg.getWindowClassCount() < 1) {
                            // On Android O and later nothing happens here while another subclass
                            // has windows; when none has, the broadcast goes out and a
                            // notification built with false is shown through
                            // MonitorUtils.showNotification.
                            Intent intent = new Intent("action_unregister_receiver");
                            this.getApplicationContext().sendBroadcast(intent);
                            MonitorUtils.showNotification(this.getApplicationContext(), MonitorUtils.createFloatNotification(this.getApplicationContext(), false), 98);
                        }
                        // stopSelf runs only if the notification steps did not throw; an exception
                        // from either step sets failed and leads to the stopForeground below.
                        if (!failed) {
                            try {
                                this.stopSelf();
                            }
                            catch (Exception e) {
                                failed = true;
                            }
                        }
                        // leaving the foreground is only the fallback when the shutdown above failed
                        if (failed) {
                            this.stopForeground(true);
                        }
                    }
                } else {
                    // When the fade-out finishes, the listener runs the same removal and shutdown
                    // sequence as the branch above and also writes state 0 to the removed view.
                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            StandOutWindow.this.windowManager.removeView(windowView);
                            windowView.state = 0;
                            WindowRegistry windowRegistry = registry;
                            Class<? extends StandOutWindow> class_ = StandOutWindow.this.getClass();
                            windowRegistry.removeWindow(id, class_);
                            Set<Integer> ids = StandOutWindow.this.getWindowIds();
                            if (ids.size() == 0) {
                                StandOutWindow.this.foreground = false;
                                boolean failed = false;
                                int sdkInt = Build.VERSION.SDK_INT;
                                if (sdkInt <= Build.VERSION_CODES.N) {
                                    try {
                                        StandOutWindow.this.stopForeground(true);
                                        if (StandOutWindow.this.notificationManager != null) {
                                            Notification notification = MonitorUtils.createFloatNotification(StandOutWindow.this.getApplicationContext(), true);
                                            if (notification != null) {
                                                if (windowRegistry.getWindowClassCount() >= 1) {
                                                    StandOutWindow.this.notificationManager.notify(98, notification);
                                                } else {
                                                    Intent intent = new Intent("action_unregister_receiver");
                                                    StandOutWindow.this.getApplicationContext().sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        failed = true;
                                    }
                                } else if (windowRegistry.getWindowClassCount() < 1) {
                                    Intent intent = new Intent("action_unregister_receiver");
                                    StandOutWindow.this.getApplicationContext().sendBroadcast(intent);
                                    MonitorUtils.showNotification(StandOutWindow.this.getApplicationContext(), MonitorUtils.createFloatNotification(StandOutWindow.this.getApplicationContext(), false), 98);
                                }
                                if (!failed) {
                                    try {
                                        StandOutWindow.this.stopSelf();
                                    }
                                    catch (Exception e) {
                                        failed = true;
                                    }
                                }
                                // leaving the foreground is only the fallback when the shutdown above failed
                                if (failed) {
                                    StandOutWindow.this.stopForeground(true);
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The fade-out runs on the first child, like the fade-in on show.
                    windowView.getChildAt(0).startAnimation(fadeOutAnimation);
                }
            }
            catch (Exception e) {
                // A failure while removing or starting the animation is reported through
                // startCrashActivity, tagged CODE_WC, and the window stays in state 2.
                System.gc();
                MonitorUtils.startCrashActivity(this.getApplicationContext(), e, "CODE_WC");
            }
        } else {
            // An unmeasured view skips the animation and goes through the same removal and
            // shutdown steps as the no-animation branch.
            this.windowManager.removeView(windowView);
            reg = registry;
            cls = this.getClass();
            reg.removeWindow(id, cls);
            if (this.getWindowIds().isEmpty()) {
                this.foreground = false;
                boolean failed = false;
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt <= Build.VERSION_CODES.N) {
                    try {
                        this.stopForeground(true);
                        if (this.notificationManager != null) {
                            Notification notification = MonitorUtils.createFloatNotification(this.getApplicationContext(), true);
                            if (notification != null) {
                                if (reg.getWindowClassCount() >= 1) {
                                    this.notificationManager.notify(98, notification);
                                } else {
                                    Intent intent = new Intent("action_unregister_receiver");
                                    this.getApplicationContext().sendBroadcast(intent);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        failed = true;
                    }
                } else if (reg.getWindowClassCount() < 1) {
                    Intent intent = new Intent("action_unregister_receiver");
                    this.getApplicationContext().sendBroadcast(intent);
                    MonitorUtils.showNotification(this.getApplicationContext(), MonitorUtils.createFloatNotification(this.getApplicationContext(), false), 98);
                }
                if (!failed) {
                    try {
                        this.stopSelf();
                    }
                    catch (Exception e) {
                        failed = true;
                    }
                }
                // leaving the foreground is only the fallback when the shutdown above failed
                if (failed) {
                    this.stopForeground(true);
                }
            }
        }
    }

    /**
     * Builds a new set of this subclass's registered ids on each call, empty when the class has no
     * entry.
     */
    public final Set<Integer> getWindowIds() {
        SparseArray<WindowView> windowList = registry.mWindowsByClass.get(this.getClass());
        HashSet<Integer> ids = new HashSet<>();
        if (windowList != null) {
            for (int i = 0; i < windowList.size(); ++i) {
                ids.add(windowList.keyAt(i));
            }
        }
        return ids;
    }

    /**
     * Closes each id from a copied list, since closeWindow removes entries from the registry as it
     * goes; with no windows it only stops the service. closeWindow locks the same instance, so the
     * nested calls re-enter the monitor already held.
     */
    public final synchronized void closeAll() {
        Set<Integer> ids = this.getWindowIds();
        LinkedList<Integer> copy = new LinkedList<Integer>(ids);
        if (copy.size() > 0) {
            for (int id : copy) {
                this.closeWindow(id);
            }
        } else {
            this.stopSelf();
        }
    }

    /**
     * Overlay window parameters: the type is TYPE_APPLICATION_OVERLAY on Android O and later and
     * TYPE_PHONE before. The window never takes key focus, touches outside it pass through, and it
     * may be placed past the screen edges.
     */
    public class StandOutLayoutParams
    extends WindowManager.LayoutParams {
        /**
         * handleTouch uses this distance in pixels to tell a tap from a drag.
         */
        public final int touchSlop;

        public StandOutLayoutParams(int id, int width, int height, int x, int y, boolean touchable) {
            // The 200 by 200 size given to the superclass feeds only the cascade arithmetic below;
            // the real width and height replace it afterwards.
            super(200, 200, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE, FLAG_WATCH_OUTSIDE_TOUCH | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            this.flags |= FLAG_NOT_FOCUSABLE;
            if (touchable) {
                this.flags &= ~FLAG_NOT_TOUCHABLE;
            } else {
                this.flags |= FLAG_NOT_TOUCHABLE;
            }
            this.flags |= FLAG_LAYOUT_NO_LIMITS;
            // cascade new windows so they do not cover each other
            DisplayMetrics metrics = StandOutWindow.this.getResources().getDisplayMetrics();
            // Example: on a 1080 by 1920 screen with one registered class and id 2, x = (100 +
            // 200) % 880 = 300, and y = (100 + 300 + 40000 / 880) % 1720 = 100 + 300 + 45 = 445.
            this.x = (100 * registry.getWindowClassCount() + 100 * id) % (metrics.widthPixels - this.width);
            this.y = (100 * registry.getWindowClassCount() + this.x + 100 * id * 200 / (metrics.widthPixels - this.width)) % (metrics.heightPixels - this.height);

            // Top-start gravity makes x and y offsets from the top-left corner of the screen.
            this.gravity = Gravity.TOP | Gravity.START;
            this.touchSlop = 10;
            this.width = width;
            this.height = height;
            // Integer.MIN_VALUE + 1 keeps the cascaded position
            if (x != Integer.MIN_VALUE + 1) {
                this.x = x;
            }
            if (y != Integer.MIN_VALUE + 1) {
                this.y = y;
            }
            // Integer.MAX_VALUE aligns to the right or bottom edge, Integer.MIN_VALUE centres
            int screenWidth = (metrics = StandOutWindow.this.getResources().getDisplayMetrics()).widthPixels;
            int screenHeight = metrics.heightPixels;
            // The sentinels are resolved with the final width and height; for example,
            // Integer.MIN_VALUE with width 400 on a 1080-pixel-wide screen gives x = 340.
            if (this.x == Integer.MAX_VALUE) {
                this.x = screenWidth - width;
            } else if (this.x == Integer.MIN_VALUE) {
                this.x = (screenWidth - width) / 2;
            }
            if (this.y == Integer.MAX_VALUE) {
                this.y = screenHeight - height;
            } else if (this.y == Integer.MIN_VALUE) {
                this.y = (screenHeight - height) / 2;
            }

        }
    }
}
