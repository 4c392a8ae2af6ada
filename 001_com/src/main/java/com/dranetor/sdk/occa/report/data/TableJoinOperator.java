/*
 * A closed set of ten join operators. Each is a single shared instance holding a distinct
 * power-of-two code, so TableJoin compares operators by reference. from_int maps a code, for
 * example 4 to rightOuterJoin, and from_string maps XML text, for example "LeftOuter" to
 * leftOuterJoin; both throw IndexOutOfBoundsException for anything unknown. toString returns the
 * text from_string accepts, so an operator written by TableJoin.saveContents reads back as the
 * same instance.
 */
package com.dranetor.sdk.occa.report.data;

public final class TableJoinOperator
{
    public static final int _innerJoin = 1;
    public static final int _leftOuterJoin = 2;
    public static final int _rightOuterJoin = 4;
    public static final int _fullOuterJoin = 8;
    public static final int _unionJoin = 16;
    public static final int _crossJoin = 32;
    public static final int _parallelJoin = 64;
    public static final int _seriesJoin = 128;
    public static final int _productJoin = 256;
    public static final int _tableRelationJoin = 512;

    public static final TableJoinOperator innerJoin = new TableJoinOperator ( TableJoinOperator._innerJoin );
    public static final TableJoinOperator leftOuterJoin = new TableJoinOperator ( TableJoinOperator._leftOuterJoin );
    public static final TableJoinOperator rightOuterJoin = new TableJoinOperator ( TableJoinOperator._rightOuterJoin );
    public static final TableJoinOperator fullOuterJoin = new TableJoinOperator ( TableJoinOperator._fullOuterJoin );
    public static final TableJoinOperator unionJoin = new TableJoinOperator ( TableJoinOperator._unionJoin );
    public static final TableJoinOperator crossJoin = new TableJoinOperator ( TableJoinOperator._crossJoin );
    public static final TableJoinOperator parallelJoin = new TableJoinOperator ( TableJoinOperator._parallelJoin );
    public static final TableJoinOperator seriesJoin = new TableJoinOperator ( TableJoinOperator._seriesJoin );
    public static final TableJoinOperator productJoin = new TableJoinOperator ( TableJoinOperator._productJoin );
    public static final TableJoinOperator tableRelationJoin = new TableJoinOperator ( TableJoinOperator._tableRelationJoin );

    /**
     * Private, so the ten constants below are the only instances.
     */
    private TableJoinOperator ( int code )
    {
        this.code = code;
    }

    /**
     * The constructor always overwrites this initializer with the code each constant passes.
     */
    private int code = TableJoinOperator._innerJoin;

    /**
     * Codes are matched as exact single values. A combined value such as 3 (1 plus 2), or 0,
     * matches no case and throws.
     */
    public final static TableJoinOperator from_int( int i )
    {
        switch( i )
        {
            case TableJoinOperator._innerJoin: return TableJoinOperator.innerJoin ;
            case TableJoinOperator._leftOuterJoin: return TableJoinOperator.leftOuterJoin ;
            case TableJoinOperator._rightOuterJoin: return TableJoinOperator.rightOuterJoin ;
            case TableJoinOperator._fullOuterJoin: return TableJoinOperator.fullOuterJoin ;
            case TableJoinOperator._unionJoin: return TableJoinOperator.unionJoin ;
            case TableJoinOperator._crossJoin: return TableJoinOperator.crossJoin ;
            case TableJoinOperator._parallelJoin: return TableJoinOperator.parallelJoin ;
            case TableJoinOperator._seriesJoin: return TableJoinOperator.seriesJoin ;
            case TableJoinOperator._productJoin: return TableJoinOperator.productJoin ;
            case TableJoinOperator._tableRelationJoin: return TableJoinOperator.tableRelationJoin ;
        }
        throw new IndexOutOfBoundsException();
    }

    public final static TableJoinOperator from_string( java.lang.String str )
    {
        // Comparison is case-sensitive, so "inner" throws, and a null str throws
        // NullPointerException.
        if( str.equals( "Inner" ) )
            return TableJoinOperator.innerJoin;
        if( str.equals( "LeftOuter" ) )
            return TableJoinOperator.leftOuterJoin;
        if( str.equals( "RightOuter" ) )
            return TableJoinOperator.rightOuterJoin;
        if( str.equals( "FullOuter" ) )
            return TableJoinOperator.fullOuterJoin;
        if( str.equals( "Union" ) )
            return TableJoinOperator.unionJoin;
        if( str.equals( "Cross" ) )
            return TableJoinOperator.crossJoin;
        if( str.equals( "Parallel" ) )
            return TableJoinOperator.parallelJoin;
        if( str.equals( "Series" ) )
            return TableJoinOperator.seriesJoin;
        if( str.equals( "Product" ) )
            return TableJoinOperator.productJoin;
        if( str.equals( "TableRelation" ) )
            return TableJoinOperator.tableRelationJoin;
        throw new IndexOutOfBoundsException();
    }


    /**
     * This text must stay in step with from_string, since TableJoin writes it on save and parses
     * it back on load.
     */
    public java.lang.String toString()
    {
        switch( this.code )
        {
            case TableJoinOperator._innerJoin : return "Inner";
            case TableJoinOperator._leftOuterJoin : return "LeftOuter";
            case TableJoinOperator._rightOuterJoin : return "RightOuter";
            case TableJoinOperator._fullOuterJoin : return "FullOuter";
            case TableJoinOperator._unionJoin : return "Union";
            case TableJoinOperator._crossJoin : return "Cross";
            case TableJoinOperator._parallelJoin : return "Parallel";
            case TableJoinOperator._seriesJoin : return "Series";
            case TableJoinOperator._productJoin : return "Product";
            case TableJoinOperator._tableRelationJoin : return "TableRelation";
        }
        // The empty string is returned only for a code outside the ten listed, which none of the
        // constants uses.
        return "";
    }

    /**
     * Returns the numeric code, which from_int turns back into this same instance.
     */
    public int value()
    {
        return this.code;
    }

}
