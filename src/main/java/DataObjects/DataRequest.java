/*
 * Request envelope that Gson turns into JSON, each field written under the key in its
 * SerializedName. The requestFor and requestParams keys match those in AppConstants.
 */
package DataObjects;

import com.google.gson.annotations.SerializedName;

public class DataRequest {

    @SerializedName("requestFor")
    private String requestFor;
    @SerializedName("authentication")
    private Object authentication;
    @SerializedName("requestParams")
    private Object requestParams;
    @SerializedName("reqTimestamp")
    private String reqTimestamp;
    @SerializedName("deviceDetails")
    private String deviceDetails;


    public String getRequestFor() {
        return requestFor;
    }

    public void setRequestFor(String requestFor) {
        this.requestFor = requestFor;
    }

    public Object getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Object authentication) {
        this.authentication = authentication;
    }

    public Object getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Object requestParams) {
        this.requestParams = requestParams;
    }

    public String getReqTimestamp() {
        return reqTimestamp;
    }

    public void setReqTimestamp(String reqTimestamp) {
        this.reqTimestamp = reqTimestamp;
    }

    public String getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}
