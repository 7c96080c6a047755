/*
 * Shows bank records as list rows, one row per BankModel in the list passed to the constructor.
 * The list reference is kept as given rather than copied, and getCount and getItem read it
 * directly, so changes to it show on the next redraw. Each getView call inflates a fresh row and
 * fills five text views from the record at that position.
 */
package in.co.gallenix.moryatools.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.co.gallenix.moryatools.R;
import in.co.gallenix.moryatools.parcable.BankModel;

import java.util.List;

public class BankDetailsAdapter extends BaseAdapter {
    private Context mContext;
    private List<BankModel> list;

    public BankDetailsAdapter(Context context, List<BankModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a record only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled convertView is not reused, so a new row is built on every call. Passing
        // parent lets layout params resolve, and false leaves attaching the row to the list view.
        View newView = layoutInflater.inflate(R.layout.row_bank_layout, parent, false);
        TextView tvSuccessful_BankName, tvSuccessful_AccountName, tvSuccessful_BankIFSC, tvSuccessful_BranchName, tvBankAccNo;
        tvSuccessful_BankName = (TextView) newView.findViewById(R.id.tv_successful_BankName);
        tvSuccessful_AccountName = (TextView) newView.findViewById(R.id.tv_successful_accountName);
        tvSuccessful_BankIFSC = (TextView) newView.findViewById(R.id.tv_successful_BankIFSC);
        tvSuccessful_BranchName = (TextView) newView.findViewById(R.id.tv_successful_BranchName);
        tvBankAccNo = (TextView) newView.findViewById(R.id.tv_successful_BankAccNo);
        BankModel bankModel = list.get(position);

        // Concatenating with "" turns a null field into the text "null" instead of throwing, and
        // turns any non-string value into its string form.
        tvSuccessful_BankName.setText("" + bankModel.getBankName());
        tvSuccessful_AccountName.setText("" + bankModel.getBankHolder());
        tvSuccessful_BankIFSC.setText("" + bankModel.getBankIFSC());
        tvSuccessful_BranchName.setText("" + bankModel.getBankBranch());
        tvBankAccNo.setText("" + bankModel.getBankAccountNO());
        return newView;
    }
}
