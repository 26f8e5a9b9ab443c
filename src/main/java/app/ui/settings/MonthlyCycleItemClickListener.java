/*
 * Saves the tapped day from the monthly-cycle grid and closes the picker dialog if it is still on
 * screen.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.HeaderFragment;

import android.view.View;
import android.widget.AdapterView;

public final class MonthlyCycleItemClickListener implements AdapterView.OnItemClickListener {

    public final HeaderFragment fragment;

    public MonthlyCycleItemClickListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final HeaderFragment fragment = this.fragment;
        // The id from DayGridAdapter is the day number itself, so tapping position 9 stores the
        // string "10".
        fragment.settings.writePreference("key_monthly_cycle", String.valueOf(id));
        if (fragment.monthlyCycleDialog != null && fragment.monthlyCycleDialog.isShowing()) {
            fragment.monthlyCycleDialog.cancel();
        }

    }
}
