/*
 * Defines a fixed set of ten join kinds as a type-safe enumeration. Each kind has an int code
 * constant and a single shared instance built from that code, and the private constructor means no
 * other instances can exist. from_int and from_string map a code or a name back to the shared
 * instance, while value and toString give out the code and the name. Because each kind has exactly
 * one instance, callers such as TableLink.hasContent can compare join types with == and !=.
 */
package com.jalrolor.sdk.occa.report.data;

public final class TableJoinType 
{
    public static final int _equalJoin          = 0;
    public static final int _leftOuterJoin      = 1;
    public static final int _rightOuterJoin     = 2;
    public static final int _outerJoin          = 3;
    public static final int _greaterThanJoin    = 4;
    public static final int _lessThanJoin       = 5;
    public static final int _greaterOrEqualJoin = 6;
    public static final int _lessOrEqualJoin    = 7;
    public static final int _notEqualJoin       = 8;
    public static final int _advance            = 9;

    /**
     * Each instance is created once here with its matching code, and these ten lines are the only
     * calls to the private constructor.
     */
    public static final TableJoinType equalJoin          = new TableJoinType(_equalJoin);
    public static final TableJoinType leftOuterJoin      = new TableJoinType(_leftOuterJoin);
    public static final TableJoinType rightOuterJoin     = new TableJoinType(_rightOuterJoin);
    public static final TableJoinType outerJoin          = new TableJoinType(_outerJoin);
    public static final TableJoinType greaterThanJoin    = new TableJoinType(_greaterThanJoin);
    public static final TableJoinType lessThanJoin       = new TableJoinType(_lessThanJoin);
    public static final TableJoinType greaterOrEqualJoin = new TableJoinType(_greaterOrEqualJoin);
    public static final TableJoinType lessOrEqualJoin    = new TableJoinType(_lessOrEqualJoin);
    public static final TableJoinType notEqualJoin       = new TableJoinType(_notEqualJoin);
    public static final TableJoinType advance            = new TableJoinType(_advance);

    private int code = 0;

    private TableJoinType(int code)
    {
        this.code = code;
    }

    /**
     * Maps codes 0 to 9 onto the shared instances. Any other code, such as -1 or 10, throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public final static TableJoinType from_int(int i)
    {
        switch (i)
        {
          case 0: return equalJoin;
          case 1: return leftOuterJoin;
          case 2: return rightOuterJoin;
          case 3: return outerJoin;
          case 4: return greaterThanJoin;
          case 5: return lessThanJoin;
          case 6: return greaterOrEqualJoin;
          case 7: return lessOrEqualJoin;
          case 8: return notEqualJoin;
          case 9: return advance;
          default: throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Matching is exact and case-sensitive, so "leftouterjoin" is rejected. An unknown name throws
     * IndexOutOfBoundsException, and a null name throws NullPointerException from s.equals. The
     * accepted names are exactly those toString returns, so from_string(rightOuterJoin.toString())
     * gives back rightOuterJoin.
     */
    public final static TableJoinType from_string(String s)
    {
        if (s.equals("EqualJoin")) return equalJoin;
        if (s.equals("LeftOuterJoin")) return leftOuterJoin;
        if (s.equals("RightOuterJoin")) return rightOuterJoin;
        if (s.equals("OuterJoin")) return outerJoin;
        if (s.equals("GreaterThanJoin")) return greaterThanJoin;
        if (s.equals("LessThanJoin")) return lessThanJoin;
        if (s.equals("GreaterOrEqualJoin")) return greaterOrEqualJoin;
        if (s.equals("LessOrEqualJoin")) return lessOrEqualJoin;
        if (s.equals("NotEqualJoin")) return notEqualJoin;
        if (s.equals("Advance")) return advance;
        throw new IndexOutOfBoundsException();
    }  

    public String toString()
    {
        switch (code)
        {
          case 0: return "EqualJoin";
          case 1: return "LeftOuterJoin";
          case 2: return "RightOuterJoin";
          case 3: return "OuterJoin";
          case 4: return "GreaterThanJoin";
          case 5: return "LessThanJoin";
          case 6: return "GreaterOrEqualJoin";
          case 7: return "LessOrEqualJoin";
          case 8: return "NotEqualJoin";
          case 9: return "Advance";
          // This branch is not reached, since every instance carries one of the codes 0 to 9.
          default: return "";
        }
    }

    public int value()
    {
        return code;
    }
}
