/*
 * Builds a bug-report email holding device and firmware details from Build plus a version number
 * read from settings, then offers it through a chooser of email apps. If no app can take the
 * mailto intent, a long toast explains the failure and the click is reported as not handled.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.preference.Preference;

public final class SendBugReportListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;

    public SendBugReportListener(final HeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        final String to = "help@support.example";
        String body;
        String about;

        String brand;
        // The setting holds the double as its raw long bits, so longBitsToDouble restores it; bits
        // of 0 give 0.0, which the report prints as UNK.
        final double oneVersion = Double.longBitsToDouble((Long) fragment.settings.readPreference("key_one_ui_version"));
        final StringBuilder finalBuilder = new StringBuilder();
        final StringBuilder buildText = new StringBuilder();

        brand = "Brand: ";
        buildText.append("** DEVICE INFORMATION **\n")
                .append(brand).append(Build.BRAND).append("\n")
                .append("Device: ").append(Build.DEVICE).append("\n")
                .append("Model: ").append(Build.MODEL).append("\n")
                .append("Manufacturer: ").append(Build.MANUFACTURER).append("\n")
                .append("Product: ").append(Build.PRODUCT).append("\n")
                .append("Hardware: ").append(Build.HARDWARE).append("\n")
                .append("Board: ").append(Build.BOARD).append("\n")
                .append("\n** FIRMWARE **\n")
                .append("Android: ").append(Build.VERSION.RELEASE).append("\n")
                .append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("\n")
                .append("One UI Version: ").append(oneVersion == 0 ? "UNK" : oneVersion).append("\n")
                .append("\n")
                .append("App Version: ").append("1.9.8").append("\n")
                .append("--------------------------").append("\n");
        finalBuilder.append(buildText);
        // The localized prompt comes after the separator line, followed by blank lines for the
        // user to type into.
        finalBuilder.append(fragment.getString(R.string.please_write_details)).append("\n").append("\n").append("\n");
        body = finalBuilder.toString();
        about = fragment.getString(R.string.send_email);

        boolean response = false;

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps handle this.

        // The recipient goes in EXTRA_EMAIL rather than in the URI, so the URI stays just the
        // scheme.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Bug Report][System Monitor Edge]");

        // Checked first because starting an intent that no app can handle would throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
            fragment.startActivity(Intent.createChooser(intent, about));
            response = true;
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.report_bug_error), Toast.LENGTH_LONG).show();
        }
        // True only when the chooser was actually started.
        return response;
    }
}
