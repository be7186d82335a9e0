/*
 * Holds the shared request keys, request type names, connection limits and server addresses used
 * when building web service calls. Keys such as requestFor and requestParams match the JSON names
 * in DataRequest.
 */
package DataObjects;

public class AppConstants {

    //WEB service attributes
    public static final String REQUEST_FOR = "requestFor";
     public static final String REQUEST_FROM = "requestFrom";
    public static final String REQUEST_PARAMS = "requestParams";
    public static final String REQUEST_STEP_1 = "REGISTERSTEP1";
    public static final String REQUEST_STEP_2 = "REGISTERSTEP2";
    public static final String INITIALISE = "INITIALISE";
    public static final String GET_BRANCH_DETAILS = "GETBRANCHDETAILS";
    public static final String GET_ATM_DETAILS = "GETATMDETAILS";
    public static final String GET_DISTRICT_DETAILS = "GETDISTRICTSFORSTATE";
    public static final String UPDATE_BRANCH_GEO_LOC = "UPDATEBRANCHGEOLOC";
    public static final String UPDATE_ATM_GEO_LOC = "UPDATEATMGEOLOC";
     public static final String DEVICE_ID = "mobileDeviceId";
	public static final String VERSION_NO = "versionNo";
     /**
      * Unlike its neighbours this is not final, so code can change the reported version at
      * runtime.
      */
     public static String ACTUAL_VERSION_NO = "2.0";
    public static final String LOGIN = "LOGIN";
    /**
     * Encrypted values are sent under these generic key names rather than descriptive ones.
     */
    public static final String ENCRYPTED_USERNAME = "field1";
    public static final String ENCRYPTED_DEVICE_ID = "field2";

    public final static String ANDROID = "ANDROID";

    public static final String USERNAME = "userName";
    public final static int CONNECTION_TIMEOUT = 90000;
    public final static int CONNECTION_RETRY_COUNT = 2;
    public static final String STR_ESTSEAS = "*&%$";
     public static final String SERVER_URL_TEST = "https://uat.mobile-banking.example/mtouch";
      public static final String SERVER_URL_PROD = "https://m.mobile-banking.example/mtouch";
    /**
     * AppUtility.getEndUrl only logs this flag; it does not choose the base URL there.
     */
    public static final boolean isTestEnv = false; // LIVE SERVER

    public static final String SERVER_URL = SERVER_URL_TEST;
    /**
     * Host name that AppUtility.getHostnameVerifier checks every TLS session against, whatever
     * host was actually requested.
     */
    public static final String CERT_ISSUED_TO = "m.mobile-banking.example";

}
