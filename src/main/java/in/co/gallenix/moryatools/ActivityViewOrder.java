/*
 * Shows the shopping cart held in the static arrayListOrder, totals it, and sends it to the order
 * service. updateProductCallBack drops items with zero quantity and fills the total fields and
 * views; it runs before the list is bound, and the adapter is handed this activity. Placing an
 * order first needs a user id from preferences. If there is one, OrderPlaceProcess posts the order
 * form through getNetData in state 1. If not, a guest sign-up dialog runs getNetData in state 2,
 * and the user id in its reply is passed back into OrderPlaceProcess.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.co.gallenix.moryatools.adapter.ViewOrder_Adapter;
import in.co.gallenix.moryatools.parcable.Products_Parcable;
import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityViewOrder extends Activity {

	private ListView listView;
	private ViewOrder_Adapter adapter = null;
	private SharedPreferences sharedPref = null;
	private gtCommanMethods methods;

	private TextView tvTotalQty;
	private TextView tvTotalAmnt;
	private TextView tvDiscAmnt;
	private TextView tvTaxAmount;
	private TextView tvPayableAmnt;

	/**
	 * Static, so the cart outlives this activity instance and is shared with whatever else fills
	 * it; updateProductCallBack removes zero-quantity entries from it in place.
	 */
	public static ArrayList<Products_Parcable> arrayListOrder = new ArrayList<Products_Parcable>();
	/**
	 * Only cleared here, together with the list, after the server accepts an order.
	 */
	public static HashMap<String, Products_Parcable> hashMap = new HashMap<String, Products_Parcable>();

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Running totals rebuilt by updateProductCallBack; OrderPlaceProcess sends whatever values
	 * they hold at that moment.
	 */
	int iQty = 0;
	Double dlAmount = 0.0;
	Double dlDiscount = 0.0;
	Double dlTaxAmnt = 0.0;
	Double dlPayable = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_order);

		// --------------- ACTION BAR ---------------

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_order_view);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
		ivHome.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i = null;
				i = new Intent(ActivityViewOrder.this, ActivityHome.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		methods = new gtCommanMethods(this);
		sharedPref = getApplicationContext().getSharedPreferences(Constants.PACKAGE_NAME, Context.MODE_PRIVATE);
		tvTotalQty = (TextView) findViewById(R.id.tvTotalQty);
		tvTotalAmnt = (TextView) findViewById(R.id.tvTotalAmnt);
		tvDiscAmnt = (TextView) findViewById(R.id.tvDiscAmnt);
		tvPayableAmnt = (TextView) findViewById(R.id.tvPayableAmnt);
		tvTaxAmount = (TextView) findViewById(R.id.tvTaxAmount);

		listView = (ListView) findViewById(R.id.listview);

		// Runs before the adapter is built, so zero-quantity items are already gone when the list
		// is first shown.
		updateProductCallBack();

		adapter = new ViewOrder_Adapter(ActivityViewOrder.this, arrayListOrder, ActivityViewOrder.this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myFooterView = inflater.inflate(R.layout.order_list_bottom, null, true);
		listView.addFooterView(myFooterView);
	}

	/**
	 * Example: item A has quantity 2, amount "200", discount "20", and item B has quantity 0. B is
	 * removed and the totals become quantity 2, amount 200.0, discount 20.0 and payable 180.0. An
	 * amount or discount that is not numeric throws NumberFormatException out of this method.
	 */
	public void updateProductCallBack() {
		iQty = 0;
		dlAmount = 0.0;
		dlDiscount = 0.0;
		dlTaxAmnt = 0.0;
		dlPayable = 0.0;

		// Sum up the ordered products and drop the ones with no quantity
		for (Iterator<Products_Parcable> iterator = arrayListOrder.iterator(); iterator.hasNext();) {
			Products_Parcable product = iterator.next();
			if (product.getQuantity() > 0) {
				iQty = iQty + product.getQuantity();
				dlAmount = dlAmount + Double.parseDouble(product.getAmount());

				dlTaxAmnt=dlTaxAmnt+Double.parseDouble(gtCommanMethods.getPercent(product.getAmount(),product.getGST()));

				dlDiscount = dlDiscount + Double.parseDouble(product.getDiscountAmount());
				// Rebuilt on each pass from the running sums, so after the loop it is total amount
				// minus total discount, or 0.0 if no item is kept.
				dlPayable = dlAmount - dlDiscount;
			} else {
				iterator.remove();
			}
		}

		// The tax sum built above is discarded and its view hidden, so the "Tax" field sent with
		// an order is 0.0.
		dlTaxAmnt = 0.0;
		tvTaxAmount.setVisibility(View.GONE);

		// Doubles print through Double.toString, so 180 shows as "180.0 Rs.".
		tvTotalQty.setText("Total Quantity   :     " + iQty);
		tvTotalAmnt.setText("Total Amount   :     " + dlAmount + " Rs.");
		tvPayableAmnt.setText("Payable Amount   :     " + dlPayable + " Rs.");
		tvTaxAmount.setText("Total Tax   :     " + dlTaxAmnt + " Rs.");

	}

	public void click_Bottom(View v) {
		Intent i = new Intent(ActivityViewOrder.this, ActivityCategoryList.class);
		// CLEAR_TOP returns to an existing category list in the back stack and closes the
		// activities above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	public void click_PlaceOrder(View v) {

		if (adapter.getCount() > 0) {

			// Read from preferences on every tap, so a login done elsewhere after onCreate is
			// picked up; the "" default means no stored user and leads to the guest dialog.
			Constants.sUSER_ID = sharedPref.getString(Constants.shk_USER_ID, "");
			Constants.sUSER_TYPE = sharedPref.getString(Constants.shk_USER_TYPE, "");
			if (Constants.sUSER_ID.length() > 0) {
				OrderPlaceProcess(Constants.sUSER_ID, Constants.sUSER_TYPE);
			} else {
				popup_DialogueSignup();
			}
		} else {
			Toast toast = Toast.makeText(
					ActivityViewOrder.this,
					"Add atleast 1 product to Place Order.\n" + "There is product no Cart to Place Order !!",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	private void OrderPlaceProcess(String sUserID, String sUSER_TYPE) {

		try {
			// format(Object) accepts the Long millis as a Number; it uses the device's default
			// time zone.
			String TIME_2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(System.currentTimeMillis());

			int iSize = arrayListOrder.size();

			String sJSON = "";

			JSONArray jArray = new JSONArray();

			// The "" + prefixes make every JSON value a string, so a null getter value becomes the
			// text "null".
			for (int i = 0; i < iSize; i++) {
				Products_Parcable productModleClass = arrayListOrder.get(i);

				JSONObject jObj = new JSONObject();

				jObj.put("userid", "" + sUserID);
				jObj.put("productid", "" + productModleClass.getProductid());
				jObj.put("productprice", "" + productModleClass.getRate());
				jObj.put("discount", "" + productModleClass.getDiscount());
				jObj.put("quantites", "" + productModleClass.getQuantity());
				jObj.put("productafterdiscountprice", "" + productModleClass.getTotalAmount());
				jObj.put("gst", "" + productModleClass.getGST());
				jArray.put(jObj);
			}
			// The whole product array travels as one form field of JSON text.
			sJSON = "" + jArray;
			System.out.println("json String "+sJSON);

			// Name/value pairs for the form body; the totals come from the last
			// updateProductCallBack run.
			String saDATA1[][] = {

					{ "UserId", "" + sUserID },
					{ "OrderProducts_JSONString", "" + sJSON },
					{ "ProductQuantites", "" + iQty },
					{ "BillPaidorNot", "Not" },
					{ "OrderAmount", "" + dlAmount },
					{ "Discount", "" + dlDiscount },
					{ "Tax", "" + dlTaxAmnt },
					{ "TotalAmount", "" + dlPayable },
					{ "OrderDate", "" + TIME_2 },
					{ "UserType", "" + sUSER_TYPE }
			};

			// State 1 makes getNetData send saDATA1 as a URL-encoded POST.
			getNetData clsObhj = new getNetData(Constants.sAPI + "Order_InsertOrderandOrderProduct", saDATA1, 1);
			clsObhj.execute();

		} catch (Exception e) {
		}
	}

	public void click_CancelOrder(View v) {

		// Empties the shared static list, so the cart is empty for any screen that reads it.
		arrayListOrder.clear();
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "Order Has been Cleared !!", Toast.LENGTH_LONG).show();
		finish();

	}

	/**
	 * Runs one request off the UI thread. State 1 posts saData as form fields; state 2 passes the
	 * full URL to connectLong and leaves saData null. The reply is kept in sRes rather than
	 * returned, and onPostExecute parses it according to the same state.
	 */
	private class getNetData extends AsyncTask<Void, String, Object> {

		String sURL;
		String saData[][];
		ProgressDialog progressDialog;
		int iState = 1;
		String sRes = "";

		getNetData(String sURLL, String saDataa[][], int iStatee) {
			sURL = sURLL;
			saData = saDataa;
			iState = iStatee;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created in a later main-loop pass, so progressDialog is assigned only
			// after onPreExecute returns.
			handler.post(new Runnable() {
				public void run() {
					progressDialog = ProgressDialog.show(ActivityViewOrder.this, "Loading", "Please wait ......");
				}
			});
		}

		@Override
		protected Object doInBackground(Void... arg0) {

			// StrictMode exists only from API 9; this relaxes the thread policy for the worker
			// thread running this task.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			if (iState == 1) {

				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(sURL);

					// The 2 is only an initial capacity; the list grows to hold every pair.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					for (int i = 0; i < saData.length; i++) {
						// The + "" turns a null value into the text "null" rather than failing.
						nameValuePairs.add(new BasicNameValuePair(saData[i][0] + "", saData[i][1] + ""));
					}
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					HttpResponse response = httpClient.execute(httpPost);
					HttpEntity entity = response.getEntity();
					// The body is decoded as ISO-8859-1 whatever charset the response declares.
					sRes = EntityUtils.toString(entity, "iso-8859-1");
				} catch (Exception e) {
					// On any failure sRes stays "", which makes the JSON parse in onPostExecute
					// throw and show the generic toast.
					System.out.println(":>====" + e);
				}
			} else { // State is 2

				sRes = methods.connectLong(sURL);

			}

			// The result is carried in sRes, so null is returned.
			return null;

		}

		protected void onPostExecute(Object resul) {
			progressDialog.dismiss();

			try {

				if (iState == 1) {
					JSONObject jObj = new JSONObject(sRes);

					// getString also returns numbers as text, so both "1" and 1 for success reach
					// parseInt as "1".
					if (Integer.parseInt(jObj.getString("success")) == 1) {
					arrayListOrder.clear();
					hashMap.clear();

					adapter.notifyDataSetChanged();
					Toast.makeText(ActivityViewOrder.this, "" + jObj.getString("message"), Toast.LENGTH_LONG).show();
					// The cart screen closes before the success screen starts, so back from there
					// does not return to the emptied cart.
					finish();
					
					Intent i=new Intent(ActivityViewOrder.this,ActivitySuccessful.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					} else {
						Toast.makeText(ActivityViewOrder.this, "" + jObj.getString("message"), Toast.LENGTH_LONG).show();
					}

				} else if (iState == 2) {
					JSONObject jObj = new JSONObject(sRes);

					if (Integer.parseInt(jObj.getString("success")) == 1) {

						JSONArray oJsonArray = jObj.getJSONArray("data");
						// Only the first entry of data is read. Its UserId is used for this one
						// order and is not written to preferences or Constants here.
						JSONObject jBranch_Details = oJsonArray.getJSONObject(0);

						String sUserID = jBranch_Details.getString("UserId");

						// The user type is whatever click_PlaceOrder last read from preferences.
						OrderPlaceProcess(sUserID, Constants.sUSER_TYPE);
					} else {
						Toast.makeText(ActivityViewOrder.this, "" + jObj.getString("message"), Toast.LENGTH_LONG).show();
					}

				}

			} catch (Exception e) {
				// Reached on malformed or empty JSON; the progress dialog is already dismissed
				// above.
				Toast.makeText(ActivityViewOrder.this, "Something went wrong!!", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Guest sign-up form. Valid input closes it and starts a state 2 request whose reply triggers
	 * the order post.
	 */
	private void popup_DialogueSignup() {
		final Dialog dialogChoice = new Dialog(ActivityViewOrder.this);
		dialogChoice.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogChoice.setContentView(R.layout.dialog_guest_registration);
		dialogChoice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogChoice.show();
		dialogChoice.setCancelable(true);

		final EditText etName = (EditText) dialogChoice.findViewById(R.id.etName);
		final EditText etMobileNo = (EditText) dialogChoice.findViewById(R.id.etMobileNo);
		final EditText etAddress = (EditText) dialogChoice.findViewById(R.id.etAddress);
		final EditText etEmail = (EditText) dialogChoice.findViewById(R.id.etEmail);

		Button btPlaceOrder = (Button) dialogChoice.findViewById(R.id.btPlaceOrder);
		btPlaceOrder.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Only lengths are checked: name at least 1, email at least 4, mobile at least 8
				// and address at least 2 characters. A 7-digit mobile is therefore rejected.
				if (sT(etName).length() >= 1 && sT(etEmail).length() >= 4 && sT(etMobileNo).length() >= 8
						&& sT(etAddress).length() >= 2) {

					dialogChoice.dismiss();
					
					// Each value is passed through Uri.encode, so spaces or '&' in an address do
					// not break the query string.
					getNetData clsObj = new getNetData(Constants.sAPI + "UserRegistrationGuest?Name="
							+ Uri.encode(sT(etName)) + "&Email=" + Uri.encode(sT(etEmail)) + "&Mobile="
							+ Uri.encode(sT(etMobileNo)) + "&Address=" + Uri.encode(sT(etAddress)), null, 2);
					clsObj.execute();

				} else {
					Toast toast = Toast.makeText(ActivityViewOrder.this, "Enter Valid Data !!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
	}

	/**
	 * Concatenating with "" turns the Editable into a String; the text is not trimmed.
	 */
	private String sT(EditText et) {
		return "" + et.getText();
	}

}
