/*
 * Opens the open-source licenses screen from the licenses library when its preference is clicked,
 * and reports the click as handled.
 */
package app.ui.settings;

import calravia.monitoredge.view.fragments.HeaderFragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import java.util.Objects;

public final class OpenLicensesListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;

    public OpenLicensesListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // Fragment.startActivity goes through the host, so it throws IllegalStateException if the
        // fragment is no longer attached when the click arrives.
        fragment.startActivity(new Intent(fragment.getActivity(), OssLicensesMenuActivity.class));
        return true;
    }
}
