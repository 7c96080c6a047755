/*
 * Works out a list's full height as the sum of every row's measured height plus the dividers
 * between rows, and sets that as the list's fixed height so an outer scroller can show all rows.
 */
package in.co.gallenix.moryatools.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list inside a scrolling screen so that all its rows show.
 */
public class ListViewScroll {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the list's height is left untouched.
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built for each position (there is no recycled view), so this
            // costs one inflation per item.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows. For example, 3 rows of 40 with a divider
        // of 2 give 120 + 2×2 = 124. With zero rows the height is 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
