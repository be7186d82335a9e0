package DataObjects;

/**
 * The silent re-login reply, whose response holds the employee and the status.
 */
public class RetiredEmployeeMain {

    private RetiredEmployee response;

    public RetiredEmployee getResponse() {
        return response;
    }
}
