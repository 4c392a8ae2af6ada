/*
 * Fixed set of shared instances that classify one side of a join node as holding both a table and
 * a child node, only a node, only a table, or nothing; getValue returns the matching int code.
 */
package com.jalrolor.reports.queryengine;

public final class JoinOperandType
{
    public static final int bothCode = 0;
    public static final int nodeOnlyCode = 1;
    public static final int tableOnlyCode = 2;
    public static final int emptyCode = 3;
    public static final JoinOperandType both = new JoinOperandType(0);
    public static final JoinOperandType nodeOnly = new JoinOperandType(1);
    public static final JoinOperandType tableOnly = new JoinOperandType(2);
    public static final JoinOperandType empty = new JoinOperandType(3);
    private int value;
    
    private JoinOperandType(int value) {
        this.value = 0;
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
}
