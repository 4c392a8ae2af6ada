package com.dranetor.reports.formatter.formatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.paginator.FormatterSession;
import com.dranetor.reports.reportdefinition.BooleanOptions;

import java.util.Stack;

import org.apache.log4j.Logger;

/**
 *
 * This class is responsible for searching for a string in text objects in a
 * report. The search within a page is done by the formatted page, but this class
 * takes care of moving the search from one page to another.
 */
public class TextSearcher
{

  private final FormatterSession cursor;
  private BooleanOptions section;

  private boolean found = false;
  private String searchText = "";

  /**
   * Position of the last match; after a search its top entry is the page index, with whatever the
   * page search pushed below it.
   */
  private java.util.Stack path = new java.util.Stack();
  /**
   * Page index, starting at 1; searchCurrent asserts it stays positive.
   */
  private int index = 1;
  private boolean forward = true;

  // Logging category
  private static final Logger logger = Logger.getLogger( "com.dranetor.reports.view" );

  /**
   * Constructor - instantiates a new TextSearcher. A cursor for the paginator must be provided.
   * @param cursor FormatterSession
   */
  public TextSearcher( FormatterSession cursor )
  {
    CrystalAssert.check( cursor != null );
    this.cursor = cursor;
  }

  /**
   * Finds the first instance of searchText. If the start path has changed,
   * the search is started from the new location.
   *
   * @param startPath Stack - the path through which to begin the search.
   * @param start BooleanOptions - the search options.
   * @param searchText String - text to search for.
   * @param state SearchState - receives the search state.
   * @return true if search is successful.
   */
  public boolean findFrom( java.util.Stack startPath, BooleanOptions start,
                     String searchText, SearchState state )
  {
    if (logger.isInfoEnabled())
    {
      logger.info( "starting search for String: "+searchText );
    }
    // A different start path restarts the search going forward; a null or empty one keeps the
    // current path.
    if( !this.path.equals( startPath ) )
    {
      if( !(startPath == null || startPath.isEmpty()) )
        this.path = (Stack)startPath.clone();

      this.forward = true;
    }
    return findNext( start, searchText, state );
  }

  /**
   * Find next instance of searchText.
   * @param start The search options.
   * @param searchText The search text.
   * @param state The search state.
   * @return true if search is successful.
   */
  public boolean findNext( BooleanOptions start, String searchText, SearchState state )
  {

    // An empty search text is rejected rather than searched for.
    if (searchText == null || searchText.equals(""))
    {
      throw new IllegalArgumentException();
    }

    if (logger.isInfoEnabled())
    {
      logger.info( "finding next instance of String: "+searchText );
    }
    // The options and text must be set before advance, which reads both.
    setSearch( start, searchText );
    boolean result= advance();
    saveState( state );
    return result;
  }

  private void setSearch( BooleanOptions start, String searchText )
  {

     // Set new search parameters. If the search text changes, reset the found flag.
    this.section = start;
    // extraFlag carries the direction: true until the first match, false afterwards.
    this.section.extraFlag = forward;

    boolean change = false;
    // The text comparison follows the case option; a change in text clears the found flag.
    if( this.section.caseSensitive )
    {
      if( !this.searchText.equals( searchText ) )
        change = true;
    }
    else if( !this.searchText.equalsIgnoreCase( searchText ) )
      change = true;

    if( change )
    {
      this.found = false;
      this.searchText = searchText;
    }
  }

  private void saveState( SearchState state )
  {
    state.previouslyFound = found;
    // A copy, so the caller's state stays fixed while this searcher moves on.
    state.path = (Stack)this.path.clone();
  }

  /**
   * Advance to the next directional search location.
   */
  private boolean advance()
  {

    //save the old path
    Stack old = (Stack) this.path.clone();

    // Resume from the page index on top of the path, if one was saved.
    if( !this.path.empty() )
      this.index = ((Integer)path.pop()).intValue();

    if( !searchCurrent() )
    {
      // On failure restore the old path, so a later search resumes from the same place.
      this.path = old;
      return false;
    }

    // Put the page index back on top so the next advance resumes from this page.
    this.path.push( new Integer( this.index ) );
    this.found = true;
    this.forward = false;
    return true;
  }

  /**
   * Searches for searchText from the current page, stepping the cursor and the
   * page index until the text is found or no further page is left.
   *
   * @return true if searchText is found.
   */
  private boolean searchCurrent()
  {
    CrystalAssert.check( this.index > 0 );
    boolean result= false;
    try
    {
      if (cursor.getVerticalPageCount(index)!=index)
         return false;

      // Format and search page after page until a match, or until stepCursor reports no further
      // step.
      while (!(result=cursor.formatNextPage().search(path, section, searchText)))
      {
        if (!stepCursor())
          break;
        stepIndex();
      };
    }
    catch (FormatterException fe)
    {
      // Formatting errors are logged and reported as not found.
      logger.error("Formatting exception searching for string.", fe);
    };
    return result;
  }

  /**
   * Step the location indicator forward or backward, clearing the path.
   */
  private void stepIndex()
  {
    if( this.section.forward )
      this.index++;
    else
      this.index--;

    // Positions saved on the previous page do not apply to the new one.
    this.path.clear();
  }

  /**
   * Step the cursor forward or backward, depending on the search direction.
   */
  private boolean stepCursor() throws FormatterException
  {
    if( this.section.forward )
      return cursor.isPageBreakPending();
    else
      return cursor.hasNextSection();
  }
}
