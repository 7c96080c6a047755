/*
 * Fills drawer menu rows from two parallel arrays: the label comes from items and the icon
 * resource from iIcon at the same index. iIcon therefore needs at least as many entries as items.
 * Recycled rows are reused, but their child views are looked up again on each call.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.gallenix.moryatools.R;

public class DrawerListAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;

    private int[] icons;
    private String[] saItems;


    public DrawerListAdapter(Context context, int resource, String[] items,
                             int[] iIcon) {
        super(context, resource, items);
        icons = iIcon;
        saItems = items;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root attaches the row to no parent, so the list view sets its
            // layout params when it adds the row.
            convertView = vi.inflate(R.layout.row_drawer_menu, null);
        }

        TextView tvItems = (TextView) convertView.findViewById(R.id.tvMenu);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

        tvItems.setText(saItems[position]);
        // icons holds drawable resource ids, set directly as the image.
        ivIcon.setImageResource(icons[position]);

        return convertView;
    }
}
