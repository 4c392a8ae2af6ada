/*
 * Provides typed constants for the join enforcement kinds LEFT, RIGHT, FULL and INNER, each
 * wrapping its own bit flag. fromValue turns a flag back into the shared constant, so callers can
 * compare by identity.
 */
package com.dranetor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class TableJoinEnforcedType {

    public static final int LEFT_FLAG = 0x01;
    public static final int RIGHT_FLAG = 0x02;
    public static final int FULL_FLAG = 0x04;
    public static final int INNER_FLAG = 0x08;

    public static final TableJoinEnforcedType LEFT = new TableJoinEnforcedType(LEFT_FLAG);
    public static final TableJoinEnforcedType RIGHT = new TableJoinEnforcedType(RIGHT_FLAG);
    public static final TableJoinEnforcedType FULL = new TableJoinEnforcedType(FULL_FLAG);
    public static final TableJoinEnforcedType INNER = new TableJoinEnforcedType(INNER_FLAG);

    private int value = 0;

    private TableJoinEnforcedType(int value_) {
        super();
        value = value_;
    }

    public static final TableJoinEnforcedType fromValue(int value_) {
        switch (value_) {
        case LEFT_FLAG:
            return LEFT;
        case RIGHT_FLAG:
            return RIGHT;
        case FULL_FLAG:
            return FULL;
        case INNER_FLAG:
            return INNER;
        }
        // Any other value, including a combined flag such as 0x03, asserts and returns a new
        // instance that carries the value but is not identical to any constant.
        CrystalAssert.ASSERT(false);
        return new TableJoinEnforcedType(value_);
    }

    public int getValue() {
        return value;
    }

}
