/*
 * Drives the storage section of a remote widget that has five fixed rows, numbered 0 to 4, through
 * a StorageInfo presenter built from the settings store. loadMountedStorages fills the presenter's
 * stateIndexes from its path array and its selected volume indexes. It then calls updateCheckState
 * and updatePadding, which both read that list, so the list must be filled before either of them
 * can give a meaningful result. updateStorageSizes reads the same paths and selection to write
 * total, used and free text for each selected row.
 */
package app.monitor.panel;

import app.info.RemoteWidget;
import app.info.StorageInfo;
import app.monitor.settings.SettingsStore;
import app.monitor.panel2.MonitorUtils;

import calravia.monitoredge.R;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Collections;

public class StorageWidget extends RemoteWidget {
    /**
     * Holds the storage paths, the selected volume indexes as decimal strings and the list of row
     * indexes to show; every method here reads its state from this object.
     */
    public final StorageInfo presenter;

    public StorageWidget(Context context,SettingsStore settingsStore) {
        super(context);
        presenter = new StorageInfo(settingsStore);
    }

    /**
     * Selects row index x when its path is non-null and the string form of x is in volumeStorages.
     * For example, paths [a, null, c] with volumeStorages {"0","1","2"} add 0 and 2, because row 1
     * has no path.
     */
    public void loadMountedStorages(){
        if(presenter.storagePaths != null && presenter.storagePaths.length != 0 && presenter.volumeStorages.size() != 0){
            for(int x = 0; x < presenter.storagePaths.length;x++){
                if(presenter.storagePaths[x] != null && presenter.volumeStorages.contains(String.valueOf(x))){
                    presenter.stateIndexes.add(x);
                }
            }
        }
        // Both refreshes run after the loop, so they see the rows just added.
        updateCheckState();
        updatePadding();
    }

    // Every storage row except the lowest shown index gets a top padding.
    public void updatePadding(){
        // Collections.min throws on an empty collection, so this guard skips the whole pass when
        // no row is selected.
        if(!presenter.stateIndexes.isEmpty()){
            for(int x = 0; x < 5;x++){
                // Worked example: with stateIndexes {1, 3} the minimum is 1, so storage1 gets zero
                // top padding while storage0, 2, 3 and 4 get padding_15dp. getDimension returns
                // that value in pixels as a float, and the cast truncates it.
                boolean condition = x != Collections.min(presenter.stateIndexes);
                switch (x) {
                    case 4:
                        if (condition) {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage4, 0, (int) context.getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                        } else {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage4, 0, 0, 0, 0);
                        }
                        break;
                    case 3:
                        if (condition) {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage3, 0, (int) context.getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                        } else {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage3, 0, 0, 0, 0);
                        }
                        break;
                    case 2:
                        if (condition) {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage2, 0, (int) context.getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                        } else {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage2, 0, 0, 0, 0);
                        }
                        break;
                    case 1:
                        if (condition) {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage1, 0, (int) context.getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                        } else {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage1, 0, 0, 0, 0);
                        }
                        break;
                    case 0:
                        if (condition) {
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage0, 0, (int) context.getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                        }else{
                            MonitorUtils.getRemoteViews(context).setViewPadding(R.id.storage0, 0, 0, 0, 0);
                        }
                        break;
                }

            }
        }
    }

    /**
     * Passes true to setFlag for each of the five rows whose index is in stateIndexes and false
     * for the rest. With no selected volumes nothing is touched, so earlier flags stay as they
     * were.
     */
    public void updateCheckState(){
        if(presenter.volumeStorages.size() != 0){
            for(int x = 0; x < 5;x++){
                boolean condition = presenter.stateIndexes.contains(x);
                switch (x) {
                    case 4:
                        setFlag(R.id.storage4, condition);
                        break;
                    case 3:
                        setFlag(R.id.storage3, condition);
                        break;
                    case 2:
                        setFlag(R.id.storage2, condition);
                        break;
                    case 1:
                        setFlag(R.id.storage1, condition);
                        break;
                    case 0:
                        setFlag(R.id.storage0, condition);
                        break;
                }

            }
        }
    }

    /**
     * Writes three texts for each selected row: total, used and free. getStateText formats each
     * one together with the volume's current state.
     */
    public void updateStorageSizes(){
        // The whole condition reduces to this: the paths are non-null and non-empty, and at least
        // one volume is selected.
        if((presenter.storagePaths == null || (presenter.storagePaths.length != 0 && presenter.volumeStorages.size() != 0)) && presenter.storagePaths != null){
            for(int x = 0; x < presenter.storagePaths.length; x++){
                String storagePath;
                if(presenter.storagePaths[x] != null){
                    storagePath = presenter.storagePaths[x].getAbsolutePath();
                    // Only rows selected in volumeStorages are updated; indexes above 4 pass this
                    // test but match no case below.
                    if(presenter.volumeStorages.contains(String.valueOf(x))) {
                        // The state is read from the path on every call, so getStateText always
                        // receives the volume's state at update time rather than at load time.
                        String storageState = Environment.getExternalStorageState(new File(storagePath));
                        switch (x) {
                            case 4:
                                setText(R.id.t4Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath),storageState));
                                // Used space is total minus free; for 64 GB total and 20 GB free,
                                // this passes 44 GB.
                                setText(R.id.u4Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath) - presenter.getFreeSpace(storagePath),storageState));
                                setText(R.id.f4Storage,presenter.getStateText(context,presenter.getFreeSpace(storagePath),storageState));
                                break;
                            case 3:
                                setText(R.id.t3Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath),storageState));
                                setText(R.id.u3Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath) - presenter.getFreeSpace(storagePath),storageState));
                                setText(R.id.f3Storage,presenter.getStateText(context,presenter.getFreeSpace(storagePath),storageState));
                                break;
                            case 2:
                                setText(R.id.t2Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath),storageState));
                                setText(R.id.u2Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath) - presenter.getFreeSpace(storagePath),storageState));
                                setText(R.id.f2Storage,presenter.getStateText(context,presenter.getFreeSpace(storagePath),storageState));
                                break;
                            case 1:
                                setText(R.id.t1Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath),storageState));
                                setText(R.id.u1Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath) - presenter.getFreeSpace(storagePath),storageState));
                                setText(R.id.f1Storage,presenter.getStateText(context,presenter.getFreeSpace(storagePath),storageState));
                                break;
                            case 0:
                                setText(R.id.t0Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath),storageState));
                                setText(R.id.u0Storage,presenter.getStateText(context,presenter.getTotalSpace(storagePath) - presenter.getFreeSpace(storagePath),storageState));
                                setText(R.id.f0Storage,presenter.getStateText(context,presenter.getFreeSpace(storagePath),storageState));
                                break;
                        }
                    }
                }

            }
        }


    }
}
