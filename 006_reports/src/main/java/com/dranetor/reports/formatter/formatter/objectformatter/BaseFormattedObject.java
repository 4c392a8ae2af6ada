package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.FieldCollection;

abstract class BaseFormattedObject
{
    public BaseFormattedObject(ObjectFormatParams params)
    {
        // The owner is assigned before the check, but a null owner still makes the constructor
        // throw, so no instance has a null owner.
        owner = params;
        if (owner == null)
        {
            throw new NullPointerException();
        }
    }


    public FormattedObject select(LayoutOutcome result) throws FormatException
    {
        //Rendering selection flags initialization
        prepare();

        LayoutSection ret = current();

        if (ret != null)
        {
            // Each condition opens one edge of the returned section: a previous object opens the
            // top, a trailing inset the left, a selected section the bottom, and an alternate
            // position the right.
            if (owner.previous != null)
            {
                ret.closedAtTop = false;
            }
            if (ret.hasTrailingInset())
            {
                ret.closedAtLeft = false;
            }
            if (hasSelectedSection())
            {
                ret.closedAtBottom = false;
            }
            if (selectedAlt != null)
            {
                ret.closedAtRight = false;
            }
        }

        // The flags are copied even when current() returned null.
        copyState(result);

        return ret;
    }



    //Rendering Selection Flags
    protected FormatPosition selectedSection = null;
    protected boolean keepOnPage = false;
    protected boolean forcePlace = false;
    protected boolean isLast = false;
    protected FormatPosition selectedAlt = null;

    //A reference to the owning formatter parameters
    protected final ObjectFormatParams owner;

    // Returns true if a selected section has been set
    protected boolean hasSelectedSection()
    {
        return (selectedSection != null);
    }

    /**
     * Builds the state that current() returns.
     */
    protected abstract void prepare() throws FormatException;

    /**
     * The current section after prepare() has been called.
     */
    protected abstract LayoutSection current();

    /**
     * Returns false once formatted and true for zero height; otherwise true only
     * if the current object is suppressible and the owner has no keep-together,
     * previous or next object.
     */
    protected boolean isDirectMatch()
    {
        if (owner.formatted)
        {
            return false;
        }

        // A zero-height owner matches before current() is consulted, so it needs no current
        // section.
        if (owner.getHeight() == 0)
        {
            return true;
        }

        FormattedObject content = current();
        // The null test in the return still guards the case where assertions do not stop
        // execution.
        Assertions.check(content != null);
        return ((content != null) &&
                 (content.isSuppressible()) &&
                 (owner.isKeepTogether() == false) &&
                 (owner.hasPreviousObject() == false) &&
                 (owner.hasNextObject() == false));
    }

    protected FieldCollection getReportDefinition()
    {
        return owner.formatter.getFieldCollection();
    }

    /**
     *  Helper method - copy the rendering flags to the given result
     */
    protected void copyState(LayoutOutcome result)
    {
        result.overflowPosition = selectedSection;
        result.keepOnPage = keepOnPage;
        result.forcePlace = forcePlace;
        result.resultPosition = selectedAlt;
        result.isLast = isLast;
    }
}//end class BaseFormattedObject
