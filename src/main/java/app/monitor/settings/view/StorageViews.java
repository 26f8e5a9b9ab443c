/*
 * Public fields for one no-data view, five volume containers and three label and value rows per
 * volume, all null until assigned. Names run first to fifth, so volume n owns its nth VolumeView
 * plus its nth Total, Used and Free labels and values. The labels are declared in one block and
 * the values in a second block, both in the same volume and row order.
 */
package app.monitor.settings.view;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holder for the views of the storage window: the no-data text and five volume blocks, each with
 * total, used and free rows. It has no behaviour.
 */
public class StorageViews {
    public TextView noDataView;
    /**
     * LinearLayout containers, so hiding one can drop a whole volume together with its three rows.
     */
    public LinearLayout firstVolumeView;
    public LinearLayout secondVolumeView;
    public LinearLayout thirdVolumeView;
    public LinearLayout fourthVolumeView;
    public LinearLayout fifthVolumeView;
    public TextView firstTotalLabel;
    public TextView firstUsedLabel;
    public TextView firstFreeLabel;
    public TextView secondTotalLabel;
    public TextView secondUsedLabel;
    public TextView secondFreeLabel;
    public TextView thirdTotalLabel;
    public TextView thirdUsedLabel;
    public TextView thirdFreeLabel;
    public TextView fourthTotalLabel;
    public TextView fourthUsedLabel;
    public TextView fourthFreeLabel;
    public TextView fifthTotalLabel;
    public TextView fifthUsedLabel;
    public TextView fifthFreeLabel;
    public TextView firstTotalValue;
    public TextView firstUsedValue;
    public TextView firstFreeValue;
    public TextView secondTotalValue;
    public TextView secondUsedValue;
    public TextView secondFreeValue;
    public TextView thirdTotalValue;
    public TextView thirdUsedValue;
    public TextView thirdFreeValue;
    public TextView fourthTotalValue;
    public TextView fourthUsedValue;
    public TextView fourthFreeValue;
    public TextView fifthTotalValue;
    public TextView fifthUsedValue;
    public TextView fifthFreeValue;
}
