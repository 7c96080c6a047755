/*
 * Runs a product feedback screen: the user enters a title and description, optionally attaches up
 * to two photos from the camera or a content picker, and submits them in a form POST. Each photo
 * tap records a slot in iSelectedPhoto and opens a chooser dialog. onActivityResult shows the
 * returned bitmap in that slot and stores it as a Base64 JPEG. click_Submit checks the text fields
 * and starts getNetData, which posts the fields and images, then parses a JSON reply whose success
 * flag decides whether the screen closes.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import in.co.gallenix.moryatools.util.gtCommanMethods;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivityProductFeedback extends Activity {
	
	/**
	 * Helper built in onCreate; used only by getNetData when its state is not 1.
	 */
	private gtCommanMethods methods;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	Handler handler = new Handler();
	
	private EditText etTitle;
	private EditText etDescription;
	private ImageView ivPhoto1;
	private ImageView ivPhoto2;
	
	/**
	 * The two request codes let onActivityResult tell a camera result from a picker result.
	 */
	private final int iCAMERA_REQUEST_CODE=12;
	private final int iGALLERY_REQUEST_CODE=13;
	/**
	 * Empty until a photo is picked for the slot; getNetData sends an image only when its string
	 * is longer than 100 characters.
	 */
	private String sBaseImage1="";
	private String sBaseImage2="";
	
	/**
	 * Slot (1 or 2) that the next returned photo fills; at 0 neither switch matches, so a result
	 * is dropped.
	 */
	private int iSelectedPhoto=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_product_feedback);
	    
	    // Replaces the title with a custom view, whose cart and home icons are wired below.
	    ActionBar actionbar = getActionBar();
	    actionbar.setCustomView(R.layout.actionbar_product_list);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        
        methods=new gtCommanMethods(ActivityProductFeedback.this);
        
        ImageView ivCart=(ImageView)findViewById(R.id.ivCart);
        ivCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityProductFeedback.this, ActivityViewOrder.class);
				startActivity(intent);
			}
		});
        
        ImageView ivHome=(ImageView)findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ActivityProductFeedback.this, ActivityHome.class);
				// CLEAR_TOP returns to an existing home activity and drops the screens above it,
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
        
        etTitle     =(EditText)findViewById(R.id.etTitle);
        etDescription=(EditText)findViewById(R.id.etDescription);
        
        ivPhoto1=(ImageView)findViewById(R.id.ivPhoto1);
        ivPhoto2=(ImageView)findViewById(R.id.ivPhoto2);
        
        // The slot must be set before the picker opens, because onActivityResult reads only this
        // field to know which image to fill.
        ivPhoto1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iSelectedPhoto=1;
				showPhotoPicker();
			}
		});
        
        ivPhoto2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iSelectedPhoto=2;
				showPhotoPicker();
			}
		});
	}
	
	/**
	 * Takes a View, so it can be bound as a layout click handler. Both trimmed fields need at
	 * least two characters: "a" is rejected, " ab " passes.
	 */
	public void click_Submit(View view){
		if(etTitle.getText().toString().trim().length()>1 && etDescription.getText().toString().trim().length()>1)
		{
			// State 1 selects the form POST branch in doInBackground and the JSON handling in
			// onPostExecute.
			new getNetData("http://app.example/service.asmx/Insert_ProductRealtedFeedback", 1).execute();
		}
		else
		{
			Toast.makeText(ActivityProductFeedback.this, "Enter Details !!", Toast.LENGTH_LONG).show();
		}
	}

	private void showPhotoPicker(){
		final Dialog dialog=new Dialog(ActivityProductFeedback.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.photo_choice);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// Touching outside does not close the dialog; the key listener below handles the back key.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if(arg1 == KeyEvent.KEYCODE_BACK)
					{
					 finish();
				     dialog.dismiss();
					}
				return true;
			}
		});

		// Stretches the dialog to full screen width while keeping its height to its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		LinearLayout liCamera=(LinearLayout)dialog.findViewById(R.id.liCamera);
		liCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, iCAMERA_REQUEST_CODE); 
			}
		});
		
		LinearLayout liGallery=(LinearLayout)dialog.findViewById(R.id.liGallery);
		liGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The action is replaced on the next lines by GET_CONTENT, so this opens a chooser
				// of apps that return an image URI.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), iGALLERY_REQUEST_CODE);
			}
		});

	}
	
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
	   
		super.onActivityResult(requestCode, resultCode, data);
	   
	   
	   // The runnable posts straight back to the UI thread, so decoding, view updates and Base64
	   // encoding all run on the main thread.
	   final Runnable r = new Runnable() {
		
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
		            public void run() {
		            	if(requestCode==iCAMERA_REQUEST_CODE){
		       		   // Null result data is skipped, leaving the slot and its stored string
		       		   // unchanged.
		       		   if (data != null) {
		   			    // A capture intent given no output location returns a small bitmap in the
		   			    // "data" extra.
		   			    Bitmap photo = (Bitmap) data.getExtras().get("data"); 
		   			    
		   			    switch (iSelectedPhoto) {
						case 1:
							ivPhoto1.setImageBitmap(photo);
							sBaseImage1=bitmapToBase64(photo);
							break;
	
						case 2:
							ivPhoto2.setImageBitmap(photo);
							sBaseImage2=bitmapToBase64(photo);
							break;
						}
		   			   }
		       	   }
		       	   else if (requestCode==iGALLERY_REQUEST_CODE) {
		       		   if(data!=null){
	
		       			   Uri targetUri = data.getData();
		       			   
	
		       			   try {
		       				// Loads the full image behind the returned URI; any failure here or in
		       				// encoding ends in the toast below.
		       				Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
		       				switch (iSelectedPhoto) {
							case 1:
								ivPhoto1.setImageBitmap(photo);
								sBaseImage1=bitmapToBase64(photo);
								break;
		
							case 2:
								ivPhoto2.setImageBitmap(photo);
								sBaseImage2=bitmapToBase64(photo);
								break;
							}
							
							
						} catch (Exception e) {
							Toast.makeText(ActivityProductFeedback.this, "Photo could not be loaded", Toast.LENGTH_LONG).show();
						}
		       		   }
		       	   }
		            }
		        });
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * Compresses at JPEG quality 50 and Base64-encodes the bytes. DEFAULT mode wraps lines, so the
	 * string contains newlines.
	 */
	private String bitmapToBase64(Bitmap bImage){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		
		byte[] byteArray = baos.toByteArray();
		
		System.out.println("==>>Size "+byteArray.length);
		
		String sEncodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
		
		return sEncodedImage;
	}
	
	/**
	 * Runs one request with a progress dialog; iState picks between the feedback form POST (1) and
	 * a plain fetch through the helper.
	 */
	private class getNetData extends AsyncTask<Void, String, Object> {
		String sURL;

		int iState;

		String sRes;

		ProgressDialog progressDialog;

		private String s1="";
		private String s2="";

		/**
		 * Runs on the UI thread, so the title and description are copied here for the background
		 * thread to read. The image strings, by contrast, are read from the fields at send time.
		 */
		getNetData(String sURL, int iState) {
			this.sURL = sURL;
			this.iState = iState;
			
			s1=""+etTitle.getText();
			s2=""+etDescription.getText();

		}

		@Override
		protected void onPreExecute() {

			// The progress dialog is created through the handler, so it appears once the main
			// thread runs this post.
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(ActivityProductFeedback.this, "Loading",
							"Please wait ......");

				}
			});
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Lifts StrictMode thread checks for this worker thread on API levels above 9.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			if (iState == 1) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(sURL);

				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					System.out.println("1>>>>>"+Constants.sUSER_ID);
					System.out.println("2>>>>>"+Constants.sUSER_TYPE);
					System.out.println("3>>>>>"+s1);
					System.out.println("4>>>>>"+s2);
					System.out.println("5>>>>>"+sBaseImage1);
					System.out.println("6>>>>>"+sBaseImage2);
					 
					 // Field names are the keys the service reads, so their spelling must stay as
					 // is.
					 nameValuePairs.add(new BasicNameValuePair("UserId", "" + Constants.sUSER_ID));
					 nameValuePairs.add(new BasicNameValuePair("UserType", "" + Constants.sUSER_TYPE));
					 nameValuePairs.add(new BasicNameValuePair("Title", "" + s1));
					 nameValuePairs.add(new BasicNameValuePair("Descprition", "" + s2));
					 // A photo whose string is 100 characters or fewer is sent as empty image and
					 // extension fields rather than left out.
					 if(sBaseImage1.length()>100){
						 nameValuePairs.add(new BasicNameValuePair("Image_1", "" + sBaseImage1));
						 nameValuePairs.add(new BasicNameValuePair("Image1_Extension", "jpg"));
					 }
					 else {
						 nameValuePairs.add(new BasicNameValuePair("Image_1", ""));
						 nameValuePairs.add(new BasicNameValuePair("Image1_Extension", ""));
					 }
					 
					 if(sBaseImage2.length()>100){
						 nameValuePairs.add(new BasicNameValuePair("Image_2", "" + sBaseImage2));
						 nameValuePairs.add(new BasicNameValuePair("Image2_Extension", "jpg"));
					 }
					 else {
						 nameValuePairs.add(new BasicNameValuePair("Image_2", ""));
						 nameValuePairs.add(new BasicNameValuePair("Image2_Extension", ""));
					 }

					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					// sRes stays null if building or running the request throws; the exception is
					// only printed.
					sRes = "" + EntityUtils.toString(response.getEntity());
					System.out.println(":========Response" + sRes);
				} catch (Exception e) {
					System.out.println(":>>>EEE" + e);
				}

			}else {
				// For other states the reply is fetched by the helper, and onPostExecute ignores
				// it.
				sRes = methods.connectLong(sURL);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Closes the dialog before parsing, so it disappears on both success and failure.
			progressDialog.dismiss();

			try {
				if (iState == 1) {

					JSONObject jObject = new JSONObject(sRes);
					
					// A success value of 1 closes the screen; the message is shown in either case.
					// A null reply, missing key or non-numeric value falls to the catch and shows
					// the generic toast.
					if(Integer.parseInt(jObject.getString("success")) == 1)
					{
						finish();
					}
					
					Toast.makeText(ActivityProductFeedback.this,""+jObject.getString("message") , Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {

				System.out.println("Error in JSON " + e);
				Toast.makeText(ActivityProductFeedback.this, "Something went wrong!!", Toast.LENGTH_LONG).show();

			}
		}
	}

}
