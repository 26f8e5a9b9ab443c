/*
 * Mutable per-window record with no logic; the fields start at zero and false, and each WindowView
 * owns one as dragState.
 */
package app.overlay.window;

/**
 * Drag state of one window, written by StandOutWindow.handleTouch. The down point is where the
 * press started, the last point is the previous event's raw screen position.
 */
public class TouchState {
    public int lastX;
    public int lastY;
    public int downX;
    public int downY;
    public boolean isDragging;
}
