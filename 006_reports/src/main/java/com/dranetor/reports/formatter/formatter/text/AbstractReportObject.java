package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMReportPartBookmark;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;

import java.awt.Graphics2D;

/**
 * The <code>AbstractReportObject</code> provides a base for formatted report objects to
 * extend.
 */
abstract class AbstractReportObject extends BaseFormattedObject implements
        IFCMReportObject
{

    final ReportObjectFormatter objectFormatter;

    /**
     * The constructor overwrites this initial value with the state passed in.
     */
    TwipPoint state = TwipPoint.initial;

    private ClippingType clippingType; // init on first clip test

    /**
     * Constructs a new <code>AbstractReportObject</code> object.
     * 
     * @param objectFormatter the object formatter creating this field value formatted
     *            object.
     * @param state the format state of this object.
     * @param loggerService the logger service.
     */
    public AbstractReportObject(ReportObjectFormatter objectFormatter,
            TwipPoint state, ILoggerService loggerService)
    {
        super(objectFormatter, state, loggerService);

        this.objectFormatter = objectFormatter;
        this.state = state;
        // Null marks the clipping type as not yet computed; isClipped and getClippingType fill it
        // in lazily on first use.
        clippingType = null;
    }

    protected void setClippingType(ClippingType clippingType)
    {
        this.clippingType = clippingType;
    }

    protected ClippingType getStoredClippingType()
    {
        return clippingType;
    }

    /**
     * Returns the type of formatted object
     * 
     * @return FormattedObjectType. The type of formatted object
     */
    public FormattedObjectType getObjectType()
    {
        // Subclasses report their specific type; the base class answers unknown.
        return FormattedObjectType.unknown;
    }

    /**
     * Returns the tooltip text of this object
     * 
     * @return String. The tooltip text of this object
     */
    public String getToolTipText()
    {
        return objectFormatter.getToolTipText();
    }

    /**
     * Returns the hyperlink text of this object
     * 
     * @return String. The hyperlink text of this object
     */
    public String getHyperlinkText()
    {
        return objectFormatter.getHyperlinkText();
    }

    /** Returns the rotation of this object. */
    public int getObjectRotation()
    {
        return objectFormatter.getObjectRotation();
    }

    /** Returns the name of this object. */
    public String getObjectName()
    {
        return objectFormatter.getObjectName();
    }

    /**
     * Returns true if this object is clipped.
     * 
     * @return boolean. true if this object is clipped
     */
    public boolean isClipped()
    {

        ClippingType clipType = null;

        // A stored value of None still counts as cached, so the properties are not read again and
        // the method returns false.
        if (null != (clipType = getStoredClippingType()))
        {
            if (clipType != ClippingType.None)
            {
                return true;
            }

            return false;
        }

        // The clipping type is computed once and cached; a subclass that stores a type first via
        // setClippingType overrides this property-based default. Only two outcomes arise here:
        // None when the object is marked never-clipped, otherwise Full.
        if (objectFormatter.getObjectProperties().isNeverClipped())
        {
            setClippingType(ClippingType.None);
        }
        else
        {
            setClippingType(ClippingType.Full);
        }

        return getStoredClippingType() != ClippingType.None;
    }

    /**
     * Returns the clipping type of this object.
     * 
     * @return ClippingType. The clipping type of this object
     */
    public ClippingType getClippingType(Graphics2D g2d)
    {
        ClippingType clipType = null;

        // The Graphics2D argument is not used here; the result depends only on the cached type or
        // the object properties.
        if (null != (clipType = getStoredClippingType()))
        {
            return clipType;
        }

        // computes and stores the clipping type
        isClipped();

        return getStoredClippingType();
    }

    public int getDefaultsVector()
    {
        return objectFormatter.getObjectProperties().getDefaultsVector();
    }

    public String getCssClass()
    {
        return objectFormatter.getObjectProperties().getCssClass();
    }

    public IFCMReportPartBookmark getReportPartBookmark()
    {
        return null;
    }

    public String getGroupNamePath()
    {
        return null;
    }

    public String getGroupName()
    {
        // Returns an empty string rather than null so callers may use the result without a null
        // check.
        return ""; // non-null
    }

    public String getDataContext()
    {
        return ""; // non-null
    }

    /**
     * Get the Adornment for this object
     * 
     * @return The Adornment object
     */
    public IFCMAdornments getAdornments()
    {
        // A new ReportAdornments wrapper is built on every call.
        return new ReportAdornments(objectFormatter.getAdornment());
    }

    /**
     * @return true if this object is closed at the top
     */
    public boolean isClosedAtTop()
    {
        // Vertical closure in the object properties closes both top and bottom, regardless of what
        // the formatter reports for that edge.
        return objectFormatter.isClosedAtTop()
                || objectFormatter.getObjectProperties().isVerticallyClosed();
    }

    /**
     * @return true if this object is closed at the bottom
     */
    public boolean isClosedAtBottom()
    {
        return objectFormatter.isClosedAtBottom()
                || objectFormatter.getObjectProperties().isVerticallyClosed();
    }

    /**
     * @return true is this object closed at the left
     */
    public boolean isClosedAtLeft()
    {
        // Left and right closure come from the formatter alone; the vertical closure property does
        // not affect them.
        return objectFormatter.isClosedAtLeft();
    }

    /**
     * @return true is this object closed at the right
     */
    public boolean isClosedAtRight()
    {
        return objectFormatter.isClosedAtRight();
    }
}
