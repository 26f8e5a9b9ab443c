/*
 * Click handler that finishes the CrashActivity it was built with, so one tap on the bound view
 * closes that screen.
 */
package app.dialog;

import calravia.monitoredge.view.CrashActivity;

import android.view.View;

/**
 * Closes CrashActivity on click.
 */
public final class CrashCloseListener implements View.OnClickListener {

    public final CrashActivity crashActivity;

    public CrashCloseListener(CrashActivity crashActivity) {
        this.crashActivity = crashActivity;
    }

    @Override
    public final void onClick(View v) {
        crashActivity.finish();
    }
}
