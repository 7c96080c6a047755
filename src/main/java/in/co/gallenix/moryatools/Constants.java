/*
 * Holds the service base URL, the preferences file and key names, and mutable statics for the
 * current user that screens read and overwrite at run time.
 */
package in.co.gallenix.moryatools;

public class Constants {

    public static final String sAPI = "http://api.orders.example/service.asmx/";

    public static final String PACKAGE_NAME = "in.co.gallenix.moryatools";
    public static final String shk_USER_NAME = "username";
    public static final String shk_NAME = "name";
    public static final String shk_USER_ID = "userid";
    public static final String shk_USER_TYPE = "usertype";
    public static final String shk_PASSWORD = "password";
    public final static String shk_FCM_REGISTRATION = "fcm_registration";
    public static  String shk_USER_IMAGE = "userImage";

    public static String sFCM_KEY = "";

    /**
     * ActivityViewOrder overwrites these from preferences before placing an order; an empty id
     * there means no stored user.
     */
    public static String sUSER_ID = "";
    public static String sUSER_TYPE = "U";
    public static String OTP = "otp";


}
