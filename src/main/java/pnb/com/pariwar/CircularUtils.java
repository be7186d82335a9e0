/*
 * Collects static helpers and constants shared by the app's screens: fixed lists of staff titles,
 * magazine names, months and years for pickers, query-string builders that attach device details
 * to requests, conversions between month names and numbers, a network check, a blocking alert, a
 * root check and case-insensitive circular filters. Every list method builds a fresh ArrayList on
 * each call, so a caller can change its copy without affecting later calls. The month helpers use
 * different numbering: getMonth and getEndMonthList work with months 1 to 12, getBeginMonthList
 * takes a 0-based index, and getMonthValue needs a two-digit zero-padded key. No state is kept
 * between calls apart from the public static fields.
 */
package pnb.com.pariwar;

import DataObjects.MonthObj;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.scottyab.rootbeer.RootBeer;

import encryption.EncryptionUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircularUtils {
    private static String logTag ="CircularUtils";

    public static final String APP_NAME = "ecirculars";
    public static final String KEYSTORE_PASSWORD = "PASSWORD";

    /**
     * Device details are read once from android.os.Build when the class loads; DEVICE_TYPE and
     * DEVICE_MANUFACTURE both hold the manufacturer, while DEVICE_NAME holds the model.
     */
    public static final String DEVICE_NAME = Build.MODEL;
    public static final String DEVICE_TYPE= Build.MANUFACTURER ;
    public static final String DEVICE_MANUFACTURE = Build.MANUFACTURER ;

    /**
     * These process-wide flags hold the text false rather than booleans; being static and
     * non-final, any screen can overwrite them, and every other screen sees the new value for as
     * long as the process lives.
     */
    public static String LAT_LOGIN_SERVICE_CALLED="false";

    public static String IS_LOGGEDIN="false";

    public static String NOTIFY_REVERT="false";

    public static String NOTIFY_MPIN="false";

    public static String  RESUME_MPIN="false";

    public static String  REVERT_NOTIFY="false";
    /**
     * Returns nine staff titles, built as a new list on each call. The entries differ in case, one
     * being all capitals, so an exact lookup such as contains must match that case.
     */
    public static ArrayList<String> allowSubstaffList(){

        ArrayList<String> alloedStaffList = new ArrayList<String>();


        alloedStaffList.add("Armed Guard");

        alloedStaffList.add("Cash Peon");
        alloedStaffList.add("Daftary");
        alloedStaffList.add("Head Peon");

        alloedStaffList.add("Peon");
        alloedStaffList.add("Peon cum Bill Collector");
        alloedStaffList.add("Peon cum Cash Peon");

        alloedStaffList.add("Peon cum Daftary");
        alloedStaffList.add("PEON CUM GUARD CUM DAFTARY");


        return alloedStaffList;
    }
    /**
     * Returns the eleven blocked titles as a new list on each call; none of them also appears in
     * the allowed list.
     */
    public static ArrayList<String> blockSubstaffList(){
        ArrayList<String> blockedStaffList = new ArrayList<String>();


        blockedStaffList.add("Cyclostyle Machine Operator");

        blockedStaffList.add("Driver");
        blockedStaffList.add("Electrician");
        blockedStaffList.add("Lift Man");

        blockedStaffList.add("Peon cum Chokidar");
        blockedStaffList.add("Peon cum Driver");
        blockedStaffList.add("Peon Cum Guard");
        blockedStaffList.add("Peon cum Liftman");
        blockedStaffList.add("Sweeper");
        blockedStaffList.add("Sweeper(Part time)");
        blockedStaffList.add("Watchman");
        return blockedStaffList;
    }

    /**
     * Builds a query string that starts with fid= and has no leading ampersand, so it fits
     * straight after a URL ending in a question mark. Each device value goes through
     * EncryptionUtil.encrypt, and access is the fixed text true. Any exception is printed and the
     * method returns null, so callers get null on failure.
     */
    public static String saranshEncryptParams(Context context){
        String values =null;
        try {

            values ="fid="+EncryptionUtil.encrypt(APP_NAME)+
                    "&mobile="+EncryptionUtil.encrypt(DEVICE_NAME)+
                    "&device="+EncryptionUtil.encrypt(DEVICE_MANUFACTURE)+
                    "&access="+"true";

        }
        catch (Exception ex){
            ex.printStackTrace();

        }
        return values;
    }
    /**
     * Builds the same four parameters in plain form, with each value URL-encoded as UTF-8 and a
     * leading ampersand so the string can follow a URL that already has a query. The try block
     * exists because URLEncoder.encode with a charset name declares a checked exception; on
     * failure the stack trace is printed and null is returned.
     */
    public static String getEncryptParams(Context context){
        String values =null;
        try {

            values ="&fid="+URLEncoder.encode(APP_NAME, "UTF-8")+
                    "&mobile="+URLEncoder.encode(DEVICE_NAME, "UTF-8")+
                    "&device="+URLEncoder.encode(DEVICE_MANUFACTURE, "UTF-8") +
                    "&access="+"true";
        }
        catch (Exception ex){
            ex.printStackTrace();

        }

        return values;

    }

    public static String getFireBaseEncryptParams(Context context){
        String values =null;
        try {

            // On API level 30 this yields &os_version=AndroidVersion30&deviceType= followed by the
            // manufacturer; neither value goes through URLEncoder here.
            values ="&os_version="+"AndroidVersion"+ Build.VERSION.SDK_INT+
                    "&deviceType="+DEVICE_MANUFACTURE;

        }
        catch (Exception ex){
            ex.printStackTrace();

        }
        return values;
    }
    /**
     * Endpoint bases: those ending in lang=1 or a q value take a parameter string that starts with
     * an ampersand, those ending in a question mark or ampersand take parameters directly, and the
     * two PDF bases end in id= or file= so an id or file name is concatenated onto them.
     */
    public static final String BASE_URL_PROD = "https://portal.example/RetriveCircularDataDatewise.ashx?lang=1";
    public static final String BUSINESS_DIVISION_BASE_URL = "https://portal.example/RetriveDevisions.ashx?lang=1";
    public static final String PDF_BASE_URL = "https://portal.example/RenderResource.ashx?lang=1&id=";
    public static final String INTERNAL_CIRCULAR_BASE_URL = "https://portal.example/RetriveCircularDataDatewise.ashx?lang=1&";
    public static final String SUB_DIVISION_URL ="https://portal.example/RetriveCircularDataDatewise.ashx?lang=1";
    public static final String DIVISION_URL ="https://portal.example/RetriveDevisions.ashx?lang=1&q=d";
    public static final String GIST_BASE_URL ="https://portal.example/RetriveCircularDataDatewise.ashx?lang=1&q=g";
    public static final String SARANSH_URL ="https://portal.example/ManageSaransh.ashx?";
    public static final String GIST_RBI_BASE_URL ="https://portal.example/RetriveCircularDataDatewise.ashx?lang=1&q=gr";
    public static final String SARANSH_PDF_BASE_URL = "https://portal.example/RenderSResource.ashx?file=";
    public static final String IDEAS_URL = "https://ideas.example/ideas/users/home.aspx?";
    /**
     * Index 0 holds Select rather than a title, so a spinner built on this list starts on that
     * entry and real names begin at index 1.
     */
    public static ArrayList<String> getMagazineList(){

        ArrayList<String> magazineList = new ArrayList<>();

        magazineList.add("Select");
        magazineList.add("Banking century By Prakash Tandon");
        magazineList.add("Compliance Bulletin");
        magazineList.add("Customer Speaks");
        magazineList.add("Financial Inclusion Monthly E Magazine");
        magazineList.add("IBA Monthly Journal:The Indian Banker");
        magazineList.add("IT Mirror");
        magazineList.add("eTrack");
        magazineList.add("PNB Alert");
        magazineList.add("PNB DigiTalk");
        magazineList.add("PNB Monthly Review");
        magazineList.add("PNB News Letter");
        magazineList.add("PNB Operational Risk");
        magazineList.add("PNB Pratibha");
        magazineList.add("PNB Vigil");
        magazineList.add("Recovery - News Letter");
        magazineList.add("Treasury Bulletin");
        magazineList.add("Econoscan: monthly update");
        magazineList.add("Monthly insight");

        return magazineList;
    }
    /**
     * Returns true when any network whose type name is WIFI or MOBILE, compared ignoring case,
     * reports connected; networks of other types, or no networks at all, give false.
     */
    public  static boolean isNetworkConnection(Context context){
        boolean isNwConnected=false ;
        boolean isMobileConnected =false;
        ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkinfos=connectivityManager.getAllNetworkInfo();
        for(NetworkInfo info:networkinfos){
            if(info.getTypeName().equalsIgnoreCase("WIFI")){
                if(info.isConnected()){
                    isNwConnected=true;
                }
            }
            if(info.getTypeName().equalsIgnoreCase("MOBILE")){
                if(info.isConnected()){
                    isMobileConnected=true;
                }
            }
        }
        if(isNwConnected==true||isMobileConnected==true){
            return true;
        }
        else{
            return false;
        }
    }

    public static ArrayList<String> getMonthList(){
        ArrayList<String> monthList = new ArrayList<>();
        monthList.add("January");
        monthList.add("February");
        monthList.add("March");
        monthList.add("April");
        monthList.add("May");
        monthList.add("June");
        monthList.add("July");
        monthList.add("August");

        monthList.add("September");
        monthList.add("October");
        monthList.add("November");
        monthList.add("December");
        return monthList;
    }
    /**
     * toMonth is a 0-based index and is included, so toMonth 2 yields January, February and March.
     * Values above 11 run past the twelve-entry list and throw IndexOutOfBoundsException.
     */
    public static ArrayList<String> getBeginMonthList(int toMonth){
        ArrayList<String> beginMonthList = new ArrayList<>();
        for (int i = 0;i<toMonth+1;i++){
            beginMonthList.add(getMonthList().get(i));
        }
        return beginMonthList;
    }
    /**
     * fromMonth is 1-based, hence the start at fromMonth-1: fromMonth 3 yields March through
     * December, ten entries. fromMonth 1 gives the whole year, and 0 or less throws on the first
     * get. Each entry is also logged.
     */
    public static ArrayList<String> getEndMonthList(int fromMonth){
        ArrayList<String> endMonthList = new ArrayList<>();
        for (int i = (fromMonth-1);i<getMonthList().size();i++){
            endMonthList.add(getMonthList().get(i));
            Log.i(logTag,"values"+getMonthList().get(i));
        }
        return endMonthList;

    }
    /**
     * Starts with the placeholder Select Year, then counts up from 1970, adding each year and
     * stopping once len has been added: len 1972 yields Select Year, 1970, 1971, 1972. The break
     * is the only exit, so len has to be 1970 or later.
     */
    public static ArrayList<String> getYearList(int len){
        ArrayList<String> yearList = new ArrayList<>();
        yearList.add("Select Year");
        for (int i = 1970;i>=1970;i++){
            yearList.add(i+"");
            if (i==len){
                break;
            }
        }
        return yearList;
    }

    /**
     * Maps a full English month name to its number through a two-digit string, so March gives 03
     * and then 3. The lookup is exact and case-sensitive; an unknown name makes get return null,
     * and Integer.parseInt then throws NumberFormatException.
     */
    public static int getMonth(String monthName){
        HashMap<String,String> monthMap= new HashMap<>();
        monthMap.put("January","01");
        monthMap.put("February","02");
        monthMap.put("March","03");
        monthMap.put("April","04");
        monthMap.put("May","05");
        monthMap.put("June","06");
        monthMap.put("July","07");
        monthMap.put("August","08");
        monthMap.put("September","09");
        monthMap.put("October","10");
        monthMap.put("November","11");
        monthMap.put("December","12");
       return Integer.parseInt(monthMap.get(monthName));

    }
    /**
     * Does the reverse of getMonth but is keyed by two-digit text: 03 gives March, while 3 matches
     * no key and returns null, which is why callers zero-pad months below 10.
     */
    public static String getMonthValue(String month){
        HashMap<String,String> monthMap= new HashMap<>();
        monthMap.put("01","January");
        monthMap.put("02","February");
        monthMap.put("03","March");
        monthMap.put("04","April");
        monthMap.put("05","May");
        monthMap.put("06","June");
        monthMap.put("07","July");
        monthMap.put("08","August");
        monthMap.put("09","September");
        monthMap.put("10","October");
        monthMap.put("11","November");
        monthMap.put("12","December");
        return monthMap.get(month);

    }

    /**
     * Shows a modal alert titled E-Circulars. setCancelable(false) stops back presses and outside
     * touches from closing it, so the Ok button, which cancels the dialog, is the only way out.
     * The Context passed in must be able to host a window, such as an Activity.
     */
    public static  void showDialog(String msg, Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("E-Circulars");
        builder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Returns whatever RootBeer's isRootedWithoutBusyBoxCheck reports for this device; the local
     * flag only mirrors that result.
     */
    public static boolean isDeviceRooted(Context context){
        boolean isRooted =false;
        RootBeer rootBeer =new RootBeer(context);
        if(rootBeer.isRootedWithoutBusyBoxCheck()){
            isRooted=true;
        }

        return isRooted;
    }
    /**
     * Keeps each item whose title contains query, ignoring case, in its original order: query kyc
     * matches a title such as Updated KYC Norms. An empty query matches every item because indexOf
     * of an empty string is 0, and a null title or query throws NullPointerException. The result
     * is a new array, which is empty when nothing matches.
     */
    public static MonthObj[] findCircularByName(String query, MonthObj[] filterList){

        List<MonthObj> monthObjList = new ArrayList<>();
        for (int i = 0;i<filterList.length;i++){
            if(filterList[i].getTitle().toLowerCase().indexOf(query.toLowerCase())!=-1) {
                monthObjList.add(filterList[i]);
                Log.i(logTag,"control came here");
            }
        }
        Log.i(logTag,": monthObjList"+monthObjList.size());
        return monthObjList.toArray(new MonthObj[monthObjList.size()]);
    }


    /**
     * Applies the same case-insensitive substring filter as findCircularByName to the circular
     * number from getCno instead of the title, without the logging.
     */
    public static MonthObj[] findCircularByNo(String query, MonthObj[] filterList){

        List<MonthObj> monthObjList = new ArrayList<>();
        for (int i = 0;i<filterList.length;i++){
            if(filterList[i].getCno().toLowerCase().indexOf(query.toLowerCase())!=-1) {
                monthObjList.add(filterList[i]);
            }
        }
        return monthObjList.toArray(new MonthObj[monthObjList.size()]);
    }

}
