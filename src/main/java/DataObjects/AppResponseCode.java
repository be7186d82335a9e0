/*
 * Enum tying each server outcome to a six-digit string code: 100003 for an unauthorised user,
 * 200000 success, 500000 generic error, and 210001 to 210015 for registration and login failures.
 * getCode returns the string for comparison with responses.
 */
package DataObjects;

import java.io.Serializable;

public enum AppResponseCode implements Serializable {

    //anyUnauthorised
    USER_NOT_LOGGED_IN("100003"),

    //Success
    SUCCESS("200000"),

    ///error
    ERROR("500000"),

    //register user
    PF_NO_NULL("210001"),
    INVALID_PF("210002"),
    OTP_NO_NULL("210003"),
    OTP_EXPIRED("210004"),
    INCORRECT_OTP("210005"),

    //login
    USERNAME_NULL("210006"),
    PASSWORD_NULL("210007"),
    INCORRECT_USERNAME_PASSWORD("210008"),
    USER_INACTIVE("210009"),
    ACCOUNT_LOCK("210010"),
    BRN_SOL_ID_NULL("210011"),
    BRN_SOL_ID_INVALID("210012"),
    BRN_LAT_LONG_NULL("210013"),
    DEVICE_NOT_SUPPORTED("210014"),
    UPDATE_APPLICATION("210015");



    AppResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    private String responseCode;

    public String getCode() {
        return responseCode;
    }
}
