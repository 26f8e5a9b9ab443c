/*
 * Feeds a grid of the days 1 to 31, one cell per day, and highlights the day given at construction
 * with the accent background and white text. Positions are zero-based while items and ids are the
 * day numbers, so position p shows day p + 1 and item-click handlers receive the day as the id. A
 * new cell keeps its layout's own text colour in the view tag, so a recycled cell can get that
 * colour back when it is not the selected day.
 */
package app.ui.grid;

import calravia.monitoredge.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DayGridAdapter extends BaseAdapter {
    public final Context context;
    public final List<Integer> dayNumbers = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * Day to highlight; a value outside 1 to 31 matches no cell, so nothing is highlighted.
     */
    public final int selectedDay;

    public DayGridAdapter(final Context context, final int selectedDay) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedDay = selectedDay;
        // Always 31 entries whatever the month, filled once here and never changed afterwards.
        for (int i = 1; i <= 31; i++) {
            dayNumbers.add(i);
        }
    }

    @Override
    public int getCount() {
        return dayNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return dayNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the day number rather than the position, e.g. position 4 gives id 5.
        return dayNumbers.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_view, null);
            // The layout's own text colour, kept for when this view is recycled from the highlighted cell.
            convertView.setTag(((TextView) convertView.findViewById(R.id.dayView)).getCurrentTextColor());
        }

        final LinearLayout linearLayout = convertView.findViewById(R.id.item_root);
        final TextView txtViewDay = convertView.findViewById(R.id.dayView);

        txtViewDay.setText(String.valueOf(dayNumbers.get(position)));
        final int color;
        if (selectedDay == dayNumbers.get(position)) {
            linearLayout.setBackgroundResource(R.color.colorAccent);
            color = context.getColor(R.color.colorWhite);
        } else {
            linearLayout.setBackgroundResource(0);
            color = (int) convertView.getTag();
        }
        txtViewDay.setTextColor(color);

        return convertView;
    }

}
