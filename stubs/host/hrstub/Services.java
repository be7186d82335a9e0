/*
 * The services of the HR services stand-in (HrServer): each answers from the people in
 * stubs/hr-people.json and the request's parameters, in the JSON shape its caller in the app parses.
 */
package hrstub;

import static hrstub.HrServer.GSON;
import static hrstub.HrServer.array;
import static hrstub.HrServer.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Services {

    /** Fields of a person that the employee lookup returns (DataObjects.EmployeeArr). */
    private static final String[] EMPLOYEE_FIELDS = {"Name", "EmployeeID", "MobilePhone", "FatherName",
            "CorporateEmailAddress", "AgeInYearsMonth", "OfficePhone1", "OfficePhone2", "OfficePhone3",
            "ActionandReason", "DeptID", "DateofJoining", "AddressDetails_MAIL", "AddressDetails_HOME",
            "Designation", "RetirementDate", "AddressDetails", "Circle", "PersonalEmailAddress", "Department",
            "Grade", "PRAN", "CurrentStream", "SpouseName", "PayrollStatus", "DateofBirth", "Cadre",
            "ResidentalPhone1", "ResidentalPhone2", "Location"};

    private Services() {
    }

    /** The answer to a request for path with params (JSON text or a PDF), or null when no such service is here. */
    static Object answer(String path, Map<String, String> params) {
        switch (path) {
            case "/OTPService":
                return otpService(params.get("j")).toString();
            case "/HRServices":
            case "/HRServices1":
                JsonObject answer = hrService(params.get("sa"), params);
                return answer == null ? null : answer.toString();
            case "/RegisterDeviceKey.ashx":
                return registerDeviceKey(params).toString();
            case "/UpdateMobileAccess.ashx":
                return updateMobileAccess(params).toString();
            default:
                return Portal.answer(path, params);
        }
    }

    private static JsonObject hrService(String sa, Map<String, String> params) {
        if (sa == null) {
            return null;
        }
        String pf = params.get("empId");
        switch (sa) {
            case "RetireeLogin.v1":
                return login(pf, true);
            case "LOGIN_NO_OTP":
                return login(pf, false);
            case "LocateanEmployee.v1":
                return locateEmployee(pf, params.get("name"));
            case "GetPhotoInfo.v1":
                return photo(pf);
            case "PNB_HLDHM_VW_SVP.v1":
                return holidayHome(params.get("hId"));
            default:
                break;
        }
        JsonObject person = person(pf);
        if (person == null) {
            return fault("No employee with PF " + pf);
        }
        if ("ViewITRegister.v1".equals(sa) && (person.has("pension") || "INACTIVE".equals(text(person, "Status")))) {
            return pensionItRegister(person, 2000 + Integer.parseInt(params.get("calId").substring(6, 8)));
        }
        switch (sa) {
            case "PNB_GET_EMPL_BASIC_INFO.v1":
                return basicInformation(person);
            case "ViewPFStatus.v1":
                return pfStatus(person, month(params.get("m")), Integer.parseInt(params.get("y")));
            case "ViewBiometricAttendance.v1":
                return attendance(person, month(params.get("m")), Integer.parseInt(params.get("y")));
            case "ViewSalarySlip.v1":
                return salarySlip(person, params.get("calId"));
            case "ViewITRegister.v1":
                return itRegister(person, 2000 + Integer.parseInt(params.get("calId").substring(6, 8)));
            case "ViewLeaveRegister.v1":
                return leaveRegister(person);
            case "ApplyForLeave.v1":
                return applyForLeave(person, params);
            case "ViewLeaveHistory.v1":
                return list(person, "leaveHistory", "leaveHistoryArr", "No leave applied for");
            case "RetireeSuggestion.v1":
                return suggest(person, params.get("depId"), params.get("sug"));
            case "ViewRetireeSuggestions.v1":
                return list(person, "suggestions", "suggDetails", "No suggestions made");
            case "ApplyForPetrolUndertaking.v1":
                return applyPetrol(person, params);
            case "ViewPetrolUndertaking.v1":
                return viewPetrol(person, params.get("m"), params.get("y"));
            case "CI_PNB_MOBUNDTK_PETROL_G.V1":
                return viewPetrolOld(person, params.get("m"), params.get("y"));
            case "ApplyForNewsPaperUndertaking.v1":
                return applyNewspaper(person, params);
            case "ViewNewsPaperUndertaking.v1":
                return viewNewspaper(person, params.get("span"));
            case "PensionerBasicDetails.v1":
                return pensionerDetails(person);
            case "ViewPensionITR.v1":
                return pensionItr(person, Integer.parseInt(params.get("calId").substring(0, 4)));
            case "ViewPensionerTDSDetails.v1":
                return pensionerTds(person);
            case "ViewPensionUndertaking.v1":
                return person.has("declaration") ? success(person.getAsJsonObject("declaration"))
                        : object("status", "F", "response", object("Details", "No investment declaration made yet"));
            case "PensionUndertaking.v1":
                return declareInvestments(person, params);
            case "MedicalConsentForm.v1":
                return medicalConsent(person);
            case "ViewTaxRegime.v1":
                return viewTaxRegime(person, params.get("bp"));
            case "NewTaxRegime.v1":
                return chooseTaxRegime(person, params);
            default:
                return null;
        }
    }

    // ---- sign-in -------------------------------------------------------------------------------

    /** RetireeLogin.v1 (issues an OTP) and LOGIN_NO_OTP: the PF's service status. */
    private static JsonObject login(String pf, boolean withOtp) {
        JsonObject person = person(pf);
        if (person == null) {
            return fault("Employee with PF " + pf + " is not registered");
        }
        if (withOtp) {
            HrServer.issueOtp(pf);
        }
        String mobile = text(person, "MobilePhone");
        return success(object("EmplID", pf, "MobileNumber", "XXXXXX" + mobile.substring(mobile.length() - 4),
                "Status", text(person, "Status")));
    }

    /** OTPService: form field j holds {"otp", "pfNo"}; answers {"code", "responseObj"}. */
    private static JsonObject otpService(String j) {
        JsonObject request = j == null ? new JsonObject() : JsonParser.parseString(j).getAsJsonObject();
        String pf = text(request, "pfNo");
        String otp = text(request, "otp");
        String code = HrServer.checkOtp(pf, otp);
        return object("code", code, "responseObj", object("otp", otp, "pfNo", pf,
                "successFlg", "200".equals(code) ? "Y" : "N", "isUsedFlg", "200".equals(code) ? "Y" : "N"));
    }

    /** LocateanEmployee.v1: one employee by PF, or those whose "Last,First" name holds the name asked. */
    private static JsonObject locateEmployee(String pf, String name) {
        JsonArray found = new JsonArray();
        for (JsonElement element : people()) {
            JsonObject person = element.getAsJsonObject();
            boolean byPf = pf != null && !pf.isEmpty() && pf.equals(text(person, "EmployeeID"));
            boolean byName = (pf == null || pf.isEmpty()) && name != null && nameMatches(text(person, "Name"), name);
            if (byPf || byName) {
                JsonObject employee = new JsonObject();
                for (String field : EMPLOYEE_FIELDS) {
                    if (person.has(field)) {
                        employee.add(field, person.get(field));
                    }
                }
                found.add(employee);
            }
        }
        if (found.size() == 0) {
            return fault("No employee found for " + (pf == null || pf.isEmpty() ? "name " + name : "PF " + pf));
        }
        return success(object("employeeArr", found));
    }

    /** Each non-empty part of "Last,First" must begin the same part of the person's name. */
    private static boolean nameMatches(String personName, String asked) {
        String[] have = personName.toLowerCase().split(",", 2);
        String[] want = asked.toLowerCase().split(",", 2);
        boolean any = false;
        for (int i = 0; i < want.length; i++) {
            String part = want[i].trim();
            if (!part.isEmpty()) {
                any = true;
                if (i >= have.length || !have[i].trim().startsWith(part)) {
                    return false;
                }
            }
        }
        return any;
    }

    /** GetPhotoInfo.v1: the person's photo, a PNG in the person's colour, in Base64. */
    private static JsonObject photo(String pf) {
        JsonObject person = person(pf);
        if (person == null) {
            return fault("No photo for PF " + pf);
        }
        return success(object("PhotoBase64", photoPng(text(person, "PhotoColour"))));
    }

    /** A 48x48 PNG of one colour ("#RRGGBB"), in Base64. */
    private static String photoPng(String colour) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** RegisterDeviceKey.ashx: keeps the device key of a PF for its notifications. */
    private static JsonObject registerDeviceKey(Map<String, String> params) {
        JsonObject person = person(params.get("pfno"));
        if (person == null || params.get("deviceKey") == null) {
            return object("status", "F");
        }
        person.addProperty("DeviceKey", params.get("deviceKey"));
        return object("status", "S");
    }

    /** UpdateMobileAccess.ashx: keeps the day of a PF's last sign-in. */
    private static JsonObject updateMobileAccess(Map<String, String> params) {
        JsonObject person = person(params.get("pf"));
        if (person == null || params.get("date") == null) {
            return object("status", "F");
        }
        person.addProperty("LastMobileAccess", params.get("date"));
        return object("status", "S");
    }


    // ---- employee self-service -----------------------------------------------------------------

    /** PNB_GET_EMPL_BASIC_INFO.v1: the profile. */
    private static JsonObject basicInformation(JsonObject person) {
        return success(object("EmployeeID", text(person, "EmployeeID"), "Name", text(person, "Name"),
                "BloodGroup", text(person, "BloodGroup"), "MobileNumber", text(person, "MobilePhone"),
                "CorporateEmailAddress", text(person, "CorporateEmailAddress"),
                "PersonalEmailAddress", text(person, "PersonalEmailAddress"), "FoodHabits", text(person, "FoodHabits"),
                "PresentResidentAddress", person.get("PresentResidentAddress")));
    }

    /** The monthly amounts of the salary's earnings or deductions, by name. */
    private static JsonObject salary(JsonObject person, String part) {
        return person.getAsJsonObject("salary").getAsJsonObject(part);
    }

    private static double sum(JsonObject amounts) {
        double total = 0;
        for (Map.Entry<String, JsonElement> entry : amounts.entrySet()) {
            total += entry.getValue().getAsDouble();
        }
        return total;
    }

    /** The months of the financial year that begins in April of fyStart, up to and with last. */
    private static List<YearMonth> fyMonths(int fyStart, YearMonth last) {
        List<YearMonth> months = new ArrayList<>();
        for (YearMonth month = YearMonth.of(fyStart, 4); month.getYear() * 12 + month.getMonthValue() <= fyStart * 12 + 15
                && !month.isAfter(last); month = month.plusMonths(1)) {
            months.add(month);
        }
        return months;
    }

    private static int fyStart(YearMonth month) {
        return month.getMonthValue() >= 4 ? month.getYear() : month.getYear() - 1;
    }

    /** The month the person joined the bank in, from which pay is due. */
    private static YearMonth joined(JsonObject person) {
        return YearMonth.from(LocalDate.parse(text(person, "DateofJoining"), DAY));
    }

    /** The month after retirement, from which a pension is paid. */
    private static YearMonth pensionFrom(JsonObject person) {
        return YearMonth.from(LocalDate.parse(text(person, "RetirementDate"), DAY)).plusMonths(1);
    }

    /** Of the months given, those from first on (the months paid, from joining or from the pension's first). */
    private static List<YearMonth> monthsFrom(YearMonth first, List<YearMonth> months) {
        List<YearMonth> paid = new ArrayList<>();
        for (YearMonth month : months) {
            if (!month.isBefore(first)) {
                paid.add(month);
            }
        }
        return paid;
    }

    /** The last month whose pay is processed: the current one. */
    private static YearMonth paid() {
        return YearMonth.now();
    }

    /** ViewPFStatus.v1: the year's opening balance, the contributions of each month paid, and the closing balance. */
    private static JsonObject pfStatus(JsonObject person, int month, int year) {
        YearMonth asked = YearMonth.of(year, month);
        if (asked.isAfter(paid())) {
            return fault("PF for " + asked + " is not yet posted");
        }
        JsonObject pf = person.getAsJsonObject("pf");
        if (pf == null) {
            return fault("No PF account for PF " + text(person, "EmployeeID"));
        }
        int fy = fyStart(asked);
        List<YearMonth> months = person.has("salary") ? monthsFrom(joined(person), fyMonths(fy, asked)) : new ArrayList<>();
        double employee = months.isEmpty() ? 0 : salary(person, "deductions").get("Provident Fund").getAsDouble();
        double vpf = pf.get("VPFMonthly").getAsDouble();
        double[] balance = {pf.get("OpeningEmployee").getAsDouble(), pf.get("OpeningBank").getAsDouble(),
                pf.get("OpeningVPF").getAsDouble(), pf.get("Loan").getAsDouble()};
        JsonArray rows = array(pfRow("Opening Balance", YearMonth.of(fy, 4), balance));
        for (YearMonth m : months) {
            rows.add(pfRow("Contribution", m, new double[] {employee, employee, vpf, 0}));
            balance[0] += employee;
            balance[1] += employee;
            balance[2] += vpf;
        }
        rows.add(pfRow("Closing Balance", asked, balance));
        return success(object("PFROI", text(pf, "PFROI"), "monthWiseData", rows));
    }

    private static JsonObject pfRow(String name, YearMonth month, double[] amounts) {
        return object("ElementName", name, "Month", month.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(),
                "Year", String.valueOf(month.getYear()), "EmployeeContribution", money(amounts[0]),
                "BankContribution", money(amounts[1]), "VPFAccount", money(amounts[2]), "LoanAccount", money(amounts[3]));
    }

    /** ViewBiometricAttendance.v1: each working day of the month so far, on leave or in and out. */
    private static JsonObject attendance(JsonObject person, int month, int year) {
        YearMonth asked = YearMonth.of(year, month);
        JsonArray days = new JsonArray();
        for (LocalDate day = asked.atDay(1); !day.isAfter(asked.atEndOfMonth()) && day.isBefore(LocalDate.now()); day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                continue;
            }
            boolean onLeave = onLeave(person, day);
            days.add(object("Date", day.format(DAY), "InTime", onLeave ? "-" : text(person, "ShiftIn"),
                    "OutTime", onLeave ? "-" : text(person, "ShiftOut"), "Remarks", onLeave ? "On leave" : "Present"));
        }
        if (days.size() == 0) {
            return object("status", "F", "response", object("DefaultMessage", "No attendance recorded for " + asked));
        }
        return success(object("resultArr", days));
    }

    private static boolean onLeave(JsonObject person, LocalDate day) {
        for (JsonElement leave : person.getAsJsonArray("leaveHistory")) {
            LocalDate begin = LocalDate.parse(text(leave.getAsJsonObject(), "BeginDate"), DAY);
            LocalDate end = LocalDate.parse(text(leave.getAsJsonObject(), "EndDate"), DAY);
            if (!day.isBefore(begin) && !day.isAfter(end)) {
                return true;
            }
        }
        return false;
    }

    /** ViewSalarySlip.v1, calId "yyMONPNB": the month's earnings and deductions and the year's tax. */
    private static JsonObject salarySlip(JsonObject person, String calId) {
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(calId.substring(0, 2)),
                Month.valueOf(monthName(calId.substring(2, 5))).getValue());
        if (month.isAfter(paid())) {
            return fault("Salary for " + calId.substring(2, 5) + " " + month.getYear() + " is not yet processed");
        }
        if (month.isBefore(joined(person))) {
            return fault("PF " + text(person, "EmployeeID") + " joined the bank on " + text(person, "DateofJoining"));
        }
        double gross = sum(salary(person, "earnings"));
        double deducted = sum(salary(person, "deductions"));
        double tax = salary(person, "deductions").get("Income Tax").getAsDouble();
        return success(object("earnings", elements(salary(person, "earnings")), "deductions", elements(salary(person, "deductions")),
                "GrossPay", money(gross), "TotalDeduction", money(deducted), "NetPay", money(gross - deducted),
                "ProjectAnnualSalary", money(gross * 12), "ProjectedTotalTax", money(tax * 12),
                "TaxAlreadyDeducted", money(tax * monthsFrom(joined(person), fyMonths(fyStart(month), month)).size())));
    }

    private static JsonArray elements(JsonObject amounts) {
        JsonArray elements = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : amounts.entrySet()) {
            elements.add(object("ElementName", entry.getKey(), "Amount", money(entry.getValue().getAsDouble())));
        }
        return elements;
    }

    private static final String[] FY_MONTHS = {"April", "May", "June", "July", "August", "September", "October",
            "November", "December", "January", "February", "March"};

    /** ViewITRegister.v1, calId "PNBFYRyyyy": each earning and deduction by month of the year, and investments. */
    private static JsonObject itRegister(JsonObject person, int fy) {
        int monthsPaid = fyMonths(fy, paid()).size();
        int first = fyMonths(fy, joined(person).minusMonths(1)).size();
        if (monthsPaid <= first) {
            return object("status", "F", "response", object("DefaultMessage", "No salary paid in FY " + fy + "-" + (fy + 1),
                    "earnings", new JsonArray(), "deductions", new JsonArray(), "ITInvestments", new JsonArray()));
        }
        JsonArray investments = new JsonArray();
        Map<String, Double> bySection = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : person.getAsJsonObject("investments").entrySet()) {
            investments.add(object("ITInvestments", object("InvestmentType", entry.getKey(), "Amount", money(entry.getValue().getAsDouble()))));
            bySection.merge(entry.getKey().split(" ")[0], entry.getValue().getAsDouble(), Double::sum);
        }
        bySection.computeIfPresent("80C", (section, amount) -> Math.min(amount, 150000));
        JsonArray sections = new JsonArray();
        bySection.forEach((section, amount) -> sections.add(object("ITDeductions", object("DeductionType", "Section " + section, "Amount", money(amount)))));
        JsonObject earnings = salary(person, "earnings");
        return success(object("earnings", itRows(earnings, "Earnings", "EarningsType", first, monthsPaid),
                "deductions", itRows(salary(person, "deductions"), "Deductions", "DeductionType", first, monthsPaid),
                "ITInvestments", investments, "ITDeductions", sections, "ProjectedAnnualSalary", money(sum(earnings) * 12),
                "HRAExemption", money(earnings.has("House Rent Allowance") ? earnings.get("House Rent Allowance").getAsDouble() * 12 : 0),
                "EightyCCExemption", money(bySection.getOrDefault("80C", 0.0)), "ConveyanceExemption", money(0)));
    }

    /** Rows of the year's amounts by month: paid from FY month index first (the month of joining, or the pension's first) up to monthsPaid. */
    private static JsonArray itRows(JsonObject amounts, String wrapper, String typeName, int first, int monthsPaid) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : amounts.entrySet()) {
            double monthly = entry.getValue().getAsDouble();
            JsonObject row = object(typeName, entry.getKey(), "Total", money(monthly * (monthsPaid - first)));
            for (int i = 0; i < 12; i++) {
                row.addProperty(FY_MONTHS[i] + "-Amount", money(i >= first && i < monthsPaid ? monthly : 0));
            }
            row.addProperty("Jun-Amount", row.get("June-Amount").getAsString());
            rows.add(object(wrapper, row));
        }
        return rows;
    }

    /** Leave types in the order of the register's rows, by the code that a leave application names. */
    private static final String[][] LEAVE_TYPES = {{"10262", "Privilege Leave"}, {"10263", "Casual Leave"},
            {"10264", "Sick Leave"}, {"10265", "Maternity Leave"}, {"11101", "Extra Ordinary Leave"},
            {"11103", "Special Leave"}, {"11104", "UCL1-Previous year"}, {"11105", "UCL 2-More than 1 year"},
            {"11106", "UCL 3-More than 2 years"}, {"11107", "Absence from Head Quarter"}};

    /** ViewLeaveRegister.v1: entitlement and balance of each leave type. */
    private static JsonObject leaveRegister(JsonObject person) {
        JsonArray rows = new JsonArray();
        for (String[] type : LEAVE_TYPES) {
            JsonArray leave = person.getAsJsonObject("leave").getAsJsonArray(type[0]);
            rows.add(object("LeaveType", type[1], "LeaveEntitlements", leave.get(0).getAsString(),
                    "LeaveBalance", leave.get(1).getAsString()));
        }
        return success(object("leaveBalanceArr", rows));
    }

    /** ApplyForLeave.v1: takes the days off the balance and adds the application to the history. */
    private static JsonObject applyForLeave(JsonObject person, Map<String, String> params) {
        JsonArray leave = person.getAsJsonObject("leave").getAsJsonArray(params.get("pin_num"));
        if (leave == null) {
            return fault("Unknown leave type " + params.get("pin_num"));
        }
        LocalDate begin = date(params.get("beg_dt"));
        LocalDate end = date(params.get("end_dt"));
        if (begin == null || end == null || end.isBefore(begin)) {
            return fault("Leave dates " + params.get("beg_dt") + " to " + params.get("end_dt") + " are not valid");
        }
        // isHalfDay is "N", or the half taken ("First-Half", "Second-Half")
        String half = params.get("isHalfDay");
        double days = half != null && !half.isEmpty() && !"N".equalsIgnoreCase(half) ? 0.5 : end.toEpochDay() - begin.toEpochDay() + 1;
        double balance = leave.get(1).getAsDouble();
        if (days > balance) {
            return fault("Insufficient leave balance: " + number(balance) + " days left, " + number(days) + " applied for");
        }
        leave.set(1, GSON.toJsonTree(number(balance - days)));
        String type = null;
        for (String[] known : LEAVE_TYPES) {
            type = known[0].equals(params.get("pin_num")) ? known[1] : type;
        }
        person.getAsJsonArray("leaveHistory").add(object("LeaveType", type, "WorkflowStatus", "Pending",
                "LeaveDuration", number(days), "BeginDate", begin.format(DAY), "EndDate", end.format(DAY),
                "Remarks", params.get("rem"), "Reason", params.get("reason"), "Address", params.get("addrs")));
        return success(object("ResponseMessage", "Leave applied for " + number(days) + " days"));
    }

    /** The person's list under key, in the response under arrayName, or a fault when it is empty. */
    private static JsonObject list(JsonObject person, String key, String arrayName, String none) {
        JsonArray items = person.has(key) ? person.getAsJsonArray(key) : new JsonArray();
        return items.size() == 0 ? fault(none) : success(object(arrayName, items));
    }

    /** RetireeSuggestion.v1: keeps a suggestion to a department. */
    private static JsonObject suggest(JsonObject person, String depId, String suggestion) {
        JsonObject department = HrServer.data().getAsJsonObject("departments").getAsJsonObject(depId);
        if (department == null || suggestion == null || suggestion.trim().isEmpty()) {
            return fault(department == null ? "Unknown department " + depId : "The suggestion is empty");
        }
        if (!person.has("suggestions")) {
            person.add("suggestions", new JsonArray());
        }
        person.getAsJsonArray("suggestions").add(object("SuggestionDetails", object("Department", text(department, "Name"),
                "Authority", text(department, "Authority"), "Date", LocalDate.now().format(DAY),
                "Suggestion", suggestion, "Remarks", "Under examination", "Status", "Open")));
        return success(object("ResponseMessage", "Suggestion received"));
    }

    /** ApplyForPetrolUndertaking.v1: one undertaking a month, within the person's eligibility. */
    private static JsonObject applyPetrol(JsonObject person, Map<String, String> params) {
        String month = params.get("m");
        String year = params.get("y");
        if (findPetrol(person, month, year) != null) {
            return fault("A petrol undertaking for " + month + "/" + year + " is already submitted");
        }
        double amount = parse(params.get("amt"));
        double eligible = person.getAsJsonObject("petrol").get("EligibilityAmount").getAsDouble();
        if (amount <= 0 || amount > eligible) {
            return fault("The amount must be more than 0 and at most the eligibility of Rs. " + money(eligible));
        }
        String now = LocalDateTime.now().withNano(0).toString();
        if (!person.has("petrolUndertakings")) {
            person.add("petrolUndertakings", new JsonArray());
        }
        person.getAsJsonArray("petrolUndertakings").add(object("EmployeeID", text(person, "EmployeeID"), "Month", month,
                "Year", year, "IncurredAmout", money(amount), "Limit", params.get("limit"), "VehicleNumber", params.get("vehno"),
                "EligibilityAmount", money(eligible), "SubmittedOn", now, "UpdatedOn", now, "Status", "Submitted",
                "ApprovedOrRejected", "Pending"));
        return success(object("ResponseMessage", "Petrol undertaking submitted"));
    }

    private static JsonObject findPetrol(JsonObject person, String month, String year) {
        if (person.has("petrolUndertakings")) {
            for (JsonElement element : person.getAsJsonArray("petrolUndertakings")) {
                JsonObject undertaking = element.getAsJsonObject();
                if (text(undertaking, "Month").equals(month) && text(undertaking, "Year").equals(year)) {
                    return undertaking;
                }
            }
        }
        return null;
    }

    /** ViewPetrolUndertaking.v1: the undertaking of a month. */
    private static JsonObject viewPetrol(JsonObject person, String month, String year) {
        JsonObject undertaking = findPetrol(person, month, year);
        return undertaking == null ? fault("No petrol undertaking for " + month + "/" + year) : success(undertaking);
    }

    /** CI_PNB_MOBUNDTK_PETROL_G.V1, the older view (m a month name such as "November"), in its m84: fields. */
    private static JsonObject viewPetrolOld(JsonObject person, String month, String year) {
        JsonObject undertaking = findPetrol(person, String.format("%02d", month(month)), year);
        if (undertaking == null) {
            return fault("No petrol undertaking for " + month + " " + year);
        }
        double amount = parse(text(undertaking, "IncurredAmout"));
        double approved = "Approved".equals(text(undertaking, "ApprovedOrRejected")) ? Math.min(amount, parse(text(undertaking, "EligibilityAmount"))) : 0;
        return success(object("m84:AMOUNT11", text(undertaking, "IncurredAmout"), "m84:PETROL_LIMIT", text(undertaking, "Limit"),
                "m84:PNB_NUMBER_PLATE", text(undertaking, "VehicleNumber"), "m84:PNB_MONTH", text(undertaking, "Month"),
                "m84:YEAR", text(undertaking, "Year"), "m84:AMOUNT2", money(approved)));
    }

    /**
     * ApplyForNewsPaperUndertaking.v1, for a span "JAN2026-MAR2026" (NewspaperUndertaking) or for
     * one month m of year y (Newspaper_Add): one undertaking for any month, within the quarter's
     * entitlement (a third of it a month).
     */
    private static JsonObject applyNewspaper(JsonObject person, Map<String, String> params) {
        String span = params.get("span");
        if (span == null) {
            String month = Month.of(month(params.get("m"))).name().substring(0, 3) + params.get("y");
            span = month + "-" + month;
        }
        YearMonth begins = spanMonth(span.split("-")[0]);
        YearMonth ends = spanMonth(span.split("-")[1]);
        double amount = parse(params.get("amt"));
        double entitlement = person.get("NewspaperEntitlement").getAsDouble() * (ends.getYear() * 12 + ends.getMonthValue()
                - begins.getYear() * 12 - begins.getMonthValue() + 1) / 3;
        if (!person.has("newspaperUndertakings")) {
            person.add("newspaperUndertakings", new JsonArray());
        }
        for (JsonElement element : person.getAsJsonArray("newspaperUndertakings")) {
            String[] taken = text(element.getAsJsonObject(), "Span").split("-");
            if (!spanMonth(taken[0]).isAfter(ends) && !spanMonth(taken[1]).isBefore(begins)) {
                return fault("A newspaper undertaking for " + text(element.getAsJsonObject(), "Span") + " is already submitted");
            }
        }
        if (amount <= 0 || amount > entitlement) {
            return fault("The amount must be more than 0 and at most the entitlement of Rs. " + money(entitlement));
        }
        person.getAsJsonArray("newspaperUndertakings").add(object("Span", span, "Amount", money(amount),
                "Entitlement", money(entitlement), "Status", "Submitted", "SubmittedOn", LocalDateTime.now().withNano(0).toString()));
        return success(object("ResponseMessage", "Newspaper undertaking submitted"));
    }

    /** ViewNewsPaperUndertaking.v1: the undertakings whose quarter begins within the span asked. */
    private static JsonObject viewNewspaper(JsonObject person, String span) {
        JsonArray found = new JsonArray();
        String[] range = span.split("-");
        if (person.has("newspaperUndertakings")) {
            for (JsonElement element : person.getAsJsonArray("newspaperUndertakings")) {
                YearMonth begins = spanMonth(text(element.getAsJsonObject(), "Span").split("-")[0]);
                if (!begins.isBefore(spanMonth(range[0])) && !begins.isAfter(spanMonth(range[1]))) {
                    found.add(element);
                }
            }
        }
        return found.size() == 0 ? fault("No newspaper undertaking for " + span) : object("status", "S", "response", found);
    }

    /** "JAN2026" or "January2026". */
    private static YearMonth spanMonth(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        return YearMonth.of(Integer.parseInt(digits), Month.valueOf(monthName(text.substring(0, 3))).getValue());
    }

    // ---- retiree self-service ------------------------------------------------------------------

    /** PensionerBasicDetails.v1. */
    private static JsonObject pensionerDetails(JsonObject person) {
        JsonObject pension = person.getAsJsonObject("pension");
        if (pension == null) {
            return object("status", "F", "response", object("Details", "PF " + text(person, "EmployeeID") + " draws no pension"));
        }
        return success(object("MobileNumber", text(person, "MobilePhone"), "LifeCertificate", text(pension, "LifeCertificate"),
                "AccountNumber", text(pension, "AccountNumber"),
                "CommutationRestorationDate", text(pension, "CommutationRestorationDate")));
    }

    /** ViewPensionITR.v1, calId "yyyy-yyyy": the pension and its tax of each month of that year so far, from the one after retirement. */
    private static JsonObject pensionItr(JsonObject person, int fy) {
        JsonObject pension = person.getAsJsonObject("pension");
        List<YearMonth> months = pension == null ? new ArrayList<>() : monthsFrom(pensionFrom(person), fyMonths(fy, paid()));
        if (months.isEmpty()) {
            return fault("No pension paid in FY " + fy + "-" + (fy + 1));
        }
        JsonArray rows = new JsonArray();
        for (YearMonth month : months) {
            rows.add(object("PensionDetails", object("Month", month.toString(), "PensionerType", text(pension, "PensionerType"),
                    "Remarks", "Paid", "PensionAmount", text(pension, "Monthly"), "TDS", text(pension, "MonthlyTDS"),
                    "AccountNumber", text(pension, "AccountNumber"))));
        }
        return success(object("PensionPayingBranch", text(pension, "PensionPayingBranch"), "pensionDetails", rows));
    }

    /**
     * ViewPensionerTDSDetails.v1: this year's pension, from the month after retirement, the
     * declared investments and the tax on them.
     */
    private static JsonObject pensionerTds(JsonObject person) {
        JsonObject pension = person.getAsJsonObject("pension");
        if (pension == null) {
            // The screen shows a refusal's ResponseMessage.
            return object("status", "F", "response", object("ResponseMessage", "PF " + text(person, "EmployeeID") + " draws no pension"));
        }
        double monthly = pension.get("Monthly").getAsDouble();
        int fy = fyStart(paid());
        int paidMonths = monthsFrom(pensionFrom(person), fyMonths(fy, paid())).size();
        int yearMonths = monthsFrom(pensionFrom(person), fyMonths(fy, YearMonth.of(fy + 1, 3))).size();
        JsonObject declared = person.has("declaration") ? person.getAsJsonObject("declaration") : new JsonObject();
        String[][] sections = {{"TDS80C", "Pen80CCE"}, {"TDS80CCD", "Pen80CCD"}, {"TDS80CCG", "Pen80CCG"}, {"TDS80D", "Pen80D"}, {"TDS80DD", "Pen80DD"},
                {"TDS80DDB", "Pen80DDB"}, {"TDS80U", "Pen80U"}, {"TDS80E", ""}, {"TDS80TTA", ""}, {"LossFromHouseProperty", ""}};
        JsonObject investments = new JsonObject();
        double deductions = 0;
        for (String[] section : sections) {
            double amount = declared.has(section[1]) ? parse(text(declared, section[1])) : 0;
            amount = section[0].equals("TDS80C") ? Math.min(amount, 150000) : amount;
            investments.addProperty(section[0], money(amount));
            deductions += amount;
        }
        double gross = monthly * yearMonths;
        double taxable = Math.max(0, gross - 50000 - deductions);
        double liability = tax(taxable);
        double deducted = pension.get("MonthlyTDS").getAsDouble() * paidMonths;
        double net = Math.max(0, liability - deducted);
        return success(object("EmployeeID", text(person, "EmployeeID"), "Pan", text(person, "Pan"), "Deptid", text(person, "DeptID"),
                "ResponseMessage", "TDS for FY " + fy + "-" + (fy + 1),
                "SalaryDetailsInCurrentFY", object("GrossSalary", money(0), "TaxExemptionAmount", money(0), "TaxableGratuity", money(0)),
                "PensionDetails", object("PensionPaid", money(monthly * paidMonths), "CurrentMonthPension", money(monthly),
                        "RemainingMonths", String.valueOf(yearMonths - paidMonths), "ProjectedPension", money(gross)),
                "TDSDetails", object("GrossTaxableIncome", money(gross), "OtherIncome", money(0), "OtherDeductions", money(50000),
                        "TaxableIncome", money(taxable), "AnnualTaxLiability", money(liability),
                        "TDSDeductedBySystemforPension", money(deducted), "TDSDeductedBySystemOtherthanPension", money(0),
                        "AdvanceTaxPaidbyEmployee", money(0), "NetTDS", money(net),
                        "MonthlyTDS", money(paidMonths == yearMonths ? 0 : net / (yearMonths - paidMonths))),
                "InvestmentDetails", investments));
    }

    /** The investment declaration's sections, as the IT register names them. */
    private static final String[][] DECLARED = {{"Pen80CCE", "80C Pension plans and savings"}, {"Pen80CCD", "80CCD Pension scheme"},
            {"Pen80CCG", "80CCG Equity savings"}, {"Pen80D", "80D Medical insurance"}, {"Pen80DD", "80DD Disabled dependant"},
            {"Pen80DDB", "80DDB Medical treatment"}, {"Pen80U", "80U Disability"}};

    /**
     * ViewITRegister.v1 of a pensioner, calId "PNBFYRyyyy": the pension and its TDS in each month of
     * the year from the month after retirement, and the investments declared in that year or before.
     */
    private static JsonObject pensionItRegister(JsonObject person, int fy) {
        JsonObject pension = person.getAsJsonObject("pension");
        int monthsPaid = fyMonths(fy, paid()).size();
        int first = fyMonths(fy, pensionFrom(person).minusMonths(1)).size();
        if (pension == null || monthsPaid <= first) {
            // The screen reads the register's lists before its status, so they come, empty, with the fault.
            return object("status", "F", "response", object("DefaultMessage", pension == null
                    ? "PF " + text(person, "EmployeeID") + " draws no pension" : "No pension paid in FY " + fy + "-" + (fy + 1),
                    "earnings", new JsonArray(), "deductions", new JsonArray(), "ITInvestments", new JsonArray()));
        }
        double monthly = pension.get("Monthly").getAsDouble();
        JsonObject declared = person.has("declaration")
                && fyStart(YearMonth.from(date(text(person.getAsJsonObject("declaration"), "LASTUPDATED")))) <= fy
                ? person.getAsJsonObject("declaration") : new JsonObject();
        JsonArray investments = new JsonArray();
        JsonArray sections = new JsonArray();
        for (String[] section : DECLARED) {
            double amount = declared.has(section[0]) ? parse(text(declared, section[0])) : 0;
            if (amount > 0) {
                investments.add(object("ITInvestments", object("InvestmentType", section[1], "Amount", money(amount))));
                sections.add(object("ITDeductions", object("DeductionType", "Section " + section[1].split(" ")[0],
                        "Amount", money(section[0].equals("Pen80CCE") ? Math.min(amount, 150000) : amount))));
            }
        }
        double eightyC = declared.has("Pen80CCE") ? Math.min(parse(text(declared, "Pen80CCE")), 150000) : 0;
        return success(object("earnings", itRows(object("Pension", monthly), "Earnings", "EarningsType", first, monthsPaid),
                "deductions", itRows(object("Income Tax (TDS)", pension.get("MonthlyTDS")), "Deductions", "DeductionType", first, monthsPaid),
                "ITInvestments", investments, "ITDeductions", sections, "ProjectedAnnualSalary", money(monthly * (12 - first)),
                "HRAExemption", money(0), "EightyCCExemption", money(eightyC), "ConveyanceExemption", money(0)));
    }

    /** Income tax of the old regime on a year's taxable income, with 4% cess. */
    private static double tax(double income) {
        double tax = Math.max(0, Math.min(income, 500000) - 250000) * 0.05
                + Math.max(0, Math.min(income, 1000000) - 500000) * 0.2 + Math.max(0, income - 1000000) * 0.3;
        return income <= 500000 ? 0 : Math.round(tax * 1.04);
    }

    /** PensionUndertaking.v1: keeps the investment declaration, which the TDS details then count. */
    private static JsonObject declareInvestments(JsonObject person, Map<String, String> params) {
        JsonObject declaration = object("EmployeeID", text(person, "EmployeeID"));
        for (String name : new String[] {"Pen80CCE", "Pen80U", "Pen80CCG", "Pen80DD", "Pen80DDB", "Pen80D", "Pen80CCD"}) {
            double amount = parse(params.get(name));
            if (amount < 0) {
                return fault(name + " must be an amount of 0 or more");
            }
            declaration.addProperty(name, money(amount));
        }
        declaration.addProperty("LASTUPDATED", LocalDate.now().format(DAY));
        person.add("declaration", declaration);
        return success(object("ResponseMessage", "Investment declaration saved"));
    }

    /** MedicalConsentForm.v1: the retiree's medical insurance consent. */
    private static JsonObject medicalConsent(JsonObject person) {
        JsonObject medical = person.getAsJsonObject("medical");
        if (medical == null) {
            return fault("No medical insurance consent for PF " + text(person, "EmployeeID"));
        }
        JsonObject consent = medical.deepCopy();
        consent.addProperty("EmployeeId", text(person, "EmployeeID"));
        consent.addProperty("Name", text(person, "Name"));
        consent.addProperty("BirthDate", text(person, "DateofBirth"));
        consent.addProperty("Cadre", text(person, "Cadre"));
        consent.addProperty("SpouseName", text(person, "SpouseName"));
        return success(consent);
    }

    /** ViewTaxRegime.v1: consentStatus "N" until a regime is chosen for the budget period, then the choice. */
    private static JsonObject viewTaxRegime(JsonObject person, String period) {
        JsonObject choices = person.has("taxRegimes") ? person.getAsJsonObject("taxRegimes") : new JsonObject();
        return choices.has(period) ? success(choices.getAsJsonObject(period)) : success(object("consentStatus", "N"));
    }

    /** NewTaxRegime.v1: keeps the one choice of new (ntrFlg) or old (otrFlg) regime for a budget period. */
    private static JsonObject chooseTaxRegime(JsonObject person, Map<String, String> params) {
        String period = params.get("bp");
        if (!person.has("taxRegimes")) {
            person.add("taxRegimes", new JsonObject());
        }
        JsonObject choices = person.getAsJsonObject("taxRegimes");
        if (choices.has(period)) {
            return fault("The tax regime for " + period + " is already chosen");
        }
        if ("Y".equals(params.get("ntrFlg")) == "Y".equals(params.get("otrFlg"))) {
            return fault("Choose either the new or the old tax regime");
        }
        JsonObject pension = person.getAsJsonObject("pension");
        choices.add(period, object("consentStatus", "Y", "EmployeeID", text(person, "EmployeeID"), "Name", text(person, "Name"),
                "PensionerType", pension == null ? "" : text(pension, "PensionerType"), "OprID", text(person, "EmployeeID"),
                "NewTaxRegime", params.get("ntrFlg"), "OldTaxRegime", params.get("otrFlg"), "BudgetPeriod", period,
                "LastUpdated", LocalDateTime.now().withNano(0).toString()));
        return success(object("ResponseMessage", "Your choice of the " + ("Y".equals(params.get("ntrFlg")) ? "new" : "old")
                + " tax regime for " + period + " is saved"));
    }

    /** PNB_HLDHM_VW_SVP.v1: the free rooms of a holiday home on each of the next days. */
    private static JsonObject holidayHome(String id) {
        JsonObject home = id == null ? null : HrServer.data().getAsJsonObject("holidayHomes").getAsJsonObject(id);
        if (home == null) {
            return fault("No holiday home " + id);
        }
        int rooms = home.get("Rooms").getAsInt();
        JsonObject booked = home.getAsJsonObject("Booked");
        JsonArray days = new JsonArray();
        for (LocalDate day = LocalDate.now(); day.isBefore(LocalDate.now().plusDays(30)); day = day.plusDays(1)) {
            int free = rooms - (booked.has(day.toString()) ? booked.get(day.toString()).getAsInt() : 0);
            days.add(object("Date", day.format(DAY), "AvailibilityDetails", free + " of " + rooms + " rooms free"));
        }
        return success(object("HolidayHome", text(home, "Name"), "resultArr", days));
    }

    // ---- helpers -------------------------------------------------------------------------------

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** A month given as a number or as a name. */
    private static int month(String text) {
        return text.trim().matches("[0-9]+") ? Integer.parseInt(text.trim()) : Month.valueOf(monthName(text.trim())).getValue();
    }

    /** The Month constant name of a month name or its first three letters. */
    private static String monthName(String text) {
        for (Month month : Month.values()) {
            if (month.name().startsWith(text.toUpperCase().substring(0, 3))) {
                return month.name();
            }
        }
        throw new IllegalArgumentException("month " + text);
    }

    /** A date as dd/MM/yyyy, dd-MM-yyyy or yyyy-MM-dd, or null. */
    private static LocalDate date(String text) {
        for (String pattern : new String[] {"dd/MM/yyyy", "dd-MM-yyyy", "yyyy-MM-dd", "d/M/yyyy", "d-M-yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static double parse(String amount) {
        try {
            return amount == null || amount.trim().isEmpty() ? 0 : Double.parseDouble(amount.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String number(double amount) {
        return amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    static JsonArray people() {
        return HrServer.data().getAsJsonArray("people");
    }

    static JsonObject person(String pf) {
        for (JsonElement element : people()) {
            if (element.getAsJsonObject().get("EmployeeID").getAsString().equals(pf)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static JsonObject success(JsonObject response) {
        return object("status", "S", "response", response);
    }

    static JsonObject fault(String message) {
        return object("status", "F", "response", object("FaultMessage", message));
    }
}
