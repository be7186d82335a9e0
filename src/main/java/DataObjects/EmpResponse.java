/*
 * Gson model whose employeeArr list is read from the JSON key employeeArr; it stays null when that
 * key is absent.
 */
package DataObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmpResponse {

@SerializedName("employeeArr")
@Expose
private List<EmployeeArr> employeeArr = null;

public List<EmployeeArr> getEmployeeArr() {
return employeeArr;
}

public void setEmployeeArr(List<EmployeeArr> employeeArr) {
this.employeeArr = employeeArr;
}

}
