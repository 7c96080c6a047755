/*
 * Home screen: it sets up a custom action bar and a navigation drawer whose header shows the
 * user's name and picture, sends drawer taps and button clicks to other screens, and reports the
 * device token, online status and location to a remote web service. It registers itself with the
 * process-wide lifecycle, so the whole app moving to the foreground or background sends status "1"
 * or "0" through sendLoginUpdate, each on a new thread. onCreate checks connectivity once. With a
 * network it sends the token, status and location; without one it shows a dialog whose button
 * starts this screen again. onDestroy detaches the lifecycle observer and the location listener
 * that sendLocation stored.
 */
package in.co.gallenix.moryatools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.co.gallenix.moryatools.adapter.DrawerListAdapter;
import in.co.gallenix.moryatools.util.ConnectionDetector;
import in.co.gallenix.moryatools.util.gtCommanMethods;

public class ActivityHome extends Activity implements LifecycleObserver{

    /**
     * Drawer labels. The adapter pairs label i with icons[i], so both arrays must keep the same
     * order and length (ten each). The header is added at list position 0, so label i is clicked
     * as position i + 1; for example, "Logout" at index 9 arrives as position 10.
     */
    private final String[] saDrawerListItem={"Offers", "Order History", "Notifications", "Track Order", "Feedback","Change Password","Bank Information","Contact Us","Share","Logout"};
    private final int[] icons = new int[] {
            R.drawable.drawer_offer,
            R.drawable.drawer_history,
            R.drawable.drawer_notification,
            R.drawable.drawer_tracking,
            R.drawable.drawer_feedback,
            R.drawable.drawer_setting,
            R.drawable.drawer_bank_info,
            R.drawable.drawer_contact_us,
            R.drawable.ic_action_share,
            R.drawable.drawer_logout,
    };

    private ImageView ivDrawerMenu;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private gtCommanMethods methods;
    private SharedPreferences sharedPref = null;
    /**
     * Kept so onDestroy can unregister it. It stays null when sendLocation never ran (no network
     * at start) or returned early because no location permission was granted.
     */
    private LocationListener locationListener;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the UI thread; getNetData uses it to show its progress dialog.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);

        methods = new gtCommanMethods(this);
        sharedPref = getApplicationContext().getSharedPreferences("in.co.gallenix.moryatools", Context.MODE_PRIVATE);
        // This observes the process lifecycle, not this activity's, so the annotated callbacks
        // below fire when the app as a whole enters or leaves the foreground. onDestroy must
        // remove it because the process owner outlives this activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_menu);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        mDrawerList    = (ListView) findViewById(R.id.left_drawer);

        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.header_drawer_list, mDrawerList, false);

        TextView tvUserName    = (TextView) header.findViewById(R.id.tvUserName);
        TextView tvUpdateName    = (TextView) header.findViewById(R.id.tvUpdateProfile);
        ImageView img_userProfile= (ImageView) header.findViewById(R.id.img_userProfile);
        tvUpdateName.setVisibility(View.GONE);

        // A non-empty Constants.sUSER_ID marks a signed-in user. Only then is the update-profile
        // link shown and a profile picture loaded.
        if(Constants.sUSER_ID.length() > 0){

            tvUpdateName.setVisibility(View.VISIBLE);

            // A stored image string longer than 10 characters is treated as a loadable address.
            // Anything shorter, including the empty default, loads the bundled placeholder
            // instead.
            if ((sharedPref.getString(Constants.shk_USER_IMAGE,  "")).length() > 10){
                Picasso.with(ActivityHome.this).load(sharedPref.getString(Constants.shk_USER_IMAGE,  "")).placeholder(R.drawable.user_raw).into(img_userProfile);
            }else{
                Picasso.with(ActivityHome.this).load(R.drawable.user_raw).placeholder(R.drawable.user_raw).into(img_userProfile);
            }
        } else {
            tvUpdateName.setVisibility(View.GONE);
        }


        tvUpdateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHome.this,UpdateProfileActivity.class);
                startActivity(intent);
            }
        });

        // The "name" preference falls back to the label "Guest" when it is missing or empty.
        if ( sharedPref.getString("name", "").length() < 1 ){
            tvUserName.setText("Guest");
        }
        else{
            tvUserName.setText(sharedPref.getString("name", ""));
        }

        mDrawerList.setAdapter(new DrawerListAdapter(this, R.layout.row_drawer_menu, saDrawerListItem, icons));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Passing false for isSelectable makes the header unclickable, but it still occupies
        // position 0 and shifts every drawer item's position by one.
        mDrawerList.addHeaderView(header, null, false);

        // The toggle is used only as a drawer listener that swaps the custom icon between menu and
        // close images. ivDrawerMenu is assigned just below, before any drawer event can fire.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.action_menu, R.string.drawer_open, R.string.drawer_close){
            public void onDrawerClosed(View view){
                ivDrawerMenu.setImageResource(R.drawable.action_menu);
            }
            public void onDrawerOpened(View drawerView) {
                ivDrawerMenu.setImageResource(R.drawable.action_close);
            }
        };


        mDrawerLayout.setDrawerListener(mDrawerToggle);
        ivDrawerMenu = (ImageView)findViewById(R.id.ivDrawerMenu);
        ivDrawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom action bar icon acts as the drawer button, opening or closing the
                // drawer depending on its current state.
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        // Makes the icon match the drawer's state at creation instead of assuming it is closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            ivDrawerMenu.setImageResource(R.drawable.action_close);
        } else {
            ivDrawerMenu.setImageResource(R.drawable.action_menu);
        }

        // Connectivity is checked only here. If the network comes back later, the token and
        // location are not sent again until this screen is recreated.
        if(new ConnectionDetector(this).networkConnectivity()){
            sendUpdatedFCMkey();
            // This sends status "1" directly, in addition to the ON_RESUME observer, which also
            // sends "1" when the app reaches the foreground.
            sendLoginUpdate("1");
            sendLocation();
        }else{
            DisplayAlertInternet();
        }
    }

    /**
     * Runs when the app process reaches the foreground and marks the user online with status "1".
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        sendLoginUpdate("1");
    }

    /**
     * Pause, stop and destroy each send "0", so one move to the background can send "0" more than
     * once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        sendLoginUpdate("0");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInStopState() {
        sendLoginUpdate("0");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void appInDestroyState() {
        sendLoginUpdate("0");
    }

    /**
     * This detaches both the lifecycle observer and the location listener; otherwise the process
     * lifecycle would keep calling into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * The back press finishes this screen first and then reports status "0".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendLoginUpdate("0");
    }

    /**
     * Each click handler starts one screen and leaves this one on the back stack.
     */
    public void click_Grocery(View view){
        startActivity(new Intent(ActivityHome.this,ActivityCategoryList.class));
    }

    public void click_NewArrival(View view){
        startActivity(new Intent(ActivityHome.this,ActivityNewArrival.class));
    }

    public void click_Offers(View view){
        startActivity(new Intent(ActivityHome.this,ActivityOffers.class));
    }

    public void click_ContactUs(View view){
        startActivity(new Intent(ActivityHome.this,ActivityContactUs.class));
    }

    /**
     * This listener maps drawer click positions (header = 0) to actions. Position 3
     * ("Notifications") has no case, so a tap there only closes the drawer.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            // The drawer is closed before any case runs, so it is already shut when the user
            // returns to this screen.
            mDrawerLayout.closeDrawer(mDrawerList);
            // position 0 is the list header
            switch (position) {
                case 1:
                    Intent intent = new Intent(ActivityHome.this, ActivityOffers.class);
                    startActivity(intent);
                    break;

                case 2:
                    // Access depends on the "userid" preference, not Constants.sUSER_ID, which the
                    // header uses. Without it, a centred long toast asks the user to log in.
                    if(sharedPref.getString("userid", "").length() > 0){
                        Intent intent1 = new Intent(ActivityHome.this, ActivityHistoryOrder.class);
                        startActivity(intent1);
                    }else{
                        Toast toast = Toast.makeText(ActivityHome.this,
                                "You are not authorised to view this. !!\nPlease do Login", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                // Position 4 ("Track Order") opens the same order history screen as position 2.
                case 4:
                    if(sharedPref.getString("userid", "").length() > 0){
                        Intent intent3 = new Intent(ActivityHome.this, ActivityHistoryOrder.class);
                        startActivity(intent3);
                    }else{
                        Toast toast = Toast.makeText(ActivityHome.this,
                                "You are not authorised to view this. !!\nPlease do Login", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case 5:
                    if(sharedPref.getString("userid", "").length() > 0){
                        Intent intent4 = new Intent(ActivityHome.this, ActivityProductFeedback.class);
                        startActivity(intent4);
                    }else{
                        Toast toast = Toast.makeText(ActivityHome.this,
                                "You are not authorised to view this. !!\nPlease do Login", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                case 6:
                    if(sharedPref.getString("userid", "").length() > 0){
                        Intent intent5 = new Intent(ActivityHome.this, ActivityChangePassword.class);
                        startActivity(intent5);
                    }else{
                        Toast toast = Toast.makeText(ActivityHome.this,
                                "You are not authorised to view this. !!\nPlease do Login", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;

                // Position 7 ("Bank Information") opens ActivitySuccessful with no sign-in check.
                case 7:
                    Intent intent6 = new Intent(ActivityHome.this, ActivitySuccessful.class);
                    startActivity(intent6);
                    break;

                case 8:
                    Intent intent8 = new Intent(ActivityHome.this, ActivityContactUs.class);
                    startActivity(intent8);
                    break;

                case 9:
                    shareApplication();
                    break;

                // Logout blanks only the stored username and password, each in its own synchronous
                // commit, then reports status "0" and finishes this screen. "userid" and "name"
                // are left as they are.
                case 10:
                    sharedPref.edit().putString("username", "").commit();
                    sharedPref.edit().putString("password", "").commit();
                    sendLoginUpdate("0");
                    finish();
                    break;
            }
        }
    }

    /**
     * Builds a plain-text share message that ends with a store link built from the package name
     * and offers it through a chooser. Any exception is caught and ignored, so a failure shows
     * nothing to the user.
     */
    private void shareApplication() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "Acme Garden Shop"+"\n\nApplication will help you to choose and place order for Gardening Tools.\n\n"+ "https://play.google.com/store/apps/details?id=" + "in.co.gallenix.moryatools";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Runs only for a signed-in user. It sends the device token stored under "fcm_registration" on
     * a new thread, and the response from connectLong is discarded.
     */
    private void sendUpdatedFCMkey(){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                if ( Constants.sUSER_ID.length() > 0 ){
                    methods.connectLong("http://app.gardenshop.example/service.asmx/UserDeviceIdUpdate?UserId="+Constants.sUSER_ID+"&UserType="+Constants.sUSER_TYPE+"&DeviceId="+sharedPref.getString("fcm_registration", ""));
                }
            }
        });
        thread.start();
    }

    /**
     * Unlike sendUpdatedFCMkey, this does not check sUSER_ID, so a guest still sends the request
     * with an empty UserId. Every call starts its own thread, and the calls are not ordered
     * against each other.
     */
    private void sendLoginUpdate(final String sStatus){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                methods.connectLong("http://app.gardenshop.example/service.asmx/UserLoginStatus?UserId="+Constants.sUSER_ID+"&UserType="+Constants.sUSER_TYPE+"&Status="+sStatus);
            }
        });
        thread.start();
    }

    private void sendLocation(){
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // If neither fine nor coarse location permission is granted, the method returns silently
        // and no permission request is made.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if(locationManager != null){
            // The network provider is used with a minimum of 1 ms and 1 m between updates, so
            // nearly every reported change triggers an upload. The listener is stored in the field
            // at the same moment it is registered, so onDestroy can remove it.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1,  1, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    // Each non-null fix starts a new thread that sends its latitude and longitude.
                    // Captured as final, the location stays fixed for the thread even if newer
                    // fixes arrive.
                    if(location != null){
                        Thread thread = new Thread(new Runnable(){
                            @Override
                            public void run(){
                                methods.connectLong("http://app.gardenshop.example/service.asmx/UserDealerLatitudeLongitudeUpdate?UserId="+Constants.sUSER_ID+"&UserType="+Constants.sUSER_TYPE+"&Latitude="+location.getLatitude()+"&Longitude="+location.getLongitude());
                            }
                        });
                        thread.start();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            });
        }
    }

    /**
     * Shows a custom no-connection dialog. Its button starts a fresh ActivityHome, which repeats
     * the connectivity check in onCreate, and then dismisses the dialog; this instance is not
     * finished and stays on the back stack.
     */
    private void DisplayAlertInternet(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = getLayoutInflater().inflate(R.layout.row_no_internet_connection, null);

        Button button = (Button) convertView.findViewById(R.id.button);

        builder.setView(convertView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ActivityHome.this,ActivityHome.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
    }

    /**
     * AsyncTask that fetches sURL through connectLong behind a progress dialog. The response is
     * kept in sRes and not passed to onPostExecute, whose result is always null.
     */
    private class getNetData extends AsyncTask<Void, String, Object> {
        ProgressDialog progressDialog;
        String sURL ;
        String sRes ;

        getNetData(String URL){
            sURL = URL;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread; here the dialog is created through the
            // main-thread handler as a posted message rather than directly.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog=ProgressDialog.show(ActivityHome.this,"Loading","Please wait ......");
                }
            });
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Relaxes StrictMode on the background worker thread only. The SDK_INT > 9 guard
            // limits the call to versions that provide StrictMode.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            sRes = methods.connectLong(sURL);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Closes the dialog opened in onPreExecute; sRes is not read here.
            progressDialog.dismiss();
        }
    }

}
