package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;
import com.dranetor.reports.reportdefinition.FindTextOptions;

import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drives a text search across formatted pages, remembering where the last match was so that
 * repeated calls continue from it instead of starting over.
 */
public class FindTextHandler {

    /** the page formatter used to move between pages and to format them **/
    private final IPageFormatter pageFormatter;

    /** the options of the current search **/
    private FindTextOptions options;

    /** the most recent actual search text searched for, used to determine whether to do a fresh search **/
    private String searchText = "";
    
    /** the page currently being searched **/
    private int pageNumber = 1;

    /**
     * Pages of the most recent match; the top entry is the page to resume from, and it is rolled
     * back unchanged when a search finds nothing.
     */
    private Stack<Integer> pageStack;

    /**
     * whether the current search text has already been found
     **/
    private boolean previouslyFound = false;

    /** true from a change of the page stack until the next match is found **/
    private boolean freshSearch = true;

    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.view");

    public FindTextHandler(IPageFormatter pageFormatter) {
        CrystalAssert.ASSERT(pageFormatter != null);
        this.pageFormatter = pageFormatter;
        pageStack = new Stack<>();
    }

    /*
     * Another search has deviated from the original search stack so adjust accordingly.
     */
    public boolean search(Stack<Integer> pageStack, FindTextOptions options, String text, FindTextResults results) {
        if (logger.isInfoEnabled()) {
            logger.info("starting search for String: " + text);
        }

        // if starting search from a different stack...
        if (!this.pageStack.equals(pageStack)) {

            // if we're not searching from the very start...
            if (pageStack != null && !pageStack.isEmpty()) {

                // If the stack is empty, this means we're searching from
                // the first page. In that case, leave this.pageStack
                // and pageNumber untouched.
                this.pageStack = (Stack) pageStack.clone();
            }
            // Any change of stack marks the next search as fresh, even when an empty stack leaves
            // the saved position as it was.
            freshSearch = true;
        }

        // The caller's stack is cloned rather than kept, so later changes on either side do not
        // reach the other.
        return findNext(options, text, results);
    }

    public boolean findNext(FindTextOptions options, String searchText, FindTextResults results) {

        // Null or empty text is rejected before any state changes, so a bad call leaves the resume
        // position intact.
        if (searchText == null || searchText.equals("")) {
            throw new IllegalArgumentException();
        }
        if (logger.isInfoEnabled()) {
            logger.info("finding next instance of String: " + searchText);
        }
        prepareSearch(options, searchText);
        // Results are saved even when nothing is found; the stack saved then is the restored
        // pre-search stack.
        boolean rval = searchFromStack();
        saveState(results);

        return rval;
    }

    private void prepareSearch(FindTextOptions options, String text) {

        this.options = options;
        // Passes the fresh flag on through the caller's options object, which this handler then
        // keeps and changes.
        this.options.freshSearch = freshSearch;

        boolean isSameAsPrevious = false;
        // Case-insensitive searches treat "Abc" after "abc" as the same text, so the previous
        // match position is kept.
        if (this.options.matchCase) {
            if (searchText.equals(text)) {
                isSameAsPrevious = true;
            }
        }
        else {
            if (searchText.equalsIgnoreCase(text)) {
                isSameAsPrevious = true;
            }
        }

        // a changed search text starts a new search
        if (!isSameAsPrevious) {
            // New text clears the found state but leaves the page stack, so the new text is
            // searched from the current position.
            this.previouslyFound = false;
            this.searchText = text;
        }
    }

    /**
     * Save previous result to results parameter so this can be referred back
     * to if its deemed a 'fresh search'
     **/
    private void saveState(FindTextResults results) {
        results.previouslyFound = previouslyFound;
        results.pageStack = (Stack) pageStack.clone();
    }

    private boolean searchFromStack() {

        // save stack so it can be rolled back in case of
        // no more results.
        //
        Stack preSearchStack = (Stack) pageStack.clone();
        boolean more;

        if (!pageStack.empty()) {
            // An empty stack leaves pageNumber as it was, which is page 1 before any match.
            pageNumber = pageStack.pop().intValue();
        }

        more = searchPage();
        
        if (more) {
            // The matched page goes back on top of the stack, so the next call resumes on the same
            // page.
            pageStack.push(Integer.valueOf(pageNumber)); 
            previouslyFound = true;
            freshSearch = false;
            return true;
        }
        else {
            // With no further match the stack from before the search is restored, so a failed
            // search does not lose the last match.
            pageStack = preSearchStack;
            return false;
        }
    }

    /** searches from the current page -- the most recent page on the stack **/
    private boolean searchPage() {
        // Page numbers start at 1; a backward search stepping below page 1 would fail this check.
        CrystalAssert.ASSERT(pageNumber > 0);
        try {
            // A page number that cannot be reached counts as no match rather than an error.
            if (pageFormatter.moveToPageN(pageNumber) != pageNumber) {
                return false;
            }

            // The page stack is passed on so a page can resume after the previous match; it is
            // cleared once the search moves to another page.
            while (!pageFormatter.formatPage(false).searchText(pageStack, options, searchText)) {
                // The formatter moves first and pageNumber follows only when the move succeeds, so
                // both stay on the same page.
                if (!stepPage()) {
                    return false;
                }
                advancePage();
            }
            return true;
        }
        catch (CrystalException ce) {
            logger.error("Exception while searching for string.", ce);
            // A formatting failure ends the search as not found, which rolls the stack back.
            return false;
        }
    }

    /** call this to set the pagenumber to the next one you want to search **/
    private void advancePage() {

        // forward search
        if (!options.searchBackward) {
            pageNumber++;
        }
        // backward search
        else {
            pageNumber--;
        }

        pageStack.clear();
    }

    private boolean stepPage() throws CrystalException {
        if (!options.searchBackward) {
            // forward search
            return pageFormatter.nextPage();
        }
        else {
            // backward search
            return pageFormatter.previousPage();
        }
    }
}
