package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.PageBreakPosition;

/**
 * The vertical state a subreport leaves when it continues on the next page: its cut position
 * (relative to the state it was itself continued from), the page break inside the subreport's
 * data, the record number to resume at, and the state of the subreport's column.
 * <p>
 * Written from what SubreportObjectFormatter calls (the class was missing from the tree); it has
 * the same shape as its readable twin, the 006 LinkedSpan (source = page break position,
 * index = record number, owner = inner column state).
 * </p>
 */
public class FormattedSubreportStateObject extends FormattedObjectState
{
    private final PageBreakPosition pageBreakPosition;

    private final int recordNumber;

    private final FormattedContainerStateObject innerState;

    /**
     * @param cutPosition height of the subreport shown so far
     * @param parent the state the subreport was continued from, or null
     * @param recordNumber record number the subreport resumes at
     * @param pageBreakPosition the page break inside the subreport's data, or null when the
     *        subreport was only cut by height
     * @param innerState the state of the subreport's column, or null
     */
    FormattedSubreportStateObject(int cutPosition, FormattedObjectState parent, int recordNumber,
            PageBreakPosition pageBreakPosition, FormattedContainerStateObject innerState)
    {
        super(cutPosition, parent);
        this.recordNumber = recordNumber;
        this.pageBreakPosition = pageBreakPosition;
        this.innerState = innerState;
    }

    public PageBreakPosition getPageBreakPosition()
    {
        return this.pageBreakPosition;
    }

    public int getRecordNumber()
    {
        return this.recordNumber;
    }

    /** The state of the subreport's column, which its next part starts from. */
    public FormattedContainerStateObject getInnerState()
    {
        return this.innerState;
    }
}
