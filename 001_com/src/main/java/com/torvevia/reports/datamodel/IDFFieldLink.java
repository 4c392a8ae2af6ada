/*
 * Read view of one link between a left and a right field and the LinkType that joins them.
 */
package com.torvevia.reports.datamodel;

public interface IDFFieldLink {
    IDFField getLeftField();

    IDFField getRightField();

    LinkType getLinkType();

    /**
     * Each constant carries an int from 1 to 12, in declaration order, that getValue returns and
     * valueOf(int) maps back.
     */
    public static enum LinkType {
        Equal(1),
        GreaterOrEqual(2),
        GreaterThan(3),
        LessOrEqual(4),
        LessThan(5),
        NotEqual(6),
        And(7),
        Or(8),
        Plus(9),
        Minus(10),
        Multiply(11),
        Divide(12);

        private final int value;

        /**
         * Gives a fresh array on each call, so a caller may change it without affecting later
         * calls.
         */
        public static LinkType[] getAll() {
            return values().clone();
        }

        private LinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Overloads the built-in valueOf(String): an int selects by code, text selects by constant
         * name. Any int outside 1 to 12, such as 0, throws IllegalArgumentException.
         */
        public static LinkType valueOf(int value) {
            switch(value) {
            case 1:
                return Equal;
            case 2:
                return GreaterOrEqual;
            case 3:
                return GreaterThan;
            case 4:
                return LessOrEqual;
            case 5:
                return LessThan;
            case 6:
                return NotEqual;
            case 7:
                return And;
            case 8:
                return Or;
            case 9:
                return Plus;
            case 10:
                return Minus;
            case 11:
                return Multiply;
            case 12:
                return Divide;
            default:
                throw new IllegalArgumentException();
            }
        }
    }
}
