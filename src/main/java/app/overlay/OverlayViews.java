package app.overlay;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Holds references to the main UI elements of a window. */
public class OverlayViews {
	/** TextView displaying the window title. */
	public TextView title;

	/** LinearLayout acting as the title bar. */
	public LinearLayout titleBar;

	/** Divider view. */
	public View divider;

	/** ImageView showing the window icon in the title bar. */
	public ImageView windowIcon;

	/** ImageView acting as the close button; its visibility depends on touchable mode. */
	public ImageView closeButton;

	/** FrameLayout holding the window body. */
	public FrameLayout body;
}
