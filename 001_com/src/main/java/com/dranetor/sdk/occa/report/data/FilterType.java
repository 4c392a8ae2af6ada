package com.dranetor.sdk.occa.report.data;

/**
 * A fixed set of type constants; instances are compared by identity, as Filter does.
 */
public final class FilterType
{
  public static final int _unknown   = -1;
  public static final int _group     = 0;
  public static final int _record    = 1;
  public static final int _viewTime  = 2;
  public static final int _savedData = 3;

  public static final FilterType unknown    = new FilterType( _unknown );
  public static final FilterType group      = new FilterType( _group );
  public static final FilterType record     = new FilterType( _record );
  public static final FilterType viewTime   = new FilterType( _viewTime );
  public static final FilterType savedData  = new FilterType( _savedData );

  /**
   * The code is set only through the private constructor, so it always holds one of the five
   * constants.
   */
  private int code = _unknown;

  /**
   * constructor
   */
  private FilterType( int code )
  {
    this.code=code;
  }

  /**
   * from int
   * @param c index
   * @return FilterType object with code c
   */
  public static final FilterType from_int( int c )
  {
    switch( c )
    {
      case _unknown:        return( unknown );
      case _group:          return( group );
      case _record:         return( record );
      case _viewTime:       return( viewTime );
      case _savedData:      return( savedData );
      // Codes outside -1 to 3 throw rather than map to unknown.
      default:              throw( new java.lang.IndexOutOfBoundsException() );
    }
  }

  /**
   * from string
   * @param s string to turn into a FilterType object
   * @return FilterType object with text s
   */
  public static final FilterType from_string( String s )
  {
    // Matching is exact and case-sensitive, and the strings are those toString produces; a null
    // argument throws NullPointerException.
    if( s.equals("Group") )        return( group );
    if( s.equals("Record") )       return( record );
    if( s.equals("ViewTime") )     return( viewTime );
    if( s.equals("SavedData") )    return( savedData );
    if( s.equals("Unknown") )      return( unknown );
    throw( new java.lang.IndexOutOfBoundsException() );
  }

  /**
   * to string
   * @return String representation of this FilterType object
   */
  public String toString()
  {
    switch( code )
    {
      case _unknown:        return( "Unknown" );
      case _group:          return( "Group" );
      case _record:         return( "Record" );
      case _viewTime:       return( "ViewTime" );
      case _savedData:      return( "SavedData" );
      default:              return( null );
    }
  }

  /**
   * @return int value of this enum object
   */
  public int value()
  {
    return( code );
  }

}
