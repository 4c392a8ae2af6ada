package com.dranetor.reports.reportdefinition;

/**
 * Type-safe enumeration of three kinds.
 */
public final class FieldSortOrder {
    /**
     * Type zero.
     */
    public static final int KIND_ZERO = 0;
    /**
     * Type one.
     */
    public static final int KIND_ONE = 1;
    /**
     * Type two.
     */
    public static final int KIND_TWO = 2;
    /**
     * Instance of KIND_ZERO.
     */
    public static final FieldSortOrder ZERO_INSTANCE = new FieldSortOrder(0);
    /**
     * Instance of KIND_ONE.
     */
    public static final FieldSortOrder ONE_INSTANCE = new FieldSortOrder(1);
    /**
     * Instance of KIND_TWO.
     */
    public static final FieldSortOrder TWO_INSTANCE = new FieldSortOrder(2);
    /**
     * internal value
     */
    private int value = 0;

    /**
     * private constructor.
     */
    private FieldSortOrder(int i) {
        value = i;
    }

    /**
     * Gets the enum for an integer representation.
     * @param i the integer value.
     * @return the corresponding enum.
     */
    public final static FieldSortOrder fromValue(int i) throws IndexOutOfBoundsException {
        // Only values 0 to 2 are valid; each returns its shared instance, so instances can be
        // compared with ==.
        switch (i) {
            case (KIND_ZERO) : {
                return ZERO_INSTANCE;
            }
            case (KIND_ONE) : {
                return ONE_INSTANCE;
            }
            case (KIND_TWO) : {
                return TWO_INSTANCE;
            }
            default: {
                // Any other value throws, so a stored value out of range fails at once instead of
                // giving a new instance.
                throw new IndexOutOfBoundsException();
            }
        }
    }

    public int getValue() {
        return value;
    }
}
