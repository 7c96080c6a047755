/*
 * Lists the product lines of one past order, one row per Products_Parcable in the given list. Each
 * row shows a 1-based serial number, the name, rate, quantity, category and amount. Every getView
 * call inflates a new row. The discount and actual-amount views are hidden, so each row shows only
 * the plain amount.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.co.gallenix.moryatools.ActivityViewOrder;
import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.parcable.Products_Parcable;

import java.util.ArrayList;

public class HistoryOrderDetails_Adapter extends BaseAdapter {

    private Context context;
    MyViewHolder mViewHolder;
    private LayoutInflater inflater;

    /**
     * The empty list set here is replaced by the constructor's argument, and that reference is
     * shared with the caller rather than copied.
     */
    private ArrayList<Products_Parcable> arrayList = new ArrayList<Products_Parcable>();

    private ActivityViewOrder activityViewOrder;

    public HistoryOrderDetails_Adapter(Context context, ArrayList<Products_Parcable> arrayList, ActivityViewOrder activityViewOrder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.activityViewOrder = activityViewOrder;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Products_Parcable getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view is ignored and a new row is inflated on every call. Its holder is
        // still stored as the tag and kept in mViewHolder for the lines below.
        final View v = inflater.inflate(R.layout.history_order_detail_row, viewGroup, false);
        v.setTag(mViewHolder = new MyViewHolder(v));

        final Products_Parcable PartParc = getItem(position);

        // position starts at 0, so the first row shows "1" and the tenth shows "10".
        mViewHolder.tvSrNo.setText("" + (position + 1));
        mViewHolder.tvProductName.setText("" + PartParc.getProductname());
        mViewHolder.tvRate.setText("" + PartParc.getRate());
        mViewHolder.tvQty.setText("" + PartParc.getQuantity());
        mViewHolder.tvCategoryName.setText("" + PartParc.getCategoryname());
        // The discount text is cleared, and both discount views are set to GONE rather than
        // INVISIBLE, so they take no space in the row layout.
        mViewHolder.tvDiscount.setText("");
        mViewHolder.tvDiscount.setVisibility(View.GONE);
        mViewHolder.tvActualAmount.setVisibility(View.GONE);
        mViewHolder.tvAmount.setText("" + PartParc.getAmount());
        return v;
    }

    /**
     * Holds the eight text views of one row, found once when the row is inflated.
     */
    private class MyViewHolder {

        TextView tvSrNo, tvProductName, tvAmount, tvQty, tvRate, tvCategoryName, tvDiscount, tvActualAmount;

        public MyViewHolder(View item) {
            tvSrNo = (TextView) item.findViewById(R.id.tvSrNo);
            tvProductName = (TextView) item.findViewById(R.id.tvProductName);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            tvQty = (TextView) item.findViewById(R.id.tvQty);
            tvRate = (TextView) item.findViewById(R.id.tvRate);
            // The category name goes into the view with id tvTitle.
            tvCategoryName = (TextView) item.findViewById(R.id.tvTitle);
            tvDiscount = (TextView) item.findViewById(R.id.tvDiscount);
            tvActualAmount = (TextView) item.findViewById(R.id.tvActualAmount);
        }
    }

}
