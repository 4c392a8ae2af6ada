/*
 * Read view of a join between a left and a right table, made of field links and carrying a
 * JoinType and an EnforceType. Both enums keep an int code that getValue returns and valueOf(int)
 * maps back.
 */
package com.torvevia.reports.datamodel;

import java.util.List;

public interface IDFTableJoin {
    List<? extends IDFFieldLink> getFieldLinks();

    IDFTable getLeftTable();

    IDFTable getRightTable();

    JoinType getJoinType();

    EnforceType getEnforceType();

    /**
     * Codes run from 1 to 10 in declaration order.
     */
    public static enum JoinType {
        InnerJoin(1),
        LeftOuterJoin(2),
        RightOuterJoin(3),
        FullOuterJoin(4),
        UnionJoin(5),
        CrossJoin(6),
        ParalleleJoin(7),
        SeriesJoin(8),
        TableRelationJoin(9),
        ProductJoin(10);

        private final int value;

        /**
         * Gives a fresh array on each call, so callers may change it freely.
         */
        public static JoinType[] getAll() {
            return values().clone();
        }

        private JoinType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Overloads the built-in valueOf(String), selecting by code instead of by name. An int
         * outside 1 to 10, such as 0 or 11, throws IllegalArgumentException rather than returning
         * null.
         */
        public static JoinType valueOf(int value) {
            switch(value) {
            case 1:
                return InnerJoin;
            case 2:
                return LeftOuterJoin;
            case 3:
                return RightOuterJoin;
            case 4:
                return FullOuterJoin;
            case 5:
                return UnionJoin;
            case 6:
                return CrossJoin;
            case 7:
                return ParalleleJoin;
            case 8:
                return SeriesJoin;
            case 9:
                return TableRelationJoin;
            case 10:
                return ProductJoin;
            default:
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Codes run from 1 to 4 in declaration order; NotEnforced is 1.
     */
    public static enum EnforceType {
        NotEnforced(1),
        EnforcedFrom(2),
        EnforcedTo(3),
        EnforcedBoth(4);

        private final int value;

        /**
         * Gives a fresh array on each call, so callers may change it freely.
         */
        public static EnforceType[] getAll() {
            return values().clone();
        }

        private EnforceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Selects by code; any int other than 1 to 4, such as 5, throws IllegalArgumentException.
         */
        public static EnforceType valueOf(int value) {
            switch(value) {
            case 1:
                return NotEnforced;
            case 2:
                return EnforcedFrom;
            case 3:
                return EnforcedTo;
            case 4:
                return EnforcedBoth;
            default:
                throw new IllegalArgumentException();
            }
        }
    }
}
