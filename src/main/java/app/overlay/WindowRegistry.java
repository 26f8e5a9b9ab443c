/*
 * Maps each overlay service class to a sparse array of its windows by id. StandOutWindow keeps one
 * static instance and reads and updates it for show, close and layout changes.
 */
package app.overlay;

import android.util.SparseArray;

import app.overlay.window.WindowView;

import java.util.HashMap;
import java.util.Map;

public class WindowRegistry {
    public final Map<Class<? extends StandOutWindow>, SparseArray<WindowView>> mWindowsByClass = new HashMap<>();

    public WindowView getWindow(int id, Class<? extends StandOutWindow> cls) {
        SparseArray<WindowView> windowList = mWindowsByClass.get(cls);
        WindowView wrapper = windowList == null ? null : windowList.get(id);
        return wrapper;
    }

    public void removeWindow(int id, Class<? extends StandOutWindow> cls) {
        SparseArray<WindowView> windowList = mWindowsByClass.get(cls);
        if (windowList != null) {
            windowList.remove(id);

            // Removing the emptied array keeps getWindowClassCount equal to the number of classes
            // with at least one window.
            if (windowList.size() == 0) {
                mWindowsByClass.remove(cls);
            }

        }
    }

    public int getWindowClassCount() {
        int i = mWindowsByClass.size();
        return i;
    }
}
