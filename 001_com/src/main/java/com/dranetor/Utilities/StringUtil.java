package com.dranetor.Utilities;

import java.util.StringTokenizer;

/**
 *  String type specialization utilities.
 */
public class StringUtil {


    /**
     * Caseless String.indexOf()
     *
     * @return the index of the first occurrence of the desired string in
     *         the given string, or -1 if the string does not occur.
     */
    public static int indexOfIgnoreCase(String value, String find)
    {
        return indexOfIgnoreCase(value, find, 0);
    }

    /**
     * Caseless String.indexOf()
     *
     * @return the index of the first occurrence of the desired string in
     *         the given string, or -1 if the string does not occur.
     */
     public static int indexOfIgnoreCase(String value, String find,
                                         int fromIndex)
     {
         // beginning point
         if (fromIndex < 0)
            fromIndex = 0;

         int len = find.length();

         // ending point
         int endingPoint = value.length() - len;

         for (int i = fromIndex; i <= endingPoint; ++i) {
             if (value.regionMatches(true, i, find, 0, len)) {
                return i;
             }
         }

         return -1;
     }


    /*
     * Replace nonbreaking spaces as spaces.
     *
     * @return A new string containing the replace strings
     */
    public static String replaceNonBreakingSpaces(String value)
    {
        return value.replace('\u00A0', ' ');
    }


    /*
     * Escape characters for the given string.
     *
     * <p>Each character found in <code>findChars</code>, and each backslash,
     * is prefixed with a backslash.
     *
     * @param fullText = string
     *
     * @param findChars = chars to replace.
     *
     * @return A new string containing the replace strings
     */
    public static String escapeChars(String fullText, String findChars)
    {
        // edge cases
        if (fullText == null) {
            return null;
        }

        // main contents
        StringBuffer out = new StringBuffer(fullText.length());
        StringTokenizer tok = new StringTokenizer(fullText,
                                                  findChars + "\\", true);

        while (tok.hasMoreTokens()) {
            String partialText = tok.nextToken();

            // do we need to escape it?
            if (findChars.indexOf(partialText) >= 0
            ||  partialText.equals("\\")) {
                out.append('\\');
            }

            out.append(partialText);
        }
        return out.toString();
    }


    /**
     * Unescape characters for the given string.
     *
     * <p>Removes each backslash that is followed by another character,
     * keeping that character.
     *
     * @param fullText - full input string
     * @return the string without the escaping backslashes
     * @see #escapeChars(String, String)
     */
    public static String unescapeChars(String fullText)
    {
        // edge cases
        if (fullText == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(fullText.length());
        int len = fullText.length();
        for (int i=0; i<len; ++i) {
            char ch = fullText.charAt(i);
            if (ch == '\\' && i<len-1) {
                ch = fullText.charAt(++i);
            }
            out.append(ch);
        }
        return out.toString();
    }


    /* --------------------- CJK --------------------- */
    
    
    /**
     * Character containment.
     * @param value = string
     * @return <tt>true</tt> if string contains CJK characters
     */
    public static boolean containsCJK(String value)
    {
        for (int i=0, len=value.length(); i<len; ++i) {
            char ch = value.charAt(i);
            if (isCJK(ch)) {
                return true;
            }
        }
        return false;
    }


    /**
     * CJK character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Hangul Jamo: [1100, 11FF]
     *  <li>[2E80, 33FF]
     *    <ul>
     *      <li>CJK and Kangxi Radicals, etc: [2E80, 2FDF]
     *      <li>CJK Punctuation, Hiragana, Katakana: [3000, 30FF]
     *      <li>Bopomofo, Enclosed CJK letters, etc: [3100, 33FF]
     *    </ul>
     *  <li>CJK Ideographs: [4E00, 9FFF]
     *  <li>Hangul Syllables: [AC00, D7AF]
     *  <li>CJK Compatibility Ideographs: [F900, FAFF]
     *  <li>CJK Compatibility Forms: [FE30, FE4F]
     *  <li>Halfwidth and Fullwidth Forms: [FF01, FFEE]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is CJK
     * @see #isJapanese(char)
     * @see #isKorean(char)
     */
    public static boolean isCJK(char ch)
    {
        return ('\u1100' <= ch && ch <= '\u11FF')
            || ('\u2E80' <= ch && ch <= '\u33FF')
            || ('\u4E00' <= ch && ch <= '\u9FFF')
            || ('\uAC00' <= ch && ch <= '\uD7AF')
            || ('\uF900' <= ch && ch <= '\uFAFF')
            || ('\uFE30' <= ch && ch <= '\uFE4F')
            || ('\uFF01' <= ch && ch <= '\uFFEE')
            ;
    }


    /**
     * Chinese character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Bopomofo: [3100, 312F]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Chinese
     * @see #isCJK(char)
     */
    public static boolean isChinese(char ch)
    {
        return ('\u3100' <= ch && ch <= '\u312F');
    }


    /**
     * Japanese character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Hiragana/Katakana and Halfwidth equivalents: [3040, 30FF]&[FF01, FF9F]&[FFE0, FFEE]
     *  <li>Kanbun: [3190, 319F]
     *  <li>Parenthesized ideographs: [32D0, 32FF]
     *  <li>Squared abbreviations: [3300, 335F]
     *  <li>Squared ligatures: [337B, 337F]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Japanese
     * @see #isCJK(char)
     */
    public static boolean isJapanese(char ch)
    {
        return ('\u3040' <= ch && ch <= '\u30FF')
            || ('\u3190' <= ch && ch <= '\u319F')
            || ('\u32D0' <= ch && ch <= '\u32FF')
            || ('\u3300' <= ch && ch <= '\u335F')
            || ('\u337B' <= ch && ch <= '\u337F')
            || ('\uFF01' <= ch && ch <= '\uFF9F')
            || ('\uFFE0' <= ch && ch <= '\uFFEE')
            ;
    }


    /**
     * Korean character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Hangul Jamo: [1100, 11FF]
     *  <li>Compatibility Jamo: [3130, 318F]
     *  <li>Enclosed Hangul: [3200, 321F]&[3260, 327F]
     *  <li>Hangul Syllables: [AC00, D7AF]
     *  <li>Halfwidth Jamo: [FFA0, FFDF]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Korean
     * @see #isCJK(char)
     */
    public static boolean isKorean(char ch)
    {
        return ('\u1100' <= ch && ch <= '\u11FF')
            || ('\u3130' <= ch && ch <= '\u318F')
            || ('\u3200' <= ch && ch <= '\u321F')
            || ('\u3260' <= ch && ch <= '\u327F')
            || ('\uAC00' <= ch && ch <= '\uD7AF')
            || ('\uFFA0' <= ch && ch <= '\uFFDF')
            ;
    }


    /* --------------------- right-to-leftness  --------------------- */
    
    
    /**
     * Character containment.
     * @param value = string
     * @return <tt>true</tt> if string contains RTL characters
     */
    public static boolean containsRTL(String value)
    {
		int length = value.length();
        for (int i=0; i<length; ++i) {
            char ch = value.charAt(i);
            if (isRightToLeft(ch)) {
                return true;
            }
        }
        return false;
	}


    /**
     * Hebrew character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Hebrew: [0590, 05FF]
     *  <li>Hebrew Presentation forms: [FB1D, FB4F]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Hebrew
     */
    public static boolean isHebrew(char ch)
    {
        return ('\u0590' <= ch && ch <= '\u05FF')
            || ('\uFB1D' <= ch && ch <= '\uFB4F')
            ;
    }
    

    /**
     * Arabic characters identifier.
     * <p>Identified by:
     * <ul>
     *  <li>Arabic: [0600, 06FF]
     *  <li>Arabic Supplement: [0750, 077F]
     *  <li>Arabic Presentation Forms
     *    <ul>
     *      <li>[FB50, FDFF]
     *      <li>[FE70, FEFE]
     *    </ul>
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Arabic
     */
    public static boolean isArabic(char ch)
    {
        return ('\u0600' <= ch && ch <= '\u06FF')
            || ('\u0750' <= ch && ch <= '\u077F')
            || ('\uFB50' <= ch && ch <= '\uFDFF')
            || ('\uFE70' <= ch && ch <= '\uFEFE')
            ;
    }


    /**
     * Syriac character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>[0700, 074F]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Syriac
     */
    public static boolean isSyriac(char ch)
    {
        return ('\u0700' <= ch && ch <= '\u074F')
            ;
    }


    /**
     * Thaana character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>[0780, 07BF]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is Thaana
     */
    public static boolean isThaana(char ch)
    {
        return ('\u0780' <= ch && ch <= '\u07BF')
            ;
    }
    
    
    /**
     * Right-to-left reserved character identifier.
     * <p>Identified by:
     * <ul>
     *  <li>[07C0, 08FF]
     * </ul>
     * @param ch = character
     * @return <tt>true</tt> if character is one of reserved RTL characters
     */
    public static boolean isReservedRTL(char ch)
    {
        return ('\u07C0' <= ch && ch <= '\u08FF')
            ;
    }
    
    
    /**
     * Right-to-left identifier.
     * @param ch = character
     * @return <tt>true</tt> if character is right-to-left
     */
    public static boolean isRightToLeft(char ch)
    {
        // Character directionality needs JDK 1.4; it is only reached through
        // DirectionalityChecker so that older VMs never load it and use the
        // fixed Unicode ranges instead.
        if (System.getProperty("java.version").compareTo("1.4") < 0) {
            return isHebrew(ch)
                || isArabic(ch)
                || isSyriac(ch)
                || isThaana(ch)
                || isReservedRTL(ch)
                ;
        } else {
            return DirectionalityChecker.isStrongRtl(ch);
        }
    }


    /**
     * Mirror characters (for right-to-left scripts).
     * @param value = string
     * @return <code>value</code> with mirrored characters
     * @see #mirror(char)
     */
    public static String mirror(String value)
    {
        int length = value.length();
        StringBuffer out = new StringBuffer(length);
        for (int i=length-1; i>=0; --i) {
            out.append(mirror(value.charAt(i)));
        }
        return out.toString();
    }


    /**
     * Mirror characters (for right-to-left scripts).
     * @param ch = character
     * @return mirrored character (i.e. <code>('&lt;' -&gt; '&gt;')</code>)
     * @see #mirror(String)
     */
    public static char mirror(char ch)
    {
        switch (ch) {
            case '('      : return ')';
            case ')'      : return '(';
            case '<'      : return '>';
            case '>'      : return '<';
            case '['      : return ']';
            case ']'      : return '[';
            case '{'      : return '}';
            case '}'      : return '{';
            case '\u00AB' : return '\u00BB';
            case '\u00BB' : return '\u00AB';
            case '\u2039' : return '\u203A';
            case '\u203A' : return '\u2039';
            case '\u2264' : return '\u2265';
            case '\u2265' : return '\u2264';
            case '\u3008' : return '\u3009';
            case '\u3009' : return '\u3008';
            case '\u300A' : return '\u300B';
            case '\u300B' : return '\u300A';
            case '\u300C' : return '\u300D';
            case '\u300D' : return '\u300C';
            case '\u300E' : return '\u300F';
            case '\u300F' : return '\u300E';
            case '\u3010' : return '\u3011';
            case '\u3011' : return '\u3010';
            case '\u3014' : return '\u3015';
            case '\u3015' : return '\u3014';
            case '\u3016' : return '\u3017';
            case '\u3017' : return '\u3016';
            case '\u3018' : return '\u3019';
            case '\u3019' : return '\u3018';
            case '\u301A' : return '\u301B';
            case '\u301B' : return '\u301A';
            case '\uFF08' : return '\uFF09';
            case '\uFF09' : return '\uFF08';
            case '\uFF1C' : return '\uFF1E';
            case '\uFF1E' : return '\uFF1C';
            case '\uFF3B' : return '\uFF3D';
            case '\uFF3D' : return '\uFF3B';
            case '\uFF5B' : return '\uFF5D';
            case '\uFF5D' : return '\uFF5B';
            case '\uFF62' : return '\uFF63';
            case '\uFF63' : return '\uFF62';
        }
        return ch;
    }


    // Holds the JDK 1.4 directionality check in its own class
    // so that a JDK 1.3 VM won't throw a no-class-def-found error.
    private static class DirectionalityChecker {

        public static boolean isStrongRtl(char ch)
        {
            byte direction = Character.getDirectionality(ch);
            return (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
        }
        
    }
    
} // StringUtil
