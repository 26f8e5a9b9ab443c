/*
 * Tests WindowView through real StandOutWindow services that OverlayRig delivers intents to. The
 * first test covers dragging and position saving per orientation. The second covers the close
 * button's fade-out and the service stopping after its last window closes. The third covers
 * recovery when the window manager refuses addView. shownViews lists the views the shadowed window
 * manager currently holds, which the tests treat as on screen. rotate changes the device
 * qualifiers and hands the new configuration to the window. Each test gets a fresh rig, and its
 * tearDown clears the static window registry.
 */
package app.overlay.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.overlay.OverlayRig;
import app.overlay.StandOutWindow;
import calravia.monitoredge.R;
import calravia.monitoredge.floating.BatteryFloatWindow;
import calravia.monitoredge.floating.CpuFloatWindow;
import calravia.monitoredge.floating.MemoryFloatWindow;

@RunWith(RobolectricTestRunner.class)
public class WindowViewTest {
    private OverlayRig rig;

    @Before
    public void setUp() {
        rig = new OverlayRig();
    }

    @After
    public void tearDown() {
        rig.tearDown();
    }

    private List<View> shownViews() {
        WindowManager windowManager = (WindowManager) rig.app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void rotate(WindowView window, String orientation) {
        // The "+" prefix adds the qualifier to the current ones instead of replacing them, so only
        // the orientation changes.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The window is handed the new configuration directly, the way it receives it when the
        // device rotates.
        window.dispatchConfigurationChanged(rig.app.getResources().getConfiguration());
    }

    @Test
    public void aWindowDragsInTouchableModeSavesItsPositionPerOrientationAndFollowsARotation() {
        StandOutWindow.sendShow(rig.app, MemoryFloatWindow.class, 983);
        rig.deliver();
        WindowView window = rig.window(MemoryFloatWindow.class, 983);
        StandOutWindow.StandOutLayoutParams params = window.getLayoutParams();
        // A cleared FLAG_NOT_TOUCHABLE bit means the window takes touches, which the drags below
        // need.
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.VISIBLE, window.findViewById(R.id.button_close).getVisibility());
        int startX = params.x;

        OverlayRig.drag(window, -80, 60);
        // params is the window's live LayoutParams object, so the drag's moves show up in it
        // without reading it again.
        assertNotEquals(startX, params.x);
        // The saved key names the window type and the orientation; the test starts in portrait.
        assertEquals(params.x, rig.prefs.readPreference("key_memory_window_pos_x_portrait"));
        assertEquals(params.y, rig.prefs.readPreference("key_memory_window_pos_y_portrait"));
        int portraitX = params.x;
        int portraitY = params.y;

        rotate(window, "land");
        // Nothing saved for landscape yet: the memory window's default, the right edge
        assertEquals(rig.app.getResources().getDisplayMetrics().widthPixels - params.width, window.getLayoutParams().x);
        OverlayRig.drag(window, -80, 60);
        assertEquals(window.getLayoutParams().x, rig.prefs.readPreference("key_memory_window_pos_x_landscape"));
        // A landscape drag leaves the portrait position untouched.
        assertEquals(portraitX, rig.prefs.readPreference("key_memory_window_pos_x_portrait"));

        rotate(window, "port");
        // Rotating back restores the saved portrait position, not the landscape one just saved.
        assertEquals(portraitX, window.getLayoutParams().x);
        assertEquals(portraitY, window.getLayoutParams().y);

        // With the setting off, a drag saves nothing
        rig.prefs.writePreference("key_save_window_position", false);
        OverlayRig.drag(window, -80, 60);
        // The window still moves with the drag; only the saving is switched off.
        assertNotEquals(portraitX, window.getLayoutParams().x);
        assertEquals(portraitX, rig.prefs.readPreference("key_memory_window_pos_x_portrait"));
    }

    @Test
    public void theCloseButtonFadesTheWindowOutAndTheServiceStopsAfterItsLastWindow() {
        StandOutWindow.sendShow(rig.app, CpuFloatWindow.class, 981);
        StandOutWindow.sendShow(rig.app, BatteryFloatWindow.class, 986);
        rig.deliver();
        WindowView cpu = rig.window(CpuFloatWindow.class, 981);

        cpu.findViewById(R.id.button_close).performClick();
        // Fading: still on screen until the animation ends
        assertEquals(2, cpu.state);
        assertTrue(shownViews().contains(cpu));
        // One second of main-looper time lets the fade finish and its end handling remove the
        // window.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(shownViews().contains(cpu));
        assertNull(rig.window(CpuFloatWindow.class, 981));
        // Each window class has its own service: the CPU service stopped itself once its only
        // window closed, while the battery service keeps its window.
        assertTrue(shadowOf(rig.service(CpuFloatWindow.class)).isStoppedBySelf());
        assertTrue(shownViews().contains(rig.window(BatteryFloatWindow.class, 986)));
        assertFalse(shadowOf(rig.service(BatteryFloatWindow.class)).isStoppedBySelf());
    }

    @Test
    public void aWindowTheWindowManagerRefusesIsNotKeptSoTheNextShowAddsIt() {
        // Built directly rather than through rig.deliver, so its windowManager can be swapped
        // before any intent reaches it; rig.tearDown does not know this controller.
        ServiceController<CpuFloatWindow> service = Robolectric.buildService(CpuFloatWindow.class).create();
        WindowManager granted = service.get().windowManager;
        // As without the overlay permission
        service.get().windowManager = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied");
                    return method.invoke(granted, args);
                });
        Intent show = StandOutWindow.createShowIntent(rig.app, CpuFloatWindow.class, 981);
        service.withIntent(show).startCommand(0, 1);
        // The refused add leaves no registered window, so the next show is not treated as a window
        // already shown.
        assertNull(rig.window(CpuFloatWindow.class, 981));

        service.get().windowManager = granted;
        // The same show intent, with start id 2, now adds the window through the real manager.
        service.withIntent(show).startCommand(0, 2);
        assertTrue(shownViews().contains(rig.window(CpuFloatWindow.class, 981)));
        // Destroyed here because the rig's tearDown only destroys services it delivered to.
        service.destroy();
    }
}
