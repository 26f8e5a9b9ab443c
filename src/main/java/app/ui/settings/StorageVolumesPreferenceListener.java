/*
 * Rebuilds the choices of the storage-volume multi-select preference on each click from the app's
 * external directories that are currently mounted. Labels come from StorageVolume descriptions on
 * API 24 and up or from the path on older levels, while each value is the directory's index. The
 * mounted paths are compared with those saved under key_storage_paths, the selection becomes all
 * volumes when the count differs, and the new paths are saved. A notice explains the setting until
 * its OK button is pressed, and the remote views are refreshed at the end.
 */
package app.ui.settings;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import app.monitor.core.DeviceInfo;
import app.monitor.panel2.MonitorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class StorageVolumesPreferenceListener implements Preference.OnPreferenceClickListener {

    public final HeaderFragment fragment;
    public final MultiSelectListPreference storagePreference;

    public StorageVolumesPreferenceListener(final HeaderFragment fragment, final MultiSelectListPreference storagePreference) {
        this.fragment = fragment;
        this.storagePreference = storagePreference;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final HeaderFragment fragment = this.fragment;
        final MultiSelectListPreference storagePreference = this.storagePreference;

        final File[] externalStorageVolumes = DeviceInfo.getExternalDirs(fragment.requireContext());
        final List<String> entries = new ArrayList<>();
        final List<String> entryValues = new ArrayList<>();
        final List<String> storagePaths = new ArrayList<>();
        TreeSet<String> entryValuesSet;
        // No usable directory: one Unknown entry with value 0 is offered, the dialog message says
        // storage is not accessible, and the method returns before saving paths or refreshing
        // views.
        if (externalStorageVolumes == null || externalStorageVolumes.length == 1 && externalStorageVolumes[0] == null) {
            entries.add(fragment.getString(R.string.text_unknown));
            entryValues.add("0");
            storagePreference.setEntries(entries.toArray(new CharSequence[0]));
            storagePreference.setEntryValues(entryValues.toArray(new CharSequence[0]));
            entryValuesSet = new TreeSet<>(entryValues);
            storagePreference.setDefaultValue(entryValuesSet);
            storagePreference.setDialogMessage(fragment.getString(R.string.storage_not_accessible));
            // Returning false reports the click as not handled.
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final StorageManager sm = (StorageManager) fragment.requireContext().getSystemService(Context.STORAGE_SERVICE);
            String path;
            String storageState;
            StorageVolume sv;
            // Values use the array index, not the entry position, so null or unmounted directories
            // leave gaps; for directories [internal, unmounted, card] the values are 0 and 2.
            for (int i = 0; i < externalStorageVolumes.length; i++) {
                if (externalStorageVolumes[i] != null) {
                    path = externalStorageVolumes[i].getAbsolutePath();
                    storageState = Environment.getExternalStorageState(new File(path));
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        sv = sm.getStorageVolume(externalStorageVolumes[i]);
                        // Fallback label when the system finds no volume for the directory: the
                        // unknown text with the index appended.
                        String description = fragment.getString(R.string.text_unknown) + i;
                        if (sv != null) {
                            description = sv.getDescription(fragment.requireContext());
                        }
                        entries.add(description);
                        entryValues.add(String.valueOf(i));
                        storagePaths.add(path);
                    }
                }
            }
            storagePreference.setEntries(entries.toArray(new CharSequence[0]));
            storagePreference.setEntryValues(entryValues.toArray(new CharSequence[0]));
            entryValuesSet = new TreeSet<>(entryValues);
        } else { // sdk < 24
            String path;
            String storageState;
            for (int i = 0; i < externalStorageVolumes.length; i++) {
                if (externalStorageVolumes[i] != null) {
                    path = externalStorageVolumes[i].getAbsolutePath();
                    storageState = Environment.getExternalStorageState(new File(path));
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        // The label is the third path segment: /storage/emulated/0/... splits into
                        // ["", storage, emulated, ...], so emulated becomes Internal storage and
                        // any other segment, such as a card's volume ID, is shown as is.
                        entries.add(externalStorageVolumes[i].toString().split("/")[2].trim().equals("emulated") ?
                                "Internal storage" : externalStorageVolumes[i].toString().split("/")[2].trim());
                        entryValues.add(String.valueOf(i));
                        storagePaths.add(path);
                    }
                }
            }

            storagePreference.setEntries(entries.toArray(new CharSequence[0]));
            storagePreference.setEntryValues(entryValues.toArray(new CharSequence[0]));
            // TreeSet orders the values as strings, so "10" would come before "2".
            entryValuesSet = new TreeSet<>(entryValues);
        }
        // The default selection is every mounted volume found above.
        storagePreference.setDefaultValue(entryValuesSet);
        // Values are stored. Checking size

        final List<String> storedVolumePaths = new ArrayList<>(MonitorUtils.parseStringList(fragment.settings.readPreference("key_storage_paths")));

        // Only the counts are compared, so one volume replaced by another keeps the current
        // selection, while a volume added or removed selects all.
        if (storagePaths.size() != storedVolumePaths.size()) {
            storagePreference.setValues(entryValuesSet); // Select all volumes when the mounted volumes changed
            Toast.makeText(fragment.requireContext(), R.string.text_volumes_changed, Toast.LENGTH_LONG).show();
        }

        // Saved after the comparison so the next click compares against this set of mounted paths.
        fragment.settings.writePreference("key_storage_paths", storagePaths);

        // Attached again on each click; changes to the selection go to the fragment's
        // preferenceBinder.
        storagePreference.setOnPreferenceChangeListener(fragment.preferenceBinder);

        // The notice appears on every click until ReadStorageMessageListener sets
        // key_read_message_storage to true.
        if (!(boolean) fragment.settings.readPreference("key_read_message_storage")) {
            final AlertDialog dialog;
            // Dark themes get the MyCustomDialogDark style; otherwise the builder uses the
            // context's default dialog theme.
            if (MonitorUtils.isDarkTheme(fragment.requireContext())) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext(), R.style.MyCustomDialogDark);
                dialog = builder.create();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireContext());
                dialog = builder.create();
            }
            dialog.setTitle(fragment.getString(R.string.title_storage_volume));
            dialog.setMessage(fragment.getString(R.string.message_storage));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(android.R.string.ok), new ReadStorageMessageListener(fragment));
            if (!fragment.requireActivity().isFinishing()) {
                dialog.show();
            }
        }
        MonitorUtils.refreshRemoteViews(fragment.requireContext());
        return true;
    }
}
