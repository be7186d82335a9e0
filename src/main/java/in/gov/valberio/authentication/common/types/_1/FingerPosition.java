/*
 * Lists the ten fingers plus UNKNOWN; Simple XML writes an enum by its constant name, so renaming
 * a constant changes the XML.
 */
package in.gov.valberio.authentication.common.types._1;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The finger a capture was taken from
 */
@Namespace(reference = "http://www.valberio.gov.in/authentication/common/types/1.0")
@Root(name = "FingerPosition")
public enum FingerPosition {

    LEFT_THUMB,
    LEFT_INDEX,
    LEFT_MIDDLE,
    LEFT_RING,
    LEFT_LITTLE,
    RIGHT_THUMB,
    RIGHT_INDEX,
    RIGHT_MIDDLE,
    RIGHT_RING,
    RIGHT_LITTLE,
    UNKNOWN

}
