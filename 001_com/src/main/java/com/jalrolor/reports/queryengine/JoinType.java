/*
 * Fixed set of join kinds, each a shared instance holding a distinct power-of-two code, with none
 * at 0, and fromValue maps a stored code back to its instance. The class does not override equals,
 * so instances compare by identity, which holds for every code that fromValue recognises.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class JoinType
{
    public static final int noneCode = 0;
    public static final int innerCode = 1;
    public static final int leftOuterCode = 2;
    public static final int rightOuterCode = 4;
    public static final int fullOuterCode = 8;
    public static final int crossCode = 16;
    public static final int semiCode = 32;
    public static final int antiCode = 64;
    public static final int naturalCode = 128;
    public static final int selfCode = 256;
    public static final int unknownCode = 512;
    public static final JoinType none = new JoinType(0);
    public static final JoinType inner = new JoinType(1);
    public static final JoinType leftOuter = new JoinType(2);
    public static final JoinType rightOuter = new JoinType(4);
    public static final JoinType fullOuter = new JoinType(8);
    public static final JoinType cross = new JoinType(16);
    public static final JoinType semi = new JoinType(32);
    public static final JoinType anti = new JoinType(64);
    public static final JoinType natural = new JoinType(128);
    public static final JoinType self = new JoinType(256);
    public static final JoinType unknown = new JoinType(512);
    private int value;
    
    private JoinType(int value) {
        this.value = 0;
        this.value = value;
    }
    
    /**
     * Maps exactly one code to each constant and does not decode combinations. A value such as 3
     * reaches the default branch: the assertion fails and a new instance holding 3 is returned,
     * which equals none of the constants.
     */
    public static final JoinType fromValue(final int n) {
        switch (n) {
            case 0: {
                return JoinType.none;
            }
            case 1: {
                return JoinType.inner;
            }
            case 2: {
                return JoinType.leftOuter;
            }
            case 4: {
                return JoinType.rightOuter;
            }
            case 8: {
                return JoinType.fullOuter;
            }
            case 16: {
                return JoinType.cross;
            }
            case 32: {
                return JoinType.semi;
            }
            case 64: {
                return JoinType.anti;
            }
            case 128: {
                return JoinType.natural;
            }
            case 256: {
                return JoinType.self;
            }
            case 512: {
                return JoinType.unknown;
            }
            default: {
                CrystalAssert.assertTrue(false);
                return new JoinType(n);
            }
        }
    }
    
    public int getValue() {
        return this.value;
    }
}
