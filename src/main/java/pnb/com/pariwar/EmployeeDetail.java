/*
 * Shows one employee's profile. onCreate sets the layout and the entry animation, then
 * loadEmployeeDetails parses the JSON string that the launching Intent carries under "JSON_EXTRA".
 * It copies the fields into locals and writes each one into a TextView. The corporate email row
 * and the second mobile row are made visible only when those values are present, and pressing back
 * plays the reverse slide animation.
 */
package pnb.com.pariwar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import encryption.EncryptionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeDetail extends AppCompatActivity {
    /**
     * Set to this in onCreate before loadEmployeeDetails runs, which reads the default shared
     * preferences through it.
     */
    private  Activity mActivity;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
          mActivity = this;
        setContentView(R.layout.activity_locate);
        // Applies the left-slide pair as this screen opens; onBackPressed applies the right-slide
        // pair when it closes.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Runs after setContentView, because every findViewById in loadEmployeeDetails needs the
        // inflated layout.
        loadEmployeeDetails();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the right-slide pair replaces the default
        // transition of the finishing activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    private void loadEmployeeDetails(){
        // Every field starts null. getString throws JSONException for a missing key, which ends
        // the parse at that key. With no "Designation", for example, Name, EmpId, DOB and
        // CoorporateEmail keep their values, every later field stays null, and a TextView shows
        // null as empty text.
        String Name=null, EmpId=null, DOB=null, PersonalEmail=null, CoorporateEmail=null, Designation=null, Department=null, Address=null, Mobile1 =null, Mobile2=null, FatherName=null, DOJ=null, Payroll=null, Stream=null, Department1=null, Circle=null;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor eQueries = preferences.edit();
            try {
                String decryptedEmailId = EncryptionUtil.decrypt(preferences.getString("pf_No", null));
            }catch(Exception e) {
                e.printStackTrace();
            }

            String strJson=getIntent().getStringExtra("JSON_EXTRA");
            JSONObject json = new JSONObject(strJson);
            Name = json.getString("Name");
            EmpId = json.getString("EmployeeID");
            DOB = json.getString("DateofBirth");
            CoorporateEmail = json.getString("CorporateEmailAddress");
            Designation = json.getString("Designation");
            PersonalEmail = json.getString("PersonalEmailAddress");
            Department = json.getString("Department");
            // AddressDetails is the only optional key here: when it is absent the field becomes an
            // empty string instead of throwing.
            Address = json.has("AddressDetails") ? json.getString("AddressDetails") : "";
            Mobile1 = json.getString("MobilePhone");
            Mobile2 = json.getString("ResidentalPhone1");
            FatherName = json.getString("FatherName");
            DOJ = json.getString("DateofJoining");
            Payroll = json.getString("PayrollStatus");
            Stream = json.getString("CurrentStream");
            Department1 = json.getString("Department");
            Circle = json.getString("Circle");
            Log.d("Msg in try2",Name);
            Log.d("EMPL-ID",EmpId);
        }
        catch (JSONException json) {
            json.printStackTrace();
        }
        ((TextView)findViewById(R.id.Name)).setText(Name);
        ((TextView)findViewById(R.id.empId)).setText(EmpId);
        ((TextView)findViewById(R.id.dob)).setText(DOB);
        ((TextView)findViewById(R.id.email)).setText(PersonalEmail);
        // Only a non-null, non-empty value shows the corporate row. A null left by a failed parse
        // keeps it hidden.
        if(CoorporateEmail != null && !"".equals(CoorporateEmail)) {
            findViewById(R.id.rfac_corp).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.corEmail)).setText(CoorporateEmail);
        }
        ((TextView)findViewById(R.id.desig_text)).setText(Designation);
        ((TextView)findViewById(R.id.desc)).setText(Department);
        ((TextView)findViewById(R.id.address)).setText(Address);
        ((TextView)findViewById(R.id.mobile1)).setText(Mobile1);
        // The second-mobile row is shown only when the value has at least one non-whitespace
        // character. A value of "   " trims to empty, so the row keeps the visibility the layout
        // gives it.
        if(!(Mobile2== null || Mobile2.length() == 0 || Mobile2.trim().isEmpty()) ) {
            findViewById(R.id.rfac8).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mobile2)).setText(Mobile2);
        }
        ((TextView)findViewById(R.id.father_name)).setText(FatherName);
        ((TextView)findViewById(R.id.doj)).setText(DOJ);
        ((TextView)findViewById(R.id.payroll)).setText(Payroll);
        ((TextView)findViewById(R.id.stream_text)).setText(Stream);
        ((TextView)findViewById(R.id.department)).setText(Department1);
        ((TextView)findViewById(R.id.circle)).setText(Circle);
    }
}
