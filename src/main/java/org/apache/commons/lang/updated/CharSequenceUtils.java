/*
 * Returns the tail of cs from start to its end; null stays null.
 */
package org.apache.commons.lang.updated;

public class CharSequenceUtils
{
    public static CharSequence subSequence(CharSequence cs, int start) {
        return (cs == null) ? null : cs.subSequence(start, cs.length());
    }
}
