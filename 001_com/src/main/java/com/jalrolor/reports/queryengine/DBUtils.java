/*
 * Static helpers for comparing and converting query values. matchesOperator tests a database value
 * against a condition value and operator: array conditions match if any element matches, range
 * conditions are checked against their bounds, and single values go through compareValues or the
 * wildcard matcher matchesPatternWithChars. normalizeValue rebuilds ranges from normalized
 * endpoints and replaces date-times before year 1. stripQuotes, getSizeOf and toBoxedArray handle
 * identifier quotes, type byte widths and boxing of primitive arrays, and the class keeps no
 * state.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CrystalComparable;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;

public class DBUtils {
    public static final int SHORT_MAX_BYTES = 65534;
    public static final int LONG_MAX_BYTES = 131070;

    private DBUtils() {
    }

    /**
     * Removes at most one leading double quote, backtick or opening bracket and at most one
     * trailing double quote, backtick or closing bracket; the two ends are checked separately and
     * need not pair, so [name] gives name, `x] gives x and [a gives a. Null and empty text come
     * back unchanged.
     */
    public static String stripQuotes(String text) {
        String start = "\"`[";
        String end = "\"`]";
        if (text == null || text.length() == 0) {
            return text;
        }
        StringBuilder str = new StringBuilder(text);
        if (start.indexOf(str.charAt(0)) >= 0) {
            str.deleteCharAt(0);
        }
        // A one-character input that was an opening quote is now empty and is returned before the
        // end check.
        if (str.length() == 0) {
            return str.toString();
        }
        if (end.indexOf(str.charAt(str.length() - 1)) >= 0) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    public static boolean isByteArray(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof byte[]) {
            return true;
        }
        return false;
    }

    /**
     * Null gives null; arrays other than byte arrays, and IField values, come back unchanged.
     */
    public static CrystalValue normalizeValue(ValueType valueType,
            CrystalValue value) throws QueryEngineException {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray() && !isByteArray(value)) {
            return value;
        }
        // A range is rebuilt from its normalized start and end, keeping both include flags.
        if (value instanceof RangeValue) {
            RangeValue range = (RangeValue) value;
            RangeValue range2 = RangeValue.fromStartAndEndValues(
                    (FormulaValue) normalizeValue(valueType, range
                            .getStartValue()), (FormulaValue) normalizeValue(
                            valueType, range.getEndValue()), range
                            .getIncludeStart(), range.getIncludeEnd());
            return range2;
        } else if ((value instanceof IField)) {
            return value;
        } else {
            // A date-time whose year is below 1 becomes DateTimeValue.fromOleDate(0.0); every
            // other value is returned as given.
            if (value instanceof DateTimeValue) {
                if (DateValue
                        .getYear(((DateTimeValue) value).getDateValue()) < 1) {
                    value = DateTimeValue.fromOleDate(0.0d);
                }
            }
            return value;
        }
    }

    public static boolean matchesOperator(CrystalValue dbValue,
            CrystalValue valValue, RangeOperator rangeOperator,
            boolean isCaseSensitive) throws QueryEngineException {
        // A null database value matches only IS_NULL, and a null condition value never matches
        // otherwise.
        if (dbValue == null) {
            return rangeOperator == RangeOperator.IS_NULL;
        } else if (valValue == null) {
            return false;
        } else if (rangeOperator.isValueOperator()) {
            return !matchesOperator(dbValue, valValue, rangeOperator.negate(),
                    isCaseSensitive);
        } else {
            CrystalAssert
                    .assertTrue((dbValue instanceof ArrayValue) == false);
            CrystalAssert
                    .assertTrue((dbValue instanceof FieldValue) == false);
            ArrayValue array;
            // An array on the value side is accepted only with operator codes 1, 7 and 9 and
            // matches when any element matches under the same operator, so an empty array gives
            // false. Other codes assert and throw InvalidRangeInfoCriteria.
            if ((valValue instanceof ArrayValue)) {
                switch (rangeOperator.getCode()) {
                case 1:
                case 7:
                case 9:
                    array = (ArrayValue) valValue;
                    for (int i = 0; i < array.getLength(); i++) {
                        if (matchesOperator(dbValue, array.get(i),
                                rangeOperator, isCaseSensitive)) {
                            return true;
                        }
                    }
                    return false;

                case 2:
                case 4:
                case 6:
                case 8:
                case 10:
                    break;
                }

                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(
                        QueryEngineResources.getFactory(),
                        "InvalidRangeInfoCriteria");
            } else if ((valValue instanceof RangeValue)) {
                // A range on the value side is only allowed with IN. A null start or end
                // leaves that side open, and the include flags decide whether each endpoint
                // counts: with start 5 excluded, 5 fails and 6 passes.
                if (rangeOperator != RangeOperator.IN) {
                    CrystalAssert.assertTrue(false);
                    throw new QueryEngineException(
                            QueryEngineResources.getFactory(),
                            "InvalidRangeInfoCriteria");
                }
                RangeValue range = (RangeValue) valValue;
                FormulaValue startValue = range.getStartValue();
                FormulaValue endValue = range.getEndValue();
                if (startValue != null) {
                    int startRet = compareValues(dbValue, startValue,
                            isCaseSensitive);
                    if (startRet < 0
                            || (startRet == 0 && !range.getIncludeStart())) {
                        return false;
                    }
                }
                if (endValue != null) {
                    int endRet = compareValues(dbValue, endValue,
                            isCaseSensitive);
                    if (endRet > 0 || (endRet == 0 && !range.getIncludeEnd())) {
                        return false;
                    }
                }
                return true;
            }
            // For a single condition value, codes 1, 3 and 5 use compareValues and test for zero,
            // below zero and above zero; code 7 breaks out to the wildcard match after the switch;
            // code 9 is a string prefix test.
            switch (rangeOperator.getCode()) {
            case 1:
            case 3:
            case 5:
                int compareResult = compareValues(dbValue, valValue,
                        isCaseSensitive);
                switch (rangeOperator.getCode()) {
                case 1:
                    return compareResult == 0;

                case 3:
                    return compareResult < 0;

                case 5:
                    return compareResult > 0;
                }
                break;

            case 7:
                break;

            case 9:
                // Both sides must be strings, else InvalidRangeInfoCriteria. Ignoring case, a
                // condition longer than the database value fails, and otherwise the database
                // prefix of equal length is compared, so Apple against aP matches.
                if ((dbValue instanceof StringValue)
                        && (valValue instanceof StringValue)) {
                    StringValue db = (StringValue) dbValue;
                    StringValue val = (StringValue) valValue;
                    String dbString;
                    String dbStringSubstring;
                    if (isCaseSensitive) {
                        return db.getString().startsWith(val.getString());
                    }
                    if (val.getString().length() > db.getString().length()) {
                        return false;
                    }
                    if (val.getString().length() < db.getString().length()) {
                        dbString = db.getString();
                        dbStringSubstring = dbString.substring(0, val
                                .getString().length());
                        return dbStringSubstring.equalsIgnoreCase(val.getString());
                    }
                    return db.getString().equalsIgnoreCase(val.getString());
                }
                throw new QueryEngineException(
                        QueryEngineResources.getFactory(),
                        "InvalidRangeInfoCriteria");

            case 11:
                return dbValue == null;

            default:
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(
                        QueryEngineResources.getFactory(),
                        "InvalidRangeInfoCriteria");
            }
            // Reached only from code 7: both values must be strings, and the condition is used as
            // a pattern with ? for one character, * for any run and backslash as escape.
            if ((dbValue instanceof StringValue)
                    && (valValue instanceof StringValue)) {
                return matchesPattern((StringValue) dbValue,
                        (StringValue) valValue, isCaseSensitive);
            } else {
                throw new QueryEngineException(
                        QueryEngineResources.getFactory(),
                        "InvalidRangeInfoCriteria");
            }
        }
    }

    /**
     * Null arguments, or a pair that is not both CrystalComparable, throw
     * IllegalArgumentException.
     */
    public static int compareValues(CrystalValue one, CrystalValue two,
            boolean isCaseSensitive) {
        if (one == null || two == null) {
            throw new IllegalArgumentException();
        }
        if ((one instanceof CrystalComparable)
                && (two instanceof CrystalComparable)) {
            // A string compares only with a string, by compareTo or compareToIgnoreCase; any other
            // pairing calls compareTo on the first value with a null second argument.
            if ((one instanceof StringValue)) {
                if ((two instanceof StringValue)) {
                    String cmp1 = ((StringValue) one).getString();
                    String cmp2 = ((StringValue) two).getString();
                    return isCaseSensitive ? cmp1.compareTo(cmp2) : cmp1
                            .compareToIgnoreCase(cmp2);
                }
                throw new IllegalArgumentException();
            } else {
                return one.compareTo(two, null);
            }
        }
        throw new IllegalArgumentException();
    }

    public static boolean matchesPattern(StringValue original,
            StringValue pattern, boolean isCaseSensitive) {
        return matchesPatternWithChars(original, pattern, isCaseSensitive, '?',
                '*', '\\');
    }

    // specialChar matches any single character, wildcardChar any run of
    // characters, and escapeChar makes the next pattern character literal.
    public static boolean matchesPatternWithChars(StringValue original,
            StringValue pattern, boolean isCaseSensitive, char specialChar,
            char wildcardChar, char escapeChar) {
        // A null or empty pattern matches anything, even a null original; otherwise a null
        // original never matches.
        if (pattern == null || pattern.getString().length() == 0) {
            return true;
        }
        if (original == null) {
            return false;
        }
        // offset is the next unread position in the original; ignoreNextChar, set after an escape,
        // makes the next pattern character compare literally.
        boolean ignoreNextChar = false;
        char[] sarray = pattern.getString().toCharArray();
        char[] message = original.getString().toCharArray();
        int offset = 0;
        for (int c = 0; c < sarray.length; c++) {
            if (escapeChar == sarray[c] && !ignoreNextChar) {
                ignoreNextChar = true;
                continue;
            } else if (wildcardChar == sarray[c] && !ignoreNextChar) {
                // A wildcard tries the rest of the pattern against each suffix of the original
                // from offset onward and fails once the original is used up; a trailing wildcard
                // matches whatever remains. Example: a*c against abc: after a, the rest c fails on
                // bc and then succeeds on c.
                while (sarray.length != c + 1) {
                    if (matchesPatternWithChars(StringValue.fromString(original
                            .getString().substring(offset)), StringValue
                            .fromString(pattern.getString().substring(c + 1)),
                            isCaseSensitive, specialChar, wildcardChar,
                            escapeChar)) {
                        return true;
                    }
                    if (offset == message.length) {
                        return false;
                    }
                    offset++;
                }
                return true;
            } else {
                // A literal or single-character element needs at least one unread character left.
                if (offset == message.length) {
                    return false;
                }
                if (sarray[c] == specialChar && !ignoreNextChar) {
                    offset++;
                    ignoreNextChar = false;
                    continue;
                }
                if (isCaseSensitive) {
                    if (sarray[c] != message[offset]) {
                        return false;
                    }
                } else {
                    if (Character.toUpperCase(sarray[c]) != Character
                            .toUpperCase(message[offset])) {
                        return false;
                    }
                }
                ignoreNextChar = false;
                offset++;
            }
        }
        // With the pattern consumed, it is a match only if the original is used up too, so ab does
        // not match abc.
        return offset == message.length;
    }

    /**
     * Byte widths per type code; codes 11 and 13 give LONG_MAX_BYTES and code 14 gives
     * Integer.MAX_VALUE. Unlisted codes, such as 12, assert and give 0.
     */
    public static int getSizeOf(ValueType type) {
        switch (type.getCode()) {
        case 0:
            return 1;

        case 1:
            return 1;

        case 2:
            return 2;

        case 3:
            return 2;

        case 4:
            return 4;

        case 5:
            return 4;

        case 6:
            return 8;

        case 7:
            return 8;

        case 8:
            return 2;

        case 9:
            return 4;

        case 10:
            return 4;

        case 11:
            return LONG_MAX_BYTES;

        case 13:
            return LONG_MAX_BYTES;

        case 14:
            return Integer.MAX_VALUE;

        case 15:
            return 8;

        case 16:
            return 16;

        case 17:
            return 8;

        case 18:
            return 8;

        default:
            break;
        }
        CrystalAssert.assertTrue(false);
        return 0;
    }

    public static Object[] toBoxedArray(Object arrayOfPrimitives) {
        int i;
        // A null or an Object[] comes back as the same reference; a non-array asserts and gives
        // null.
        if (arrayOfPrimitives == null || (arrayOfPrimitives instanceof Object[])) {
            return (Object[]) arrayOfPrimitives;
        }
        if (!arrayOfPrimitives.getClass().isArray()) {
            CrystalAssert.assertTrue(false);
            return null;
        } else if ((arrayOfPrimitives instanceof byte[])) {
            byte[] original = (byte[]) arrayOfPrimitives;
            Byte[] boxed = new Byte[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Byte(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof char[])) {
            char[] original = (char[]) arrayOfPrimitives;
            Character[] boxed = new Character[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Character(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof short[])) {
            short[] original = (short[]) arrayOfPrimitives;
            Short[] boxed = new Short[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Short(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof int[])) {
            int[] original = (int[]) arrayOfPrimitives;
            Integer[] boxed = new Integer[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Integer(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof long[])) {
            long[] original = (long[]) arrayOfPrimitives;
            Long[] boxed = new Long[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Long(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof boolean[])) {
            boolean[] original = (boolean[]) arrayOfPrimitives;
            Boolean[] boxed = new Boolean[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Boolean(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof double[])) {
            double[] original = (double[]) arrayOfPrimitives;
            Double[] boxed = new Double[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Double(original[i]);
            }
            return boxed;
        } else if ((arrayOfPrimitives instanceof float[])) {
            float[] original = (float[]) arrayOfPrimitives;
            Float[] boxed = new Float[original.length];
            for (i = 0; i < original.length; i++) {
                boxed[i] = new Float(original[i]);
            }
            return boxed;
        } else {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }
}
