/*
 * Cancel listener that ends the given FloatActivity on cancel; the dialog passed to onCancel is
 * not used, only the activity stored at construction.
 */
package app.dialog;

import calravia.monitoredge.view.FloatActivity;

import android.content.DialogInterface;

/**
 * Closes FloatActivity when the dialog is cancelled.
 */
public final class WindowOptionsCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Final and set once; a null activity would make onCancel throw.
     */
    public final FloatActivity floatActivity;

    public WindowOptionsCancelListener(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling by back press or an outside touch finishes the activity behind the dialog.
        floatActivity.finish();
    }
}
