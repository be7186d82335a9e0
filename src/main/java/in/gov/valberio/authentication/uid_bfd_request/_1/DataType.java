/*
 * One constant, X, which Simple XML writes by its name.
 */
package in.gov.valberio.authentication.uid_bfd_request._1;

import org.simpleframework.xml.Root;

@Root(name = "DataType")
public enum DataType {

    /**
     * Encoded XML Data
     */
    X

}
