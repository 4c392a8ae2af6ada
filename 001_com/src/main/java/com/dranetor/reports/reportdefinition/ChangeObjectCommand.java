package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.priterio.sdk.enums.HyperlinkType;

/**
 * Abstract Command from which change object attribute commands should derive.  This will supply common
 * functionality.
 */
public abstract class ChangeObjectCommand extends ReportCommand
{
    /**
     * Reference to the object being changed.
     */
    protected ReportObjectReference objectReference = new ReportObjectReference();
    protected ReportPartBookmark bookmark;

    /**
     * Set only when no reference can be made; then the command works on this object directly.
     */
    private ReportObject fixedObject;

    /**
     * Creates the command.  If no reference can be made to the report object,
     * the object itself is kept.
     *
     * @param otwDef the report document
     * @param commandName the name of the command being executed.
     * @param reportObject the ReportObject that is being operated on.
     */
    protected ChangeObjectCommand(ReportDocument otwDef,
                                  String commandName,
                                  ReportObject reportObject)
    {
        super(otwDef, commandName);

        // Resolving through a reference lets the command find the object again after undo or redo
        // have recreated it.
        objectReference = getReference(reportObject);

        fixedObject = objectReference == null ? reportObject : null;

        ReportPartBookmark bookmark = reportObject.getBookmark();
        if (bookmark != null)
        {
            // The bookmark is copied so later edits to the object's bookmark do not change the one
            // held here.
            this.bookmark = new ReportPartBookmark(bookmark);
        }
        else
        {
            this.bookmark = null;
        }
    }

    /**
     * Returns the object being worked on, resolved from its reference
     * if there is one.
     *
     * @return the report object.
     */
    protected ReportObject getTargetObject()
    {
        // Returns null when a reference no longer resolves; validateTargetExists turns that into
        // an error.
        return objectReference == null ? fixedObject : getObject(objectReference);
    }

    /**
     * Sets the new object to be worked on.
     *
     * @param newObject the object to work on
     */
    /**
     * The target object under the name the text commands call.
     */
    protected ReportObject getReportObject()
    {
        return getTargetObject();
    }

    protected void setTargetObject(ReportObject newObject)
    {
        assert newObject != null;

        // Replaces the reference, keeping the object itself when no reference can be made.
        objectReference = getReference(newObject);
        fixedObject = objectReference == null ? newObject : null;
    }


    @Override
    protected void cleanup()
    {
        // After clearing, getTargetObject falls back to fixedObject, which may be null.
        objectReference = null;
        this.bookmark = null;
    }

    /**
     * Ensures the the report object being acted on by this command bound to
     * an existing object within the definition.
     */
    void validateTargetExists()
    {
        ReportObject reportObject = getTargetObject();
        if (reportObject == null)
        {
            throw new GeneralException(
                            "JRC00000961",
                            "",
                            ReportDefinitionResources.getFactory(),
                            "TargetObjectDoesNotExist" );
        }
    }

    public void setBookmark(ReportPartBookmark bookmark)
    {
        ReportObject object = getTargetObject();

        if (bookmark == null)
        {
            // The bookmark is not cleared if the hyperlink type is drill down
            // or report object.
            HyperlinkType hyperlinkType = object.getHyperlinkProperties().getHyperlinkType();
            if (hyperlinkType != HyperlinkType.drilldown && hyperlinkType != HyperlinkType.reportObject)
            {
                object.setBookmark((ReportPartBookmark) null);
            }
        }
        else
        {
            // Compared by identity; an equal but distinct bookmark is still copied in.
            if (object.getBookmark() != bookmark)
            {
                object.setBookmark(new ReportPartBookmark(bookmark));
            }
        }
    }


}
