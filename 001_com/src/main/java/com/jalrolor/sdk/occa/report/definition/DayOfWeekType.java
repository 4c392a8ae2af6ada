package com.jalrolor.sdk.occa.report.definition;

/**
 *  DayOfWeekType enumerated type.
 */
public final class DayOfWeekType {
    /**
     *  Display the day of week as an abreviation.
     */
    public static final int _shortType = 0;
    /**
     *  Display the day of week as a full text string.
     */
    public static final int _longType = 1;
    /**
     *  Do not display the day of week.
     */
    public static final int _noType = 2;

    /**
     *  Display the day of week as an abreviation.
     */
    public static final DayOfWeekType shortType = new DayOfWeekType(_shortType);
    /**
     *  Display the day of week as a full text string.
     */
    public static final DayOfWeekType longType = new DayOfWeekType(_longType);
    /**
     *  Do not display the day of week.
     */
    public static final DayOfWeekType noType = new DayOfWeekType(_noType);

    /**
     *  Get the enumerated type from an integer index.
     *
     *  @param i_int int
     *
     *  @return DayOfWeekType
     */
    public static final DayOfWeekType from_int(int i_int) {
        // Codes 0 to 2 map to shared instances; any other code throws IndexOutOfBoundsException.
        switch (i_int) {
            case _shortType :
                return shortType;
            case _longType :
                return longType;
            case _noType:
                return noType;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    /**
     *  Get the enumerated type from a string name.
     *
     *  @param i_str java.lang.String
     *
     *  @return DayOfWeekType
     */
    public static final DayOfWeekType from_string(String i_str) {
        // Names must match toString exactly; an unknown name throws IndexOutOfBoundsException.
        if (i_str.equals("ShortType") ) {
            return shortType;
        }
        if (i_str.equals("LongType") ) {
            return longType;
        }
        if (i_str.equals("NoType")) {
            return noType;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     *  Get a string representation of this object.
     *
     *  @return String
     */
    @Override public String toString() {
        switch (code) {
            case _shortType :
                return "ShortType";
            case _longType :
                return "LongType";
            case _noType :
                return "NoType";
            default :
                // Unreachable with the shown code, since only the three constants are ever
                // constructed.
                return null;
        }
    }

    /**
     *  Get an integer value representation of this object.
     *
     *  @return int
     */
    public int value() {
        return this.code;
    }

    private DayOfWeekType(int code) {
        this.code = code;
    }

    private int code = 0;
}
