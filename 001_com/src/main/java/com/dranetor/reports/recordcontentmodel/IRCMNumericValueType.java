package com.dranetor.reports.recordcontentmodel;

/**
 * The numeric value type interacts closely with the IRCMNumericField data
 * type. Use it to determine what kind of number the field is supposed to be
 * interpreted as.
 */
public class
IRCMNumericValueType {
    public static final int _int8s = 0;
    public static final int _int8u = 1;
    public static final int _int16s = 2;
    public static final int _int16u = 3;
    public static final int _int32s = 4;
    public static final int _int32u = 5;
    /**
     * The codes are not in declaration order: the 64 bit types use 17 and 18, decimal uses 16 and
     * number uses 6. Any new type must take an unused number, or toString and code comparing val
     * will confuse two types.
     */
    public static final int _int64s = 17;
    public static final int _int64u = 18;
    public static final int _decimal = 16;
    public static final int _number = 6;

    /**
     * Construct a value of a type.
     */
    protected IRCMNumericValueType(int enum_) {
        val = enum_;
    }

    /**
     * Return number type as a string.
     */
    public String toString() {
        // Values outside the declared codes give "<Unknown numeric type>" instead of throwing, so
        // a subclass using a new code still prints.
        switch(val) {

            case _int8s:  return "Int8s";
            case _int8u:  return "Int8u";
            case _int16s: return "Int16s";
            case _int16u: return "Int16u";
            case _int32s: return "Int32s";
            case _int32u: return "Int32u";
            case _int64s: return "Int64s";
            case _int64u: return "Int64u";
            // _number is the double type; IRCMNumericField reports double values under this code.
            case _number: return "Number";
            case _decimal:return "Decimal";
            default:      return "<Unknown numeric type>";
        }
    }

    /**
     * Signed 8 bit number.
     */
    public static final IRCMNumericValueType Int8s    = new IRCMNumericValueType(_int8s);
    /**
     * Unsigned 8 bit number.
     */
    public static final IRCMNumericValueType Int8u    = new IRCMNumericValueType(_int8u);
    /**
     * Signed 16 bit number.
     */
    public static final IRCMNumericValueType Int16s   = new IRCMNumericValueType(_int16s);
    /**
     * Unsigned 16 bit number.
     */
    public static final IRCMNumericValueType Int16u   = new IRCMNumericValueType(_int16u);
    /**
     * Signed 32 bit number.
     */
    public static final IRCMNumericValueType Int32s   = new IRCMNumericValueType(_int32s);
    /**
     * Unsigned 32 bit number.
     */
    public static final IRCMNumericValueType Int32u   = new IRCMNumericValueType(_int32u);
    /**
     * Signed 64 bit number.
     */
    public static final IRCMNumericValueType Int64s   = new IRCMNumericValueType(_int64s);
    /**
     * Unsigned 64 bit number.
     */
    public static final IRCMNumericValueType Int64u   = new IRCMNumericValueType(_int64u);
    /**
     * Decimal number.
     */
    public static final IRCMNumericValueType Decimal  = new IRCMNumericValueType(_decimal);
    /**
     * Double-precision floating point number.
     */
    public static final IRCMNumericValueType Number   = new IRCMNumericValueType(_number);

    /**
     * An integer value that uniquely identifies an enum value.
     */
    public final int val;
}
