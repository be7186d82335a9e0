/*
 * Checks capitalising, case swapping, initials and word-boundary abbreviation in WordUtils.
 */
package org.apache.commons.lang.updated;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordUtilsTest {
    @Test
    public void formatsWords() {
        assertEquals("Hello WORLD", WordUtils.capitalize("hello WORLD"));
        assertEquals("Hello World", WordUtils.capitalizeFully("hello WORLD"));
        assertEquals("hELLO world", WordUtils.swapCase("Hello WORLD"));
        assertEquals("HW", WordUtils.initials("Hello World"));
        // The first space at or after index 5 is at 6, so the text is cut to "now is" and "..." is
        // appended.
        assertEquals("now is...", WordUtils.abbreviate("now is the time", 5, 10, "..."));
        // The space found from index 9 is at 10, which does not exceed the upper limit of 10, so
        // the cut is at 10 and a null suffix adds nothing.
        assertEquals("now is the", WordUtils.abbreviate("now is the time", 9, 10, null));
    }
}
