/*
 * Base class whose helpers turn a boolean into VISIBLE or GONE; setRowVisible applies one flag to
 * a label and its value, so a pair never shows half.
 */
package app.info;

import android.view.View;

/**
 * Base of the metric flag classes: shows or hides the window views a flag stands for. A hidden
 * view is set to GONE, so it gives up its space, as in the edge panel.
 */
public abstract class BasePrefs {

    public void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A row is a label and its value, shown or hidden together.
     */
    public void setRowVisible(View label, View value, boolean visible) {
        setViewVisible(label, visible);
        setViewVisible(value, visible);
    }
}
