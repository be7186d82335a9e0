/*
 * Holds one employee record as a flat set of string properties, each bound to a JSON key through
 * Gson annotations so that Gson can fill the object from a payload and write it back out. Nothing
 * is parsed or checked: dates, ages, phone numbers and IDs stay exactly as the text received, and
 * any key absent from the JSON leaves its field null. The getters and setters only read and write
 * the matching field, so callers must handle null and do their own formatting.
 */
package DataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmployeeArr {

    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("EmployeeID")
    @Expose
    private String employeeID;
    /**
     * The three office phone keys, OfficePhone1 to OfficePhone3, each map to their own field; an
     * absent number stays null rather than empty.
     */
    @SerializedName("MobilePhone")
    @Expose
    private String mobilePhone;
    @SerializedName("FatherName")
    @Expose
    private String fatherName;
    @SerializedName("CorporateEmailAddress")
    @Expose
    private String corporateEmailAddress;
    /**
     * Whatever text the JSON holds is stored as is; no age is computed here from DateofBirth or
     * any other field.
     */
    @SerializedName("AgeInYearsMonth")
    @Expose
    private String ageInYearsMonth;
    @SerializedName("OfficePhone3")
    @Expose
    private String officePhone3;
    @SerializedName("ActionandReason")
    @Expose
    private String actionandReason;
    @SerializedName("DeptID")
    @Expose
    private String deptID;
    /**
     * Like RetirementDate and DateofBirth, the joining date is a raw string with no date parsing,
     * so comparing or sorting dates needs the caller to parse them in the payload's format.
     */
    @SerializedName("DateofJoining")
    @Expose
    private String dateofJoining;
    /**
     * The key's underscore is dropped in the Java name: "AddressDetails_MAIL" maps to
     * addressDetailsMAIL, and "AddressDetails_HOME" below maps to addressDetailsHOME; both are
     * separate from the plain "AddressDetails" key.
     */
    @SerializedName("AddressDetails_MAIL")
    @Expose
    private String addressDetailsMAIL;
    @SerializedName("AddressDetails_HOME")
    @Expose
    private String addressDetailsHOME;
    @SerializedName("OfficePhone1")
    @Expose
    private String officePhone1;
    @SerializedName("OfficePhone2")
    @Expose
    private String officePhone2;
    @SerializedName("Designation")
    @Expose
    private String designation;
    @SerializedName("RetirementDate")
    @Expose
    private String retirementDate;
    @SerializedName("AddressDetails")
    @Expose
    private String addressDetails;
    @SerializedName("Circle")
    @Expose
    private String circle;
    @SerializedName("PersonalEmailAddress")
    @Expose
    private String personalEmailAddress;
    @SerializedName("Department")
    @Expose
    private String department;
    @SerializedName("Grade")
    @Expose
    private String grade;
    /**
     * The all-caps key "PRAN" maps to the field pRAN, whose accessors are getPRAN and setPRAN; for
     * example, JSON {"PRAN":"X"} leaves getPRAN() returning "X".
     */
    @SerializedName("PRAN")
    @Expose
    private String pRAN;
    @SerializedName("CurrentStream")
    @Expose
    private String currentStream;
    @SerializedName("SpouseName")
    @Expose
    private String spouseName;
    @SerializedName("PayrollStatus")
    @Expose
    private String payrollStatus;
    @SerializedName("DateofBirth")
    @Expose
    private String dateofBirth;
    @SerializedName("Cadre")
    @Expose
    private String cadre;
    /**
     * The quoted key "ResidentalPhone2" must stay spelled as written to match the payload; the
     * Java names repeat that spelling.
     */
    @SerializedName("ResidentalPhone2")
    @Expose
    private String residentalPhone2;
    @SerializedName("ResidentalPhone1")
    @Expose
    private String residentalPhone1;
    @SerializedName("Location")
    @Expose
    private String location;

    /**
     * The accessors are ordered differently from the fields. Each pair only returns or assigns its
     * own field with no validation, so a setter accepts null and an empty string alike.
     */
    public String getResidentalPhone2() {
        return residentalPhone2;
    }

    public void setResidentalPhone2(String residentalPhone2) {
        this.residentalPhone2 = residentalPhone2;
    }

    public String getResidentalPhone1() {
        return residentalPhone1;
    }

    public void setResidentalPhone1(String residentalPhone1) {
        this.residentalPhone1 = residentalPhone1;
    }

    public String getCadre() {
        return cadre;
    }

    public void setCadre(String cadre) {
        this.cadre = cadre;
    }

    public String getPRAN() {
        return pRAN;
    }

    public void setPRAN(String pRAN) {
        this.pRAN = pRAN;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getRetirementDate() {
        return retirementDate;
    }

    public void setRetirementDate(String retirementDate) {
        this.retirementDate = retirementDate;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporateEmailAddress() {
        return corporateEmailAddress;
    }

    public void setCorporateEmailAddress(String corporateEmailAddress) {
        this.corporateEmailAddress = corporateEmailAddress;
    }

    public String getAgeInYearsMonth() {
        return ageInYearsMonth;
    }

    public void setAgeInYearsMonth(String ageInYearsMonth) {
        this.ageInYearsMonth = ageInYearsMonth;
    }

    public String getActionandReason() {
        return actionandReason;
    }

    public void setActionandReason(String actionandReason) {
        this.actionandReason = actionandReason;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPayrollStatus() {
        return payrollStatus;
    }

    public void setPayrollStatus(String payrollStatus) {
        this.payrollStatus = payrollStatus;
    }

    public String getDateofJoining() {
        return dateofJoining;
    }

    public void setDateofJoining(String dateofJoining) {
        this.dateofJoining = dateofJoining;
    }

    public String getAddressDetailsMAIL() {
        return addressDetailsMAIL;
    }

    public void setAddressDetailsMAIL(String addressDetailsMAIL) {
        this.addressDetailsMAIL = addressDetailsMAIL;
    }

    public String getOfficePhone1() {
        return officePhone1;
    }

    public void setOfficePhone1(String officePhone1) {
        this.officePhone1 = officePhone1;
    }

    public String getOfficePhone2() {
        return officePhone2;
    }

    public void setOfficePhone2(String officePhone2) {
        this.officePhone2 = officePhone2;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getOfficePhone3() {
        return officePhone3;
    }

    public void setOfficePhone3(String officePhone3) {
        this.officePhone3 = officePhone3;
    }

    public String getAddressDetailsHOME() {
        return addressDetailsHOME;
    }

    public void setAddressDetailsHOME(String addressDetailsHOME) {
        this.addressDetailsHOME = addressDetailsHOME;
    }

    public String getAddressDetails() {
        return addressDetails;
    }

    public void setAddressDetails(String addressDetails) {
        this.addressDetails = addressDetails;
    }

    public String getPersonalEmailAddress() {
        return personalEmailAddress;
    }

    public void setPersonalEmailAddress(String personalEmailAddress) {
        this.personalEmailAddress = personalEmailAddress;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(String currentStream) {
        this.currentStream = currentStream;
    }

    public String getSpouseName() {
        return spouseName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public String getDateofBirth() {
        return dateofBirth;
    }

    public void setDateofBirth(String dateofBirth) {
        this.dateofBirth = dateofBirth;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


}
