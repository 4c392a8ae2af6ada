package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.IReportDefinition;

/**
 * This class contains the basic fields and code needed to format any component.
 */
abstract class BaseObjectFormatter
{
    /**
     * Formatting options for this object.
     */
    protected final ObjectFormattingOptions options;
    protected FormattedObjectState state;
    protected boolean hasRepeat;
    protected boolean suppressed;
    protected boolean sameAsPrevious;
    protected FormattedObjectState cachedState;
    /**
     * Horizontal state this formatter leaves for the next horizontal page; containers fill it
     * while they format their children.
     */
    protected FormattedObjectState horizontalState;

    public BaseObjectFormatter(ObjectFormattingOptions options)
    {
        // The fields are assigned before the null check, so a null options value fails only after
        // they are set.
        this.state = null;
        this.hasRepeat = false;
        this.suppressed = false;
        this.sameAsPrevious = false;
        this.cachedState = null;
        this.options = options;

        if(options == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * Creates the formatted object for this component
     * and optionally returns the current state.
     *
     * @param results format results.
     * @return the formatted object
     */
    public IFormattedObject format(ObjectFormattingResults results) throws GeneralException
    {
        prepareFormat();

        final FormattedObject formattedObject = createObject();
        if(formattedObject != null)
        {
            // A part formatted from a previous (start) state is a continuation, so no new page is requested
            // before it.
            if (options.hiddenState != null)
            {
                formattedObject.setNeedNewPageBefore(false);
            }

            if (formattedObject.hasPendingBreak())
            {
                formattedObject.setPendingBreak(false);
            }

            // When a previous state exists, this object is not the first part.
            if (hasState())
            {
                formattedObject.setFirstPart(false);
            }

            if (this.cachedState != null)
            {
                formattedObject.setNeedNewPageAfter(false);
            }
        }

        // The results get this formatter's state even when no object was created.
        copyResultState(results);

        return formattedObject;
    }

    /**
     * Whether a state from a previous formatting exists.
     * @return true if there is a state
     */
    protected boolean hasState()
    {
        return state != null;
    }

    /**
     * Called before the createObject method is called.
     */
    abstract protected void prepareFormat() throws GeneralException;

    /**
     * Create the formatted object for this class of objects.
     * @return the formatted object
     */
    abstract protected FormattedObject createObject();

    /**
     * The object this formatter builds; the formatters that keep it in a field return that field.
     */
    protected FormattedObject getFormattedObject()
    {
        return createObject();
    }

    /**
     * Flag to indicate whether this object is reusable
     * @return true if reusable
     */
    protected boolean isReusable()
    {
        // With no offsets the object is always reusable. Otherwise it needs valid properties and
        // no viewport, vertical boundary or clipping.
        if (options.getOffsetCount() == 0)
        {
            return true;
        }
        else
        {
            final IFormattedObject object = createObject();
            assert object != null;
            if ((object != null)
                    && object.hasValidProperties()
                    && !options.usesViewport()
                    && !options.hasVerticalBoundary()
                    && !options.isClipped())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve report definition from options.
     * @return report definition
     */
    protected IReportDefinition getReportDefinition()
    {
        return options.getReportDefinition();
    }

    /**
     * Copy the formatted state info from this object to results
     * @param results
     */
    protected void copyResultState(ObjectFormattingResults results)
    {
        results.state = state;
        results.hasRepeat = hasRepeat;
        results.suppressed = suppressed;
        results.cachedState = cachedState;
        results.sameAsPrevious = sameAsPrevious;
        results.childData = horizontalState;
        // The state the object goes on from on the next page is the break its container is left at.
        results.pendingBreak = state;
    }
}
