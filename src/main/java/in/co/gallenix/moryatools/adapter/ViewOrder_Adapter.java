/*
 * Lists each ordered product with its serial number, rate, quantity, category, discount and
 * amount, and lets the user remove a line or change its quantity. Removing deletes the product
 * from the shared list and from ActivityViewOrder.hashMap by product id. Updating recomputes the
 * amount, discount and total as strings on the product object. Both actions call
 * updateProductCallBack on the activity and then redraw the list.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.ActivityViewOrder;
import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.parcable.Products_Parcable;

import java.util.ArrayList;

public class ViewOrder_Adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, so removals here also
     * change the caller's list.
     */
    private ArrayList<Products_Parcable> arrayList = new ArrayList<Products_Parcable>();
    MyViewHolder mViewHolder;
    private ActivityViewOrder activityViewOrder;


    public ViewOrder_Adapter(Context context, ArrayList<Products_Parcable> arrayList,ActivityViewOrder activityViewOrder) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call, so listeners always bind to this row's own views.
        View row = inflater.inflate(R.layout.order_list_row, parent, false);
        row.setTag(mViewHolder = new MyViewHolder(row));
        final Products_Parcable PartParc = getItem(position);
        // Serial numbers start at 1, so position 0 shows "1".
        mViewHolder.tvSrNo.setText("" + (position + 1));
        mViewHolder.tvProductName.setText("" + PartParc.getProductname());
        mViewHolder.tvRate.setText("" + PartParc.getRate());
        mViewHolder.etQuantity.setText("" + PartParc.getQuantity());
        mViewHolder.tvCategoryName.setText("" + PartParc.getCategoryname());
        // With no discount ("0" or blank), the discount label and total are hidden and only the
        // amount is shown. Otherwise the discount, the total, and the amount struck through are
        // all shown.
        if (PartParc.getDiscount().equalsIgnoreCase("0") || PartParc.getDiscount().trim().length() < 1) {
            mViewHolder.tvDiscount.setText("");
            mViewHolder.tvDiscount.setVisibility(View.GONE);
            mViewHolder.tvActualAmount.setVisibility(View.GONE);
            mViewHolder.tvAmount.setText("" + PartParc.getAmount());
        } else {
            mViewHolder.tvDiscount.setText(PartParc.getDiscount() + " Off");
            mViewHolder.tvActualAmount.setText("" + PartParc.getTotalAmount());
            mViewHolder.tvAmount.setText("" + PartParc.getAmount());
            mViewHolder.tvAmount.setPaintFlags(mViewHolder.tvAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Quantity field of this row, not of the most recently created one
        final EditText etQuantity = mViewHolder.etQuantity;
        mViewHolder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at binding; notifyDataSetChanged rebinds every
                // row, so later rows get new positions and serial numbers.
                arrayList.remove(position);
                ActivityViewOrder.hashMap.remove(PartParc.getProductid());
                activityViewOrder.updateProductCallBack();
                notifyDataSetChanged();
            }
        });
        mViewHolder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String sQnty = etQuantity.getText().toString().trim();
                if (!sQnty.isEmpty()) {
                    // Example: rate "100" and quantity 3 give amount "300.0". A discount of "10%"
                    // gives discount "30.0" and total "270.0". A plain "5" is taken per unit,
                    // giving discount "15.0" and total "285.0".
                    PartParc.setQuantity(Integer.parseInt(sQnty));
                    Double dRateNo = Double.parseDouble(PartParc.getRate());
                    Double dQnty = Double.valueOf(PartParc.getQuantity());
                    Double dWithoutDiscountAmount = dRateNo * dQnty;
                    PartParc.setAmount("" + dWithoutDiscountAmount);
                    String sDiscount = PartParc.getDiscount().trim();
                    // Only the percentage branch uses this starting value, and it overwrites it
                    // there.
                    Double dDiscountPercentage = 00.00;
                    if (sDiscount.equalsIgnoreCase("0") || sDiscount.length() < 1) {
                        PartParc.setDiscountAmount("0");
                        PartParc.setTotalAmount("" + (dWithoutDiscountAmount));
                    } else if (sDiscount.contains("%")) {
                        dDiscountPercentage = Double.parseDouble(sDiscount.replaceAll("%", ""));
                        Double disocuntAmount = (dWithoutDiscountAmount * dDiscountPercentage / 100);
                        PartParc.setDiscountAmount("" + disocuntAmount);
                        PartParc.setTotalAmount("" + (dWithoutDiscountAmount - disocuntAmount));
                    } else {
                        Double dive = Double.valueOf(sDiscount);
                        Double dDiscountAmount = Double.valueOf(dive) * Double.valueOf(PartParc.getQuantity());
                        PartParc.setDiscountAmount("" + dDiscountAmount);
                        PartParc.setTotalAmount("" + (dWithoutDiscountAmount - dDiscountAmount));
                    }
                } else {
                    // An empty field sets quantity to 0 but leaves the stored amount, discount and
                    // total as they were.
                    PartParc.setQuantity(0);
                }
                // The activity callback, the redraw and the toast run whether or not a quantity
                // was entered.
                activityViewOrder.updateProductCallBack();
                notifyDataSetChanged();
                Toast.makeText(context, "Order has been updated !!", Toast.LENGTH_LONG).show();
            }
        });
        return row;
    }

    /**
     * Holds a row's child views; tvCategoryName is bound to the view with id tvTitle.
     */
    private class MyViewHolder {
        TextView tvActualAmount, tvUpdate, tvRemove, tvSrNo, tvProductName, tvRate, tvCategoryName, tvDiscount, tvAmount;
        EditText etQuantity;

        public MyViewHolder(View itemView) {
            tvSrNo = itemView.findViewById(R.id.tvSrNo);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            etQuantity = itemView.findViewById(R.id.etQuantity);
            tvRate = itemView.findViewById(R.id.tvRate);
            tvCategoryName = itemView.findViewById(R.id.tvTitle);
            tvDiscount = itemView.findViewById(R.id.tvDiscount);
            tvActualAmount = itemView.findViewById(R.id.tvActualAmount);
            tvUpdate = itemView.findViewById(R.id.tvUpdate);
            tvRemove = itemView.findViewById(R.id.tvRemove);
        }
    }
}
