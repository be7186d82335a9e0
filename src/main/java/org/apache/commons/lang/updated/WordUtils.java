/*
 * Word-level case helpers: capitalize, fully capitalize, uncapitalize, swap case, initials and
 * abbreviate. Words are split by a delimiter array tested through isDelimiter, where null means
 * whitespace. Null or empty input comes back unchanged, except that abbreviate gives "" for empty
 * input.
 */
package org.apache.commons.lang.updated;

import org.apache.commons.lang.StringUtils;

public class WordUtils
{
    public static String capitalize(final String str) {
        return capitalize(str, null);
    }
    
    public static String capitalize(final String str, final char[] delimiters) {
        // delimLen is -1 for null so that only an empty array counts as 0, and an empty array
        // leaves str unchanged.
        final int delimLen = (delimiters == null) ? -1 : delimiters.length;
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        final int strLen = str.length();
        final StringBuffer buffer = new StringBuffer(strLen);
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; ++i) {
            final char ch = str.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            }
            else if (capitalizeNext) {
                // Only the first character of each word changes: "hello wORLD" gives "Hello
                // WORLD".
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            }
            else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
    
    public static String capitalizeFully(final String str) {
        return capitalizeFully(str, null);
    }
    
    public static String capitalizeFully(final String str, final char[] delimiters) {
        final int delimLen = (delimiters == null) ? -1 : delimiters.length;
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        // Lowercasing first makes the rest of each word lower: "hELLO wORLD" gives "Hello World".
        return capitalize(str.toLowerCase(), delimiters);
    }
    
    public static String uncapitalize(final String str) {
        return uncapitalize(str, null);
    }
    
    public static String uncapitalize(final String str, final char[] delimiters) {
        final int delimLen = (delimiters == null) ? -1 : delimiters.length;
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        final int strLen = str.length();
        final StringBuffer buffer = new StringBuffer(strLen);
        boolean uncapitalizeNext = true;
        for (int i = 0; i < strLen; ++i) {
            final char ch = str.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                uncapitalizeNext = true;
            }
            else if (uncapitalizeNext) {
                // Mirrors capitalize: "Hello World" gives "hello World".
                buffer.append(Character.toLowerCase(ch));
                uncapitalizeNext = false;
            }
            else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
    
    public static String swapCase(final String str) {
        if (str == null) {
            return str;
        }
        final int strLen = str.length();
        if (strLen == 0) {
            return str;
        }
        final StringBuffer buffer = new StringBuffer(strLen);
        char ch = '\0';
        // Starts true so a lowercase first character gets title case: "hello" gives "HELLO", and
        // "Hello World" gives "hELLO wORLD".
        boolean whitespace = true;
        for (int i = 0; i < strLen; ++i) {
            ch = str.charAt(i);
            if (Character.isUpperCase(ch)) {
                ch = Character.toLowerCase(ch);
            }
            else if (Character.isTitleCase(ch)) {
                ch = Character.toLowerCase(ch);
            }
            else if (Character.isLowerCase(ch)) {
                if (whitespace) {
                    ch = Character.toTitleCase(ch);
                }
                else {
                    ch = Character.toUpperCase(ch);
                }
            }
            buffer.append(ch);
            // Tested on the converted character; whitespace is never converted, so the next
            // lowercase letter after a space gets title case.
            whitespace = Character.isWhitespace(ch);
        }
        return buffer.toString();
    }
    
    public static String initials(final String str) {
        return initials(str, null);
    }
    
    public static String initials(final String str, final char[] delimiters) {
        if (str == null || str.length() == 0) {
            return str;
        }
        // An explicit empty delimiter array yields no initials at all.
        if (delimiters != null && delimiters.length == 0) {
            return "";
        }
        final int strLen = str.length();
        // Two initials need a delimiter between them, so at most strLen / 2 + 1 fit: "a b c" has
        // length 5 and gives 3.
        final char[] buf = new char[strLen / 2 + 1];
        int count = 0;
        boolean lastWasGap = true;
        for (int i = 0; i < strLen; ++i) {
            final char ch = str.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                lastWasGap = true;
            }
            else if (lastWasGap) {
                // "Ben John Lee" gives "BJL".
                buf[count++] = ch;
                lastWasGap = false;
            }
        }
        return new String(buf, 0, count);
    }
    
    private static boolean isDelimiter(final char ch, final char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (final char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }
    
    public static String abbreviate(final String str, final int lower, final int upper, final String appendToEnd) {
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return "";
        }
        int upper2 = upper;
        int lower2 = lower;
        if (lower2 > str.length()) {
            lower2 = str.length();
        }
        // -1 means no upper limit, so the whole string can be kept.
        if (upper2 == -1 || upper2 > str.length()) {
            upper2 = str.length();
        }
        // upper is raised to lower, so the search start never passes the cut point.
        if (upper2 < lower2) {
            upper2 = lower2;
        }
        final StringBuffer result = new StringBuffer();
        // Finds the first space at or after lower2, or -1 when none.
        final int index = StringUtils.indexOf(str, " ", lower2);
        // No space: cut at upper2, and add the suffix only if something was cut; defaultString
        // turns a null suffix into "".
        if (index == -1) {
            result.append(str.substring(0, upper2));
            if (upper2 != str.length()) {
                result.append(StringUtils.defaultString(appendToEnd));
            }
        }
        else if (index > upper2) {
            result.append(str.substring(0, upper2));
            result.append(StringUtils.defaultString(appendToEnd));
        }
        else {
            // Cut at the space: "Now is the time" with lower 0, upper 10 and "..." finds index 3
            // and gives "Now...".
            result.append(str.substring(0, index));
            result.append(StringUtils.defaultString(appendToEnd));
        }
        return result.toString();
    }
}
