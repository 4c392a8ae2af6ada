package com.jalrolor.sdk.occa.report.data;

/**
 * Enforcement flag for joins to be used when creating the SQL
 */
public final class TableJoinEnforced {
    /**
     * The values are powers of two but are used only as single codes; from_int gives no meaning to
     * combinations such as from|to, which is 6, and throws for them.
     */
    public static final int _notEnforced = 1;
    public static final int _from = 2;
    public static final int _to = 4;
    public static final int _both = 8;

    public static final TableJoinEnforced notEnforced = new TableJoinEnforced(_notEnforced);
    public static final TableJoinEnforced from = new TableJoinEnforced(_from);
    public static final TableJoinEnforced to = new TableJoinEnforced(_to);
    public static final TableJoinEnforced both = new TableJoinEnforced(_both);

    /**
     * Convert an int to a TableJoinEnforced
     * @param value int to be converted
     * @return TableJoinEnforced corresponding to the value
     */
    public static final TableJoinEnforced from_int(int value) {
        switch ( value ) {
            case _notEnforced:
                return notEnforced;
            case _from:
                return from;
            case _to:
                return to;
            case _both:
                return both;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Convert a String to a EnforceJoin flag
     * @param value String to be converted
     * @return TableJoinEnforced corresponding to the value
     */
    public static final TableJoinEnforced from_string(String value) {
        // Case sensitive; a null value throws NullPointerException and an unknown one throws
        // IndexOutOfBoundsException.
        if ( value.equals("NotEnforced") ) {
            return notEnforced;
        }
        else if ( value.equals("From") ) {
            return from;
        }
        else if ( value.equals("To") ) {
            return to;
        }
        else if ( value.equals("Both") ) {
            return both;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Convert the TableJoinEnforced to a String
     * @return String corresponding to this TableJoinEnforced
     */
    public String toString() {
        // This could only return an empty string for an unknown code, which the private
        // constructor and the fixed constants rule out.
        String result = "";

        switch (_value) {
            case _notEnforced:
                result = "NotEnforced";
                break;
            case _from:
                result = "From";
                break;
            case _to:
                result = "To";
                break;
            case _both:
                result = "Both";
                break;
        }

        return result;
    }

    /**
     * Constructor.
     * Internal use only.
     * @param value internal value of the TableJoinEnforced
     */
    private TableJoinEnforced(int value) {
        _value = value;
    }

    /**
     * Get the internal int value of this TableJoinEnforced.
     * Internal use only.
     * @return int value of the TableJoinEnforced
     */
    public int value() {
        return (_value);
    }

    // Private variables
    private int _value = _notEnforced;
}
