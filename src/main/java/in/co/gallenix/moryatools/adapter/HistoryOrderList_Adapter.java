/*
 * Lists past orders, one row per Order_Parcable, showing a 1-based serial number, the order date,
 * the shown order id and the total with discount. Tapping a row copies seven of that order's
 * values as strings into static fields of ActivityHistoryOrderDetail: total, discount, payable
 * amount, id, date, tax and quantity. Only after that does it start the activity, so the fields
 * are set before it opens. Rows reuse recycled views through a holder stored in each view's tag.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.co.gallenix.moryatools.ActivityHistoryOrderDetail;
import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.parcable.Order_Parcable;

import java.util.ArrayList;

public class HistoryOrderList_Adapter extends BaseAdapter {

    private Context context;
    MyViewHolder mViewHolder;
    private LayoutInflater inflater;

    private ArrayList<Order_Parcable> arrayList = new ArrayList<Order_Parcable>();

    public HistoryOrderList_Adapter(Context context, ArrayList<Order_Parcable> arrayList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
    }

    @Override
    public Order_Parcable getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final View v;
        // With no recycled view, a row is inflated and its holder saved as the tag. A recycled row
        // gives back its holder from the tag.
        if (view == null) {
            v = inflater.inflate(R.layout.order_history_list_row, viewGroup, false);
            v.setTag(mViewHolder = new MyViewHolder(v));
        } else {
            v = view;
            mViewHolder = (MyViewHolder) v.getTag();
        }

        // The item is final so the click listener below can capture the order shown at this
        // position.
        final Order_Parcable PartParc = getItem(position);

        mViewHolder.tvSrNo.setText("" + (position + 1));
        mViewHolder.tvDate.setText("" + PartParc.getOrderDate());
        // The row text uses getShowOrderID, while a tap passes getOrderid on to the detail screen.
        mViewHolder.tvOrderID.setText("" + PartParc.getShowOrderID());
        mViewHolder.tvAmount.setText("" + PartParc.getTotalamountwithdiscount());

        // The listener is set again on every bind so that a recycled row opens the order it shows
        // now.
        mViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value becomes a string through "" +, so a null getter result becomes the
                // text "null".
                ActivityHistoryOrderDetail.sTotalAmnt = "" + PartParc.getTotalAmount();
                ActivityHistoryOrderDetail.sDiscountAmnt = "" + PartParc.getDiscountamount();
                ActivityHistoryOrderDetail.sPayableAmnt = "" + PartParc.getTotalamountwithdiscount();
                ActivityHistoryOrderDetail.sOrderID = "" + PartParc.getOrderid();
                ActivityHistoryOrderDetail.sDate = "" + PartParc.getOrderDate();
                ActivityHistoryOrderDetail.sTaxAmount = "" + PartParc.getTotalGST();
                ActivityHistoryOrderDetail.sTotalQuantity = "" + PartParc.getTotalQnty();

                Intent intent = new Intent(context, ActivityHistoryOrderDetail.class);
                // This flag lets the activity start from a context that is not an Activity, which
                // would otherwise throw.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Holds the four text views and the clickable layout of one row.
     */
    private class MyViewHolder {

        TextView tvSrNo, tvDate, tvOrderID, tvAmount;
        LinearLayout linearLayout;

        public MyViewHolder(View item) {
            tvSrNo = (TextView) item.findViewById(R.id.tvSrNo);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            tvOrderID = (TextView) item.findViewById(R.id.tvOrderID);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            linearLayout = (LinearLayout) item.findViewById(R.id.linearLayout);
        }
    }

}
