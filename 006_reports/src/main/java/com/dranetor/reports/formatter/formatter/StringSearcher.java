package com.dranetor.reports.formatter.formatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.paginator.FormattingContext;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Finds text across the instances of a formatted report. The position stack holds Integer instance
 * numbers, and its top is the instance of the last match. A failed search leaves the stack as it
 * was.
 */
public class StringSearcher
{

    // Source of the report being searched
    private final FormattingContext source;

    // Current search parms, set when find is called
    private SearchOptions currentSection;


    private boolean found = false;
    private String searchText = "";

    private Stack positionStack = new Stack();
    private int instanceIndex = 1;
    private boolean firstSearch = true;

    private static final Logger log = Logger.getLogger("com.dranetor.reports.view");


    /**
     * Create a string searcher for the specified report.
     * @param reportSource an instance of {@link FormattingContext}
     */
    public StringSearcher(FormattingContext reportSource)
    {
        super();
        CrystalAssert.check(reportSource != null);
        source = reportSource;
    }


    /**
     * Do a find with the specified parms. 
     * 
     * If thePositionStack is different from our internal 
     * positionStack, we reset firstSearch.
     * @param thePositionStack Current stack position from the caller. If it is
     * not <code>null</code> or empty, it replaces the internal position.
     * @param searchOptions options to direct the search
     * @param searchText the text to find
     * @param resultsOut receives the resulting search position that the caller
     * can use to update their data position
     * @return <code>true</code> if a next instance was found.
     */
    public boolean find(Stack thePositionStack, SearchOptions searchOptions, String searchText, SearchPosition resultsOut)
    {
        
        if (log.isInfoEnabled())
        {
            log.info("starting search for String: " + searchText);
        }
        
        // If the caller's position equals ours, the current search continues. Any other position,
        // including null, restarts with firstSearch set, but the internal stack is replaced only
        // by a non-empty one.
        if ( !positionStack.equals(thePositionStack))
        {
            // reset
            if (thePositionStack != null && !thePositionStack.isEmpty())
            {
                // Cloned so that later pushes and pops here leave the caller's stack untouched.
                positionStack = (Stack)thePositionStack.clone();
            }
            firstSearch = true;
        }
        // share this code with findNext
        return findNext(searchOptions, searchText, resultsOut);
    }


    public boolean findNext(SearchOptions searchOpts, String temp, SearchPosition gridPos)
    {

        // Null or empty text is rejected before any search state changes.
        if (temp == null || temp.equals(""))
            throw new IllegalArgumentException();

        if (log.isInfoEnabled())
        {
            log.info("finding next instance of String: " + temp);
        }

        // The target is set before advancing and the state is saved after it, so gridPos reflects
        // the outcome of this step.
        setSearchTarget(searchOpts, temp);
        boolean foundNext = advanceInstance();
        saveState(gridPos);
        return foundNext;
    }


    private void setSearchTarget(SearchOptions searchOptions, String text)
    {

        boolean newText;
        // firstSearch is passed on in the options, so the part formatter can tell a fresh search
        // from a continuation.
        currentSection = searchOptions;
        currentSection.firstSearch = firstSearch;

        if (currentSection.caseSensitive)
            newText = !searchText.equals(text);
        else
            newText = !searchText.equalsIgnoreCase(text);

        // Changing the text clears the found flag. When the search is not case sensitive, a change
        // in letter case alone keeps it.
        if (newText)
        {
            found = false;
            searchText = text;
        }
    }


    private void saveState(SearchPosition newPos)
    {
        newPos.previouslyFound = found;
        // The caller gets its own copy, so later searches do not alter the saved position.
        newPos.stack = (Stack)positionStack.clone();
    }


    /**
     * Search the current position, pop up to the next instance
     */
    private boolean advanceInstance()
    {
        boolean foundNext = false;

        // Save  stack in case the search fails 
        Stack oldStack = (Stack)positionStack.clone(); 

        // don't try to pop unless we have stacked instance
        if (!positionStack.empty())
        {
            // Popping resumes at the instance of the last match. With an empty stack, the search
            // starts from the current instanceIndex, which is initially 1.
            Object obj = positionStack.pop();
            instanceIndex = ((Integer)obj).intValue();
        }
        foundNext = searchInstance();
        if (foundNext)
        {
            // push the instance number onto the stack
            positionStack.push(new Integer(instanceIndex));
            found = true;
            // later finds continue from here
            firstSearch = false;
            return true;
        }
        else // restore position, didn't find anything anywhere
        {
            // The stack is restored to its state before the pop, so a following findNext starts
            // again from the last match.
            positionStack = oldStack;
            return false;
        }
    }

    /**
     * Search from the current instance, moving through the instances 
     * until the text is found or no further instance is available.
     */
    private boolean searchInstance()
    {
        // Sanity check that the instance number is valid.
        CrystalAssert.check(instanceIndex > 0);

        boolean spanIsValid = false;
        try
        {
            int found = source.getPageSpan(instanceIndex);
            // If getPageSpan returns a different number than the one requested, the instance
            // cannot be reached, and the search ends as not found.
            spanIsValid = (found == instanceIndex);

            // if span isn't valid, then indicate not found
            if (! spanIsValid)
                return false;

            // iterate on pages and data
            boolean foundOnPage = source.getReportPartFormatter().findText(positionStack, currentSection, searchText);
            while ( ! foundOnPage )
            {
                boolean moved = moveNextRecord();
                if (moved)
                {
                    // Moving to another instance clears the position stack, so findText starts at
                    // the beginning of that instance.
                    stepInstance();
                }
                else // end of data reached
                {
                    return false;
                }
                foundOnPage = source.getReportPartFormatter().findText(positionStack, currentSection, searchText);
            }

            // if we get here, we must have found it
            return true;
        }
        catch (FormatException ex)
        {
            // Formatting failures are logged and reported as not found; they are not passed to the
            // caller.
            log.error("Formatting exception searching for string.", ex);
            // time to go home
            return false;
        }
    }

    private void stepInstance()
    {
        // Forward searches step to the next instance number and backward searches to the previous
        // one. searchInstance asserts that the index stays above zero.
        if (currentSection.forward)
            ++instanceIndex;
        else
            --instanceIndex;
        positionStack.clear();
    }

    private boolean moveNextRecord() throws FormatException
    {
        if (currentSection.forward)
        {
            return !source.isAtEnd();
        }
        else
        {
            return !source.isAtStart();
        }
    }
    
    
    
}
