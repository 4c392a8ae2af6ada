/*
 * Maps the integers 0 through 12 to thirteen shared ElementKind instances and back. fromValue
 * turns a stored int into its instance and getValue returns the int, so a code survives a round
 * trip. Because the constructor is private, these constants are the only instances, and callers
 * can compare kinds with ==.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Type-safe enumeration of thirteen kinds.
 */
public final class ElementKind {
    /**
     * Integer codes usable as switch case labels; each equals the value given to the matching
     * instance below, e.g. KIND_ID_5 and KIND_FIVE both carry 5.
     */
    public static final int KIND_ID_0 = 0;
    public static final int KIND_ID_1 = 1;
    public static final int KIND_ID_2 = 2;
    public static final int KIND_ID_3 = 3;
    public static final int KIND_ID_4 = 4;
    public static final int KIND_ID_5 = 5;
    public static final int KIND_ID_6 = 6;
    public static final int KIND_ID_7 = 7;
    public static final int KIND_ID_8 = 8;
    public static final int KIND_ID_9 = 9;
    public static final int KIND_ID_10 = 10;
    public static final int KIND_ID_11 = 11;
    public static final int KIND_ID_12 = 12;
    /**
     * Each instance is created once when the class loads, and fromValue hands back these same
     * objects rather than new ones.
     */
    public static final ElementKind KIND_ZERO = new ElementKind(0);
    public static final ElementKind KIND_ONE = new ElementKind(1);
    public static final ElementKind KIND_TWO = new ElementKind(2);
    public static final ElementKind KIND_THREE = new ElementKind(3);

    public static final ElementKind KIND_FOUR = new ElementKind(4);

    public static final ElementKind KIND_FIVE = new ElementKind(5);
    public static final ElementKind KIND_SIX = new ElementKind(6);
    public static final ElementKind KIND_SEVEN = new ElementKind(7);
    public static final ElementKind KIND_EIGHT = new ElementKind(8);
    public static final ElementKind KIND_NINE = new ElementKind(9);
    public static final ElementKind KIND_TEN = new ElementKind(10);

    public static final ElementKind KIND_ELEVEN = new ElementKind(11);

    public static final ElementKind KIND_TWELVE = new ElementKind(12);
    /**
     * Set only by the constructor and not changed afterwards in this class.
     */
    private int value = 0;

    /**
     * Private so that no instances beyond the thirteen constants can exist.
     */
    private ElementKind(int i) {
        this.value = i;
    }

    /**
     * Any code outside 0..12, such as -1 or 13, reaches the default branch and throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public final static ElementKind fromValue(int i) throws IndexOutOfBoundsException {
        switch (i) {
            case (KIND_ID_0):
            {
                return KIND_ZERO;
            }
            case (KIND_ID_1):
            {
                return KIND_ONE;
            }
            case (KIND_ID_2):
            {
                return KIND_TWO;
            }
            case (KIND_ID_3):
            {
                return KIND_THREE;
            }
            case (KIND_ID_4):
            {
                return KIND_FOUR;
            }
            case (KIND_ID_5):
            {
                return KIND_FIVE;
            }
            case (KIND_ID_6):
            {
                return KIND_SIX;
            }
            case (KIND_ID_7):
            {
                return KIND_SEVEN;
            }
            case (KIND_ID_8):
            {
                return KIND_EIGHT;
            }
            case (KIND_ID_9):
            {
                return KIND_NINE;
            }
            case (KIND_ID_10):
            {
                return KIND_TEN;
            }
            case (KIND_ID_11):
            {
                return KIND_ELEVEN;
            }
            case (KIND_ID_12):
            {
                return KIND_TWELVE;
            }
            default:
            {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Returns the code given at construction, so fromValue(k.getValue()) == k for each of the
     * thirteen constants.
     */
    public int getValue() {
        return this.value;
    }
}
