/*
 * Maps the join codes to shared JoinType instances and back. from_int hands out the static
 * instance for each of the eleven known codes, so identity works for those. Any other code still
 * yields a usable object, and value-based equals and hashCode let such objects compare by code.
 */
package com.torvevia.reports.jdbinterface.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Join types of a query. Each code is a distinct single bit. The query builders and the
 * dependency graph switch on these values: 1 inner, 2 and 4 the two outer joins, 8 full outer,
 * 32 cross; 64, 128 and 256 always start a new source.
 */
public final class JoinType
{
    static public final int _innerJoin         = 0x0001;
    static public final int _leftOuterJoin     = 0x0002;
    static public final int _rightOuterJoin    = 0x0004;
    static public final int _fullOuterJoin     = 0x0008;
    static public final int _productJoin       = 0x0010;
    static public final int _crossJoin         = 0x0020;
    static public final int _seriesJoin        = 0x0040;
    static public final int _parallelJoin      = 0x0080;
    static public final int _unionJoin         = 0x0100;
    static public final int _tableRelationJoin = 0x0200;
    static public final int _unknown           = 0x0400;

    /**
     * from_int returns these shared instances for the known codes, so callers that compare with ==
     * get a match only for codes that came through from_int or these constants.
     */
    static public final JoinType innerJoin         = new JoinType( _innerJoin );
    static public final JoinType leftOuterJoin     = new JoinType( _leftOuterJoin );
    static public final JoinType rightOuterJoin    = new JoinType( _rightOuterJoin );
    static public final JoinType fullOuterJoin     = new JoinType( _fullOuterJoin );
    static public final JoinType productJoin       = new JoinType( _productJoin );
    static public final JoinType crossJoin         = new JoinType( _crossJoin );
    static public final JoinType seriesJoin        = new JoinType( _seriesJoin );
    static public final JoinType parallelJoin      = new JoinType( _parallelJoin );
    static public final JoinType unionJoin         = new JoinType( _unionJoin );
    static public final JoinType tableRelationJoin = new JoinType( _tableRelationJoin );
    static public final JoinType unknown           = new JoinType( _unknown );

    private final int code;

    private JoinType( int value )
    {
        code = value;
    }

    /**
     * from_int(0x0004) returns rightOuterJoin. A code that is not exactly one listed value, such
     * as 3 (inner and left bits together) or 0, reaches the default branch: it asserts, then
     * returns a fresh instance that carries the code unchanged.
     */
    static public final JoinType from_int( final int code )
    {
        switch (code)
        {
            case _innerJoin         : return innerJoin;
            case _leftOuterJoin     : return leftOuterJoin;
            case _rightOuterJoin    : return rightOuterJoin;
            case _fullOuterJoin     : return fullOuterJoin;
            case _productJoin       : return productJoin;
            case _crossJoin         : return crossJoin;
            case _seriesJoin        : return seriesJoin;
            case _parallelJoin      : return parallelJoin;
            case _unionJoin         : return unionJoin;
            case _tableRelationJoin : return tableRelationJoin;
            case _unknown           : return unknown;
            default                 : CrystalAssert.ASSERT(false); return new JoinType(code);
        }
    }

    public int value() { return code; }

    /**
     * Compares codes rather than identity, so two instances made by from_int's default branch for
     * the same unlisted code are equal; hashCode returns the same code to stay consistent with
     * this.
     */
    public boolean equals(Object other)
    {
        return other instanceof JoinType && ((JoinType)other).code == code;
    }

    public int hashCode() { return code; }
}
