package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class provides a base class for commands that change report objects.
 */
public abstract class ChangeObjectCommand extends ReportCommand
{   
    // store a reference to the object on which we are going to operate.
    protected ReportObjectReference objectReference = new ReportObjectReference();

    /**
     * A copy is taken from the object at construction, so later changes to the object's own
     * bookmark do not affect it.
     */
    protected ReportPartBookmark bookmark; // bookmark destination for hyperlink objects

    /**
     * In exceptional cases, we may not be able to find an object reference, in that case we just keep
     * the fallback object
     */
    private ReportObject fallbackObject;

    /**
     * Constructor for ChangeObjectCommand
     */
    protected ChangeObjectCommand(ReportDocument reportDocument, String commandName, ReportObject reportObject)
    {
        super(reportDocument, commandName);

        objectReference = getReportObjectReference(reportObject);

        ReportPartBookmark srcBM = reportObject.getBookmark();
        if (srcBM != null)
        {
            this.bookmark = new ReportPartBookmark(srcBM);
        }
        else
        {
            this.bookmark = null;
        }
        // in exceptional cases, we may not be able to get an object reference
        // so we just keep the object that was given to us as a fallback
        this.fallbackObject = ((objectReference == null) ? reportObject : null);
    }

    /**
     * This gets the report object corresponding to objectReference, or the fallback object if there is no reference.
     */
    protected ReportObject getReportObject()
    {
        if (objectReference == null)
        {
            return fallbackObject;
        }
        return getReportObject(objectReference);
    }

    /**
     * Assigns an object reference based on a report object.
     *
     * @param reportObject must be non-null.
     */
    protected void setReportObject(ReportObject reportObject)
    {
        CrystalAssert.a(reportObject != null);
        objectReference = getReportObjectReference(reportObject);
        fallbackObject = (objectReference == null) ? reportObject : null;
    }

    /**
     * Releases cached information.
     */
    @Override
    protected void release()
    {        
        // After release, objectReference is null, so getReportObject returns the fallback, which
        // may itself be null.
        this.objectReference = null;
        this.bookmark = null;
    }

    /**
     * An object command is valid when its target exists; subclasses add their own checks after
     * calling this.
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        checkTargetExists();
    }

    /**
     * Checks to see if the target exists. If the target doesn't exist, throws InvalidArgumentException.
     */
    public void checkTargetExists() throws InvalidArgumentException
    {
        ReportObject reportObject = this.getReportObject();
        if (reportObject == null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "TargetObjectDoesNotExist");
        }
    }

    /**
     * Sets the bookmark of the target object. A null bookmark clears the object's bookmark unless the object's hyperlink
     * type is drilldown or reportObject.
     *
     * @param bookmark the destination bookmark object to set, may be NULL for a null bookmark
     */
    public void setBookmark(ReportPartBookmark bookmark)
    {
        ReportObject rdReportObject = getReportObject();
        if (bookmark == null)
        {
            ReportObjectProperties.HyperlinkType type = rdReportObject.getProperties().getHyperlinkType();
            // For drilldown and reportObject hyperlinks the existing bookmark is kept even when
            // null is asked for.
            if ( (type != ReportObjectProperties.HyperlinkType.drilldown) &&
                 (type != ReportObjectProperties.HyperlinkType.reportObject) )
            {
                // treat deletion here
                rdReportObject.setBookmark((ReportPartBookmark)null);
            }
            return;
        }
        // setting a new bookmark
        // don't bother to set a bookmark which is already the same object as the object's internal object
        if (rdReportObject.getBookmark() != bookmark)
        {
            rdReportObject.setBookmark(new ReportPartBookmark(bookmark));
        }
    }
}
