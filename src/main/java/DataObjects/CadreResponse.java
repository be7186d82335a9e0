package DataObjects;

/**
 * The employee lookup reply: a status ("S" or "F") and the matching employees.
 */
public class CadreResponse {

    private String status;

    private EmpResponse response;

    public String getStatus() {
        return status;
    }

    public EmpResponse getResponse() {
        return response;
    }
}
