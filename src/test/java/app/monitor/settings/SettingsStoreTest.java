/*
 * Tests how SettingsStore handles preferences under Robolectric. On a first run, defaults must be
 * written. A read of a missing key must store and return its default with a fixed type. Each value
 * type must land in its own SharedPreferences slot. The first test compares two routes to the same
 * defaults: loadDefaults writing the screens' values, and readPreference falling back key by key
 * on an emptied store. It then requires both routes to agree. mountExternalDirs is also called
 * from other test classes to make storage appear mounted.
 */
package app.monitor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import app.monitor.panel2.MonitorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Robolectric knows no state for the app's external dirs; the device would report them mounted. */
    public static void mountExternalDirs(Context context) {
        // Loops over every dir that getExternalFilesDirs(null) returns, so any secondary volume is
        // marked mounted too, not only the primary one.
        for (File dir : context.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageState(dir, Environment.MEDIA_MOUNTED);
        }
    }

    @Test
    public void firstRunFillsEveryScreenDefaultWithTheTypeAndValueTheStoreGivesIt() {
        mountExternalDirs(context);
        SettingsStore store = new SettingsStore(context);
        store.loadDefaults();
        // Copied into a HashMap so entries can be removed here and the store can be cleared below
        // without affecting this snapshot.
        Map<String, Object> firstRun = new HashMap<>(store.prefs.getAll());
        // The "initialized" marker is not a screen default, so it is taken out before the
        // comparison; remove also returns it, which checks it was stored as Boolean.TRUE.
        assertEquals(Boolean.TRUE, firstRun.remove("initialized"));
        Set<String> cores = new TreeSet<>();
        // The expected set depends on the machine running the test: one string per processor
        // index, e.g. "0" to "3" with four processors.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) cores.add(String.valueOf(i));
        assertEquals(cores, firstRun.get("key_cpu_cores"));
        assertEquals(new TreeSet<>(Arrays.asList("cpu_window", "gpu_window", "memory_window")),
                firstRun.get("key_selected_windows"));
        assertTrue(firstRun.containsKey("key_cpu_monitor"));

        // What the preference screens wrote must be what readPreference defaults to, type and value.
        store.prefs.edit().clear().commit();
        List<String> differing = new ArrayList<>();
        for (Map.Entry<String, Object> entry : firstRun.entrySet()) {
            Object byStore = store.readPreference(entry.getKey());
            // A null means the store has no default for that key, which is allowed; only a
            // non-null default that differs counts. equals checks type as well, so an Integer 900
            // against a Long 900 would be listed.
            if (byStore != null && !byStore.equals(entry.getValue())) {
                differing.add(entry.getKey() + "=" + entry.getValue() + " but " + byStore);
            }
        }
        // Compared with an empty list rather than checked for emptiness, so a failure prints every
        // differing key with both values.
        assertEquals(new ArrayList<String>(), differing);
    }

    @Test
    public void defaultsAreStoredOnFirstReadWithTheirType() {
        // No loadDefaults here, so each read below is the first for its key and has to store the
        // default itself.
        SettingsStore store = new SettingsStore(context);
        assertEquals(Boolean.FALSE, store.readPreference("key_cpu_temp"));
        assertEquals(Boolean.TRUE, store.readPreference("key_cpu_monitor"));
        // 900 is boxed to Integer, so this also checks that the default is kept as an int and not
        // as a long.
        assertEquals(900, store.readPreference("key_panel_update_time"));
        assertEquals("0", store.readPreference("key_cpu_load_support_state"));
        assertEquals("70", store.readPreference("key_font_size_cpu_window"));
        assertEquals(0xFFFF0000, store.readPreference("key_divider_color"));
        assertEquals("[]", store.readPreference("key_path_cpu_temp"));
        // A double default comes back as its raw long bits, a Long; 0.0 has the bits 0L.
        assertEquals(Double.doubleToRawLongBits(0.0), store.readPreference("key_one_ui_version"));
        // Proves that the read above also stored the default.
        assertTrue(store.prefs.contains("key_panel_update_time"));
        // A key with no default gives null and is not stored.
        assertNull(store.readPreference("key_path_gpu_load"));
        // The key with no default left no entry behind.
        assertFalse(store.prefs.contains("key_path_gpu_load"));
    }

    @Test
    public void eachTypeIsWrittenToItsSlotAndListsBecomeJson() {
        SettingsStore store = new SettingsStore(context);
        store.writePreference("b", true);
        store.writePreference("i", 7);
        store.writePreference("l", 8L);
        store.writePreference("f", 1.5f);
        // A double is stored in the long slot as its raw bits; the delta of 0 below demands an
        // exact round trip of 4.1.
        store.writePreference("d", 4.1);
        store.writePreference("s", "x");
        // A List is stored as a JSON array string and read back as that string;
        // MonitorUtils.parseStringList turns it back into the list.
        store.writePreference("list", Arrays.asList("/a", "/b"));
        // A Set keeps the string-set slot; the set written with "2", "0" equals the expected set
        // of "0", "2" whatever the order.
        store.writePreference("set", new TreeSet<>(Arrays.asList("2", "0")));
        // Writing null leaves no entry for the key, as the last check shows.
        store.writePreference("none", null);
        assertEquals(true, store.readPreference("b"));
        assertEquals(7, store.readPreference("i"));
        assertEquals(8L, store.readPreference("l"));
        assertEquals(1.5f, store.readPreference("f"));
        assertEquals(4.1, Double.longBitsToDouble((Long) store.readPreference("d")), 0);
        assertEquals("x", store.readPreference("s"));
        assertEquals("[\"/a\",\"/b\"]", store.readPreference("list"));
        assertEquals(Arrays.asList("/a", "/b"), MonitorUtils.parseStringList(store.readPreference("list")));
        assertEquals(new TreeSet<>(Arrays.asList("0", "2")), store.readPreference("set"));
        assertFalse(store.prefs.contains("none"));
    }
}
