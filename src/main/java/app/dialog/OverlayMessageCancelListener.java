/*
 * Cancel listener whose onCancel ignores the dialog it is given and finishes the FloatActivity
 * passed to the constructor, so the screen hosting the dialog ends with it.
 */
package app.dialog;

import calravia.monitoredge.view.FloatActivity;

import android.content.DialogInterface;

/**
 * Closes FloatActivity when the dialog is cancelled.
 */
public final class OverlayMessageCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Kept for the listener's whole life; a null here makes onCancel throw.
     */
    public final FloatActivity floatActivity;

    public OverlayMessageCancelListener(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When the dialog is cancelled by back press or an outside touch, the activity finishes
        // too.
        floatActivity.finish();
    }
}
