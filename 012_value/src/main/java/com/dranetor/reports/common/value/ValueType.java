/*
 * Defines the fixed set of value types as shared immutable instances, each wrapping one int code
 * whose low 12 bits name a base type and whose bits 0x1000 and 0x2000 mark a range and an array
 * form. The static block builds every shared instance once. fromInt, fromString and the range and
 * array converters all hand back those same instances, so callers can compare types with ==. The
 * is* predicates mask off the flag bits, so they answer for the base type whatever its range or
 * array form. convertToFormulaValueType maps a code onto FormulaValueType, folding several bases
 * into one and keeping the flag bits.
 */
package com.dranetor.reports.common.value;

import org.apache.log4j.Logger;

public final class ValueType
{
    /**
     * Used only by fromInt, to warn when it gets a code it has no instance for.
     */
    private static final Logger logger;
    /**
     * Base codes live in the low 12 bits. Codes 12 and 19 have no constant here, and isValidValue
     * rejects them.
     */
    public static final int _int8s = 0;
    public static final int _int8u = 1;
    public static final int _int16s = 2;
    public static final int _int16u = 3;
    public static final int _int32s = 4;
    public static final int _int32u = 5;
    public static final int _int64s = 17;
    public static final int _int64u = 18;
    public static final int _decimal = 16;
    public static final int _number = 6;
    public static final int _currency = 7;
    public static final int _boolean = 8;
    public static final int _date = 9;
    public static final int _time = 10;
    public static final int _dateTime = 15;
    public static final int _string = 11;
    public static final int _memo = 13;
    public static final int _blob = 14;
    public static final int _pointer = 100;
    public static final int _interfacePtr = 101;
    public static final int _sameAsInput = 250;
    public static final int _unknown = 255;
    /**
     * These codes are accepted by isValidValue, and fromInt maps each of them to the blob
     * instance.
     */
    private static final int reserved20 = 20;
    private static final int reserved21 = 21;
    private static final int reserved22 = 22;
    private static final int reserved23 = 23;
    private static final int reserved24 = 24;
    public static final int _member = 26;
    /**
     * Equals 0xFFF. Masking with it strips the range and array flags, so 12297 & 4095 = 9, the
     * date base.
     */
    public static final int baseValueMask = 4095;
    /**
     * Bit 0x1000. A range code is 4096 plus its base, so numberRange is 4096 + 6 = 4102.
     */
    public static final int range = 4096;
    /**
     * Bit 0x2000. An array code is 8192 plus its base, so stringArray is 8192 + 11 = 8203.
     */
    public static final int array = 8192;
    /**
     * Both flag bits together (0x3000). isRangeArray tests for this value.
     */
    public static final int rangeArray = 12288;
    public static final int _numberRange = 4102;
    public static final int _currencyRange = 4103;
    public static final int _dateRange = 4105;
    public static final int _timeRange = 4106;
    public static final int _dateTimeRange = 4111;
    public static final int _stringRange = 4107;
    /**
     * Built on the unknown base 255: 4096 + 255 = 4351.
     */
    public static final int _unknownRange = 4351;
    public static final int _memberRange = 4122;
    public static final int _numberArray = 8198;
    public static final int _currencyArray = 8199;
    public static final int _booleanArray = 8200;
    public static final int _dateArray = 8201;
    public static final int _timeArray = 8202;
    public static final int _dateTimeArray = 8207;
    public static final int _stringArray = 8203;
    public static final int _unknownArray = 8447;
    public static final int _memberArray = 8218;
    /**
     * Range-array codes are 12288 plus the base, so numberRangeArray is 12288 + 6 = 12294.
     */
    public static final int _numberRangeArray = 12294;
    public static final int _currencyRangeArray = 12295;
    public static final int _dateRangeArray = 12297;
    public static final int _timeRangeArray = 12298;
    public static final int _dateTimeRangeArray = 12303;
    public static final int _stringRangeArray = 12299;
    public static final int _unknownRangeArray = 12543;
    public static final int _memberRangeArray = 12314;
    /**
     * Filled in by the static block, one instance per code. Identity comparison only works because
     * the lookup methods return these objects.
     */
    public static final ValueType int8s;
    public static final ValueType int8u;
    public static final ValueType int16s;
    public static final ValueType int16u;
    public static final ValueType int32s;
    public static final ValueType int32u;
    public static final ValueType int64s;
    public static final ValueType int64u;
    public static final ValueType decimal;
    public static final ValueType number;
    public static final ValueType currency;
    public static final ValueType bool;
    public static final ValueType date;
    public static final ValueType time;
    public static final ValueType dateTime;
    public static final ValueType string;
    public static final ValueType memo;
    public static final ValueType blob;
    public static final ValueType pointer;
    public static final ValueType interfacePtr;
    public static final ValueType sameAsInput;
    public static final ValueType unknown;
    public static final ValueType member;
    public static final ValueType numberRange;
    public static final ValueType currencyRange;
    public static final ValueType dateRange;
    public static final ValueType timeRange;
    public static final ValueType dateTimeRange;
    public static final ValueType stringRange;
    public static final ValueType unknownRange;
    public static final ValueType memberRange;
    public static final ValueType numberArray;
    public static final ValueType currencyArray;
    public static final ValueType booleanArray;
    public static final ValueType dateArray;
    public static final ValueType timeArray;
    public static final ValueType dateTimeArray;
    public static final ValueType stringArray;
    public static final ValueType unknownArray;
    public static final ValueType memberArray;
    public static final ValueType numberRangeArray;
    public static final ValueType currencyRangeArray;
    public static final ValueType dateRangeArray;
    public static final ValueType timeRangeArray;
    public static final ValueType dateTimeRangeArray;
    public static final ValueType stringRangeArray;
    public static final ValueType unknownRangeArray;
    public static final ValueType memberRangeArray;
    /**
     * The only instance state. It is final, so an instance never changes its type after
     * construction.
     */
    private final int code;
    
    /**
     * Accepts exactly the codes that fromInt has explicit cases for. A true result means fromInt
     * returns a shared instance without reaching its warning branch. A flag combination with no
     * constant, such as 4096 (range of int8s), gives false.
     */
    public static boolean isValidValue(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 100:
            case 101:
            case 250:
            case 255:
            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4107:
            case 4111:
            case 4351:
            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 8447:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
            case 12543:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 4122:
            case 8218:
            case 12314: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Private, so new instances come only from the static block and from fromInt's fallback
     * branch.
     */
    private ValueType(final int code) {
        this.code = code;
    }
    
    /**
     * Maps a raw code to its shared instance with one switch. Valid codes never allocate. Unknown
     * codes take the default branch.
     */
    public static ValueType fromInt(final int n) {
        switch (n) {
            case 0: {
                return ValueType.int8s;
            }
            case 1: {
                return ValueType.int8u;
            }
            case 2: {
                return ValueType.int16s;
            }
            case 3: {
                return ValueType.int16u;
            }
            case 4: {
                return ValueType.int32s;
            }
            case 5: {
                return ValueType.int32u;
            }
            case 17: {
                return ValueType.int64s;
            }
            case 18: {
                return ValueType.int64u;
            }
            case 16: {
                return ValueType.decimal;
            }
            case 6: {
                return ValueType.number;
            }
            case 7: {
                return ValueType.currency;
            }
            case 8: {
                return ValueType.bool;
            }
            case 9: {
                return ValueType.date;
            }
            case 10: {
                return ValueType.time;
            }
            case 15: {
                return ValueType.dateTime;
            }
            case 11: {
                return ValueType.string;
            }
            case 13: {
                return ValueType.memo;
            }
            case 100: {
                return ValueType.pointer;
            }
            case 101: {
                return ValueType.interfacePtr;
            }
            case 250: {
                return ValueType.sameAsInput;
            }
            case 255: {
                return ValueType.unknown;
            }
            // The blob code and the reserved codes 20 to 24 all yield the blob instance, so
            // value() on the result is 14 even when 20 was passed in.
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24: {
                return ValueType.blob;
            }
            case 26: {
                return ValueType.member;
            }
            case 4102: {
                return ValueType.numberRange;
            }
            case 4103: {
                return ValueType.currencyRange;
            }
            case 4105: {
                return ValueType.dateRange;
            }
            case 4106: {
                return ValueType.timeRange;
            }
            case 4111: {
                return ValueType.dateTimeRange;
            }
            case 4107: {
                return ValueType.stringRange;
            }
            case 4351: {
                return ValueType.unknownRange;
            }
            case 8198: {
                return ValueType.numberArray;
            }
            case 8199: {
                return ValueType.currencyArray;
            }
            case 8200: {
                return ValueType.booleanArray;
            }
            case 8201: {
                return ValueType.dateArray;
            }
            case 8202: {
                return ValueType.timeArray;
            }
            case 8207: {
                return ValueType.dateTimeArray;
            }
            case 8203: {
                return ValueType.stringArray;
            }
            case 8447: {
                return ValueType.unknownArray;
            }
            case 8218: {
                return ValueType.memberArray;
            }
            case 12294: {
                return ValueType.numberRangeArray;
            }
            case 12295: {
                return ValueType.currencyRangeArray;
            }
            case 12297: {
                return ValueType.dateRangeArray;
            }
            case 12298: {
                return ValueType.timeRangeArray;
            }
            case 12303: {
                return ValueType.dateTimeRangeArray;
            }
            case 12299: {
                return ValueType.stringRangeArray;
            }
            case 12543: {
                return ValueType.unknownRangeArray;
            }
            case 4122: {
                return ValueType.memberRange;
            }
            case 12314: {
                return ValueType.memberRangeArray;
            }
            default: {
                // With assertions enabled this throws AssertionError, so the warning and the
                // fallback below are reached only when assertions are off.
                assert false;
                ValueType.logger.warn("Unexpected value used for initializing a ValueType: value=[" + n + "]");
                // A fresh object is made on every call for an unlisted code. Because the class
                // does not override equals, it matches none of the shared constants, nor another
                // call's result, under == or equals.
                return new ValueType(n);
            }
        }
    }
    
    /**
     * Returns the code exactly as stored, including the range and array flag bits.
     */
    public int value() {
        return this.code;
    }
    
    /**
     * Spells each name as fromString expects it, so the name of a shared instance that has a case
     * here parses back to the same instance.
     */
    public String toString() {
        switch (this.code) {
            case 0: {
                return "int8s";
            }
            case 1: {
                return "int8u";
            }
            case 2: {
                return "int16s";
            }
            case 3: {
                return "int16u";
            }
            case 4: {
                return "int32s";
            }
            case 5: {
                return "int32u";
            }
            case 17: {
                return "int64s";
            }
            case 18: {
                return "int64u";
            }
            case 16: {
                return "decimal";
            }
            case 6: {
                return "number";
            }
            case 7: {
                return "currency";
            }
            case 8: {
                return "boolean";
            }
            case 9: {
                return "date";
            }
            case 10: {
                return "time";
            }
            case 15: {
                return "dateTime";
            }
            case 11: {
                return "string";
            }
            case 13: {
                return "memo";
            }
            case 14: {
                return "blob";
            }
            case 26: {
                return "member";
            }
            case 4122: {
                return "memberRange";
            }
            case 4102: {
                return "numberRange";
            }
            case 4103: {
                return "currencyRange";
            }
            case 4105: {
                return "dateRange";
            }
            case 4106: {
                return "timeRange";
            }
            case 4111: {
                return "dateTimeRange";
            }
            case 4107: {
                return "stringRange";
            }
            case 4351: {
                return "unknownRange";
            }
            case 8198: {
                return "numberArray";
            }
            case 8199: {
                return "currencyArray";
            }
            case 8200: {
                return "booleanArray";
            }
            case 8201: {
                return "dateArray";
            }
            case 8202: {
                return "timeArray";
            }
            case 8207: {
                return "dateTimeArray";
            }
            case 8203: {
                return "stringArray";
            }
            case 8447: {
                return "unknownArray";
            }
            case 8218: {
                return "memberArray";
            }
            case 12314: {
                return "memberRangeArray";
            }
            case 12294: {
                return "numberRangeArray";
            }
            case 12295: {
                return "currencyRangeArray";
            }
            case 12297: {
                return "dateRangeArray";
            }
            case 12298: {
                return "timeRangeArray";
            }
            case 12303: {
                return "dateTimeRangeArray";
            }
            case 12299: {
                return "stringRangeArray";
            }
            case 12543: {
                return "unknownRangeArray";
            }
            // Codes with no case in this switch print as "?".
            default: {
                return "?";
            }
        }
    }
    
    /**
     * Tests each name in turn with equalsIgnoreCase, so "DATERANGE" and "dateRange" both give
     * dateRange. A null argument throws NullPointerException on the first test.
     */
    public static ValueType fromString(final String s) {
        if (s.equalsIgnoreCase("int8s")) {
            return ValueType.int8s;
        }
        if (s.equalsIgnoreCase("int8u")) {
            return ValueType.int8u;
        }
        if (s.equalsIgnoreCase("int16s")) {
            return ValueType.int16s;
        }
        if (s.equalsIgnoreCase("int16u")) {
            return ValueType.int16u;
        }
        if (s.equalsIgnoreCase("int32s")) {
            return ValueType.int32s;
        }
        if (s.equalsIgnoreCase("int32u")) {
            return ValueType.int32u;
        }
        if (s.equalsIgnoreCase("int64s")) {
            return ValueType.int64s;
        }
        if (s.equalsIgnoreCase("int64u")) {
            return ValueType.int64u;
        }
        if (s.equalsIgnoreCase("decimal")) {
            return ValueType.decimal;
        }
        if (s.equalsIgnoreCase("number")) {
            return ValueType.number;
        }
        if (s.equalsIgnoreCase("currency")) {
            return ValueType.currency;
        }
        if (s.equalsIgnoreCase("boolean")) {
            return ValueType.bool;
        }
        // Each test compares the whole string, so "date" cannot match "dateTime" or "dateRange"
        // whatever the test order.
        if (s.equalsIgnoreCase("date")) {
            return ValueType.date;
        }
        if (s.equalsIgnoreCase("time")) {
            return ValueType.time;
        }
        if (s.equalsIgnoreCase("dateTime")) {
            return ValueType.dateTime;
        }
        if (s.equalsIgnoreCase("string")) {
            return ValueType.string;
        }
        if (s.equalsIgnoreCase("memo")) {
            return ValueType.memo;
        }
        if (s.equalsIgnoreCase("blob")) {
            return ValueType.blob;
        }
        if (s.equalsIgnoreCase("member")) {
            return ValueType.member;
        }
        if (s.equalsIgnoreCase("unknown")) {
            return ValueType.unknown;
        }
        if (s.equalsIgnoreCase("numberRange")) {
            return ValueType.numberRange;
        }
        if (s.equalsIgnoreCase("currencyRange")) {
            return ValueType.currencyRange;
        }
        if (s.equalsIgnoreCase("dateRange")) {
            return ValueType.dateRange;
        }
        if (s.equalsIgnoreCase("timeRange")) {
            return ValueType.timeRange;
        }
        if (s.equalsIgnoreCase("dateTimeRange")) {
            return ValueType.dateTimeRange;
        }
        if (s.equalsIgnoreCase("stringRange")) {
            return ValueType.stringRange;
        }
        if (s.equalsIgnoreCase("unknownRange")) {
            return ValueType.unknownRange;
        }
        if (s.equalsIgnoreCase("numberArray")) {
            return ValueType.numberArray;
        }
        if (s.equalsIgnoreCase("currencyArray")) {
            return ValueType.currencyArray;
        }
        if (s.equalsIgnoreCase("booleanArray")) {
            return ValueType.booleanArray;
        }
        if (s.equalsIgnoreCase("dateArray")) {
            return ValueType.dateArray;
        }
        if (s.equalsIgnoreCase("timeArray")) {
            return ValueType.timeArray;
        }
        if (s.equalsIgnoreCase("dateTimeArray")) {
            return ValueType.dateTimeArray;
        }
        if (s.equalsIgnoreCase("stringArray")) {
            return ValueType.stringArray;
        }
        if (s.equalsIgnoreCase("unknownArray")) {
            return ValueType.unknownArray;
        }
        if (s.equalsIgnoreCase("numberRangeArray")) {
            return ValueType.numberRangeArray;
        }
        if (s.equalsIgnoreCase("currencyRangeArray")) {
            return ValueType.currencyRangeArray;
        }
        if (s.equalsIgnoreCase("dateRangeArray")) {
            return ValueType.dateRangeArray;
        }
        if (s.equalsIgnoreCase("timeRangeArray")) {
            return ValueType.timeRangeArray;
        }
        if (s.equalsIgnoreCase("dateTimeRangeArray")) {
            return ValueType.dateTimeRangeArray;
        }
        if (s.equalsIgnoreCase("stringRangeArray")) {
            return ValueType.stringRangeArray;
        }
        if (s.equalsIgnoreCase("unknownRangeArray")) {
            return ValueType.unknownRangeArray;
        }
        if (s.equalsIgnoreCase("memberArray")) {
            return ValueType.memberArray;
        }
        if (s.equalsIgnoreCase("memberRange")) {
            return ValueType.memberRange;
        }
        if (s.equalsIgnoreCase("memberRangeArray")) {
            return ValueType.memberRangeArray;
        }
        // Unmatched text falls back to unknown, so the caller cannot tell the literal "unknown"
        // from an unrecognised string.
        return ValueType.unknown;
    }
    
    /**
     * Masking makes the flag bits irrelevant. Only the base code 14 counts.
     */
    public boolean isBlob() {
        switch (this.code & 0xFFF) {
            case 14: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Gives the same answer as isBlob for every code.
     */
    public boolean isGraphic() {
        return this.isBlob();
    }
    
    public boolean isMemo() {
        switch (this.code & 0xFFF) {
            case 13: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Covers the eight sized integer bases, signed and unsigned, from 8 to 64 bits. int64s and
     * int64u use codes 17 and 18.
     */
    public boolean isInteger() {
        switch (this.code & 0xFFF) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
            case 18: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Only number (6) and decimal (16) count as non-integer numbers here. Currency (7) does not.
     */
    public boolean isFloat() {
        switch (this.code & 0xFFF) {
            case 6:
            case 16: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Because both parts mask the code, numberArray (8198 & 4095 = 6) is a number too.
     */
    public boolean isNumber() {
        return this.isInteger() || this.isFloat();
    }
    
    /**
     * Adds currency on top of isNumber. For example currencyRange 4103 masks to 7, so it is
     * numeric without being a number.
     */
    public boolean isNumeric() {
        return this.isNumber() || (this.code & 0xFFF) == 0x7;
    }
    
    /**
     * Covers date, time and dateTime. Example: dateRangeArray 12297 masks to 9, so it is true.
     */
    public boolean isDateOrTime() {
        switch (this.code & 0xFFF) {
            case 9:
            case 10:
            case 15: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Strips both flags and looks the base up again. Example: stringRangeArray 12299 gives 11,
     * which is string.
     */
    public ValueType getBaseValueType() {
        return fromInt(this.code & 0xFFF);
    }
    
    /**
     * True when no bit above the low 12 is set. Pointer (100) and unknown (255) are scalar, while
     * numberRange (4102 vs 4102 & 4095 = 6) is not.
     */
    public boolean isScalar() {
        return (this.code & 0xFFF) == this.code;
    }
    
    /**
     * Also true for range arrays, since they carry this bit as well.
     */
    public boolean isRange() {
        return (this.code & 0x1000) == 0x1000;
    }
    
    /**
     * Also true for range arrays, since they carry this bit as well.
     */
    public boolean isArray() {
        return (this.code & 0x2000) == 0x2000;
    }
    
    /**
     * Needs both flag bits. A plain range or a plain array alone gives false.
     */
    public boolean isRangeArray() {
        return (this.code & 0x3000) == 0x3000;
    }
    
    /**
     * Sets the range bit and looks the code up again. date 9 becomes 4105, dateRange. A base with
     * no range constant, such as int8s giving 4096, lands in fromInt's default branch.
     */
    public ValueType getRangeValueType() {
        return fromInt(this.code | 0x1000);
    }
    
    /**
     * Clears only bit 0x1000 and keeps the array bit. dateRangeArray 12297 becomes 8201,
     * dateArray.
     */
    public ValueType getNonRangeValueType() {
        return fromInt(this.code & 0xFFFFEFFF);
    }
    
    /**
     * Sets the array bit. Example: string 11 becomes 8203, stringArray. An already-ranged code
     * becomes its range array.
     */
    public ValueType getArrayValueType() {
        return fromInt(this.code | 0x2000);
    }
    
    /**
     * Clears only bit 0x2000 and keeps the range bit. dateRangeArray 12297 becomes 4105,
     * dateRange.
     */
    public ValueType getNonArrayValueType() {
        return fromInt(this.code & 0xFFFFDFFF);
    }
    
    /**
     * Sets both bits at once. Example: time 10 becomes 12298, timeRangeArray.
     */
    public ValueType getRangeArrayValueType() {
        return fromInt(this.code | 0x3000);
    }
    
    /**
     * Collapses every integer and decimal base onto the number family while keeping the form. The
     * range-array check must come first because isRange and isArray are both true for a range
     * array. Non-numbers, currency among them, return themselves.
     */
    public ValueType getUnifiedNumberValueType() {
        if (this.isNumber()) {
            if (this.isRangeArray()) {
                return ValueType.numberRangeArray;
            }
            if (this.isRange()) {
                return ValueType.numberRange;
            }
            if (this.isArray()) {
                return ValueType.numberArray;
            }
            return ValueType.number;
        }
        else {
            return this;
        }
    }
    
    /**
     * Works on a local copy of the code: number bases become 6, memo becomes 11 and blob becomes
     * 255, each keeping its flags. Every other code passes through unchanged before
     * FormulaValueType checks it.
     */
    public final FormulaValueType convertToFormulaValueType() {
        int code = this.code;
        if (this.isNumber()) {
            // Example: int16u (3) becomes 6, the same code as number.
            code = this.withRangeAndArrayFlags(6);
        }
        else {
            switch (this.code & 0xFFF) {
                case 13: {
                    // Memo is rebased onto the string code 11, keeping whatever flags this type
                    // carries.
                    code = this.withRangeAndArrayFlags(11);
                    break;
                }
                case 14: {
                    // Blob is rebased onto the unknown code 255.
                    code = this.withRangeAndArrayFlags(255);
                    break;
                }
            }
        }
        // Any code FormulaValueType does not accept stops the conversion with an exception, so the
        // result is always a valid FormulaValueType.
        if (!FormulaValueType.isValidValue(code)) {
            throw new IllegalStateException("ValueType cannot be converted to a FormulaValueType");
        }
        return FormulaValueType.fromInt(code);
    }
    
    /**
     * Copies this type's range and array bits onto a new base code. For a numberRangeArray with
     * base 6: 6 | 4096 | 8192 = 12294.
     */
    private final int withRangeAndArrayFlags(int code) {
        if (this.isRange()) {
            code |= 0x1000;
        }
        if (this.isArray()) {
            code |= 0x2000;
        }
        return code;
    }
    
    static {
        // The logger is named by the class's full name.
        logger = Logger.getLogger("com.dranetor.reports.common.value.ValueType");
        // Each constant gets its code once here. fromInt and fromString return these same objects
        // later.
        int8s = new ValueType(0);
        int8u = new ValueType(1);
        int16s = new ValueType(2);
        int16u = new ValueType(3);
        int32s = new ValueType(4);
        int32u = new ValueType(5);
        int64s = new ValueType(17);
        int64u = new ValueType(18);
        decimal = new ValueType(16);
        number = new ValueType(6);
        currency = new ValueType(7);
        bool = new ValueType(8);
        date = new ValueType(9);
        time = new ValueType(10);
        dateTime = new ValueType(15);
        string = new ValueType(11);
        memo = new ValueType(13);
        blob = new ValueType(14);
        pointer = new ValueType(100);
        interfacePtr = new ValueType(101);
        sameAsInput = new ValueType(250);
        unknown = new ValueType(255);
        member = new ValueType(26);
        numberRange = new ValueType(4102);
        currencyRange = new ValueType(4103);
        dateRange = new ValueType(4105);
        timeRange = new ValueType(4106);
        dateTimeRange = new ValueType(4111);
        stringRange = new ValueType(4107);
        unknownRange = new ValueType(4351);
        memberRange = new ValueType(4122);
        numberArray = new ValueType(8198);
        currencyArray = new ValueType(8199);
        booleanArray = new ValueType(8200);
        dateArray = new ValueType(8201);
        timeArray = new ValueType(8202);
        dateTimeArray = new ValueType(8207);
        stringArray = new ValueType(8203);
        unknownArray = new ValueType(8447);
        memberArray = new ValueType(8218);
        numberRangeArray = new ValueType(12294);
        currencyRangeArray = new ValueType(12295);
        dateRangeArray = new ValueType(12297);
        timeRangeArray = new ValueType(12298);
        dateTimeRangeArray = new ValueType(12303);
        stringRangeArray = new ValueType(12299);
        unknownRangeArray = new ValueType(12543);
        memberRangeArray = new ValueType(12314);
    }

    /*
     * The names other parts of the program use for the same constants. They are declared after the
     * static block, so they take the instances it has made.
     */
    public static final ValueType NUMBER = number;
    /**
     * These are the same objects as the lowercase constants, so a == comparison holds across both
     * spellings.
     */
    public static final ValueType CURRENCY = currency;
    public static final ValueType BOOLEAN = bool;
    public static final ValueType DATE = date;
    public static final ValueType TIME = time;
    public static final ValueType DATE_TIME = dateTime;
    public static final ValueType STRING = string;
    public static final ValueType MEMO = memo;
    public static final ValueType BLOB = blob;
    public static final ValueType UNKNOWN = unknown;

    /**
     * The raw code, the same as value().
     */
    public int getTypeCode() {
        // Includes the range and array flag bits, just as value() does.
        return value();
    }

    /**
     * A field of any value type may hold null; the field definitions that ask their type (the
     * twin base class of the built FieldDefinition answers true for every field) get the same.
     */
    public boolean isNullable() {
        // Does not depend on the code, so even instances made by fromInt's fallback answer true.
        return true;
    }

    /**
     * A value type alone never makes a field a summary; summary fields say so in their own class.
     */
    public boolean isSummary() {
        // Does not depend on the code, so every instance answers false.
        return false;
    }
}
