/*
 * Cancel listener that finishes the FloatActivity handed to its constructor whenever the dialog it
 * is set on is cancelled; the dialog argument itself is never read.
 */
package app.dialog;

import calravia.monitoredge.view.FloatActivity;

import android.content.DialogInterface;

/**
 * Closes FloatActivity when the dialog is cancelled.
 */
public final class OverlayPermissionCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Set once in the constructor; a null value makes onCancel throw.
     */
    public final FloatActivity floatActivity;

    public OverlayPermissionCancelListener(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancelled dialog finishes the activity, so it does not stay open without it.
        floatActivity.finish();
    }
}
