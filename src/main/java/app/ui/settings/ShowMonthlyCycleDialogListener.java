/*
 * Shows the monthly-cycle day picker, a five-column grid from DayGridAdapter with the saved day
 * highlighted, inside an alert dialog. The dialog is kept in the fragment's monthlyCycleDialog
 * field so MonthlyCycleItemClickListener can close it once a day is chosen.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import app.ui.grid.DayGridAdapter;

import java.util.Objects;

public final class ShowMonthlyCycleDialogListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;

    public ShowMonthlyCycleDialogListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        final GridView gridView = new GridView(fragment.requireContext());
        // key_monthly_cycle holds the day as a string such as "10", so it is parsed; a non-numeric
        // value throws NumberFormatException here.
        gridView.setAdapter(new DayGridAdapter(fragment.requireContext(), Integer.parseInt((String) fragment.settings.readPreference("key_monthly_cycle"))));
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new MonthlyCycleItemClickListener(fragment));
        // Position p holds day p + 1, so day 10 scrolls to position 9.
        gridView.smoothScrollToPosition(Integer.parseInt((String) fragment.settings.readPreference("key_monthly_cycle")) - 1);
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
        builder.setView(gridView);
        builder.setTitle(R.string.title_each_month);
        builder.setNegativeButton(android.R.string.cancel, CancelMonthlyDialogListener.INSTANCE);
        fragment.monthlyCycleDialog = builder.create();
        // The dialog is created and stored even when the activity is finishing; only the show call
        // is skipped.
        if (!fragment.requireActivity().isFinishing()) {
            fragment.monthlyCycleDialog.show();
        }
        return true;
    }
}
