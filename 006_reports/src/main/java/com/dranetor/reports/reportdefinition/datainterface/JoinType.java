/*
 * Represents inner, left and right joins as three shared instances with int codes 0, 1 and 2,
 * looked up through fromCode.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class JoinType {
    public static final int INNER_CODE = 0;
    public static final int LEFT_CODE = 1;
    public static final int RIGHT_CODE = 2;

    public static final JoinType INNER = new JoinType( INNER_CODE );
    public static final JoinType LEFT = new JoinType( LEFT_CODE );
    public static final JoinType RIGHT = new JoinType( RIGHT_CODE );

    private int code = INNER_CODE;

    private JoinType(int type) {
        this.code = type;
    }

    public final static JoinType fromCode(int type) {
        switch(type) {
            case INNER_CODE: return INNER;
            case LEFT_CODE:  return LEFT;
            case RIGHT_CODE: return RIGHT;
        }

        // Any other code fails the assertion and, if execution continues, yields a fresh instance
        // carrying that code, distinct from the three constants.
        CrystalAssert.check(false);
        return new JoinType(type);
    }

    public int getCode() {
        return code;
    }

}
