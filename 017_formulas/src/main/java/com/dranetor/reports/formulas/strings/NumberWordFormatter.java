/*
 * Spells numbers as words in English, French, Spanish, Italian, German and Portuguese, writes
 * blocks of up to four digits with digit and unit words passed in by the caller, and formats
 * fractions and decimal digits. Each language has a below-thousand method that spells one group of
 * up to three digits. A joining method then takes one word string per thousands group, and in most
 * cases each group's numeric value, and walks from the highest index down to the units at index 0.
 * It adds the scale name for each group index, and the group values choose plural scale names and
 * whether the word for one is dropped or shortened. Every method is static and only reads the
 * shared final tables; language bit flags choose the table set in formatPaddedFraction and
 * negativePrefix.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Stateless static class for spelling numbers out as words.
 */
public class NumberWordFormatter {

    /**
     * Private, so the class cannot be instantiated; every member is static.
     */
    private NumberWordFormatter() {}

    /**
     * Writes the non-empty groups from index len-1 down to 0, each followed by ENGLISH_SCALES at
     * its index, with one space between groups; unitStr is appended with no separator. For
     * example, words {"five", "", "two"} with len 3 give "two million five".
     */
    static public String englishScaledWords(String[] words, String unitStr, int len, boolean isNeg) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(ENGLISH_NEGATIVE); }
        // Marks the first group written, so no space comes before it even when the higher groups
        // are empty.
        boolean f = true;
        for (int i = len - 1; i >= 0; --i) {
            if (words[i].length() > 0) {
                if (f) { f = false; } else { sb.append(" "); }
                sb.append(words[i]);
                sb.append(ENGLISH_SCALES[i]);
            }
        }
        sb.append(unitStr);
        return sb.toString();
    }

    /**
     * digitCount is the number of fraction digits; two or three digits are spelled out in Portuguese
     * with the centavo or thousandth unit name, any other count falls back to a numeric fraction.
     */
    static public String formatFraction(double fraction, int digitCount) {
        // For example, fraction 45 with two digits gives "quarenta e cinco centavos", and 1 gives
        // "um centavo". With one digit the default branch runs, so 5 becomes " e 5 / 10".
        switch (digitCount) {
            case NO_DIGITS:
                return "";
            case TWO_DIGITS:
            case 3:
                if (fraction == 0.0) { return ""; }
                // The cast drops any fractional remainder, so fraction is expected to already hold
                // the digits as a whole number below 1000.
                String s1 = portugueseBelowThousand((int) fraction, NO_DIGITS);
                StringBuffer sb1 = new StringBuffer();
                sb1.append(s1);
                sb1.append(" ");
                if (fraction == 1.0) { sb1.append(CENTAVO_SINGULAR_NAMES[digitCount]); }
                else { sb1.append(CENTAVO_PLURAL_NAMES[digitCount]); }
                return sb1.toString();
            default:
                // The flags equal PORTUGUESE_FLAG alone, so formatPaddedFraction takes its
                // Portuguese branch.
                int flags = NO_DIGITS_ALT | PORTUGUESE_FLAG;
                return formatPaddedFraction(fraction, digitCount, flags);
        }
    }

    /**
     * Joins Portuguese group words from the highest index down and adds the real or reais unit,
     * then " e " and decimalStr when that is non-empty. For example, params {"cinqüenta", "dois"}
     * with values {50, 2} give "dois mil e cinqüenta reais".
     */
    static public String formatPortugueseCurrency(String[] params, int len, String decimalStr, boolean isNeg, double[] values) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(PORTUGUESE_NEGATIVE); }
        boolean f = true;
        for (int i = len - 1; i >= 0; --i) {
            if (params[i].length() > 0) {
                if (f) { f = false; }
                else if ((values[i] > 0.0) && (values[i] < 100.0)) { sb.append(PORTUGUESE_AND); }
                else { sb.append(" "); }
                sb.append(params[i]);
                // A group worth more than one takes the plural scale, so 1 gives "um milhão" and 2
                // gives "dois milhões".
                if (values[i] > 1.0) { sb.append(PORTUGUESE_SCALES_PLURAL[i]); }
                else { sb.append(PORTUGUESE_SCALES[i]); }
            }
        }
        sb.append(" ");
        // Any second group makes the unit plural. A single group is plural only above one, so a
        // single group worth 0 or 1 reads "real".
        if ((len > 1) || ((len == 1) && (values[0] > 1.0))) { sb.append(CURRENCY_PLURAL); }
        else { sb.append(CURRENCY_SINGULAR); }
        if (decimalStr.length() > 0) {
            sb.append(PORTUGUESE_AND);
            sb.append(decimalStr);
        }
        return sb.toString();
    }

    /**
     * Spells 0 to 999 in Portuguese; zero yields an empty string. groupIndex is not read.
     */
    static public String portugueseBelowThousand(int value, int groupIndex) {
        // The value is split into units i, tens j and hundreds k. For example, 342 gives
        // "trezentos e quarenta e dois" and 115 gives "cento e quinze".
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k == 1) {
            // Exactly one hundred reads "cem", while 101 to 199 start with "cento".
            if ((j == 0) && (i == 0)) { sb.append("cem"); }
            else { sb.append("cento"); }
        }
        else { sb.append(PORTUGUESE_HUNDREDS[k]); }
        // " e " comes between the hundreds and any non-zero rest, and again between the tens and
        // the units.
        if ((k > 0) && ((j > 0) || (i > 0))) { sb.append(" e "); }
        if (j >= 2) {
            sb.append(PORTUGUESE_TENS[j]);
            if (i != 0) { sb.append(" e "); }
        }
        if (j == 1) { sb.append(PORTUGUESE_TEENS[i]); }
        else if (i > 0) { sb.append(PORTUGUESE_ONES[i]); }
        return sb.toString();
    }

    /**
     * Spells 0 to 999 in English, and zero gives an empty string. For example, 342 gives "three
     * hundred forty-two" and 15 gives "fifteen" from the teens table.
     */
    static public String englishBelowThousand(int value) {
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            sb.append(ENGLISH_ONES[k]);
            sb.append(" hundred");
            // The space after "hundred" is added only when tens or units follow, so 300 reads
            // "three hundred" with no trailing space.
            if ((j > 0) || (i > 0)) { sb.append(" "); }
        }
        if (j >= 2) {
            sb.append(ENGLISH_TENS[j]);
            // Tens and units are hyphenated, as in "forty-two"; a round ten such as 40 gets no
            // hyphen.
            if (i > 0) { sb.append("-"); }
        }
        if (j == 1) { sb.append(ENGLISH_TEENS[i]); }
        else {
            if (i > 0) { sb.append(ENGLISH_ONES[i]); }
        }
        return sb.toString();
    }

    /**
     * Joins French group words from the highest index down, adding unitStr at the end. The
     * thousands group (index 1) worth one drops its word, so 1000 gives "mille". Any other
     * thousands word gets a space before the scale, as in "deux mille trois" from words {"trois",
     * "deux"} and values {3, 2}.
     */
    static public String frenchScaledWords(String[] words, String unitStr, int len, boolean isNeg, double[] values) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(FRENCH_NEGATIVE); }
        boolean f = true;
        for (int i = len - 1; i >= 0; --i) {
            if (words[i].length() > 0) {
                if (!f) { sb.append(" "); }
                // The word for index 1 is skipped only when the thousands value is exactly one;
                // every other group writes its word.
                if ((i != 1) || (values[i] != 1.0)) {
                    sb.append(words[i]);
                    if (i == 1) { sb.append(" "); }
                }
                // A thousands value of one with an empty units group reads "mille".
                if ((i == 1) && (values[i - 1] == 0.0) && (values[i] == 1.0)) { sb.append("mille"); }
                else { sb.append(FRENCH_SCALES[i]); }
                // Only scales from index 2 up take a plural "s", as in "deux millions", because
                // "mille" never does.
                if ((values[i] > 1.0) && (i > 1)) { sb.append("s"); }
                if (f) { f = false; }
            }
        }
        sb.append(unitStr);
        return sb.toString();
    }

    /**
     * Spells 0 to 999 in French, and zero gives an empty string. The seventies and nineties borrow
     * the previous ten and add a teen, so 71 reads "soixante et onze" and 92 reads
     * "quatre-vingt-douze".
     */
    static public String frenchBelowThousand(int value) {
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            if (k != 1) {
                sb.append(FRENCH_ONES[k]);
                sb.append(" ");
            }
            sb.append("cent");
            // Only a multiple of one hundred above one hundred gets "cents", as in "deux cents";
            // 100 reads "cent" and 250 reads "deux cent cinquante".
            if ((k != 1) && (j == 0) && (i == 0)) { sb.append("s"); }
            if ((j > 0) || (i > 0)) { sb.append(" "); }
        }
        if (j >= 2) {
            if (j == 7) {
                sb.append(FRENCH_TENS[j - 1]);
                // For 71 this joins with " et " instead of a hyphen.
                if (i == 1) { sb.append(" et "); }
                else { sb.append("-"); }
            }
            else if (j == 9) {
                sb.append(FRENCH_TENS[j - 1]);
                sb.append("-");
            }
            else if (j == 8) {
                sb.append(FRENCH_TENS[j]);
                if (i > 0) { sb.append("-"); }
            }
            else {
                sb.append(FRENCH_TENS[j]);
                // 21, 31 and so on to 61 read "vingt et un", "trente et un" and so on.
                if (i == 1) { sb.append(" et "); }
                else {
                    if (i > 0) { sb.append("-"); }
                }
            }
        }
        if ((j == 8) && (i == 0)) { sb.append("s"); }
        // 10–19, 70–79 and 90–99 take the teen word; every other non-zero units digit takes
        // FRENCH_ONES.
        if ((j == 1) || (j == 7) || (j == 9)) { sb.append(FRENCH_TEENS[i]); }
        else {
            if (i > 0) { sb.append(FRENCH_ONES[i]); }
        }
        return sb.toString();
    }

    /**
     * Joins Spanish group words from the highest index down, adding unitStr at the end. A value of
     * exactly one at index 1 or 3 drops its word, so 1500 from words {"quinientos", "un"} and
     * values {500, 1} gives "mil quinientos". At index 2 or above 3 one is written "un", as in "un
     * millón".
     */
    static public String spanishScaledWords(String[] words, String unitStr, int len, boolean isNeg, double[] values) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(SPANISH_NEGATIVE); }
        boolean f = true;
        for (int i = len - 1; i >= 0; --i) {
            if (words[i].length() > 0) {
                if (!f) { sb.append(" "); }
                // SPANISH_SCALES[1] and [3] have no leading space, because with the word dropped
                // the scale follows the separator space directly.
                if (((i != 3) && (i != 1)) || (values[i] != 1.0)) {
                    if ((values[i] == 1.0) && ((i > 3) || (i == 2))) { sb.append("un"); }
                    else { sb.append(words[i]); }
                }
                // Values above one take the plural table, as in "dos millones"; one and zero take
                // the singular table.
                if (values[i] > 1.0) { sb.append(SPANISH_SCALES_PLURAL[i]); }
                else { sb.append(SPANISH_SCALES[i]); }
                if (f) { f = false; }
            }
        }
        sb.append(unitStr);
        return sb.toString();
    }

    /**
     * shortForm selects the shortened "veintiun" used before a noun; zero yields an empty string.
     */
    static public String spanishBelowThousand(int value, boolean shortForm) {
        // The value is split into units i, tens j and hundreds k. For example, 100 gives "cien",
        // 101 gives "ciento un" and 35 gives "treinta y cinco".
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k == 1) {
            if ((j == 0) && (i == 0)) { sb.append("cien"); }
            else { sb.append("ciento"); }
        }
        else { sb.append(SPANISH_HUNDREDS[k]); }
        if ((k > 0) && ((j != 0) || (i != 0))) { sb.append(" "); }
        // Only tens of thirty and up use SPANISH_TENS with " y ". The twenties are single words
        // from SPANISH_TWENTIES, so 20 gives "veinte" and 22 gives "veintidós".
        if (j > 2) {
            sb.append(SPANISH_TENS[j]);
            if (i != 0) { sb.append(" y "); }
        }
        if (j == 2) {
            if ((shortForm) && (i == 1)) { sb.append("veintiun"); }
            else { sb.append(SPANISH_TWENTIES[i]); }
        }
        else if (j == 1) { sb.append(SPANISH_TEENS[i]); }
        else {
            if (i > 0) { sb.append(SPANISH_ONES[i]); }
        }
        return sb.toString();
    }

    /**
     * Joins Italian group words with no spaces. The scale index is i % 3, or i itself at a
     * multiple of three, so groups 4 and 5 reuse "mille" and "milione" and the billions part comes
     * from the empty group below. For example, len 5 with only group 4 worth 2 gives "due"+"mila",
     * then group 3 adds "miliardi", making "duemilamiliardi".
     */
    static public String italianScaledWords(String[] words, String unitStr, int len, boolean isNeg, double[] values) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(ITALIAN_NEGATIVE); }
        boolean f = true;
        int i = len - 1;
        int j = len - 1;
        for (; i >= 0; --i) {
            int strLen = words[i].length();
            int k = i % 3;
            if (k == 0) { k = i; }
            // j holds the lowest index seen so far that has a positive value. An empty group at a
            // multiple of three reads j to pick the plural and whether "di" is needed.
            if (values[i] > 0.0) { j = i; }
            if (strLen > 0) {
                // A thousands-type group worth one drops its word, giving "mille" rather than
                // "unomille".
                if ((k != 1) || (values[i] != 1.0)) { sb.append(words[i]); }
                if (values[i] > 1.0) { sb.append(ITALIAN_SCALES_PLURAL[k]); }
                else { sb.append(ITALIAN_SCALES[k]); }
            }
            else if (i % 3 == 0) {
                if ((j % 3 > 1) && (i != 0)) { sb.append("di"); }
                if (values[j] > 1.0) { sb.append(ITALIAN_SCALES_PLURAL[i]); }
                else if (j > 4) { sb.append(ITALIAN_SCALES_PLURAL[i]); }
                else { sb.append(ITALIAN_SCALES[i]); }
            }
        }
        // The accent check runs before unitStr is appended, so the unit text cannot hide the "tre"
        // ending. The m != 3 test keeps a lone "tre" unaccented, while "ventitre" becomes
        // "ventitrè".
        int m = sb.length();
        // A trailing "tre" in a compound number takes the accent
        if ((sb.substring(m - 3).equalsIgnoreCase(ITALIAN_ONES[3])) && (m != 3)) { sb.setCharAt(m - 1, '\u00E8'); }
        sb.append(unitStr);
        return sb.toString();
    }

    /**
     * Spells 0 to 999 in Italian as one word, and zero gives an empty string. For example, 200
     * gives "duecento" and 28 gives "ventotto".
     */
    static public String italianBelowThousand(int value, int groupIndex) {
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            if (k != 1) { sb.append(ITALIAN_ONES[k]); }
            sb.append("cento");
        }
        if (j >= 2) {
            sb.append(ITALIAN_TENS[j]);
            // When the units word starts with a vowel, the final vowel of the tens word is
            // dropped, so "venti" plus "uno" gives "ventuno". Zero's word starts with 'z', so 30
            // stays "trenta".
            if (isVowel(ITALIAN_ONES[i].charAt(0))) {
                int m = sb.length();
                if (isVowel(sb.charAt(m - 1))) { sb.deleteCharAt(m - 1); }
            }
        }
        if (j == 1) { sb.append(ITALIAN_TEENS[i]); }
        else if (i > 0) {
            if (i == 1) {
                // A bare one in a group above the units reads "un", as in "un milione"; groupIndex is
                // that group's index.
                if ((k == 0) && (j == 0) && (groupIndex != 0)) { sb.append("un"); }
                else { sb.append("uno"); }
            }
            else { sb.append(ITALIAN_ONES[i]); }
        }
        return sb.toString();
    }

    /**
     * Writes the non-empty group words from the highest index down with no separators and no scale
     * names, then unitStr. isNeg adds the English "minus ".
     */
    static public String concatenateMinusWords(String[] words, String unitStr, int len, boolean isNeg, double[] doubles) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append("minus "); }
        boolean f = true;
        for (int i = len - 1; i >= 0; --i) {
            if (words[i].length() > 0) {
                sb.append(words[i]);
            }
        }
        sb.append(unitStr);
        return sb.toString();
    }

    /**
     * German puts units before tens joined by "und", so 42 reads "zweiundvierzig"; groupIndex is the
     * group index and picks the scale name.
     */
    static public String germanBelowThousand(int value, int groupIndex) {
        // The value is split into units i, tens j and hundreds k. For example, 101 in group 0
        // gives "einhunderteins".
        int spacer = -1;
        int i = value % 10;
        int j = (value / 10) % 10;
        int k = value / 100;
        StringBuffer sb = new StringBuffer();
        if (k > 0) {
            sb.append(GERMAN_ONES[k]);
            sb.append("hundert");
        }
        if (j == 1) { sb.append(GERMAN_TEENS[i]); }
        else if (i > 0) { sb.append(GERMAN_ONES[i]); }
        if (j >= 2) {
            if (i > 0) { sb.append("und"); }
            sb.append(GERMAN_TENS[j]);
        }
        // A units digit of one with no tens gets an ending that depends on the group: "eins" in
        // the units group, bare "ein" before "tausend", and "eine" before the feminine larger
        // scales when there are no hundreds.
        if ((j == 0) && (i == 1)) {
            switch (groupIndex) {
                case 0:
                    sb.append("s");
                    break;
                case 1:
                    break;
                default:
                    if (k == 0) { sb.append("e"); }
            }
        }
        // A group worth exactly one takes the singular scale, as in "eine Million", and larger
        // values take the plural, as in "zwei Millionen". Zero writes no scale.
        if (value > 0) {
            if (value == 1) { sb.append(GERMAN_SCALES[groupIndex]); }
            else { sb.append(GERMAN_SCALES_PLURAL[groupIndex]); }
            if ((groupIndex >= 2) && (spacer >= 0)) { sb.append(" "); }
        }
        return sb.toString();
    }

    /**
     * isNeg adds the sign text negativeWord first; the fractional part is appended only when there are
     * decimals to show and a non-zero fraction.
     */
    static public String formatWithDecimals(double wholePart, double fraction, int decimals, boolean isNeg, String negativeWord, String decimalSep, String[] digitChars) {
        // The whole part is written digit by digit through digitChars. For example, wholePart 12,
        // fraction 5, decimals 2, decimalSep "." and digitChars "0" to "9" give "12.05".
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(negativeWord); }
        sb.append(digitsOf(wholePart, digitChars).toString());
        if ((decimals > 0) && (fraction > 0.0)) { sb.append(formatPadded(fraction, decimals, decimalSep, digitChars)); }
        return sb.toString();
    }

    /**
     * Produces "andWord + digits + ' / 1' + zeros" for the first language flag set, so fraction 7
     * with two digits in English gives " and 07 / 100". Flags are tested from 0x1 up, so the
     * lowest set bit wins, and no known bit gives an empty string.
     */
    static public String formatPaddedFraction(double fraction, int digitCount, int languageFlags) {
        Object andWord;
        char c;
        Object unitSuffix;
        if (digitCount == 0) { return ""; }
        if ((languageFlags & 0x1) != 0) {
            andWord = ENGLISH_AND;
            unitSuffix = ENGLISH_UNIT_SUFFIX;
            c = 'x';
        }
        else if ((languageFlags & 0x2) != 0) {
            andWord = FRENCH_AND;
            unitSuffix = FRENCH_UNIT_SUFFIX;
            c = 'x';
        }
        else if ((languageFlags & 0x4) != 0) {
            andWord = SPANISH_AND;
            unitSuffix = SPANISH_UNIT_SUFFIX;
            c = '0';
        }
        else if ((languageFlags & 0x8) != 0) {
            andWord = ITALIAN_AND;
            unitSuffix = ITALIAN_UNIT_SUFFIX;
            c = 'x';
        }
        else if ((languageFlags & 0x10) != 0) {
            andWord = GERMAN_AND;
            unitSuffix = GERMAN_UNIT_SUFFIX;
            c = 'x';
        }
        else if ((languageFlags & 0x20) != 0) {
            andWord = PORTUGUESE_AND;
            unitSuffix = PORTUGUESE_UNIT_SUFFIX;
            c = 'x';
        }
        else { return ""; }

        // The capacity is only a size hint, and the buffer starts empty.
        StringBuffer digits = new StringBuffer(digitCount);
        // A zero fraction is shown as digitCount fill characters, for example "xx" for two digits in
        // most languages or "00" for Spanish.
        if (fraction == 0.0) { appendRepeated(digits, c, digitCount); }
        else {
            String str = String.valueOf((int) fraction);
            int i = str.length();
            // Fills the leading positions with spaces so the digits can be inserted at offset
            // digitCount - i; a string of digitCount or more digits passes a non-positive count and skips
            // this.
            appendRepeated(digits, ' ', digitCount - i);
            digits.insert(digitCount - i, str);
            // This overwrites the leading fill spaces with zeros, so " 7" becomes "07".
            if (i < digitCount) { appendRepeated(digits, '0', digitCount - i); }
        }
        StringBuffer sb = new StringBuffer();
        sb.append((String) andWord);
        sb.append(digits.toString());
        sb.append((String) unitSuffix);
        // Reuses the first buffer as the denominator: its first digitCount characters become zeros, so
        // "07" with two digits ends as " / 1" followed by "00", forming a "/100" denominator.
        appendRepeated(digits, '0', digitCount);
        sb.append(digits.toString());

        return sb.toString();
    }

    /**
     * Writes suffix's first character, then the digits of value left-padded to decimals places
     * with suffixes[0]'s first character, then strips trailing zero characters. With digit strings
     * "0" to "9", value 5 and decimals 2 give ".05", and value 50 gives ".5".
     */
    static public String formatPadded(double value, int decimals, String suffix, String[] suffixes) {
        if (decimals == 0) { return ""; }
        StringBuffer sb = new StringBuffer();
        sb.append(suffix.charAt(0));
        boolean f = true;
        StringBuffer digits = digitsOf(value, suffixes);
        int j = digits.length();
        // String.valueOf is reached through an empty string instance and turns the zero character
        // into a one-character string.
        while (j++ < decimals) { sb.append("".valueOf(suffixes[0].charAt(0))); }
        for (int i = digits.length() - 1; (i >= 0) && (digits.charAt(i) == suffixes[0].charAt(0)); --i) { digits.deleteCharAt(i); }
        sb.append(digits.toString());
        return sb.toString();
    }

    /**
     * Builds the negative word (when isNeg), then the language's zero word, then text, choosing
     * the language by the lowest known flag bit set. The CJK and Korean bits reuse German's words.
     * Only the Portuguese branch replaces the zero word with an empty string when text is
     * non-empty.
     */
    static public String negativePrefix(String text, boolean isNeg, int languageFlags) {
        Object zeroWord;
        Object negativeWord;
        if ((languageFlags & 0x1) != 0) {
            zeroWord = ENGLISH_ONES[0];
            negativeWord = ENGLISH_NEGATIVE;
        }
        else if ((languageFlags & 0x2) != 0) {
            zeroWord = FRENCH_ONES[0];
            negativeWord = FRENCH_NEGATIVE;
        }
        else if ((languageFlags & 0x4) != 0) {
            zeroWord = SPANISH_ONES[0];
            negativeWord = SPANISH_NEGATIVE;
        }
        else if ((languageFlags & 0x8) != 0) {
            zeroWord = ITALIAN_ONES[0];
            negativeWord = ITALIAN_NEGATIVE;
        }
        else if ((languageFlags & 0x10) != 0) {
            zeroWord = GERMAN_ONES[0];
            negativeWord = "minus ";
        }
        else if ((languageFlags & 0x20) != 0) {
            if (text.length() > 0) { zeroWord = ""; }
            else { zeroWord = PORTUGUESE_ONES[0]; }
            negativeWord = PORTUGUESE_NEGATIVE;
        }
        else if ((languageFlags & 0x40) != 0) {
            zeroWord = GERMAN_ONES[0];
            negativeWord = "minus ";
        }
        else if ((languageFlags & 0x80) != 0) {
            zeroWord = GERMAN_ONES[0];
            negativeWord = "minus ";
        }
        else { return ""; }

        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append((String) negativeWord); }
        sb.append((String) zeroWord);
        sb.append(text);
        return sb.toString();
    }

    /**
     * Returns the whole part and the fraction scaled to decimals digits with half-up rounding, and
     * a rounding carry moves into the whole part. For example, 3.14159 with 2 gives {3, 14}, and
     * 1.999 with 2 gives {2, 0}. A whole value returns {value, 0} without scaling.
     */
    static public double[] splitDecimal(double value, int decimals) {
        if (value == Math.floor(value)) { return new double[] {value, 0 }; }
        double d1 = Math.pow(10, decimals);
        double d2 = Math.floor(value * d1 + 0.5);
        return new double[] {Math.floor(d2 / d1), d2 % d1 };
    }

    /**
     * Overwrites the first count characters in place and appends only past the current end, so
     * the buffer never shrinks and is at least count long afterwards.
     */
    static private void appendRepeated(StringBuffer buffer, char fill, int count) {
        for (int i = 0; i < count; ++i) {
            if (i >= buffer.length()) { buffer.append(fill); }
            else { buffer.setCharAt(i, fill); }
        }
    }

    /**
     * Checks lowercase vowels only; italianBelowThousand calls it on lowercase table words.
     */
    static private boolean isVowel(char c) { return ((c == 'a') || (c == 'e') || (c == 'i') || (c == 'o') || (c == 'u')); }

    /**
     * Takes the lowest digit with value % 10, shifts with floor(value / 10), and maps each digit
     * through the first character of suffixes[digit], collecting low to high and then reversing.
     * For example, 305 gives "305" with ASCII digit strings, and zero gives an empty buffer.
     */
    static private StringBuffer digitsOf(double value, String[] suffixes) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (value != 0.0) {
            int j = (int) (value % 10);
            value = Math.floor(value / 10);
            sb.append(suffixes[j].charAt(0));
            ++i;
        }
        return sb.reverse();
    }

    /**
     * Writes a value under 10000 digit by digit from thousands down; digitWords gives digit words and
     * unitWords the unit words by position.
     */
    static public String formatFourDigits(long value, int groupIndex, int formType, String[] digitWords, String[] unitWords, boolean isCjk) {
        StringBuffer sb = new StringBuffer();
        Assertions.check(value < 10000L);
        // Positions run from thousands (i = 3) to units (i = 0). The switch turns the position
        // into its power of ten, so i = 2 gives 100, and zero digits are skipped with no word. For
        // example, 2305 with groupIndex 0 gives 二千, 三百, then 五 followed by unitWords[0].
        for (int i = 3; i >= 0; i--) {
            int k;
            switch (i) {
                case ONE_DIGIT:
                    k = 10;
                    break;
                case TWO_DIGITS:
                    k = 100;
                    break;
                case ONE_DIGIT + TWO_DIGITS:
                    k = 1000;
                    break;
                default:
                    k = 1;
            }

            int j = (int) ((value / k) % 10);
            if (j > 0) {
                // A digit of one is normally written only as the unit word, such as 十 for ten; it
                // is spelled out in the units place when groupIndex is zero, or when isCjk is set and
                // formType is 0 or 1.
                if ((j > 1) || ((i == 0) && (groupIndex == 0)) || (isCjk == true) && ((formType == 0) || (formType == 1))) { sb.append(digitWords[j]); }
                sb.append(unitWords[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the highest group even when its word is empty, then only non-empty lower groups, each
     * followed by largeUnits at the same index. decimalStr is appended last with no separator.
     */
    static public String joinWithSuffixes(String[] words, int len, String decimalStr, boolean isNeg, String negativeWord, String[] largeUnits) {
        StringBuffer sb = new StringBuffer();
        if (isNeg) { sb.append(negativeWord); }
        boolean f = true;
        for (int i = len - 1; i >= 0; i--) {
            if ((words[i].length() <= 0) && (!f)) { continue; }
            if (f) { f = false; }
            sb.append(words[i]);
            sb.append(largeUnits[i]);
        }
        sb.append(decimalStr);
        return sb.toString();
    }

    /**
     * Index equals the digit, and index 0 is read as the zero word by negativePrefix.
     */
    public static final String[] ENGLISH_ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
    public static final String[] ENGLISH_TEENS = {"ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    public static final String[] ENGLISH_TENS = {"", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
    /**
     * Indexed by thousands-group number, so index 2 is the scale for the millions group; each
     * entry carries its own leading space.
     */
    public static final String[] ENGLISH_SCALES =
        {
            "",
            " thousand",
            " million",
            " billion",
            " trillion",
            " quadrillion",
            " quintillion",
            " sextillion",
            " septillion",
            " octillion",
            " nonillion",
            " decillion",
            " zillion" };
    public static final String ENGLISH_NEGATIVE = "negative ";
    public static final String ENGLISH_AND = " and ";
    public static final String ENGLISH_UNIT_SUFFIX = " / 1";
    public static final char ENGLISH_FILL_CHAR = 'x';

    public static final String[] FRENCH_ONES = {"zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf"};
    public static final String[] FRENCH_TEENS = {"dix", "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix-sept", "dix-huit", "dix-neuf"};
    public static final String[] FRENCH_TENS =
        {
            "",
            "dix",
            "vingt",
            "trente",
            "quarante",
            "cinquante",
            "soixante",
            "soixante-dix",
            "quatre-vingt",
            "quatre-vingt-dix" };
    /**
     * Index 1 has no leading space because frenchScaledWords appends the space after the thousands
     * word itself.
     */
    public static final String[] FRENCH_SCALES =
        {
            "",
            "mille",
            " million",
            " milliard",
            " billion",
            " mille billions",
            " trillion",
            " mille trillions",
            " septillion",
            " octillion",
            " nonillion",
            " decillion",
            " zillion" };
    public static final String FRENCH_NEGATIVE = "moins ";
    public static final String FRENCH_AND = " et ";
    public static final String FRENCH_UNIT_SUFFIX = " / 1";
    public static final char FRENCH_FILL_CHAR = 'x';

    public static final String[] SPANISH_ONES = {"cero", "un", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve"};
    public static final String[] SPANISH_TEENS =
        {"diez", "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve"};
    public static final String[] SPANISH_TWENTIES =
        {
            "veinte",
            "veintiuno",
            "veintidós",
            "veintitrés",
            "veinticuatro",
            "veinticinco",
            "veintiséis",
            "veintisiete",
            "veintiocho",
            "veintinueve" };
    public static final String[] SPANISH_TENS = {"", "diez", "veinte", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"};
    public static final String[] SPANISH_HUNDREDS =
        {
            "",
            "ciento",
            "doscientos",
            "trescientos",
            "cuatrocientos",
            "quinientos",
            "seiscientos",
            "setecientos",
            "ochocientos",
            "novecientos" };
    /**
     * Singular scales by group index, read when the value is zero or one; spanishScaledWords omits
     * the group word at indexes 1 and 3 when the value is one.
     */
    public static final String[] SPANISH_SCALES =
        {
            "",
            "mil",
            " millón",
            "mil millones",
            " billón",
            " trillón",
            " cuatrillón",
            " quintillón",
            " sextillón",
            " septillón",
            " octillón",
            " nonillón",
            " decillón" };

    public static final String[] SPANISH_SCALES_PLURAL =
        {
            "",
            " mil",
            " millones",
            " mil millones",
            " billones",
            " trillones",
            " cuatrillones",
            " quintillones",
            " sextillones",
            " septillones",
            " octillones",
            " nonillones",
            " decillones" };
    public static final String SPANISH_NEGATIVE = "menos ";
    public static final String SPANISH_AND = " y ";
    public static final char SPANISH_ZERO_CHAR = '0';
    public static final String SPANISH_UNIT_SUFFIX = " / 1";

    public static final char ITALIAN_GRAVE_E = '\u00E8';
    public static final String[] ITALIAN_ONES = {"zero", "uno", "due", "tre", "quattro", "cinque", "sei", "sette", "otto", "nove"};
    public static final String[] ITALIAN_TEENS =
        {"dieci", "undici", "dodici", "tredici", "quattordici", "quindici", "sedici", "diciassette", "diciotto", "diciannove"};
    public static final String[] ITALIAN_TENS =
        {"", "dieci", "venti", "trenta", "quaranta", "cinquanta", "sessanta", "settanta", "ottanta", "novanta"};
    /**
     * Read by italianScaledWords at index i % 3 for non-empty groups, or at a multiple of three
     * for empty ones; no entry has a space because Italian groups are joined directly.
     */
    public static final String[] ITALIAN_SCALES =
        {
            "",
            "mille",
            "milione",
            "miliardo",
            "millemiliardi",
            "milionedimiliardi",
            "miliardodimiliardi",
            "millemiliardidimiliardi",
            "milionedimiliardidimiliardi",
            "miliardodimiliardidimiliardi",
            "millemiliardidimiliardidimiliardi",
            "milionedimiliardidimiliardidimiliardi",
            "miliardodimiliardidimiliardidimiliardi" };
    public static final String[] ITALIAN_SCALES_PLURAL =
        {
            "",
            "mila",
            "milioni",
            "miliardi",
            "milamiliardi",
            "milionidimiliardi",
            "miliardidimiliardi",
            "milamiliardidimiliardi",
            "milionidimiliardidimiliardi",
            "miliardidimiliardidimiliardi",
            "milamiliardidimiliardidimiliardi",
            "milionidimiliardidimiliardidimiliardi",
            "miliardidimiliardidimiliardidimiliardi" };
    public static final String ITALIAN_NEGATIVE = "meno ";
    public static final String ITALIAN_AND = " e ";
    public static final char ITALIAN_FILL_CHAR = 'x';
    public static final String ITALIAN_UNIT_SUFFIX = " / 1";

    public static final String[] GERMAN_ONES = {"null", "ein", "zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht", "neun"};
    public static final String[] GERMAN_TEENS = {"zehn", "elf", "zwölf", "dreizehn", "vierzehn", "fünfzehn", "sechzehn", "siebzehn", "achtzehn", "neunzehn"};
    public static final String[] GERMAN_TENS = {"", "zehn", "zwanzig", "drei\u00DFig", "vierzig", "fünfzig", "sechzig", "siebzig", "achtzig", "neunzig"};
    /**
     * German scales by group index: "tausend" attaches with no space, and the larger names start
     * with a space.
     */
    public static final String[] GERMAN_SCALES =
        {
            "",
            "tausend",
            " Million",
            " Milliarde",
            " Billion",
            " Quadrillion",
            " Quintillion",
            " Sextillion",
            " Septillion",
            " Octillion",
            " Nonillion",
            " Decillion",
            " Zillion" };
    public static final String[] GERMAN_SCALES_PLURAL =
        {
            "",
            "tausend",
            " Millionen",
            " Milliarden",
            " Billionen",
            " Quadrillionen",
            " Quintillionen",
            " Sextillionen",
            " Septillionen",
            " Octillionen",
            " Nonillionen",
            " Decillionen",
            " Zillionen" };
    public static final String GERMAN_NEGATIVE = "minus ";
    public static final String GERMAN_AND = " und ";
    public static final char GERMAN_FILL_CHAR = 'x';
    public static final String GERMAN_UNIT_SUFFIX = " / 1";

    // -----------------------------------------------------------------------
    // Portuguese word tables
    // -----------------------------------------------------------------------
    public static final String[] PORTUGUESE_ONES = {"zero", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove"};
    public static final String[] PORTUGUESE_TEENS = {"dez", "onze", "doze", "treze", "catorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    public static final String[] PORTUGUESE_TENS = {"", "dez", "vinte", "trinta", "quarenta", "cinqüenta", "sessenta", "setenta", "oitenta", "noventa"};
    public static final String[] PORTUGUESE_HUNDREDS =
        {
            "",
            "cento",
            "duzentos",
            "trezentos",
            "quatrocentos",
            "quinhentos",
            "seiscentos",
            "setecentos",
            "oitocentos",
            "novecentos" };
    public static final String[] PORTUGUESE_SCALES =
        {
            "",
            " mil",
            " milhão",
            " bilhão",
            " trilhão",
            " quadrilhão",
            " quintilhão",
            " sextilhão",
            " septilhão",
            " octilhão",
            " nonilhão",
            " decilhão",
            " zilhão" };
    public static final String[] PORTUGUESE_SCALES_PLURAL =
        {
            "",
            " mil",
            " milhões",
            " bilhões",
            " trilhões",
            " quadrilhões",
            " quintilhões",
            " sextilhões",
            " septilhões",
            " octilhões",
            " nonilhões",
            " decilhões",
            " zilhões" };

    // Currency unit names for Portuguese currency format (R$)
    public static final String CURRENCY_SINGULAR = "real";
    public static final String CURRENCY_PLURAL = "reais";
    /**
     * Indexed by fraction digit count in formatFraction, so index 2 is cents and index 3 is
     * thousandths; indexes 0 and 1 are empty because those counts never reach this lookup.
     */
    public static final String[] CENTAVO_SINGULAR_NAMES = {"", "", "centavo", "milésimo"};
    public static final String[] CENTAVO_PLURAL_NAMES = {"", "", "centavos", "milésimos"};

    public static final String PORTUGUESE_NEGATIVE = "menos ";
    public static final String PORTUGUESE_AND = " e ";
    public static final char PORTUGUESE_FILL_CHAR = 'x';
    public static final String PORTUGUESE_UNIT_SUFFIX = " / 1";

    // -----------------------------------------------------------------------
    // CJK numeral tables
    // -----------------------------------------------------------------------
    // Small digits: index 0 -> 〇/零, 1 -> 一, 2 -> 二, 3 -> 三, 4 -> 四, 5 -> 五, 6 -> 六, 7 -> 七, 8 -> 八, 9 -> 九
    public static final String[][] CJK_DIGITS =
        {
            { "〇", "一", "二", "三", "四", "五", "六", "七", "八", "九" },
            { "零", "壱", "弐", "参", "四", "伍", "六", "七", "八", "九" } };
    // Small units: 10 -> 十, 100 -> 百, 1000 -> 千 (index 0 is a placeholder)
    public static final String[][] CJK_UNITS = { { "\0", "十", "百", "千" }, { "\0", "拾", "百", "阡" } };
    // Large units: 10000 -> 万, 100000000 -> 億, 1e12 -> 兆, 1e16 -> 京 (index 0 is a placeholder)
    public static final String[][] CJK_LARGE_UNITS = { { "\0", "万", "億", "兆", "京" }, { "\0", "萬", "億", "兆", "京" } };
    public static final String JAPANESE_NEGATIVE = "マイナス";
    public static final String DECIMAL_POINT = ".";

    /** Korean small numeral digits (0-9). */
    public static final String KOREAN_DIGITS[] = { "영", // 0
        "일", // 1
        "이", // 2
        "삼", // 3
        "사", // 4
        "오", // 5
        "육", // 6
        "칠", // 7
        "팔", // 8
        "구" }; // 9

    /** Korean small unit words: 10 -> 십, 100 -> 백, 1000 -> 천 (index 0 is a placeholder). */
    public static final String KOREAN_UNITS[] = { "\0", "십", "백", "천" };

    /** Korean large unit words: 10^4, 10^8, 10^12, 10^16 (index 0 is a placeholder). */
    public static final String KOREAN_LARGE_UNITS[] = { "\0", "만", "억", "조", "경" };
    public static final String KOREAN_NEGATIVE = "마이너스";
    public static final String KOREAN_DECIMAL_POINT = "점";

    /**
     * Bit values tested in formatPaddedFraction and negativePrefix, starting from the lowest bit,
     * so they can be ORed but only the lowest known bit counts.
     */
    static public final int ENGLISH_FLAG = 1;
    static public final int FRENCH_FLAG = 2;
    static public final int SPANISH_FLAG = 4;
    static public final int ITALIAN_FLAG = 8;
    static public final int GERMAN_FLAG = 16;
    static public final int PORTUGUESE_FLAG = 32;
    static public final int CJK_FLAG = 64;
    static public final int KOREAN_FLAG = 128;

    /**
     * Used both as digit counts in formatFraction and as positions (tens is 1, hundreds is 2) in
     * the switch of formatFourDigits.
     */
    static public final int NO_DIGITS = 0;
    static public final int ONE_DIGIT = 1;
    static public final int TWO_DIGITS = 2;

    /**
     * ORed with a language flag in formatFraction, where a zero value leaves the language bit
     * alone.
     */
    static public final int NO_DIGITS_ALT = 0;
    static public final int ONE_DIGIT_ALT = 1;
}
