package com.jalrolor.sdk.occa.report.definition;

/**
 *  DayOfWeekPosition enumerated type.
 */
public final class DayOfWeekPosition {
    /**
     *  Position the day of week at the leading position.
     */
    public static final int _leadingPosition = 0;
    /**
     *  Position the day of week at the trailing position.
     */
    public static final int _trailingPosition = 1;

    /**
     *  leadingPosition.
     */
    public static final DayOfWeekPosition leadingPosition = new DayOfWeekPosition(_leadingPosition);
    /**
     *  trailingPosition.
     */
    public static final DayOfWeekPosition trailingPosition = new DayOfWeekPosition(_trailingPosition);

    /**
     *  Get the enumerated type from an integer index.
     *
     *  @param i_int int
     *
     *  @return DayOfWeekPosition
     */
    public static final DayOfWeekPosition from_int(int i_int) {
        // Only 0 and 1 are valid; any other code throws IndexOutOfBoundsException.
        switch (i_int) {
            case _leadingPosition :
                return leadingPosition;
            case _trailingPosition :
                return trailingPosition;
            default :
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     *  Get the enumerated type from a string name.
     *
     *  @param i_str java.lang.String
     *
     *  @return DayOfWeekPosition
     */
    public static final DayOfWeekPosition from_string(String i_str) {
        // The names are case sensitive and must match toString so that written values read back.
        if (i_str.equals("LeadingPosition")) {
            return leadingPosition;
        }
        if (i_str.equals("TrailingPosition")) {
            return trailingPosition;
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
            case _leadingPosition :
                return "LeadingPosition";
            case _trailingPosition :
                return "TrailingPosition";
            default :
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

    private DayOfWeekPosition(int code) {
        this.code = code;
    }

    /**
     * The field defaults to 0, but the constructor always overwrites it with the given code.
     */
    private int code = 0;
}
