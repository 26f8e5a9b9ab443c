package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.widget.GridView;

import androidx.appcompat.app.AlertController;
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
        final GridView gridView = new GridView(fragment.k0());
        // key_monthly_cycle holds a day number as a string. A non-numeric value throws
        // NumberFormatException here.
        gridView.setAdapter(new DayGridAdapter(fragment.k0(), Integer.parseInt((String) fragment.settings.readPreference("key_monthly_cycle"))));
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new MonthlyCycleItemClickListener(fragment));
        // The stored day is used as a position, and position p holds day p + 1. For example, day
        // 10 scrolls to position 10.
        gridView.smoothScrollToPosition(Integer.parseInt((String) fragment.settings.readPreference("key_monthly_cycle")));
        final b.b.c.f.a_2 builder = new b.b.c.f.a_2(fragment.k0());
        builder.a.q = gridView;
        builder.b(R.string.title_each_month);
        final AlertController.b_2 params = builder.a;
        params.i = params.a.getText(android.R.string.cancel);
        builder.a.j = CancelMonthlyDialogListener.INSTANCE;
        // Kept on the fragment so MonthlyCycleItemClickListener can close it after a day is
        // picked.
        fragment.monthlyDialog = builder.a();
        if (!fragment.j0().isFinishing()) {
            fragment.monthlyDialog.show();
        }
        return true;
    }
}
