/*
 * Root view of one overlay window: the constructor builds the chrome, hooks close and drag
 * handling to the owning StandOutWindow, and lets the owner fill the body. Layout params come from
 * the owner at creation and again on every configuration change, and WindowMover is the one path
 * here that writes a position back through the owner's window manager.
 */
package app.overlay.window;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.monitor.settings.SettingsStore;
import app.overlay.StandOutWindow;
import app.overlay.StandOutWindow.StandOutLayoutParams;

import calravia.monitoredge.R;

/**
 * The view of one overlay window: the window chrome (title bar, divider, body) as child 0, with
 * the owner service's content in the body.
 */
public class WindowView extends FrameLayout {
    /**
     * 0 removed, 1 shown, 2 closing.
     */
    public int state;
    public final StandOutWindow owner;
    public final int id;
    /**
     * One per window, so drags on different windows never share coordinates.
     */
    public final TouchState dragState = new TouchState();

    /**
     * The owner's per-window state is created first, because createLayoutParams and populateWindow
     * read it.
     */
    public WindowView(StandOutWindow owner, int id) {
        super(owner);
        owner.onWindowCreating(id);
        this.owner = owner;
        this.id = id;
        this.setLayoutParams(owner.createLayoutParams(id));
        // The parent is passed only so the layout params resolve; adding the view by hand makes
        // the chrome child 0 before the body is filled.
        View chrome = LayoutInflater.from(owner).inflate(R.layout.window_frame, this, false);
        this.addView(chrome);
        // Backgrounds inflated from one resource share their state until mutated; OverlayPanel
        // colours them per window.
        chrome.findViewById(R.id.title_bar).getBackground().mutate();
        chrome.findViewById(R.id.body).getBackground().mutate();
        TextView title = chrome.findViewById(R.id.title);
        title.setText(owner.getAppName());
        ImageView icon = chrome.findViewById(R.id.window_icon);
        int iconId = owner.getIconId();
        // 0 means the window shows no icon
        if (iconId != 0) {
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
        chrome.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Closes by id through the owner rather than detaching this view here.
                WindowView.this.owner.closeWindow(WindowView.this.id);
            }
        });
        // Touches no child consumes move the window.
        this.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every touch event, so a changed setting applies to the next drag without
                // recreating the window; the cast needs a Boolean stored under the key.
                boolean savePosition = (boolean) new SettingsStore(getContext()).readPreference("key_save_window_position");
                WindowView.this.owner.handleTouch(WindowView.this, event, false, savePosition, null);
                // Consuming every event, the down included, keeps the rest of the gesture coming
                // to this listener.
                return true;
            }
        });
        FrameLayout body = chrome.findViewById(R.id.body);
        // Last step, so the params are set and the body exists when the owner adds its content.
        owner.populateWindow(id, this, body);
    }

    @Override
    public StandOutLayoutParams getLayoutParams() {
        // The cast holds because the constructor set the params from createLayoutParams.
        return (StandOutLayoutParams) super.getLayoutParams();
    }

    /**
     * Moves the window to the position its owner gives for the current orientation, the saved one
     * when positions are saved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fresh params are built only for their x and y; the width, height and flags of the live
        // params stay as they are.
        StandOutLayoutParams params = this.owner.createLayoutParams(this.id);
        WindowMover windowMover = new WindowMover();
        windowMover.moveTo(params.x, params.y);
        windowMover.apply();
    }

    /**
     * Changes the position in this window's layout params; apply hands them to the window manager.
     */
    public class WindowMover {
        /**
         * The same object the view holds, so moveTo edits the live params in place.
         */
        public final StandOutLayoutParams params = WindowView.this.getLayoutParams();

        public void moveTo(int x, int y) {
            this.params.x = x;
            this.params.y = y;
        }

        public void apply() {
            // Without this call the new x and y stay in the params and the window does not move.
            WindowView.this.owner.windowManager.updateViewLayout(WindowView.this, this.params);
        }
    }
}
