/*
 * Shows a floating overlay window with the total, used and free space of up to five storage
 * volumes, keeping the figures fresh until the window closes. onWindowCreating builds the settings
 * store, panel controller, view holder and storage model. createLayoutParams and populateWindow
 * both dereference those objects, and StorageUpdateTask reads the controller settings that
 * createLayoutParams stores. populateWindow inflates the layout and fills the view holder. It then
 * works out which selected volumes exist, hides the other slots and pads every visible slot but
 * the first. Finally it starts StorageUpdateTask, which rewrites the texts and reposts itself on
 * the main handler until onWindowClosing removes it.
 */
package calravia.monitoredge.floating;

import app.info.StorageInfo;
import app.monitor.settings2.WindowSettings;
import app.monitor.settings.view.StorageViews;
import app.refresh.StorageRefresher;
import app.monitor.settings.SettingsStore;
import app.overlay.OverlayPanel;
import app.overlay.StandOutWindow;
import app.overlay.window.WindowView;

import calravia.monitoredge.R;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

public class StorageFloatWindow extends StandOutWindow {

    /**
     * Bound to the main looper, so the refresher and every update-task run execute on the UI
     * thread, where setText and setVisibility may be called.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until populateWindow runs, and kept in a field so onWindowClosing can cancel the
     * pending repost.
     */
    public Runnable updateTask;
    /**
     * The next four fields stay null until onWindowCreating assigns them.
     */
    public StorageViews viewHolder;
    public StorageInfo storageModel;
    public SettingsStore storageSource;
    public OverlayPanel controller;

    @Override
    public void populateWindow(final int id, final WindowView windowView, final FrameLayout frameLayout) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of frameLayout and the
        // findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.storage_layout, frameLayout, true);
        controller.bindViews(windowView);
        // Slot k of the layout (ids ending in k) always shows storagePaths[k]: a container, three
        // labels and three value views for each of five slots.
        viewHolder.noDataView = frameLayout.findViewById(R.id.none_storage);
        viewHolder.firstVolumeView = frameLayout.findViewById(R.id.storage0);
        viewHolder.secondVolumeView = frameLayout.findViewById(R.id.storage1);
        viewHolder.thirdVolumeView = frameLayout.findViewById(R.id.storage2);
        viewHolder.fourthVolumeView = frameLayout.findViewById(R.id.storage3);
        viewHolder.fifthVolumeView = frameLayout.findViewById(R.id.storage4);
        viewHolder.firstTotalLabel = frameLayout.findViewById(R.id.label_t0_storage);
        viewHolder.firstUsedLabel = frameLayout.findViewById(R.id.label_u0_storage);
        viewHolder.firstFreeLabel = frameLayout.findViewById(R.id.label_f0_storage);
        viewHolder.secondTotalLabel = frameLayout.findViewById(R.id.label_t1_storage);
        viewHolder.secondUsedLabel = frameLayout.findViewById(R.id.label_u1_storage);
        viewHolder.secondFreeLabel = frameLayout.findViewById(R.id.label_f1_storage);
        viewHolder.thirdTotalLabel = frameLayout.findViewById(R.id.label_t2_storage);
        viewHolder.thirdUsedLabel = frameLayout.findViewById(R.id.label_u2_storage);
        viewHolder.thirdFreeLabel = frameLayout.findViewById(R.id.label_f2_storage);
        viewHolder.fourthTotalLabel = frameLayout.findViewById(R.id.label_t3_storage);
        viewHolder.fourthUsedLabel = frameLayout.findViewById(R.id.label_u3_storage);
        viewHolder.fourthFreeLabel = frameLayout.findViewById(R.id.label_f3_storage);
        viewHolder.fifthTotalLabel = frameLayout.findViewById(R.id.label_t4_storage);
        viewHolder.fifthUsedLabel = frameLayout.findViewById(R.id.label_u4_storage);
        viewHolder.fifthFreeLabel = frameLayout.findViewById(R.id.label_f4_storage);
        viewHolder.firstTotalValue = frameLayout.findViewById(R.id.t0Storage);
        viewHolder.firstUsedValue = frameLayout.findViewById(R.id.u0Storage);
        viewHolder.firstFreeValue = frameLayout.findViewById(R.id.f0Storage);
        viewHolder.secondTotalValue = frameLayout.findViewById(R.id.t1Storage);
        viewHolder.secondUsedValue = frameLayout.findViewById(R.id.u1Storage);
        viewHolder.secondFreeValue = frameLayout.findViewById(R.id.f1Storage);
        viewHolder.thirdTotalValue = frameLayout.findViewById(R.id.t2Storage);
        viewHolder.thirdUsedValue = frameLayout.findViewById(R.id.u2Storage);
        viewHolder.thirdFreeValue = frameLayout.findViewById(R.id.f2Storage);
        viewHolder.fourthTotalValue = frameLayout.findViewById(R.id.t3Storage);
        viewHolder.fourthUsedValue = frameLayout.findViewById(R.id.u3Storage);
        viewHolder.fourthFreeValue = frameLayout.findViewById(R.id.f3Storage);
        viewHolder.fifthTotalValue = frameLayout.findViewById(R.id.t4Storage);
        viewHolder.fifthUsedValue = frameLayout.findViewById(R.id.u4Storage);
        viewHolder.fifthFreeValue = frameLayout.findViewById(R.id.f4Storage);
        // Assigned only after every view reference is filled, so the controller never receives a
        // partly bound holder.
        controller.binding = viewHolder;
        // The binder receives the model, the holder and the store, together with this window's id.
        new OverlayPanel.MetricBinder(storageModel, viewHolder, storageSource).bind(id);
        // Queued on the main looper, so the refresher runs after this method's current pass over
        // the views, not inside it.
        mainHandler.post(new StorageRefresher(this));
        // Remember which of the selected storages are actually present
        if (storageModel.storagePaths != null && storageModel.storagePaths.length != 0 && storageModel.volumeStorages.size() != 0) {
            for (int i = 0; i < storageModel.storagePaths.length; i++) {
                final File partition = storageModel.storagePaths[i];
                // volumeStorages holds indexes as strings. With paths [A, null, C] and selection
                // {"0", "1"}, only 0 is added: index 1 is selected but its entry is null, and
                // index 2 exists but is not selected.
                if (partition != null && storageModel.volumeStorages.contains(String.valueOf(i))) {
                    storageModel.stateIndexes.add(i);
                }
            }
        }
        // With no selection the slots keep whatever visibility the layout file gives them.
        if (storageModel.volumeStorages.size() != 0) {
            // Only indexes 0 to 4 have slots. Any larger index in stateIndexes has nothing to
            // show, and a slot not listed there is set to GONE.
            for (int i = 0; i < 5; i++) {
                boolean stateAvailable = storageModel.stateIndexes.contains(i);
                switch (i) {
                    default:
                        continue;
                    case 0:
                        viewHolder.firstVolumeView.setVisibility(stateAvailable ? View.VISIBLE : View.GONE);
                        continue;
                    case 1:
                        viewHolder.secondVolumeView.setVisibility(stateAvailable ? View.VISIBLE : View.GONE);
                        continue;
                    case 2:
                        viewHolder.thirdVolumeView.setVisibility(stateAvailable ? View.VISIBLE : View.GONE);
                        continue;
                    case 3:
                        viewHolder.fourthVolumeView.setVisibility(stateAvailable ? View.VISIBLE : View.GONE);
                        continue;
                    case 4:
                        viewHolder.fifthVolumeView.setVisibility(stateAvailable ? View.VISIBLE : View.GONE);
                }
            }
        }
        // Every block except the first present storage gets a top padding
        if (!storageModel.stateIndexes.isEmpty()) {
            for (int i = 0; i < 5; i++) {
                // True for every slot except the lowest present index. With stateIndexes {1, 3}
                // the minimum is 1, so slot 1 gets zero padding and slots 0, 2, 3 and 4 get the
                // 15dp top padding. Hidden slots are padded too, but GONE views take no space. The
                // isEmpty check above keeps Collections.min from throwing.
                boolean stateMinValue = i != Collections.min(storageModel.stateIndexes);
                switch (i) {
                    default:
                        continue;
                    case 0:
                        if (stateMinValue) {
                            // getDimension returns pixels as a float, and the cast drops the
                            // fraction.
                            viewHolder.firstVolumeView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                            continue;
                        }
                        viewHolder.firstVolumeView.setPadding(0, 0, 0, 0);
                        continue;
                    case 1:
                        if (stateMinValue) {
                            viewHolder.secondVolumeView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                            continue;
                        }
                        viewHolder.secondVolumeView.setPadding(0, 0, 0, 0);
                        continue;
                    case 2:
                        if (stateMinValue) {
                            viewHolder.thirdVolumeView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                            continue;
                        }
                        viewHolder.thirdVolumeView.setPadding(0, 0, 0, 0);
                        continue;
                    case 3:
                        if (stateMinValue) {
                            viewHolder.fourthVolumeView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                            continue;
                        }
                        viewHolder.fourthVolumeView.setPadding(0, 0, 0, 0);
                        continue;
                    case 4:
                        if (stateMinValue) {
                            viewHolder.fifthVolumeView.setPadding(0, (int) getResources().getDimension(R.dimen.padding_15dp), 0, 0);
                            continue;
                        }
                        viewHolder.fifthVolumeView.setPadding(0, 0, 0, 0);
                }
            }
        }
        // The first run is queued right away, and each later run comes from the task's own repost.
        updateTask = new StorageUpdateTask();
        mainHandler.post(updateTask);
    }

    @Override
    public StandOutLayoutParams createLayoutParams(final int id) {
        // The settings are read fresh from storage for this window id and stored on the
        // controller, where StorageUpdateTask later reads updateTime.
        this.controller.settings = new WindowSettings(new SettingsStore(getApplicationContext()), id);
        // A saved position is kept separately for each orientation
        if (controller.settings.savePosition) {
            // All four stored coordinates are read, but only the pair matching the orientation at
            // creation time is used. Width comes from the controller.
            final int landscapeX = controller.settings.landscapeX;
            final int landscapeY = controller.settings.landscapeY;
            final int portraitX = controller.settings.portraitX;
            final int portraitY = controller.settings.portraitY;
            // In landscape the window takes the landscapeX/landscapeY pair, in any other
            // orientation the portraitX/portraitY pair.
            return new StandOutLayoutParams(id, this.controller.getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT,
                    ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeX : portraitX),
                    ((this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeY : portraitY),
                    this.controller.settings.touchableMode);
        } else {
            // With no saved position, Integer.MIN_VALUE is passed for both coordinates and
            // StandOutLayoutParams centres the window. Height is always WRAP_CONTENT, so the window
            // grows with the number of visible slots.
            return new StandOutLayoutParams(id, this.controller.getWindowWidth(), WindowManager.LayoutParams.WRAP_CONTENT,
                    Integer.MIN_VALUE,
                    Integer.MIN_VALUE,
                    this.controller.settings.touchableMode);
        }
    }

    @Override
    public int getIconId() {
        // Returns 0, which no Android resource id uses, whenever binder.showIcon is false.
        return controller.binder.showIcon ? R.drawable.ic_icon_storage : 0;
    }

    @Override
    public int getAppId() {
        // A fixed constant, returned on every call.
        return 985;
    }

    @Override
    public String getAppName() {
        // A localized title, read from string resources on each call.
        return this.getString(R.string.title_storage);
    }

    @Override
    public void onWindowClosing() {
        // updateTask is still null if the window closes before populateWindow runs. Otherwise this
        // removes the pending repost, which ends the refresh loop.
        if (this.updateTask != null) {
            mainHandler.removeCallbacks(this.updateTask);
        }
    }

    @Override
    public void onWindowCreating(int id) {
        // Each created window gets its own store, controller, holder and model. The model and
        // controller share the same store instance.
        this.storageSource = new SettingsStore(getApplicationContext());
        this.controller = new OverlayPanel(this.getApplicationContext(), this.storageSource, id);
        this.viewHolder = new StorageViews();
        this.storageModel = new StorageInfo(storageSource);
    }

    /**
     * Declared as an inner class so each run can reach the window's model, views, handler and
     * settings directly.
     */
    public class StorageUpdateTask implements Runnable {

        @Override
        public void run() {
            // When the path array exists but is empty, or nothing is selected, the task returns
            // without reposting, so refreshing stops for good. A null array skips this check and
            // the loop below, and still reposts.
            if (storageModel.storagePaths != null && (storageModel.storagePaths.length == 0 || storageModel.volumeStorages.size() == 0)) {
                return;
            }
            if (storageModel.storagePaths != null) {
                for (int i = 0; i < storageModel.storagePaths.length; i++) {
                    final File partition = storageModel.storagePaths[i];
                    if (partition != null) {
                        // The absolute path is the key for every space query and for the
                        // mount-state lookup.
                        String storagePath0 = partition.getAbsolutePath();
                        if (storageModel.volumeStorages.contains(String.valueOf(i))) {
                            // Environment.getExternalStorageState returns the mount state for that
                            // path. It is passed with each figure to getStateText, so the shown
                            // text can depend on that state and not only on the number.
                            String mState = Environment.getExternalStorageState(new File(storagePath0));
                            // Indexes above 4 match no case and are left out, just as they have no
                            // slot in the layout.
                            switch (i) {
                                case 0:
                                    // getTotalSpace and getFreeSpace are called separately for
                                    // each label, so the three figures come from slightly
                                    // different moments.
                                    viewHolder.firstTotalValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0), mState));
                                    // Used space is total minus free. For example, a total of 64
                                    // and free of 20 shows 44, in whatever unit getTotalSpace
                                    // returns.
                                    viewHolder.firstUsedValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0) - storageModel.getFreeSpace(storagePath0), mState));
                                    viewHolder.firstFreeValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getFreeSpace(storagePath0), mState));
                                    break;
                                case 1:
                                    viewHolder.secondTotalValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0), mState));
                                    viewHolder.secondUsedValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0) - storageModel.getFreeSpace(storagePath0), mState));
                                    viewHolder.secondFreeValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getFreeSpace(storagePath0), mState));
                                    break;
                                case 2:
                                    viewHolder.thirdTotalValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0), mState));
                                    viewHolder.thirdUsedValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0) - storageModel.getFreeSpace(storagePath0), mState));
                                    viewHolder.thirdFreeValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getFreeSpace(storagePath0), mState));
                                    break;
                                case 3:
                                    viewHolder.fourthTotalValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0), mState));
                                    viewHolder.fourthUsedValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0) - storageModel.getFreeSpace(storagePath0), mState));
                                    viewHolder.fourthFreeValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getFreeSpace(storagePath0), mState));
                                    break;
                                case 4:
                                    viewHolder.fifthTotalValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0), mState));
                                    viewHolder.fifthUsedValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getTotalSpace(storagePath0) - storageModel.getFreeSpace(storagePath0), mState));
                                    viewHolder.fifthFreeValue.setText(storageModel.getStateText(getApplicationContext(),
                                            storageModel.getFreeSpace(storagePath0), mState));
                                    break;
                            }
                        }
                    }
                }
            }
            // postDelayed treats updateTime as milliseconds. The task reposts the object held in
            // updateTask, which is the same reference onWindowClosing removes.
            mainHandler.postDelayed(updateTask, controller.settings.updateTime);
        }
    }
}
