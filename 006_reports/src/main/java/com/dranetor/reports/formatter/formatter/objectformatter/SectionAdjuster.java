/*
 * Paginates a section while suppressing addObject and onRepeatedHeaderRemoved whenever recheckAll
 * is set. checkObject copies the flag in from the PageState, and saveState copies it back, so the
 * flag travels with saved page states. Once set, checkObject never clears it; only setFlag does.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.formatter.formatter.FormatterException;

/**
 * A section paginator that, while its flag is set, leaves added and
 * removed objects alone.
 */
class SectionAdjuster extends SectionPaginator
{

    /**
     * Starts false, so objects are added normally until a checked page state carries the flag.
     */
    private boolean recheckAll = false;

    public SectionAdjuster(PageFormatter d,
                          PageMetrics pom,
                          int pageWidth)
    {
        super(d, pom, pageWidth);
    }

    protected boolean isRecheckAll()
    { return recheckAll; }


    protected void setFlag(boolean newBool)
    { recheckAll = newBool; }


    protected void saveState(PageState d) {
        super.saveState(d);
        d.recheckAll = recheckAll;
    }


    protected void addObject(FormattedObject fo)
    {
        if (isRecheckAll())
        {
            return;
        }

        super.addObject(fo);
    }

    protected void onRepeatedHeaderRemoved(FormattedObject fo)
    {
        if (isRecheckAll())
        {
            return;
        }
        super.onRepeatedHeaderRemoved(fo);
    }


    protected boolean checkObject(FormattedObject fo, PageState d) throws FormatterException
    {
        // take over the state's flag unless it is already set
        if (!isRecheckAll())
            setFlag(d.recheckAll);

        boolean doResult = super.checkObject(fo, d);

        return doResult;
    }

}
